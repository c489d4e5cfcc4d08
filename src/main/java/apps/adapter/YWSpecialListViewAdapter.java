/*
 * Renders one specialist row per AppsArticle, with a round-cropped photo, star rating, name and
 * good-at description, and makes the whole row open a detail screen. The click handler captures
 * this row's article, so each getView call installs a fresh listener on the reused row. A click
 * navigates only when AppsSessionCenter.checkDirectLogin(context) returns true, and it passes the
 * article as an extra under the key "detail".
 */
package apps.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.views.AppsCacheImageView;
import apps.views.AppsRatingView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorSpecialDetailActivity;

import java.util.List;

public class YWSpecialListViewAdapter extends AppsBaseAdapter 
{
	public YWSpecialListViewAdapter(Context context,
			int resource, int textViewResourceId, List objects,
			View view) {
		super(context, resource, textViewResourceId, objects,
				view);
	}

	public YWSpecialListViewAdapter(Context context,
			int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	
	}

	public YWSpecialListViewAdapter(Context context,
			int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		if(convertView==null)
		{
            LayoutInflater inflater= LayoutInflater.from(context);
            convertView=inflater.inflate(R.layout.adapter_special_list_cell, null);
		}
		
		final AppsArticle article=(AppsArticle)dataSource.get(position);
		
		RelativeLayout rootLayout=(RelativeLayout)convertView.findViewById(R.id.rootLayout);
		// The listener is replaced on every bind, so a recycled row never opens the article it
		// showed before.
		rootLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if(AppsSessionCenter.checkDirectLogin(context))
				{
					Intent specialDetailIntent=new Intent(context,YWDoctorSpecialDetailActivity.class);
	        		// This putExtra overload takes the article object directly, which Intent
	        		// allows only for Serializable or Parcelable values.
	        		specialDetailIntent.putExtra("detail", article);
	        		context.startActivity(specialDetailIntent);				
				}
			}

		});
		
        // The article id goes to the image loader together with the photo url and the row
        // position.
        String id=article.getId();
        String name=article.getName();
        String desc=article.getGoodAtDetail();
        String pic=article.getPic();
        String star=article.getStar();
        
        AppsCacheImageView photoImageView=(AppsCacheImageView)convertView.findViewById(R.id.photoImageView);
        AppsRatingView ratingView=(AppsRatingView)convertView.findViewById(R.id.ratingView);
        TextView nameTextView=(TextView)convertView.findViewById(R.id.nameTextView);
        TextView descTextView=(TextView)convertView.findViewById(R.id.descTextView);
        
        photoImageView.startLoadImageByRoundWidth(pic, position, R.drawable.touxiang_rect_bg, true, null, 0, id);
        // star arrives as a string, for example "5" gives a rating of 5; 0 is passed to objToInt
        // as the default.
        ratingView.setRating(context,AppsCommonUtil.objToInt(star, 0));
        nameTextView.setText(name);
        descTextView.setText(desc);
		
		return convertView;
	}

}
