/*
 * Shows the signed-in user's profile summary (name, invite code, balance, score, avatar and share
 * image) and sends taps on each row to other screens; every row except settings first passes a
 * login check. refreshUI paints the locally held user record at once, then asks AppsSenderQueue
 * for fresh data; updateUI stores the record in detailArticle and fills the views. Profile editing
 * runs through menu screens launched for result with request codes 1, 2, 3 and 12, and
 * onActivityResult branches on those codes to rename, take or pick a photo, or share the invite
 * text. Name and photo changes both end in submitRequest, which posts to the server, reloads user
 * data on success and offers a retry dialog on failure.
 */
package cn.calmerio.shell.ls.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsMainRootActivity;
import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import apps.constants.AppsConfig;
import apps.share.AppsQQEngine;
import apps.share.AppsWeChatEngine;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;
import cn.calmerio.shell.ls.activity.usercenter.YWCouponListActivity;
import cn.calmerio.shell.ls.activity.usercenter.YWUserCenterCollectListActivity;
import cn.calmerio.shell.ls.activity.usercenter.YWUserCenterModifyActivity;
import cn.calmerio.shell.ls.activity.usercenter.YWUserCenterScoreChangeListActivity;
import cn.calmerio.shell.ls.activity.usercenter.YWUserCenterScoreDetailListActivity;
import cn.calmerio.shell.ls.activity.usercenter.setting.YWUserCenterSettingActivity;
import cn.calmerio.shell.ls.activity.usercenter.sicker.YWUserCenterChargeActivity;
import cn.calmerio.shell.ls.activity.usercenter.sicker.YWUserCenterFamilyListActivity;

import java.util.HashMap;
import java.util.Map;

public class YWMainSickerUserCenterActivity extends AppsMainRootActivity{
	
	/**
	 * Loads the record's share image while logged in, and is set to a transparent drawable when
	 * logged out.
	 */
	private AppsCacheImageView shareImageView;
	private AppsCacheImageView photoImageView;
	private TextView nameTextView;
	private TextView phoneTextView;
	private TextView moneyTextView;
	private TextView scoreTextView;
	
	/**
	 * Each of the eight row layouts below gets the same click listener, which tells the rows apart
	 * by comparing view identity against these fields.
	 */
	private RelativeLayout userLayout;
	private RelativeLayout chongzhiLayout;
	private RelativeLayout familyLayout;
	private RelativeLayout scoreDetailLayout;
	private RelativeLayout scoreChangeLayout;
	private RelativeLayout settingLayout;
	private RelativeLayout collectLayout;
	private RelativeLayout couponLayout;
	
