package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.utility.AppsCommonUtil;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.List;

/**
 * Shows system messages, each labelled by type and given a matching background.
 */
public class YWMessageListViewAdapter extends AppsBaseAdapter {

	private boolean isForAsker = false;

	/**
	 * Affects only row 0, so set this before the list is shown.
	 */
	public void setIsForAsker(boolean value) {
		this.isForAsker = value;
	}

	public YWMessageListViewAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}

	public YWMessageListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects, View progress) {
		super(context, resource, textViewResourceId, objects, progress);
	}

	public YWMessageListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(context);
			convertView = vi.inflate(R.layout.adapter_message_list_cell, null);
		}
		// Fetched for every row, so row 0 still needs an entry in dataSource even when it shows
		// the bbs header.
		AppsArticle article = (AppsArticle)this.dataSource.get(position);
		LinearLayout rootLayout = (LinearLayout)convertView.findViewById(R.id.rootLayout);
		RelativeLayout bbsLayout = (RelativeLayout)convertView.findViewById(R.id.bbsLayout);
		TextView typeTextView = (TextView)convertView.findViewById(R.id.typeTextView);
		TextView titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
		TextView timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
		// Row 0 is replaced by the bbs header unless the list is for an asker.
		if (position == 0 && !this.isForAsker) {
			rootLayout.setVisibility(View.GONE);
			bbsLayout.setVisibility(View.VISIBLE);
		} else {
			rootLayout.setVisibility(View.VISIBLE);
			bbsLayout.setVisibility(View.GONE);
			String title = article.getTitle();
			String type = article.getType();
			String time = article.getCreateDate();
			titleTextView.setText(title);
			timeTextView.setText(time);
			String types = "";
			// -1 means no background change. Any type outside 0 to 7 gets an empty label and keeps
			// the background the recycled view already had.
			int color = -1;
			if (AppsCommonUtil.isEqual("0", type)) {
				types = "警告";
				color = R.drawable.apps_base_message_type1_bg;
			} else if (AppsCommonUtil.isEqual("1", type)) {
				types = "反馈";
				color = R.drawable.apps_base_message_type2_bg;
			} else if (AppsCommonUtil.isEqual("2", type)) {
				types = "奖惩";
				color = R.drawable.apps_base_message_type3_bg;
			} else if (AppsCommonUtil.isEqual("3", type)) {
				types = "消息";
				color = R.drawable.apps_base_message_type4_bg;
			} else if (AppsCommonUtil.isEqual("4", type)) {
				types = "规则";
				color = R.drawable.apps_base_message_type5_bg;
			} else if (AppsCommonUtil.isEqual("5", type)) {
				types = "公告";
				color = R.drawable.apps_base_message_type6_bg;
			} else if (AppsCommonUtil.isEqual("6", type)) {
				types = "打赏";
				color = R.drawable.apps_base_message_type4_bg;
			} else if (AppsCommonUtil.isEqual("7", type)) {
				types = "回复";
				color = R.drawable.apps_base_message_type5_bg;
			}
			typeTextView.setText(types);
			if (color != -1) {
				typeTextView.setBackgroundResource(color);
			}
		}
		return convertView;
	}

}
