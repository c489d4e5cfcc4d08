/*
 * Renders one gift row per AppsArticle in a points exchange list: an image, a title with its
 * points cost, a description and the exchange button's label. Each row is filled from the article
 * fields on every bind, so recycled rows are fully overwritten.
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

public class YWUserCenterScoreChangeListViewAdapter extends AppsBaseAdapter
{

	public YWUserCenterScoreChangeListViewAdapter(Context context,
			int textViewResourceId, List objects) 
	{
		super(context, textViewResourceId, objects);
	}

	public YWUserCenterScoreChangeListViewAdapter(Context context,
			int resource, int textViewResourceId, List objects,
			View view) 
	{
		super(context, resource, textViewResourceId, objects,view);
	}

	public YWUserCenterScoreChangeListViewAdapter(Context context,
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
            convertView=inflater.inflate(R.layout.adapter_usercenter_score_change_list_cell, null);
		}

		final AppsArticle article=(AppsArticle)dataSource.get(position);
		
        String title=article.getTitle();
        String content=article.getContent();
        String pic=article.getPic();
        String score=article.getScore();
        String isChanged="0";
        
        AppsCacheImageView photoImageView=(AppsCacheImageView)convertView.findViewById(R.id.photoImageView);
        TextView titleTextView=(TextView)convertView.findViewById(R.id.titleTextView);
        TextView descTextView=(TextView)convertView.findViewById(R.id.descTextView);
        // changeButton is handled as a TextView here; only its text is set, and this adapter
        // attaches no click handler to it.
        TextView changeButton=(TextView)convertView.findViewById(R.id.changeButton);
        
        photoImageView.startLoadImage(pic, position, true);
        // Title and score are joined as title(score积分); for example, title "Cup" with score "200"
        // gives "Cup(200积分)".
        titleTextView.setText(title+"("+score+"积分)");
        descTextView.setText(content);
        
        // The label reads 已兑换 when isChanged equals "1" and 兑换 for any other value.
        if(AppsCommonUtil.isEqual(isChanged, "1"))
        {
        	changeButton.setText("已兑换");
        }
        else
        {
        	changeButton.setText("兑换");
        }

		return convertView;
	}
}
