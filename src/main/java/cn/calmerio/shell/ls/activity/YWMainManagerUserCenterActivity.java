/*
 * Shows the logged-in member's personal centre (name, invite code, money, score, certification
 * status, avatar and share image) and turns taps on its rows into navigation, a daily sign-in
 * request or sharing. refreshUI first paints whatever user record AppsSenderQueue already holds,
 * then asks it to reload that record and repaints from the callback; when logged out, updateUI
 * writes fixed placeholder values instead. Most rows need a login and a cached user record, and
 * several also need passed certification before they open anything. The sign-in request parses its
 * response in the background and, on success, reloads user data, which leads back to refreshUI.
 * Menu results chain through request codes: code 11 picks between editing basic info, editing
 * certification info or opening the share menu, and code 12 picks the share target.
 */
package cn.calmerio.shell.ls.activity;

import android.content.Intent;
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

/**
 * Taps arrive through onClick, which dispatches by comparing the tapped view with the stored row
 * fields by identity, so each row must be assigned in initView before it can be recognised.
 */
public class YWMainManagerUserCenterActivity extends AppsMainRootActivity implements View.OnClickListener{
	private TextView moneyTextView;
	private TextView scoreTextView;
	/**
	 * Both certification labels always receive the same text from updateUI.
	 */
	private TextView certificationTextView1;
	private TextView certificationTextView2;
	private TextView nameTextView;
	private TextView phoneTextView;
	private RelativeLayout userLayout;
	private RelativeLayout signLayout;
	private RelativeLayout takeLayout;
	private RelativeLayout settingLayout;
	
	private RelativeLayout basicInfoLayout;
	private RelativeLayout certificationInfoLayout;
	private RelativeLayout sickerLayout;
	private RelativeLayout taskLayout;
	private RelativeLayout scoreDetailLayout;
	private RelativeLayout scoreChangeLayout;
	private AppsCacheImageView photoImageView;
	private AppsCacheImageView shareImageView;
	
