/*
 * Fills the expert's consultation order list. Position 0 can be a summary row showing phone and
 * voice totals read from that element's article; whether it is depends on isRoot. Every other row
 * shows the user's photo, name, sex/age, package flag, time label, state and price. The order type
 * selects the time shown, the icon and the "type" extra. A click opens YWHistoryChatListActivity
 * for result with the article attached.
 */
package apps.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsPxUtil;
import apps.views.AppsCacheImageView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.history.YWHistoryChatListActivity;

import java.util.List;

///
/// @brief    资询中心专家适配器
///
public class YWMainDoctorSickerListViewAdapter extends AppsBaseAdapter
{
	/**
	 * Read on each bind; when true, position 0 is drawn as the totals summary rather than as an
	 * order.
	 */
	private boolean	isRoot	= true;	// 是否显示最上面的总数

	public YWMainDoctorSickerListViewAdapter(Context context, int textViewResourceId, List objects)
	{
		super(context, textViewResourceId, objects);
	}

	public YWMainDoctorSickerListViewAdapter(Context context, int resource, int textViewResourceId, List objects,
			View parent)
	{
		super(context, resource, textViewResourceId, objects, parent);
	}

	public YWMainDoctorSickerListViewAdapter(Context context, int resource, int textViewResourceId, List objects)
	{
		super(context, resource, textViewResourceId, objects);
	}

