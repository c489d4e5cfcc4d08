/*
 * Renders one comment row per AppsArticle in the base adapter's dataSource: who commented, the
 * comment text and a star rating. Rows are inflated once and then reused through convertView, so
 * every field is written on each call to keep values from a recycled row from showing through.
 */
package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.utility.AppsCommonUtil;
import apps.views.AppsRatingView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.List;

public class YWSickerCommentListViewAdapter extends AppsBaseAdapter 
{
	/**
	 * Each constructor only forwards to AppsBaseAdapter, which supplies the context and dataSource
	 * that getView reads.
	 */
	public YWSickerCommentListViewAdapter(Context context,
			int resource, int textViewResourceId, List objects,
			View view) {
		super(context, resource, textViewResourceId, objects,
				view);
	}

	public YWSickerCommentListViewAdapter(Context context,
			int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	
	}

	public YWSickerCommentListViewAdapter(Context context,
			int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// A new row is inflated only when the list has no recycled one to hand back; a reused row
		// keeps its old texts until they are overwritten below.
		if(convertView==null)
		{
            LayoutInflater inflater= LayoutInflater.from(context);
            convertView=inflater.inflate(R.layout.adapter_comment_list_cell, null);
		}

		final AppsArticle article=(AppsArticle)dataSource.get(position);
		
        TextView nameTextView=(TextView)convertView.findViewById(R.id.nameTextView);
        TextView descTextView=(TextView)convertView.findViewById(R.id.descTextView);
        AppsRatingView ratingView=(AppsRatingView)convertView.findViewById(R.id.ratingView);
        
        String userName=article.getUserName();
        String content=article.getContent();
        String star=article.getStar();
        String regType=article.getRegType();
        
        // A non-empty user name always wins; only when it is empty does regType pick a generic
        // account-type label for values 1 to 4, and any other value blanks the field so a recycled
        // row does not keep a previous name.
        if(!AppsCommonUtil.stringIsEmpty(userName))
        {
        	nameTextView.setText(userName+"评论：");
        }
        else
        {
        	if(AppsCommonUtil.isEqual(regType, "1"))
        	{
          		nameTextView.setText("手机用户评论：");
        	}
        	else if(AppsCommonUtil.isEqual(regType, "4"))
        	{
          		nameTextView.setText("QQ用户评论：");
        	}
        	else if(AppsCommonUtil.isEqual(regType, "3"))
        	{
          		nameTextView.setText("微博用户评论：");
        	}
        	else if(AppsCommonUtil.isEqual(regType, "2"))
        	{
        		nameTextView.setText("微信用户评论：");
        	}
        	else
        	{
        		nameTextView.setText("");
        	}
        }
        
        descTextView.setText(content);
        // star arrives as a string, so "4" gives a rating of 4; 0 is passed to objToInt as the
        // default.
        ratingView.setRating(context,AppsCommonUtil.objToInt(star, 0));
		
		return convertView;
	}

}