	/**
	 * Holds the last article passed to updateUI, which is null when logged out; the settings row
	 * forwards it unchanged as the "detail" extra.
	 */
	private AppsArticle detailArticle = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		super.setContentView(R.layout.activity_main_manager_user_center);
		super.setNavigationBarTitle("个人中心");
		// initView must run before any refresh, because updateUI writes straight into these view
		// fields.
		this.initView();
		this.initListeners();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// onResume and onActivityResume both repaint; onActivityResume is also reached from
		// doLoginAction and from the refreshUserInfo callback.
		this.refreshUI();
	}
	
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		
		this.refreshUI();
	}
	
	private void refreshUI() {
		if(AppsSessionCenter.isLogin(this)) {
			// The cached record can be null, for example before the first load; the screen then
			// keeps its current content until the callback below arrives.
			AppsArticle article = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
			if(article != null) {
				this.updateUI(article);
			}
			
			// Always requests a reload, even after painting from the cache, so the screen can show
			// two states in quick succession: cached first, then fresh.
			AppsSenderQueue.getInstance().initUserData(AppsSessionCenter.getCurrentMemberId(this), true, new AppsSenderQueue.AppsSenderQueueCallback() {
				
				@Override
				public void callback(AppsArticle result) {
					updateUI(result);
				}
				
			});
		} else {
			// Logged out, so updateUI takes its placeholder branch and ignores the null article.
			this.updateUI(null);
		}
	}
	
	private void initView() {
		// The activity is passed as the third argument only for the ten row layouts, which are
		// exactly the views that onClick compares against; the text views below take no such
		// argument.
		userLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.userLayout, this);
		basicInfoLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.basicInfoLayout, this);
		certificationInfoLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.certificationInfoLayout, this);
		sickerLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.sickerLayout, this);
		taskLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.taskLayout, this);
		signLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.signLayout, this);
		takeLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.takeLayout, this);
		scoreDetailLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.scoreDetailLayout, this);
		scoreChangeLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.scoreChangeLayout, this);
		settingLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.settingLayout, this);
		nameTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nameTextView);
		phoneTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.phoneTextView);
		moneyTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.moneyTextView);
		scoreTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.scoreTextView);
		certificationTextView1 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.certificationTextView1);
		certificationTextView2 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.certificationTextView2);
		// The cast requires the layout to declare these two ids as AppsCacheImageView; any other
		// view type throws ClassCastException here.
		shareImageView = (AppsCacheImageView)AppsUIFactory.defaultFactory().findViewById(this, R.id.shareImageView);
		photoImageView = (AppsCacheImageView)AppsUIFactory.defaultFactory().findViewById(this, R.id.photoImageView);
	}
	
	private void initListeners() {
		
	}
	
	/**
	 * Chooses its branch by login state, not by whether the article is null, and stores the
	 * article in detailArticle in both cases.
	 */
	public void updateUI(AppsArticle article) {
		this.detailArticle = article;
		if(!AppsSessionCenter.isLogin(this)) {
			photoImageView.setImageViewBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(this, R.drawable.touxiang_bg));
			nameTextView.setText("点击登录");
			phoneTextView.setText("");
			moneyTextView.setText("0");
			scoreTextView.setText("0");
			certificationTextView1.setText("");
			certificationTextView2.setText("");
			// A transparent drawable clears any share image left over from a previous login.
			shareImageView.setImageViewBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} else {
			int regType  = AppsCommonUtil.objToInt(article.getRegType());
			String userId  = article.getId();
			String userName  = article.getName();
			String money = article.getDdMoney();
			String score = article.getScore();
			String photo = article.getPic();
			String certification = article.getCertification();            
			String inviteCode      = article.getInviteCode();
			String shareImageLink      = article.getShareImage();
			this.shareImageView.startLoadImage(shareImageLink, 1, true);
			
			// The avatar is loaded from the article's picture, and the user id is passed as the
			// last argument.
			this.photoImageView.startLoadImageByRoundWidth(photo, 0, true, null, 0.5f, userId);
			
			nameTextView.setText(userName);
			// The second label shows the invite code after a fixed prefix, not a phone number.
			phoneTextView.setText("推荐编码："+inviteCode);
			if(!AppsCommonUtil.stringIsEmpty(money)) {
				// Money is converted with doubleObjToInt, falling back to 0, so a value such as
				// "12.50" is shown as a whole number; an empty value shows "0".
				moneyTextView.setText(""+AppsCommonUtil.doubleObjToInt(money, 0));
			} else {
				moneyTextView.setText("0");
			}
			
			// Score is shown exactly as received, and only an empty value is replaced by "0".
			if(!AppsCommonUtil.stringIsEmpty(score)) {
				scoreTextView.setText(score);
			} else {
				scoreTextView.setText("0");
			}
			
			// Certification codes map to label text: 0 is under review, 1 is passed, 2 is
			// rejected, and any other number clears both labels.
			int certInt = AppsCommonUtil.objToInt(certification);
			if(certInt == 0) {
				this.certificationTextView1.setText("审核中...");
				this.certificationTextView2.setText("审核中...");
			} else if(certInt == 1) {
				this.certificationTextView1.setText("审核通过");
				this.certificationTextView2.setText("审核通过");
			} else if(certInt == 2) {
				this.certificationTextView1.setText("审核不通过");
				this.certificationTextView2.setText("审核不通过");
			} else {
				this.certificationTextView1.setText("");
				this.certificationTextView2.setText("");
			}
		}
	}
	
	@Override
	public void doLoginAction() {
		this.onActivityResume();
	}

	@Override
	public void onClick(View v) {
		// Disables the tapped view for 1000 ms so a double tap cannot open the same screen twice.
		AppsCommonUtil.disableViewForAWhile(v, 1000);
		// Opens a menu of type 11; the chosen index returns in onActivityResult under request code
		// 11.
		if(v == userLayout) {
			if(AppsSessionCenter.checkLogin(this)) {
				// Without a cached user record the tap is ignored silently, even though the member
				// is logged in.
				if(AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this)) == null)
					return;
				Intent intent = new Intent(this, YWMenuActivity.class);
				intent.putExtra("type", 11);
				intent.putExtra("title", "选择操作");
				this.startActivityForResult(intent, 11);
			}
		} else if(v == basicInfoLayout) {
			if(AppsSessionCenter.checkLogin(this)) {
				AppsArticle article = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
				if(article == null)
					return;
				
				Intent intent = new Intent(this, YWUserCenterEditBasicInfoActivity.class);
				this.startActivity(intent);
			}
		} else if(v == certificationInfoLayout) {
			if(AppsSessionCenter.checkLogin(this)) {
				AppsArticle article = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
				if(article == null)
					return;
				Intent intent = new Intent(this, YWUserCenterEditApproveInfoActivity.class);
				this.startActivity(intent);
			}
		} else if(v == sickerLayout) {
			if(AppsSessionCenter.checkLogin(this)) {
				AppsArticle article = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
				if(article == null)
					return;
				// Rows past this point are gated twice: first by login and cached record, then by
				// certification, which shows an alert and stops when the doctor has not passed.
				if(AppsSessionCenter.doctorIsNotPassCertification(this, article.getCertification())) { //如果没有通过审核
					this.showAlert("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...");
					return;
				}
				
				Intent intent = new Intent(this, YWUserCenterSickerDatabaseListActivity.class);
				this.startActivity(intent);
			}
		} else if(v == taskLayout) {
			if(AppsSessionCenter.checkLogin(this)) {
				AppsArticle article = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
				if(article == null)
					return;
				if(AppsSessionCenter.doctorIsNotPassCertification(this, article.getCertification())) { //如果没有通过审核
					this.showAlert("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...");
					return;
				}
				
				Intent intent = new Intent(this, YWUserCenterTaskListActivity.class);
				this.startActivity(intent);
			}
		} else if(v == signLayout) {
			if(AppsSessionCenter.checkLogin(this)) {
				AppsArticle article = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
				if(article == null)
					return;
				if(AppsSessionCenter.doctorIsNotPassCertification(this, article.getCertification())) { //如果没有通过审核
					this.showAlert("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...");
					return;
				}
				
				// Sign-in first asks for confirmation; only the positive button calls
				// doSignAction, after dismissing the dialog.
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(R.string.prompt);
			    builder.setMessage("每日签到会增加一定的积分，是否签到？");
			    builder.setPositiveButton("签到", new android.content.DialogInterface.OnClickListener() {
			    	public void onClick(android.content.DialogInterface dialog, int which) {
			    		dialog.dismiss();
			    		
			    		doSignAction();
			    	}
			    });
			    builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
			    	public void onClick(android.content.DialogInterface dialog, int which) {
			    		dialog.dismiss();
			    	}
			    });
				builder.create().show();
			}
		} else if(v == takeLayout) {
			if(AppsSessionCenter.checkLogin(this)) {
				AppsArticle article = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
				if(article == null)
					return;
				if(AppsSessionCenter.doctorIsNotPassCertification(this, article.getCertification())) { //如果没有通过审核
					this.showAlert("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...");
					return;
				}
				
				Intent intent = new Intent(this, YWUserCenterDrawActivity.class);
				this.startActivity(intent);
			}
		} else if(v == scoreDetailLayout) {
			if(AppsSessionCenter.checkLogin(this)) {
				AppsArticle article = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
				if(article == null)
					return;
				if(AppsSessionCenter.doctorIsNotPassCertification(this, article.getCertification())) { //如果没有通过审核
					this.showAlert("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...");
					return;
				}
				
				Intent intent = new Intent(this, YWUserCenterScoreDetailListActivity.class);
				// The score detail screen receives the "isDoctor" flag set to true.
				intent.putExtra("isDoctor", true);
				this.startActivity(intent);
			}
		} else if(v == scoreChangeLayout) {
			if(AppsSessionCenter.checkLogin(this)) {
				AppsArticle article = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
				if(article == null)
					return;
				if(AppsSessionCenter.doctorIsNotPassCertification(this, article.getCertification())) { //如果没有通过审核
					this.showAlert("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...");
					return;
				}
				
				Intent intent = new Intent(this, YWUserCenterScoreChangeListActivity.class);
				this.startActivity(intent);
			}
		} else if(v == settingLayout) {
			// Unlike the other rows, settings opens without a login check and passes detailArticle
			// even when it is null.
			Intent intent = new Intent(this, YWUserCenterSettingActivity.class);
			intent.putExtra("detail", this.detailArticle);
			this.startActivity(intent);
		}
	}
	
	// 签到
	public void doSignAction() {
		// The shared httpRequest handles one request at a time, so a second sign-in tap while a
		// request is loading does nothing.
		if(this.httpRequest.isLoading()) {
			return;
		}
		
		// The loading indicator is stopped on both paths, in the foreground callback and in
		// httpRequestDidFail.
		this.showLoading2(this, "签到中...");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		
		this.httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,
					String action, final String responseData, String tag) {
				// AppsSynCallback parses the response in BackgroundCallback and hands the parsed
				// object to ForegroundCallback, where views and toasts are touched.
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						return AppsArticle.toPageList(responseData);
					}},
					new AppsSynCallback.ForegroundCallback() {
						@SuppressWarnings({ "unchecked" })
						@Override
						public void callback(Object result) {
							try {
								if(result == null) {
									AppsToast.toast(YWMainManagerUserCenterActivity.this, 0, "签到失败，请重试");
								} else {
									// The parsed result is treated as a map whose "article" entry
									// carries the status: 1 shows success and reloads user info, 2
									// means already signed in today, and any other value shows the
									// failure toast.
									Map<String, Object> responseObj = (Map<String, Object>)result;
									if(responseObj == null) {
										AppsToast.toast(YWMainManagerUserCenterActivity.this, 0, "签到失败，请重试");
									} else {
										Map<String, Object> resultObj = (Map<String, Object>)responseObj.get("obj");
										AppsArticle article = (AppsArticle)responseObj.get("article");
										int resultStatus = AppsCommonUtil.objToInt(article.getStatus());
										if(resultStatus == 1) {
											showAlert("签到成功");
											refreshUserInfo();
										} else if(resultStatus == 2) {
											showAlert("您今天已签过到了");
										} else {
											AppsToast.toast(YWMainManagerUserCenterActivity.this, 0, "签到失败，请重试");
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							stopLoading2();
						}
					});
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest request,
					String error, String tag) {
				stopLoading2();
				
				AppsToast.toast(YWMainManagerUserCenterActivity.this, 0, "操作失败，请检查网络");
			}
		}, "signin/msignin.action", params, "signin/msignin.action");
	}
	
	public void refreshUserInfo() {
		// The member id comes from the application context here, whereas the other lookups pass
		// the activity.
		AppsSenderQueue.getInstance().initUserData(AppsSessionCenter.getCurrentMemberId(this.getApplicationContext()), true, new AppsSenderQueue.AppsSenderQueueCallback() {
			
			@Override
			public void callback(AppsArticle result) {
				// Reaching onActivityResume leads to refreshUI, which reads the cache again and
				// starts another reload.
				onActivityResume();
			}
			
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than RESULT_OK, such as a cancelled menu, are ignored entirely.
		if(resultCode == RESULT_OK) {
			if(requestCode == 11) {
				// The returned intent must carry an Integer "index" extra; unboxing a missing
				// value throws.
				int index = (Integer)data.getExtras().get("index");
				// Indexes 0 and 1 reuse the row handlers through performClick, so the login check,
				// cache check and 1000 ms disable all apply again.
				if(index == 0) { //提交基本资料
					basicInfoLayout.performClick();
				} else if(index == 1) { //提交认证资料
					certificationInfoLayout.performClick();
				} else if(index == 2) {
					AppsArticle article = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
					if(article == null)
						return;
					if(AppsSessionCenter.doctorIsNotPassCertification(this, article.getCertification())) { //如果没有通过审核
						this.showAlert("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...");
						return;
					}
					
					Intent choiceIntent = new Intent(this, YWMenuActivity.class);
					choiceIntent.putExtra("type", 12);
					choiceIntent.putExtra("title", "选择操作");
					this.startActivityForResult(choiceIntent, 12);
				}
			} else if(requestCode == 12) {//分享选择
				// Every share target uses the same text: SHARE_CONTENT with each "XXXXX" replaced
				// by the member's invite code. Indexes 0 and 1 go to the QQ engine and pass the
				// image before the URL, while indexes 2 and 3 use WeChat shareLink, which takes
				// the URL before the image.
				int index = (Integer)data.getExtras().get("index");
				
				if(index == 0) {
					AppsArticle user = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
					AppsQQEngine.getInstance(this, null).share("万律在线",
							AppsConfig.SHARE_CONTENT.replace("XXXXX", user.getInviteCode()),
							user.getShareImage(), user.getShareAndroidUrl(), 4321);
				} else if(index == 1) {
					AppsArticle user = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
					AppsQQEngine.getInstance(this, null).share("万律在线",
							AppsConfig.SHARE_CONTENT.replace("XXXXX", user.getInviteCode()),
							user.getShareImage(), user.getShareAndroidUrl(), 1234);
				} else if(index == 2) {
					AppsArticle user = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
					AppsWeChatEngine.getInstance(YWMainManagerUserCenterActivity.this,
							null).shareLink("万律在线", AppsConfig.SHARE_CONTENT.replace("XXXXX", user.getInviteCode()),
							user.getShareAndroidUrl(), user.getShareImage(), 0);
				} else if(index == 3) {
					AppsArticle user = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
					AppsWeChatEngine.getInstance(YWMainManagerUserCenterActivity.this,
							null).shareLink("万律在线", AppsConfig.SHARE_CONTENT.replace("XXXXX", user.getInviteCode()),
									user.getShareAndroidUrl(), user.getShareImage(), 1);
				}
			}
		}
	}
}
