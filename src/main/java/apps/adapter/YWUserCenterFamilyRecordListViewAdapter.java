/*
 * Renders one family record row per AppsArticle, showing its date, its content text and a photo
 * that appears only when the record has a picture url.
 */
package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.utility.AppsCommonUtil;
import apps.views.AppsCacheImageView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.List;

public class YWUserCenterFamilyRecordListViewAdapter extends AppsBaseAdapter
{

	public YWUserCenterFamilyRecordListViewAdapter(Context context,
			int textViewResourceId, List objects) 
	{
		super(context, textViewResourceId, objects);
	}

	public YWUserCenterFamilyRecordListViewAdapter(Context context,
			int resource, int textViewResourceId, List objects,
			View view) 
	{
		super(context, resource, textViewResourceId, objects,view);
	}

	public YWUserCenterFamilyRecordListViewAdapter(Context context,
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
            convertView=inflater.inflate(R.layout.adapter_usercenter_family_record_list_cell, null);
		}
		
		final AppsArticle article=(AppsArticle)dataSource.get(position);
       
        // The views are looked up again on each bind because convertView may be a recycled row.
        TextView dateTextView=(TextView)convertView.findViewById(R.id.dateTextView);
        TextView descTextView=(TextView)convertView.findViewById(R.id.descTextView);
        AppsCacheImageView photoImageView=(AppsCacheImageView)convertView.findViewById(R.id.photoImageView);
        
        String date = article.getDate();
        String content = article.getContent();
        String pic=article.getPic();
        
        dateTextView.setText(date);
        descTextView.setText(content);
        
        // The photo view is hidden when pic is empty and shown otherwise; visibility is set on
        // every bind so a recycled row does not keep its previous state.
        if(AppsCommonUtil.stringIsEmpty(pic))
        {
        	photoImageView.setVisibility(View.GONE);
        }
        else
        {
        	photoImageView.setVisibility(View.VISIBLE);
        }

        // The row position is passed along with the url on each bind.
        photoImageView.startLoadImage(pic, position, true);
        
		return convertView;
	}
}
