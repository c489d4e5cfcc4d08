/*
 * Renders a family member list in which, by default, row 0 is an add-member entry and every other
 * row shows a member's name, sex and age, and relationship text. Setting isFromDoctor turns off
 * the add entry, so row 0 is shown as an ordinary member. getView reads the flag only while
 * binding, so it must be set before the rows are bound, or the list refreshed afterwards.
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
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.List;

public class YWUserCenterFamilyListViewAdapter extends AppsBaseAdapter {
	/**
	 * Every constructor sets this to false; only setIsFromDoctor changes it.
	 */
	private boolean isFromDoctor;

	public YWUserCenterFamilyListViewAdapter(Context context,
			int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);

		isFromDoctor=false;
	}

	public YWUserCenterFamilyListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects,
			View view) {
		super(context, resource, textViewResourceId, objects, view);

		isFromDoctor=false;
	}

	public YWUserCenterFamilyListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);

		isFromDoctor=false;
	}

	// 设置标志位
	public void setIsFromDoctor(boolean isFromDoctor) {
		this.isFromDoctor = isFromDoctor;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.adapter_usercenter_family_list_cell, null);
		}

		final AppsArticle article = (AppsArticle) dataSource.get(position);
		/*
		 * AddLayout（添加家庭成员布局） NameTextView（姓名TextView）
		 * AgeTextView（性别/年龄TextView） DescTextView（和你的关系输入框）
		 */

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
		String content = article.getContent();
		String age = article.getAge();

		nameTextView.setText(name);
		// AppsFilter turns the sex value into text, and age is added after a slash only when it is
		// not empty; for example, an age of "30" gives the sex text followed by "/30", while an
		// empty age gives the sex text alone.
		ageTextView.setText(sex
				+ (AppsCommonUtil.stringIsEmpty(age) ? "" : ("/" + age)));
		descTextView.setText(content);

		// Both layouts are switched on every bind because rows are recycled, and a row first used
		// as the add entry can come back at another position. The article at row 0 is still read
		// and written into infoLayout even while that layout is hidden.
		if (position == 0 && !isFromDoctor) {
			addLayout.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
		} else {
			addLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
