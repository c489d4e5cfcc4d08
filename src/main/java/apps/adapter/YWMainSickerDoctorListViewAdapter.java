/*
 * Binds each AppsArticle in the adapter's dataSource to one list row showing a photo, a star
 * rating, a name, a certificate number, a description and up to two prices. getView reuses a
 * recycled row when one is given and refills every view on it. Tapping a row opens
 * YWDoctorDetailActivity with the article and the current roleType, but only when
 * AppsSessionCenter.checkDirectLogin allows it. roleType also picks the label of the second price.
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
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDetailActivity;

import java.util.List;

public class YWMainSickerDoctorListViewAdapter extends AppsBaseAdapter {

	/**
	 * Defaults to 1 until setRoleType is called. The click listener reads this field when the tap
	 * happens, so a later change also affects rows that are already shown.
	 */
	private int roleType = 1;
	
	public YWMainSickerDoctorListViewAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}
	
	public YWMainSickerDoctorListViewAdapter(Context context, int resource, int textViewResourceId, List objects, View view) {
		super(context, resource, textViewResourceId, objects, view);
	}
	
	public YWMainSickerDoctorListViewAdapter(Context context, int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}
	
	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old texts and listener, so every field below is set again on
		// each call.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
	    	convertView = inflater.inflate(R.layout.adapter_main_sicker_doctor_list_cell, null);
		}
		
		// Each dataSource entry must be an AppsArticle, or this cast throws.
		final AppsArticle article = (AppsArticle)dataSource.get(position);
		
		RelativeLayout rootLayout = (RelativeLayout)convertView.findViewById(R.id.rootLayout);
		// The listener is set again on every bind, so a reused row opens the article now at this
		// position rather than the one it showed before.
		rootLayout.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Nothing happens on a tap unless checkDirectLogin returns true.
    			if (AppsSessionCenter.checkDirectLogin(context)) {
    				Intent intent = new Intent(context, YWDoctorDetailActivity.class);
	    			intent.putExtra("detail", article);
	    			intent.putExtra("roleType", roleType);
	        		context.startActivity(intent);
    			}
    		}
    	});
		
		String id = article.getId();
		String name = article.getName();
		String job = article.getJob();
		String hospitaName = article.getHospitaName();
		String goodAtDetail = article.getGoodAtDetail();
		String pic = article.getPic();
		String talkPrice = article.getTalkPrice();
		String phonePrice = article.getPhonePrice();
		String star = article.getStar();
		String certCardNum = article.getCertCardNum();
		
		AppsCacheImageView photoIv = (AppsCacheImageView)convertView.findViewById(R.id.photoImageView);
		AppsRatingView ratingView = (AppsRatingView)convertView.findViewById(R.id.ratingView);
        TextView nameTv = (TextView)convertView.findViewById(R.id.nameTextView);
        TextView posTv = (TextView)convertView.findViewById(R.id.posTextView);
        TextView hospitaNameTv = (TextView)convertView.findViewById(R.id.hosTextView);
        TextView goodAtDetailTv = (TextView)convertView.findViewById(R.id.descTextView);
        TextView priceText1Tv = (TextView)convertView.findViewById(R.id.priceTextView1);
        TextView priceText2Tv = (TextView)convertView.findViewById(R.id.priceTextView2);
        
        photoIv.startLoadImageByRoundWidth(pic, position, R.drawable.touxiang_rect_bg, true, null, 0f, id);
        // The star string is converted with a fallback of 0, so a missing or non-numeric value
        // reaches setRating as 0.
        ratingView.setRating(context, AppsCommonUtil.objToInt(star, 0));
        nameTv.setText(name);
        // The view with the hosTextView id shows the certificate number after a fixed label, not
        // the hospital name.
        hospitaNameTv.setText("资格证号："+certCardNum);
        goodAtDetailTv.setText(goodAtDetail);
        
        // An empty price sets an empty string instead of skipping the view, so a reused row cannot
        // keep a price from an earlier article.
        if (AppsCommonUtil.stringIsEmpty(talkPrice)) {
        	priceText1Tv.setText("");
        } else {
        	priceText1Tv.setText("图文咨询：￥"+AppsCommonUtil.doubleObjToInt(talkPrice, 0)+"元");
        }
        
        if (AppsCommonUtil.stringIsEmpty(phonePrice)) {
        	priceText2Tv.setText("");
        } else {
        	// A roleType of exactly 5 changes only the label in front of the second price. Any
        	// other value, including the default 1, uses the phone label.
        	if (roleType == 5) {
        		priceText2Tv.setText("面谈咨询：￥"+AppsCommonUtil.doubleObjToInt(phonePrice, 0)+"元");
        	} else {
        		priceText2Tv.setText("电话咨询：￥"+AppsCommonUtil.doubleObjToInt(phonePrice, 0)+"元");
        	}
	    }
        
		return convertView;
	}

}
