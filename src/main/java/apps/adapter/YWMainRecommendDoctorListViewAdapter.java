/*
 * Fills fixed-width cells of recommended doctors for a Gallery, each showing a photo, a name and a
 * department name looked up from the department id. Tapping a cell opens the doctor detail screen
 * with the row's article, but only when the login check passes.
 */
package apps.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsPxUtil;
import apps.views.AppsCacheImageView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDetailActivity;

import java.util.List;

///
/// @brief    推荐医生适配器
///
public class YWMainRecommendDoctorListViewAdapter extends AppsBaseAdapter
{
	public YWMainRecommendDoctorListViewAdapter(Context context, int textViewResourceId, List objects)
	{
		super(context, textViewResourceId, objects);
	}

	public YWMainRecommendDoctorListViewAdapter(Context context, int resource, int textViewResourceId, List objects,
			View parent)
	{
		super(context, resource, textViewResourceId, objects, parent);
	}

	public YWMainRecommendDoctorListViewAdapter(Context context, int resource, int textViewResourceId, List objects)
	{
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.adapter_main_recommend_doctor_list_cell, null);
		}

		final AppsArticle article = (AppsArticle) dataSource.get(position);

		LinearLayout rootLayout = (LinearLayout) convertView.findViewById(R.id.rootLayout);

		// The listener is replaced on every bind so that a recycled cell opens the doctor it now
		// shows.
		rootLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Navigation happens only when checkDirectLogin returns true; otherwise this
				// handler does nothing more.
				if (AppsSessionCenter.checkDirectLogin(context)) {
					Intent intent = new Intent(context, YWDoctorDetailActivity.class);
					// The whole article goes to the detail screen under the "detail" key.
					intent.putExtra("detail", article);
					context.startActivity(intent);
				}
			}
		});

		// 宽度在dp中为110
		Gallery.LayoutParams p = new Gallery.LayoutParams(AppsPxUtil.dip2px(context, 110), Gallery.LayoutParams.WRAP_CONTENT);
		rootLayout.setLayoutParams(p);

		// 获取对象的各个属性值
		String id = article.getId();
		String name = article.getName();
		// The stored value is a department id, which AppsFilter maps to the display name shown in
		// depTextView.
		String dep = AppsFilter.filterDepartmentByDepartmentId(article.getDepartmentId());
		String pic = article.getPic();

		AppsCacheImageView photoImageView = (AppsCacheImageView) convertView.findViewById(R.id.photoImageView);
		TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
		TextView depTextView = (TextView) convertView.findViewById(R.id.depTextView);

		// The photo loads through the caching image view, keyed by the row position and the doctor
		// id.
		photoImageView.startLoadImageByRoundWidth(pic, position, true, null, 0.5f, id);
		nameTextView.setText(name);
		depTextView.setText(dep);

		return convertView;
	}
}