	/**
	 * 设置是否显示最上面的总数
	 */
	public void setIsRoot(boolean isRoot)
	{
		this.isRoot = isRoot;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.adapter_main_doctor_sicker_list_cell, null);
		}

		final AppsArticle article = (AppsArticle) dataSource.get(position);

		// 获取对象的各个属性值
		String id = article.getUserId();
		String name = article.getUserName();
		String img = article.getUserPic();
		String desc = article.getContent();
		String age = article.getOld();
		String sex = article.getSex();
		String isUsed = article.getIsUsed();
		String convention = article.getConventionTime();
		String createDate = article.getCreateDate();
		String isPackage = article.getIsPackage();
		String packageType = article.getPackageType();
		String money = article.getOrderPayMoney();

		// "0" and "2" are handled as phone and voice; any other value, including null, is handled
		// below as an image-text order.
		String type = article.getType(); // 0表示电话，2表示语音

		// The raw sex code is replaced by its display text before being joined with age.
		sex = AppsFilter.filterSex(sex);

		String state;
		// isUsed 1 means completed and 2 means expired; any other parsed value shows as not
		// completed.
		if (AppsCommonUtil.objToInt(isUsed) == 1) {
			state = "已完成";
		} else if (AppsCommonUtil.objToInt(isUsed) == 2) {
			state = "已过期";
		} else {
			state = "未完成";
		}

		RelativeLayout rootLayout = (RelativeLayout) convertView.findViewById(R.id.rootLayout); // 根
		LinearLayout infoLayout = (LinearLayout) convertView.findViewById(R.id.infoLayout);
		RelativeLayout listLayout = (RelativeLayout) convertView.findViewById(R.id.listLayout);
		AppsCacheImageView photoImageView = (AppsCacheImageView) convertView.findViewById(R.id.photoImageView);
		TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
		TextView ageTextView = (TextView) convertView.findViewById(R.id.ageTextView);
		TextView priceTextView = (TextView) convertView.findViewById(R.id.priceTextView);
		TextView descTextView = (TextView) convertView.findViewById(R.id.descTextView);
		TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
		TextView stateTextView = (TextView) convertView.findViewById(R.id.stateTextView);
		TextView beforeTimeTextView = (TextView) convertView.findViewById(R.id.beforeTimeTextView);
		ImageView typeImageView = (ImageView) convertView.findViewById(R.id.typeImageView);
		ImageView flagImageView = (ImageView) convertView.findViewById(R.id.flagImageView);

		// On the summary row the root padding is removed, and the else branch restores the 5dp
		// bottom padding, because recycled views can switch between the two roles.
		if (position == 0 && isRoot) {
			infoLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			rootLayout.setPadding(0, 0, 0, 0);

			TextView totalPhoneResolveTextView = (TextView) convertView.findViewById(R.id.totalPhoneResolveTextView); // 电话总体已解决数
			TextView totalPhoneNotSolvedTextView = (TextView) convertView.findViewById(R.id.totalPhoneNotSolvedTextView); // 电话总体未解决
			TextView totalPhoneMoneyTextView = (TextView) convertView.findViewById(R.id.totalPhoneMoneyTextView); // 电话总体金额
			TextView totalTalkResolveTextView = (TextView) convertView.findViewById(R.id.totalTalkResolveTextView); // 语音总体已解决
			TextView totalTalkNotSolvedTextView = (TextView) convertView.findViewById(R.id.totalTalkNotSolvedTextView); // 语音总体未解决
			TextView totalTalkMoneyTextView = (TextView) convertView.findViewById(R.id.totalTalkMoneyTextView); // 语音总体金额
			ImageView phoneIconImageView = (ImageView) convertView.findViewById(R.id.phoneIconImageView);
			TextView phoneTitleTextView = (TextView) convertView.findViewById(R.id.phoneTitleTextView);

			String totalPhoneResolve = article.getTotalPhoneResolve();
			String totalPhoneNotSolved = article.getTotalPhoneNotSolved();
			String totalPhoneMoney = article.getTotalPhoneMoney();
			String totalTalkResolve = article.getTotalTalkResolve();
			String totalTalkNotSolved = article.getTotalTalkNotSolved();
			String totalTalkMoney = article.getTotalTalkMoney();

			// Counts are parsed with a default of 0, so a missing count shows "0单"; money strings
			// go through doubleObjToInt and show as whole numbers with "元".
			totalPhoneResolveTextView.setText(AppsCommonUtil.objToInt(totalPhoneResolve, 0) + "单");
			totalPhoneNotSolvedTextView.setText(AppsCommonUtil.objToInt(totalPhoneNotSolved, 0) + "单");
			totalPhoneMoneyTextView.setText(AppsCommonUtil.doubleObjToInt(totalPhoneMoney, 0) + "元");
			totalTalkResolveTextView.setText(AppsCommonUtil.objToInt(totalTalkResolve, 0) + "单");
			totalTalkNotSolvedTextView.setText(AppsCommonUtil.objToInt(totalTalkNotSolved, 0) + "单");
			totalTalkMoneyTextView.setText(AppsCommonUtil.doubleObjToInt(totalTalkMoney, 0) + "元");

			// 需要根据不同的身份购招牌
			if (AppsSessionCenter.isDetectiveOrLawyer(context)) {
				phoneIconImageView.setBackgroundResource(R.drawable.icon_yuye);
				phoneTitleTextView.setText("预约咨询统计");
			} else {
				phoneIconImageView.setBackgroundResource(R.drawable.yiwen_icon_myphone);
				phoneTitleTextView.setText("电话咨询统计");
			}
		} else {
			infoLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			rootLayout.setPadding(0, 0, 0, AppsPxUtil.dip2px(context, 5));

			// The avatar loads through the caching image view with a placeholder drawable, using
			// the row position and user id.
			photoImageView.startLoadImageByRoundWidth(img, position, R.drawable.touxiang_rect_bg, true, null, 0, id);

			nameTextView.setText(name);
			descTextView.setText(desc);
			ageTextView.setText(sex + "/" + age);

			// 是否为套餐
			if (AppsCommonUtil.objToInt(isPackage, 0) == 1) {
				flagImageView.setVisibility(View.VISIBLE);
			} else {
				flagImageView.setVisibility(View.GONE);
			}

			// 显示套餐的样式
			int type2 = AppsCommonUtil.objToInt(packageType);
			// Package types 0, 1 and 2 each select a flag background; for other values the
			// background is not changed on this bind.
			if (type2 == 0) {
				flagImageView.setBackgroundResource(R.drawable.packagetype_flag_bg0);
			} else if (type2 == 1) {
				flagImageView.setBackgroundResource(R.drawable.packagetype_flag_bg1);
			} else if (type2 == 2) {
				flagImageView.setBackgroundResource(R.drawable.packagetype_flag_bg2);
			}

			// 电话和语音为相同的样式和请求
			boolean isPhone = false;
			boolean isTalk = false;
			boolean isImage = false;
			if (AppsCommonUtil.isEqual(type, "0")) {
				isPhone = true;
			} else if (AppsCommonUtil.isEqual(type, "2")) {
				isTalk = true;
			} else {
				isImage = true;
			}

			// Image-text orders show the creation date under the consultation-time label, while
			// phone and voice orders show the appointment time.
			if (isImage) {
				timeTextView.setText(createDate);
				beforeTimeTextView.setText("咨询时间：");
				typeImageView.setBackgroundResource(R.drawable.mytu_icon_img);
				stateTextView.setText(state);
			} else if (isPhone || isTalk) {
				timeTextView.setText(convention);
				beforeTimeTextView.setText("预约时间：");
				stateTextView.setText(state);

				// 侦探和律师
				int userType = 0;
				if (AppsSessionCenter.isDetectiveOrLawyer(context)) {
					userType = 5;
				} else {
					userType = 1; // 本地硬编码，不是律师和侦探
				}

				// 需要根据不同的身份购招牌
				if (userType == 5) {
					typeImageView.setBackgroundResource(R.drawable.icon_yuye);
				} else {
					typeImageView.setBackgroundResource(R.drawable.myphone_icon_phone);
				}
			}

			priceTextView.setText(AppsCommonUtil.doubleObjToInt(money, 0) + "元");

			// 显示预约图文还是电话或语音的详情
			int showType = 0;
			if (isPhone || isTalk) {
				showType = 1;
			}
			final int chatShowType = showType;
			
			// 报存下文章
			View.OnClickListener listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// An empty pic is filled with the user's avatar before sending; this changes
					// the article held in the adapter's data source.
					if(AppsCommonUtil.stringIsEmpty(article.getPic())){
						article.setPic(article.getUserPic()); // 这里暂时全部使用用户的头像
					}
					
					// The cast requires context to be an Activity; the result comes back to that
					// Activity with request code 1111.
					Intent intent = new Intent(context, YWHistoryChatListActivity.class);
					intent.putExtra("type", chatShowType);
					intent.putExtra("detail", article);
					intent.putExtra("isDoctor", true);
					((Activity) context).startActivityForResult(intent, 1111);
				}
			};
			
			// The listener goes only on order rows, set on each bind so that it captures the
			// current article and showType.
			listLayout.setOnClickListener(listener);
		}

		return convertView;
	}
}
