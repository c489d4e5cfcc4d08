package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.common.AppsFilter;
import apps.utility.AppsCommonUtil;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.List;

/**
 * 云客户档案库列表：姓名、性别/出生日期、电话
 * 复用家庭成员的行布局（不显示“添加成员”行）
 */
public class YWUserCenterSickerDatabaseListViewAdapter extends AppsBaseAdapter {

	public YWUserCenterSickerDatabaseListViewAdapter(Context context,
			int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}

	public YWUserCenterSickerDatabaseListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.adapter_usercenter_family_list_cell, null);
		}

		final AppsArticle article = (AppsArticle) dataSource.get(position);

		RelativeLayout addLayout = (RelativeLayout) convertView
				.findViewById(R.id.addLayout);
		RelativeLayout infoLayout = (RelativeLayout) convertView
				.findViewById(R.id.infoLayout);

		TextView nameTextView = (TextView) convertView
				.findViewById(R.id.nameTextView);
		TextView ageTextView = (TextView) convertView
				.findViewById(R.id.ageTextView);
		TextView descTextView = (TextView) convertView
				.findViewById(R.id.descTextView);

		String name = article.getName();
		String sex = AppsFilter.filterSex(article.getSex());
		String birthday = article.getBirthday();
		String phone = article.getPhone();

		nameTextView.setText(name);
		// 性别/出生日期，出生日期为空时只显示性别
		ageTextView.setText(sex
				+ (AppsCommonUtil.stringIsEmpty(birthday) ? "" : ("/" + birthday)));
		descTextView.setText(phone);

		addLayout.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);

		return convertView;
	}
}
