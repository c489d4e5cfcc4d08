package cn.calmerio.shell.ls.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsMainRootActivity;
import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import apps.constants.AppsConfig;
import apps.share.AppsQQEngine;
import apps.share.AppsWeChatEngine;
import apps.utility.AppsAudioPlayer;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsPxUtil;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;
import cn.calmerio.shell.ls.activity.usercenter.YWUserCenterScoreChangeListActivity;
import cn.calmerio.shell.ls.activity.usercenter.YWUserCenterScoreDetailListActivity;
import cn.calmerio.shell.ls.activity.usercenter.doctor.YWUserCenterDrawActivity;
import cn.calmerio.shell.ls.activity.usercenter.doctor.YWUserCenterEditApproveInfoActivity;
import cn.calmerio.shell.ls.activity.usercenter.doctor.YWUserCenterEditBasicInfoActivity;
import cn.calmerio.shell.ls.activity.usercenter.doctor.YWUserCenterSickerDatabaseListActivity;
import cn.calmerio.shell.ls.activity.usercenter.doctor.YWUserCenterTaskListActivity;
import cn.calmerio.shell.ls.activity.usercenter.setting.YWUserCenterSettingActivity;

import java.util.HashMap;
import java.util.Map;

public class YWMainDoctorUserCenterActivity extends AppsMainRootActivity implements View.OnClickListener {
	
	private RelativeLayout userLayout;
	private RelativeLayout basicInfoLayout;
	private RelativeLayout certificationInfoLayout;
	private RelativeLayout sickerLayout;
	private RelativeLayout assistanceLayout;
	private RelativeLayout taskLayout;
	private RelativeLayout signLayout;
	private RelativeLayout takeLayout;
	private RelativeLayout scoreDetailLayout;
	private RelativeLayout scoreChangeLayout;
	private RelativeLayout settingLayout;
	private TextView nameTextView;
	private TextView phoneTextView;
	private TextView moneyTextView;
	private TextView scoreTextView;
	private TextView certificationTextView1;
	private TextView certificationTextView2;
	private AppsCacheImageView shareImageView;
	private AppsCacheImageView photoImageView;
	private TextView msgBadgeTextView;
	
