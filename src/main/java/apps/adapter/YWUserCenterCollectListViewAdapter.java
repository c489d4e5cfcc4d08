/*
 * Renders one followed user per AppsArticle: a round-cropped photo loaded from pic, the user name,
 * and a department label that AppsFilter derives from the department id. The views are looked up
 * again on every bind of a recycled row.
 */
package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.common.AppsFilter;
import apps.views.AppsCacheImageView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.List;

public class YWUserCenterCollectListViewAdapter extends AppsBaseAdapter
{
	
	public YWUserCenterCollectListViewAdapter(Context context,
			int textViewResourceId, List objects) 
	{
		super(context, textViewResourceId, objects);
	}

	public YWUserCenterCollectListViewAdapter(Context context,
			int resource, int textViewResourceId, List objects,
			View view) 
	{
		super(context, resource, textViewResourceId, objects,view);
	}

	public YWUserCenterCollectListViewAdapter(Context context,
			int resource, int textViewResourceId, List objects) 
	{
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		if(convertView==null)
		{
            LayoutInflater inflater= LayoutInflater.from(context);
            convertView=inflater.inflate(R.layout.adapter_usercenter_collect_list_cell, null);
		}

		final AppsArticle article=(AppsArticle)dataSource.get(position);

        // The followed user's id, not the article's own id, is passed to the image loader along
        // with the photo url.
        String id=article.getFonusOnUserId();
        String name=article.getUserName();
        String job=article.getJob();
        // departmentId is turned into a display name by AppsFilter.filterDepartmentByDepartmentId
        // before it reaches hosTextView.
        String dep=AppsFilter.filterDepartmentByDepartmentId(article.getDepartmentId());
        String pic=article.getPic();
        
        AppsCacheImageView photoImageView=(AppsCacheImageView) convertView.findViewById(R.id.photoImageView);
        TextView nameTextView=(TextView) convertView.findViewById(R.id.nameTextView);
        TextView posTextView=(TextView) convertView.findViewById(R.id.posTextView);
        TextView hosTextView=(TextView) convertView.findViewById(R.id.hosTextView);
        
        nameTextView.setText(name);
        hosTextView.setText(dep);
        
        // The position and the followed user's id go to the loader with the url.
        photoImageView.startLoadImageByRoundWidth(pic, position, R.drawable.touxiang_rect_bg, true, null, 0, id);

		return convertView;
	}
}
