/*
 * Fills each case row: the title is the party name taken from the party info, and the description
 * joins the service type, the business type and the received amount with commas. The showAdd flag
 * decides whether position 0 is drawn as the add-entry layout or as a normal case row. getView
 * reads that flag on every bind, so a change through showAdd only shows on rows drawn afterwards.
 */
package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.common.AppsFilter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsPxUtil;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.List;

///
/// @brief    案件列表适配器
///
public class YWLawerCaseListViewAdapter extends AppsBaseAdapter
{
	/**
	 * When true, position 0 shows addLayout instead of case info; when false, every row shows case
	 * info and the first one gets a top margin.
	 */
	private boolean showAdd = true;

	public YWLawerCaseListViewAdapter(Context context, int textViewResourceId, List objects)
	{
		super(context, textViewResourceId, objects);
	}

	public YWLawerCaseListViewAdapter(Context context, int resource, int textViewResourceId, List objects, View parent)
	{
		super(context, resource, textViewResourceId, objects, parent);
	}

	public YWLawerCaseListViewAdapter(Context context, int resource, int textViewResourceId, List objects)
	{
		super(context, resource, textViewResourceId, objects);
	}

	///
	/// 是否显示（添加）
	///
	public void showAdd(boolean show)
	{
		showAdd = show;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.adapter_lawyer_case_list_cell, null);
		}

		// The article is read even for position 0, so the data source's first element must be an
		// AppsArticle even when that row only shows the add layout.
		final AppsArticle article = (AppsArticle) dataSource.get(position);

		final RelativeLayout addLayout = (RelativeLayout) convertView.findViewById(R.id.addLayout);
		final RelativeLayout infoLayout = (RelativeLayout) convertView.findViewById(R.id.infoLayout);

		TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
		TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
		TextView descTextView = (TextView) convertView.findViewById(R.id.descTextView);

		// 获取对象的各个属性值
		String partiesUserInfo = article.getPartiesUserInfo();
		String total = article.getTotal();
		String serverType = article.getServerType();
		String time = article.getCreateDate();
		String busType2 = article.getBusType2();

		// This placeholder title stays when party info is empty.
		String title = "点击完善案件信息...";
		String content = "";

		if (!AppsCommonUtil.stringIsEmpty(partiesUserInfo)) {
			// Party info is split on '-' and the first segment becomes the title, e.g.
			// "Zhang-13800000000" gives the title "Zhang".
			String[] userInfo = partiesUserInfo.split("[-]");
			if (userInfo != null && userInfo.length > 0) {
				String userName = userInfo[0];
				title = userName;
			}
		}

		// Each part is added only if it is non-empty, with a comma before every part after the
		// first, e.g. "X", "Y" and total "200" give "X,Y,已收200元".
		String serverTypeStr = AppsFilter.filterServerType(serverType);
		if (!AppsCommonUtil.stringIsEmpty(serverTypeStr)) {
			if (AppsCommonUtil.stringIsEmpty(content)) {
				content = serverTypeStr;
			} else {
				content += "," + serverTypeStr;
			}
		}

		String busType2Str = AppsFilter.filterBusType2(busType2);
		if (!AppsCommonUtil.stringIsEmpty(busType2Str)) {
			if (AppsCommonUtil.stringIsEmpty(content)) {
				content = busType2Str;
			} else {
				content += "," + busType2Str;
			}
		}

		if (!AppsCommonUtil.stringIsEmpty(total)) {
			// A total that parses to 0, or fails to parse and falls back to 0.0, is left out;
			// otherwise the raw string is shown.
			if (AppsCommonUtil.objToDouble(total, 0.0) != 0.0) {
				if (AppsCommonUtil.stringIsEmpty(content)) {
					content = "已收" + total + "元";
				} else {
					content += ",已收" + total + "元";
				}
			}
		}

		titleTextView.setText(title);
		timeTextView.setText(time);
		descTextView.setText(content);

		// 修改界面
		if (!showAdd) {
			// The margin is set on both branches because a recycled convertView keeps the margin
			// from the position it last showed.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
			if (position == 0) {
				layoutParams.topMargin = AppsPxUtil.dip2px(context, 10);
			} else {
				layoutParams.topMargin = AppsPxUtil.dip2px(context, 0);
			}

			infoLayout.setLayoutParams(layoutParams);
		}

		// Both visibilities are set on every call, again because a recycled view may arrive in the
		// other state.
		if (position == 0 && showAdd) {
			addLayout.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
		} else {
			addLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
