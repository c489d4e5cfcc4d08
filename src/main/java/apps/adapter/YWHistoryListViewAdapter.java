/*
 * Binds history articles to list rows that show the counterpart. When isDoctor is set, a row shows
 * the user's name, sex/age and picture; otherwise it shows the doctor's name, department and
 * picture. The three setters store flags read on every bind, so they affect rows bound after the
 * call. A row's status label comes from the reply state unless the usage state overrides it.
 * Tapping a row opens YWHistoryChatListActivity for a result, passing the article and the flags.
 */
package apps.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.common.AppsFilter;
import apps.utility.AppsCommonUtil;
import apps.views.AppsCacheImageView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.history.YWHistoryChatListActivity;

import java.util.List;

public class YWHistoryListViewAdapter extends AppsBaseAdapter {
	/**
	 * Selects which party's fields each row shows, which label wording is used, and whether the
	 * package badge and no-reply hint are updated.
	 */
	private boolean isDoctor;
	/**
	 * 类型 1是电话 其他是图文
	 */
	private int showType;
	/**
	 * 角色 默认为1
	 */
	private int roleType=1;

	public YWHistoryListViewAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}

	public YWHistoryListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects, View v) {
		super(context, resource, textViewResourceId, objects, v);
	}

    public YWHistoryListViewAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public void setShowType(int showType) {
		this.showType = showType;
	}
	
	public void setIsDoctor(boolean isDoctor){
		this.isDoctor=isDoctor;
	}
	
	/**
	 * A roleType of 5 swaps the type icon on showType 1 rows; the value is also forwarded to the
	 * chat screen.
	 */
	public void setRoleType(int roleType){
		this.roleType=roleType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.adapter_history_list_cell, null);
		}

		final AppsArticle article = (AppsArticle) dataSource.get(position);
		
		String name;
		if(isDoctor){
			name = article.getUserName();
		}else{
			name = article.getDoctorName();
		}
		
		String age = article.getOld();
		String sex = AppsFilter.filterSex(article.getSex());
		
		String dep;
		if(isDoctor){
			dep = sex+"/"+age;
		}else{
			String departmentId = article.getDoctorDepartmentId();
			dep = AppsFilter.filterDepartmentByDepartmentId(departmentId);
		}
		
		String desc = article.getContent();
		
		String img;
		if(isDoctor){
			img = article.getUserPic();
		}else{
			img = article.getDoctorPic();
		}
		
		String time = article.getCreateDate();
		
		String user_id;
		if(isDoctor){
			user_id = article.getUserId();
		}else{
			user_id = article.getDoctorId();
		}
		
		String flag = "";
		
		int isUsed = AppsCommonUtil.objToInt(
				article.getIsUsed());
		int isDoctorReply = AppsCommonUtil.objToInt(
				article.getIsDoctorReply());

		String isPackage = article.getIsPackage();
		String packageType = article.getPackageType();
		String noReply = article.getNoReply();
		
		RelativeLayout rootLayout = (RelativeLayout) convertView
				.findViewById(R.id.rootLayout);
		AppsCacheImageView photoImageView = (AppsCacheImageView) convertView
				.findViewById(R.id.photoImageView);
		ImageView typeImageView = (ImageView) convertView
				.findViewById(R.id.typeImageView);
		ImageView flagImageView = (ImageView) convertView
				.findViewById(R.id.flagImageView);
		TextView nameTextView = (TextView) convertView
				.findViewById(R.id.nameTextView);
		TextView depTextView = (TextView) convertView
				.findViewById(R.id.depTextView);
		TextView descTextView = (TextView) convertView
				.findViewById(R.id.descTextView);
		TextView flagTextView = (TextView) convertView
				.findViewById(R.id.flagTextView);
		TextView timeTextView = (TextView) convertView
				.findViewById(R.id.timeTextView);
		TextView noReplyTextView = (TextView) convertView
				.findViewById(R.id.noReplyTextView);
		
		photoImageView.startLoadImageByMemberId(img, position,
				R.drawable.touxiang_rect_bg, true, user_id);

		nameTextView.setText(name);
		depTextView.setText(dep);
		descTextView.setText(desc);
		timeTextView.setText(time);
		
		// The package badge and the no-reply hint are only touched in the doctor view; isPackage
		// and noReply count as on only when they parse to 1, with 0 as the fallback.
		if(isDoctor){
			//设置服务类型
			if(AppsCommonUtil.objToInt(isPackage, 0)==1){
				flagImageView.setVisibility(View.VISIBLE);
			}else{
				flagImageView.setVisibility(View.GONE);
			}
			// packageType values 0, 1 and 2 each pick a badge background; any other value leaves
			// the background the recycled view already had.
			int packageType_int =AppsCommonUtil.objToInt(packageType);
			if(packageType_int==0){
				flagImageView.setBackgroundResource(R.drawable.packagetype_flag_bg0);
			}else if(packageType_int==1){
				flagImageView.setBackgroundResource(R.drawable.packagetype_flag_bg1);
			}else if(packageType_int==2){
				flagImageView.setBackgroundResource(R.drawable.packagetype_flag_bg2);
			}
			
			//未回复提示
			if(AppsCommonUtil.objToInt(noReply, 0)==1){
				noReplyTextView.setVisibility(View.VISIBLE);
			}else{
				noReplyTextView.setVisibility(View.GONE);
			}
		}
		
		if(isDoctor){
			if (isDoctorReply == 0) {
				flag = "我未回复";
			} else {
				flag = "我已回复";
			}
		}else{
			if (isDoctorReply == 0) {
				flag = "等待回复";
			} else {
				flag = "已回复";
			}
		}

		// The usage state overrides the reply label: 2 gives the expired label, and 1 gives the
		// finished label for doctors and the closed label otherwise. For example, isDoctorReply 1
		// with isUsed 2 shows the expired label.
		if (isUsed == 2) {
			flag = "已过期";
		} else if (isUsed == 1) {
			if (isDoctor) {
				flag = "已完成";
				
			} else {
				flag = "已关闭";
			}
			
		}

		flagTextView.setText(flag);

		// Rows with showType 1 get the phone icon, or another icon when roleType is 5; every other
		// showType gets the picture-and-text icon.
		if (showType == 1) {
			if(roleType==5){
				typeImageView.setBackgroundResource(R.drawable.icon_yuye);
			}else{
				typeImageView.setBackgroundResource(R.drawable.myphone_icon_phone);
			}
		} else {
			typeImageView.setBackgroundResource(R.drawable.mytu_icon_img);
		}

		// The cast requires context to be an Activity, and request code 1111 identifies this
		// launch when the result returns. The extras carry showType and both flags so the chat
		// screen renders the same way. Passing the article through putExtra requires AppsArticle
		// to be Serializable or Parcelable.
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
                        YWHistoryChatListActivity.class);
				intent.putExtra("type", showType);
				intent.putExtra("detail", article);
				intent.putExtra("isDoctor", isDoctor);
				intent.putExtra("roleType", roleType);
				((Activity)context).startActivityForResult(intent, 1111);
			}
		});


		return convertView;
	}

}