	private AppsArticle detailArticle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,true);
		super.setContentView(R.layout.activity_main_doctor_user_center);
		super.setNavigationBarTitle("个人中心");
		
		// 初始化
		initView();
		
		// 注册广播接收器
		registerNotificationBoradcastReceiver(true);
	}

	@Override
	public void onDestroy(){
		// 反注册广播接收器
		registerNotificationBoradcastReceiver(false);
		
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshUI();
		
		// 重置最近消息
		refreshBadgeUI();
	}
	
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		
		refreshUI();
		
		// 重置最近消息
		refreshBadgeUI();
	}
	
	private void refreshUI() {
		if(AppsSessionCenter.isLogin(this)) {
			// 从用户队列获取信息
			AppsArticle article = AppsSenderQueue.getInstance()
					.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
			
			if(null!=article) {
				updateUI(article);
			}
			
			AppsSenderQueue.getInstance().initUserData(AppsSessionCenter.getCurrentMemberId(this),true,new AppsSenderQueue.AppsSenderQueueCallback(){
				@Override
				public void callback(AppsArticle article) {
					updateUI(article);
				}
			});
			
		}else {
			updateUI(null);
		}
	}
	
	private void initView() {
		userLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.userLayout,this);
		basicInfoLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.basicInfoLayout,this);
		certificationInfoLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.certificationInfoLayout,this);
		sickerLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.sickerLayout,this);
		assistanceLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.assistanceLayout,this);
		taskLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.taskLayout,this);
		signLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.signLayout,this);
		takeLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.takeLayout,this);
		scoreDetailLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.scoreDetailLayout,this);
		scoreChangeLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.scoreChangeLayout,this);
		settingLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.settingLayout,this);
		nameTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nameTextView);
		phoneTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.phoneTextView);
		moneyTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.moneyTextView);
		scoreTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.scoreTextView);
		certificationTextView1 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.certificationTextView1);
		certificationTextView2 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.certificationTextView2);
		msgBadgeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.msgBadgeTextView);
		shareImageView = (AppsCacheImageView)AppsUIFactory.defaultFactory().findViewById(this,R.id.shareImageView);
		photoImageView = (AppsCacheImageView)AppsUIFactory.defaultFactory().findViewById(this,R.id.photoImageView);
		
		// 显示助手
		assistanceLayout.setVisibility(View.VISIBLE);
		
		// 视觉调整带边框
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) sickerLayout.getLayoutParams();
		p.topMargin = AppsPxUtil.dip2px(this, -1.0f);
        sickerLayout.setLayoutParams(p);
	}
	
	public void updateUI(AppsArticle article) {
		detailArticle = article;
		if(!AppsSessionCenter.isLogin(this)) {
			// 重置记录
			photoImageView.setImageViewBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(this,R.drawable.touxiang_bg));
			nameTextView.setText("点击登录");
			phoneTextView.setText("");
			moneyTextView.setText("0");
			scoreTextView.setText("0");
			certificationTextView1.setText("");
			certificationTextView2.setText("");
			shareImageView.setImageViewBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}else {
			int regType = AppsCommonUtil.objToInt(article.getRegType());
			String id = article.getId();
			String name = article.getName();
			String money = article.getDdMoney();
			String score = article.getScore();
			String photo = article.getPic();
			String certification = article.getCertification();
			String inviteCode = article.getInviteCode();
			String shareImageLink = article.getShareImage();
			shareImageView.startLoadImage(shareImageLink, 1, true);
			
			photoImageView.startLoadImageByRoundWidth(photo, 0, true,null,0.5f,id);
			nameTextView.setText(name);
			phoneTextView.setText("推荐编码："+inviteCode);
			
			if(!AppsCommonUtil.stringIsEmpty(money)) {
				moneyTextView.setText(""+AppsCommonUtil.doubleObjToInt(money, 0));
			} else {
				moneyTextView.setText("0");
			}
			if(!AppsCommonUtil.stringIsEmpty(score)) {
				scoreTextView.setText(score);
			} else {
				scoreTextView.setText("0");
			}
			
			int pass = AppsCommonUtil.objToInt(certification);
			if(pass==0) {
				certificationTextView1.setText("审核中...");
				certificationTextView2.setText("审核中...");
			}else if(pass==1) {
				certificationTextView1.setText("审核通过");
				certificationTextView2.setText("审核通过");
			}else if(pass==2) {
				certificationTextView1.setText("审核不通过");
				certificationTextView2.setText("审核不通过");
			}else {
				certificationTextView1.setText("");
				certificationTextView2.setText("");
			}
		}
	}

	@Override
	public void doLoginAction() {
		onActivityResume();
	}
	
	@Override
	public void onClick(View v) {
		// 防止重复点击
		AppsCommonUtil.disableViewForAWhile(v, 1000);
		
		if(v == userLayout) {
			if(!AppsSessionCenter.checkLogin(this)) {
				return;
			}
			
			// 从用户队列获取信息
			AppsArticle userInfo = AppsSenderQueue.getInstance()
					.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
			
			if(userInfo==null) {
				return;
			}
			
			Intent intent = new Intent(this,YWMenuActivity.class);
			intent.putExtra("type", 11);
			intent.putExtra("title", "选择操作");
			this.startActivityForResult(intent, 11);
		}else if(v == basicInfoLayout) {
			if(!AppsSessionCenter.checkLogin(this)) {
				return;
			}
			
			// 从用户队列获取信息
			AppsArticle userInfo = AppsSenderQueue.getInstance()
					.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
			
			if(userInfo==null) {
				return;
			}
			
			Intent intent = new Intent(this,YWUserCenterEditBasicInfoActivity.class);
			this.startActivity(intent);
		}else if(v == certificationInfoLayout) {
			if(!AppsSessionCenter.checkLogin(this)) {
				return;
			}
			
			// 从用户队列获取信息
			AppsArticle userInfo = AppsSenderQueue.getInstance()
					.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
			
			if(userInfo==null) {
				return;
			}
			
			Intent intent = new Intent(this,YWUserCenterEditApproveInfoActivity.class);
			this.startActivity(intent);
		}else if(v == sickerLayout) {
			if(!AppsSessionCenter.checkLogin(this)) {
				return;
			}
			
			// 从用户队列获取信息
			AppsArticle userInfo = AppsSenderQueue.getInstance()
					.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
			
			if(userInfo==null) {
				return;
			}
			
			if(AppsSessionCenter.doctorIsNotPassCertification(this,userInfo.getCertification())) {
				super.showAlert("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...");
				return;
			}
			
			Intent intent = new Intent(this,YWUserCenterSickerDatabaseListActivity.class);
			this.startActivity(intent);
		}else if(v == assistanceLayout) {
			Intent intent = new Intent(this,YWMainDoctorMessageActivity.class);
			this.startActivity(intent);
		}else if(v == taskLayout) {
			if(!AppsSessionCenter.checkLogin(this)) {
				return;
			}
			
			// 从用户队列获取信息
			AppsArticle userInfo = AppsSenderQueue.getInstance()
					.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
			
			if(userInfo==null) {
				return;
			}
			
			if(AppsSessionCenter.doctorIsNotPassCertification(this,userInfo.getCertification())) {
				super.showAlert("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...");
				return;
			}
			
			Intent intent = new Intent(this,YWUserCenterTaskListActivity.class);
			this.startActivity(intent);
		}else if(v == signLayout) {
			if(!AppsSessionCenter.checkLogin(this)) {
				return;
			}
			
			// 从用户队列获取信息
			AppsArticle userInfo = AppsSenderQueue.getInstance()
					.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
			
			if(userInfo==null) {
				return;
			}
			
			if(AppsSessionCenter.doctorIsNotPassCertification(this,userInfo.getCertification())) {
				super.showAlert("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...");
				return;
			}
			
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.prompt);
			builder.setMessage("每日签到会增加一定的积分，是否签到？");
			builder.setPositiveButton("签到", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					doSignAction();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}else if(v == takeLayout) {
			if(!AppsSessionCenter.checkLogin(this)) {
				return;
			}
			
			// 从用户队列获取信息
			AppsArticle userInfo = AppsSenderQueue.getInstance()
					.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
			
			if(userInfo==null) {
				return;
			}
			
			if(AppsSessionCenter.doctorIsNotPassCertification(this,userInfo.getCertification())) {
				super.showAlert("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...");
				return;
			}
			
			Intent intent = new Intent(this,YWUserCenterDrawActivity.class);
			this.startActivity(intent);
		}else if(v == scoreDetailLayout) {
			if(!AppsSessionCenter.checkLogin(this)) {
				return;
			}
			
			// 从用户队列获取信息
			AppsArticle userInfo = AppsSenderQueue.getInstance()
					.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
			
			if(userInfo==null) {
				return;
			}
			
			if(AppsSessionCenter.doctorIsNotPassCertification(this,userInfo.getCertification())) {
				super.showAlert("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...");
				return;
			}
			
			Intent intent = new Intent(this,YWUserCenterScoreDetailListActivity.class);
			intent.putExtra("isDoctor", true);
			this.startActivity(intent);
		}else if(v == scoreChangeLayout) {
			if(!AppsSessionCenter.checkLogin(this)) {
				return;
			}
			
			// 从用户队列获取信息
			AppsArticle userInfo = AppsSenderQueue.getInstance()
					.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
			
			if(userInfo==null) {
				return;
			}
			
			if(AppsSessionCenter.doctorIsNotPassCertification(this,userInfo.getCertification())) {
				super.showAlert("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...");
				return;
			}
			
			Intent intent = new Intent(this,YWUserCenterScoreChangeListActivity.class);
			this.startActivity(intent);
		}else if(v == settingLayout) {
			Intent intent = new Intent(this,YWUserCenterSettingActivity.class);
			intent.putExtra("detail", detailArticle);
			this.startActivity(intent);
		}
	}
	
	public void doSignAction() {
		if(!httpRequest.isLoading()){
			super.showLoading2(this,"签到中...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			final String action = "signin/msignin.action";
			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String action,String requestId) {
					stopLoading2();
					
					AppsToast.toast(YWMainDoctorUserCenterActivity.this,0, "操作失败，请检查网络");
				}

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request, String action,
						final String responseData,final String requestId) {
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						@Override
						public Object callback() {
							// 后台线程
							return AppsArticle.toPageList(responseData);
						}
					}, new AppsSynCallback.ForegroundCallback() {
						@SuppressWarnings("unchecked")
						@Override
						public void callback(final Object obj) {
							try{
								if(null!=obj){
									Map<String, Object> result = (Map<String, Object>)obj;
									if(null != result){
										Map<String, AppsArticle> map = (Map<String, AppsArticle>)result.get("obj");
										AppsArticle statusArticle = (AppsArticle)result.get("article");
										int status = AppsCommonUtil.objToInt(statusArticle.getStatus());
										if(status==1){
											// 签到成功
											showAlert("签到成功");
											refreshUserInfo();
										}else if(status==2){
											showAlert("您今天已签过到了");
										}else{
											AppsToast.toast(YWMainDoctorUserCenterActivity.this,0, "签到失败，请重试");
										}
									}else{
										AppsToast.toast(YWMainDoctorUserCenterActivity.this,0, "签到失败，请重试");
									}
								}else{
									AppsToast.toast(YWMainDoctorUserCenterActivity.this,0, "签到失败，请重试");
								}
							}catch(Exception ex){
								ex.printStackTrace();
							}
							
							stopLoading2();
						}
					});
				}
			},action,params,action);
		}
	}
	
	public void refreshUserInfo() {
		AppsSenderQueue.getInstance().initUserData(AppsSessionCenter.getCurrentMemberId(getApplicationContext()),true,new AppsSenderQueue.AppsSenderQueueCallback(){
			@Override
			public void callback(AppsArticle article) {
				onActivityResume();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		
		if(requestCode == 11) {
			Integer index = (Integer) data.getExtras().get("index");
			
			if(index==0) {
				basicInfoLayout.performClick();
			}else if(index==1) {
				certificationInfoLayout.performClick();
			}else if(index==2) {
				// 从用户队列获取信息
				AppsArticle userInfo = AppsSenderQueue.getInstance()
						.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
				
				if(userInfo==null) {
					return;
				}
				
				if(AppsSessionCenter.doctorIsNotPassCertification(this,userInfo.getCertification())) {
					super.showAlert("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...");
					return;
				}
				
				Intent intent = new Intent(this,YWMenuActivity.class);
				intent.putExtra("type", 12);
				intent.putExtra("title", "选择操作");
				this.startActivityForResult(intent, 12);
			}
		}else if(requestCode == 12) {
			Integer index = (Integer) data.getExtras().get("index");
			
			if(index==0) {
				AppsArticle article = AppsSenderQueue.getInstance()
						.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
				
				AppsQQEngine.getInstance(this, null).share(
						"万律在线", 
						AppsConfig.SHARE_CONTENT.replace("XXXXX", article.getInviteCode()), 
						article.getShareImage(),
						article.getShareAndroidUrl(),
						4321);
			}else if(index==1) {
				AppsArticle article = AppsSenderQueue.getInstance()
						.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
				
				AppsQQEngine.getInstance(this, null).share(
						"万律在线", 
						AppsConfig.SHARE_CONTENT.replace("XXXXX", article.getInviteCode()), 
						article.getShareImage(),
						article.getShareAndroidUrl(),
						1234);
			}else if(index==2) {
				AppsArticle article = AppsSenderQueue.getInstance()
						.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
				
				AppsWeChatEngine.getInstance(this, null).shareLink(
						"万律在线", 
						AppsConfig.SHARE_CONTENT.replace("XXXXX", article.getInviteCode()), 
						article.getShareAndroidUrl(),
						article.getShareImage(), 
						0);
			}else if(index==3) {
				AppsArticle article = AppsSenderQueue.getInstance()
						.getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
				
				AppsWeChatEngine.getInstance(this, null).shareLink(
						"万律在线", 
						AppsConfig.SHARE_CONTENT.replace("XXXXX", article.getInviteCode()), 
						article.getShareAndroidUrl(),
						article.getShareImage(), 
						1);
			}
		}
	}
	
	// 刷新最近消息广播接收器
	private BroadcastReceiver badgeReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
        	String action = intent.getAction();
        	if(action.equals("RECEIVE_REFRESH_DOCTOR_CHAT_BADGE")){
        		refreshBadgeUI();
        	}else if(action.equals("RECEIVE_LOGIN_NOTIFICATION")){
        		refreshBadgeUI();
        	}else if(action.equals("RECEIVE_LOGOUT_NOTIFICATION")){
        		refreshBadgeUI();
        	}
        }
    };

	public void registerNotificationBoradcastReceiver(boolean register){
		try	{
			if(register){
				//Register
				IntentFilter myIntentFilter2 = new IntentFilter();
				myIntentFilter2.addAction("RECEIVE_REFRESH_DOCTOR_CHAT_BADGE");
				//注册广播
				registerReceiver(badgeReceiver, myIntentFilter2);

				myIntentFilter2 = new IntentFilter();
				myIntentFilter2.addAction("RECEIVE_LOGIN_NOTIFICATION");
				//注册广播
				registerReceiver(badgeReceiver, myIntentFilter2);

				myIntentFilter2 = new IntentFilter();
				myIntentFilter2.addAction("RECEIVE_LOGOUT_NOTIFICATION");
				//注册广播
				registerReceiver(badgeReceiver, myIntentFilter2);
			}else{
				//UnRegister
				unregisterReceiver(badgeReceiver);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	// 刷新未读消息UI
	public void refreshBadgeUI(){
		int badge = (Integer) (AppsLocalConfig.readConfig(this, "allCount_"+AppsSessionCenter.getCurrentMemberId(this),0,1));
		// 未登录时不显示角标
		if(!AppsSessionCenter.isLogin(this))
			badge = 0;

		//最大显示 99
		if(badge > 99){
			badge = 99;
		}
		msgBadgeTextView.setText(badge+"");

		if(badge > 0){
			if(msgBadgeTextView.getVisibility() == View.GONE){
				// 提示音
				AppsAudioPlayer.getInstance(this).playDuSound(null);
			}
			msgBadgeTextView.setVisibility(View.VISIBLE);
		}else{
			msgBadgeTextView.setVisibility(View.GONE);
		}
	}
}