	/**
	 * Last record passed to updateUI. It is null while logged out, and it is the value handed to
	 * the settings screen.
	 */
	private AppsArticle detailArticle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,true);
		super.setContentView(R.layout.activity_main_sicker_user_center);
		super.setNavigationBarTitle("个人中心");	
		
		// initView must run before initListeners, because the listener is attached to and compared
		// against the fields that initView fills; in the other order those fields would still be
		// null.
		initView();	
		initListeners();
	}
	
	public void onResume() 
	{
		super.onResume();
		// Refreshing here means the profile is redrawn on every return to this screen, for example
		// after the modify or charge screens close.
		refreshUI();
	}
	
	public void onActivityResume() {
		super.onActivityResume();
		refreshUI();
	}
	
	/** 刷新用户界面 */
	private void refreshUI(){
		if (AppsSessionCenter.isLogin(this)) {
			// 默认是保存的数据
			AppsArticle detail = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
			if (detail != null) {
				updateUI(detail);
			}
			// 刷新数据
			AppsSenderQueue.getInstance().initUserData(AppsSessionCenter.getCurrentMemberId(this), true, new AppsSenderQueue.AppsSenderQueueCallback() {

				@Override
				public void callback(AppsArticle detail) {
					updateUI(detail);
				}
			});
		} else {
			// With no login, updateUI ignores its argument and shows the placeholder state.
			updateUI(null);
		}
	}
	
	/** 初始化 view*/
	private void initView() {
	
		userLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.userLayout);
		chongzhiLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.chongzhiLayout);
		familyLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.familyLayout);
		collectLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.collectLayout);
		couponLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.couponLayout);
		scoreDetailLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.scoreDetailLayout);
		scoreChangeLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.scoreChangeLayout);
		settingLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.settingLayout);
		
		
		nameTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nameTextView);
		phoneTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.phoneTextView);
		moneyTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.moneyTextView);
		scoreTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.scoreTextView);
		photoImageView =    (AppsCacheImageView) AppsUIFactory.defaultFactory().findViewById(this, R.id.photoImageView);
		shareImageView =    (AppsCacheImageView) AppsUIFactory.defaultFactory().findViewById(this, R.id.shareImageView);

	}
	
	/** 初始化监听器 */
	private void initListeners() {

		// 为不同的 layout 设置不同的监听
		android.view.View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 防重复点击
				AppsCommonUtil.disableViewForAWhile(v, 1000);

				if (v == userLayout) {
					// 用户中心
					if(AppsSessionCenter.checkLogin(YWMainSickerUserCenterActivity.this))
					{
						// The menu opens only when a stored user record exists; otherwise the tap
						// does nothing, even after a successful login check.
						AppsArticle userInfoArticle = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(YWMainSickerUserCenterActivity.this));
						if(userInfoArticle!=null) {
							Intent intent = new Intent(YWMainSickerUserCenterActivity.this, YWMenuActivity.class);
							// The menu's choice comes back to onActivityResult with request code
							// 1, where index 0 means rename, 1 means photo and 2 means share.
							intent.putExtra("type",1);
							intent.putExtra("title", "选择操作");
							YWMainSickerUserCenterActivity.this.startActivityForResult(intent, 1);
						}
					}
					
				}
				else if (v == chongzhiLayout) {
					// 充值
					if(AppsSessionCenter.checkLogin(YWMainSickerUserCenterActivity.this))
					{
						Intent intent = new Intent(YWMainSickerUserCenterActivity.this,	YWUserCenterChargeActivity.class);
						YWMainSickerUserCenterActivity.this.startActivity(intent);
					}
				}
				else if (v == familyLayout) {
					// 亲情账户
					if(AppsSessionCenter.checkLogin(YWMainSickerUserCenterActivity.this))
					{
						Intent intent = new Intent(YWMainSickerUserCenterActivity.this, YWUserCenterFamilyListActivity.class);
						YWMainSickerUserCenterActivity.this.startActivity(intent);
					}
				}
				else if (v == scoreDetailLayout) {
					// 积分明细
					if(AppsSessionCenter.checkLogin(YWMainSickerUserCenterActivity.this))
					{
						Intent intent = new Intent(YWMainSickerUserCenterActivity.this, YWUserCenterScoreDetailListActivity.class);
						YWMainSickerUserCenterActivity.this.startActivity(intent);
					}
				}
				else if (v == scoreChangeLayout) {
					// 积分兑换
					if(AppsSessionCenter.checkLogin(YWMainSickerUserCenterActivity.this))
					{
						Intent intent = new Intent(YWMainSickerUserCenterActivity.this, YWUserCenterScoreChangeListActivity.class);
						YWMainSickerUserCenterActivity.this.startActivity(intent);
					}
				}else if (v == settingLayout) {
					// 设置
					Intent intent = new Intent(YWMainSickerUserCenterActivity.this, YWUserCenterSettingActivity.class);
					intent.putExtra("detail", detailArticle);
					YWMainSickerUserCenterActivity.this.startActivity(intent);
				}else if (v == collectLayout) {
					// 我的收藏
					if(AppsSessionCenter.checkLogin(YWMainSickerUserCenterActivity.this))
					{
						Intent intent = new Intent(YWMainSickerUserCenterActivity.this, YWUserCenterCollectListActivity.class);
						YWMainSickerUserCenterActivity.this.startActivity(intent);
					}
					
				} else if (v == couponLayout) {
					// 优惠券
					if(AppsSessionCenter.checkLogin(YWMainSickerUserCenterActivity.this))
					{
						Intent intent = new Intent(YWMainSickerUserCenterActivity.this, YWCouponListActivity.class);
						// Tells the coupon list that it was opened from the user center.
						intent.putExtra("fromUserCenter", true);
						YWMainSickerUserCenterActivity.this.startActivity(intent);
					}
				}
			}
		};
		
		userLayout.setOnClickListener(listener);
		chongzhiLayout.setOnClickListener(listener);
		familyLayout.setOnClickListener(listener);
		scoreDetailLayout.setOnClickListener(listener);
		scoreChangeLayout.setOnClickListener(listener);
		settingLayout.setOnClickListener(listener);
		collectLayout.setOnClickListener(listener);
		couponLayout.setOnClickListener(listener);
	}
	
	/** 更新 UI */
	public void updateUI(AppsArticle detail){
		// The field is assigned before the login check, so a logged-out refresh clears it to
		// whatever was passed, normally null.
		this.detailArticle = detail;
		// The branch depends on session state, not on detail, so a logged-in call expects a
		// non-null record.
		if(!AppsSessionCenter.isLogin(this))
		{
			// Logged-out state: a default avatar, a "tap to log in" label, an empty invite line
			// and zero for both money and score.
			photoImageView.setImageViewBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(this, R.drawable.touxiang_bg));
			
			// 未登陆
			nameTextView.setText("点击登录");
			phoneTextView.setText("");
			moneyTextView.setText("0");
			scoreTextView.setText("0");
			shareImageView.setImageViewBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}else{
			int type = AppsCommonUtil.objToInt(detail.getRegType());
			String name = "";
			String money = "";
			String score = "";
			String id = detail.getId();
			name = detail.getName();
			money = detail.getDdMoney();
			score = detail.getScore();
			String photo = detail.getPic();
			String inviteCode = detail.getInviteCode();
			String shareImage = detail.getShareImage();
			
			shareImageView.startLoadImage(shareImage, 1, true);
			//读取图片
			photoImageView.startLoadImageByRoundWidth(photo, 0, true, null, 0.5f, id);
			
			nameTextView.setText(name);
			// The second line shows the invite code behind a fixed label rather than a phone
			// number.
			phoneTextView.setText("推荐编码："+inviteCode);
			
			if(!AppsCommonUtil.stringIsEmpty(money))
			{
				// The money string is turned into a whole number by doubleObjToInt before display;
				// an empty string shows "0" instead.
				moneyTextView.setText(""+AppsCommonUtil.doubleObjToInt(money, 0));
			}else{
				moneyTextView.setText("0");
			}
			
			if(!AppsCommonUtil.stringIsEmpty(score))
			{
				// Score is shown exactly as received, with "0" only when it is empty.
				scoreTextView.setText(score);
			}else{
				scoreTextView.setText("0");
			}
			
		}
		
	}
	
	public void doLoginAction() {
		// Delegating to onActivityResume makes a completed login redraw the profile through
		// refreshUI.
		onActivityResume();
	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled menu or edit screen changes nothing.
		if (resultCode == RESULT_OK) {
			if(requestCode == 1){
				// The chosen menu row arrives as an Integer extra named "index", and the
				// comparisons below unbox it.
				Integer index = (Integer) data.getExtras().get("index");
				if(index == 0){
					AppsArticle userInfoArticle = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
					// The modify screen gets the current stored record and reports back under
					// request code 3.
					Intent intent = new Intent(YWMainSickerUserCenterActivity.this, YWUserCenterModifyActivity.class);
					intent.putExtra("params", userInfoArticle);
					YWMainSickerUserCenterActivity.this.startActivityForResult(intent, 3);
				}else if(index == 1){
					Intent intent = new Intent(YWMainSickerUserCenterActivity.this, YWMenuActivity.class);
					intent.putExtra("type",2);
					intent.putExtra("title", "选择操作");
					// Opens the photo-source menu; its choice returns under request code 2.
					YWMainSickerUserCenterActivity.this.startActivityForResult(intent, 2);
				}else if(index==2){
					AppsArticle userInfoArticle = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
					// The share menu opens only if a stored record exists, because each share
					// branch reads the invite code and links from it.
					if(userInfoArticle!=null){
						Intent intent = new Intent(YWMainSickerUserCenterActivity.this, YWMenuActivity.class);
						intent.putExtra("type",12);
						intent.putExtra("title", "选择操作");
						YWMainSickerUserCenterActivity.this.startActivityForResult(intent, 12);
					}
					
				}
			}else if(requestCode == 3){
				// The edited name comes back as "value" and is submitted with an empty photo link,
				// so only the name parameter is sent.
				String name = data.getExtras().getString("value");
				this.submitRequest(name, "");
			}else if(requestCode == 2){
				Integer index = (Integer) data.getExtras().get("index");
				if(index == 0){
					// Index 0 takes a new photo and index 1 picks an existing one, both sized 160
					// by 160.
					this.doTakePhoto(160, 160);
				}else if(index == 1){
					this.doSelectPhoto2(160, 160);
				}
			}else if(requestCode == 12){
				// 分享内容中的 XXXXX 替换为推荐编码
				Integer index = (Integer) data.getExtras().get("index");
				if(index == 0){
					//QQ分享
					AppsArticle userInfoArticle = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
					// Indexes 0 and 1 both go through the QQ engine with the same title, text,
					// image and link, and differ only in the last argument.
					AppsQQEngine.getInstance(this,null).share("万律在线", AppsConfig.SHARE_CONTENT.replace("XXXXX", userInfoArticle.getInviteCode()), userInfoArticle.getShareImage(), userInfoArticle.getShareAndroidUrl(), 4321);			
				}else if(index == 1){
					//QQ分享
					AppsArticle userInfoArticle = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
					AppsQQEngine.getInstance(this,null).share("万律在线", AppsConfig.SHARE_CONTENT.replace("XXXXX", userInfoArticle.getInviteCode()), userInfoArticle.getShareImage(), userInfoArticle.getShareAndroidUrl(), 1234);				
				}else if(index == 2){
					//微信好友
					AppsArticle userInfoArticle = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
					// Indexes 2 and 3 both use the WeChat engine's shareLink and differ only in
					// the final argument, 0 or 1.
					AppsWeChatEngine.getInstance(this,null).shareLink("万律在线", AppsConfig.SHARE_CONTENT.replace("XXXXX", userInfoArticle.getInviteCode()), userInfoArticle.getShareAndroidUrl(), userInfoArticle.getShareImage(), 0);
				}else if(index == 3){
					//微信朋友圈
					AppsArticle userInfoArticle = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
					AppsWeChatEngine.getInstance(this,null).shareLink("万律在线", AppsConfig.SHARE_CONTENT.replace("XXXXX", userInfoArticle.getInviteCode()), userInfoArticle.getShareAndroidUrl(), userInfoArticle.getShareImage(), 1);
				}
			}
		}

	}
	
	public void submitRequest(String name,String photoLink) {

		// A call made while a request is still loading is dropped rather than queued, so a retry
		// tapped during an upload does nothing.
		if(httpRequest.isLoading()){
			return;
		}
		
		showLoading2(this, "提交中...");
		

		// The member id is always sent, while name and pic are added only when non-empty. For
		// example, submitRequest("", path) posts just id and pic.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", AppsSessionCenter.getCurrentMemberId(this));
		if(!AppsCommonUtil.stringIsEmpty(name)){
			params.put("name", name);
		}
		if(!AppsCommonUtil.stringIsEmpty(photoLink)){
			params.put("pic", photoLink);
		}
		
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
		
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,String action, final String responseData ,String key) {
				
				// The response is parsed on a background thread, and the result is handled on the
				// foreground callback, where views can be touched.
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					
					@Override
					public Object callback() {
						return AppsArticle.toPageList(responseData);
					}
				}, new AppsSynCallback.ForegroundCallback() {
					
					@Override
					public void callback(Object data) {
						try
						{
							if(data!=null)
							{
								Map<String,Object> rsm = (Map<String, Object>) data;
								AppsArticle resultArticle = (AppsArticle) rsm.get("article");
								int intStatus = AppsCommonUtil.objToInt(resultArticle.getStatus());
								// Status 1 counts as success. Any other status, or a null parse
								// result, opens the retry dialog with the same name and photo
								// link.
								if(intStatus==1){
									//成功
									AppsSenderQueue.getInstance().initUserData(AppsSessionCenter.getCurrentMemberId(getApplicationContext()), true, new AppsSenderQueue.AppsSenderQueueCallback() {
										
										@Override
										public void callback(AppsArticle detail) {
											refreshUI();
										}
									});
								}else{
									resubmitRequest(name,photoLink);
								}
							}
							else
							{
								//重新提交
								resubmitRequest(name,photoLink);
							}
							
						}
						catch(Exception ex){ex.printStackTrace();}
						// Placed after the try/catch, so the loading indicator is hidden even when
						// handling the response throws.
						stopLoading2();
					}
				});	
			}
			
			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String action,String key) {
				
					//对话框
					stopLoading2();
					resubmitRequest(name,photoLink);
			}
		}, "user/mupdate.action", params, "user/mupdate.action");
	
	}
	
	/** 重新请求 */
	public void resubmitRequest(final String name,final String photoLink){
		// The dialog keeps the failed name and photo link, so choosing resubmit repeats exactly
		// the same request.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage("保存失败，请重试");
		builder.setPositiveButton("重新提交", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This goes back through submitRequest, including its loading guard and
					// loading indicator.
					submitRequest(name,photoLink);
					dialog.dismiss();
				}
		});
		builder.setNegativeButton("取消",	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	

	/** 已选择图片 */
	public void didSelectImage(Bitmap bitmap,String uri){
		AppsLog.e("====", uri + " |");
		// Starts uploading the chosen image from its uri; the returned path reaches submitRequest
		// through uploadDidSuccess.
		uploadFile(uri, "0", "");
	}
	
	/** 上传成功，开始提交 */
	public void uploadDidSuccess(String uploadPath,String key)
	{
		// The uploaded path is submitted as pic with an empty name, so only the avatar is changed
		// on the server.
		String photoLink = uploadPath;
		submitRequest("",photoLink);
	}
	

}
