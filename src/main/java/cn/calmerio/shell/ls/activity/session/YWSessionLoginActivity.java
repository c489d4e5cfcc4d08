/*
 * Lets the user sign in through one of three third-party login engines, or switch to the phone
 * login screen. A provider button records loginType and asks that engine for an open ID. A
 * non-empty ID is posted to user/mlogin.action, and the reply is parsed on a background thread and
 * handled on the foreground. Status 1 writes the member into AppsSessionCenter and routes to a
 * home screen by user type. Status 0 fetches the provider profile and opens registration with
 * request code 111. loginType and openID are shared state: the click sets them, and submit,
 * toRegister and toRegisterActivity all read them later.
 */
package cn.calmerio.shell.ls.activity.session;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsActivityManager;
import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import apps.share.AppsAuthResult;
import apps.share.AppsQQEngine;
import apps.share.AppsSinaWeiboEngine;
import apps.share.AppsWeChatEngine;
import apps.share.AppsWeiboEngine.AppsLoginEngineListener;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsHttpRequest.AppsHttpRequestListener;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsSynCallback.BackgroundCallback;
import apps.utility.AppsSynCallback.ForegroundCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.YWMainDoctorActivity;
import cn.calmerio.shell.ls.activity.YWMainManagerActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is passed as the click listener for every view found in initView, so onClick tells
 * the views apart by comparing references.
 */
public class YWSessionLoginActivity extends AppsRootActivity implements
		OnClickListener {

	private Button qqButton;
	private Button wechatButton;
	private Button weiboButton;
	private Button phoneButton;
	private Button closeButton;
	private RelativeLayout rootLayout;

	// 登录方式：2 微信，3 微博，4 QQ
	private int loginType = 0;
	/**
	 * Holds the ID from the latest engine callback. It is sent as openId, saved as login identity
	 * and current user, and copied into the registration article.
	 */
	private String openID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature runs before super.onCreate and setContentView because Android
		// rejects window features once content has been added.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_login);
		initView();
	}

	/**
	 * rootLayout also gets this listener, so a tap on the background outside the buttons reaches
	 * onClick and closes the screen.
	 */
	private void initView() {
		qqButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.qqButton, this);
		wechatButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.wechatButton, this);
		weiboButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.weiboButton, this);
		phoneButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.phoneButton, this);
		closeButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.closeButton, this);
		rootLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(
				this, R.id.rootLayout, this);
	}

	@Override
	public void onClick(View v) {
		if (v == qqButton) {
			// Each provider branch sets loginType before the asynchronous getOpenID call, so later
			// steps read the type of the button pressed last.
			loginType = 4;
			AppsQQEngine.getInstance(this).getOpenID(
					new AppsLoginEngineListener() {

						@Override
						public void didGetOpenID(String openID) {
							// The parameter shadows the field, so the outer instance is named
							// explicitly. An empty ID is still stored, but no request is sent and
							// the screen stays open.
							YWSessionLoginActivity.this.openID = openID;
							if (!AppsCommonUtil.stringIsEmpty(openID)) {
								submitLogin();
							}
						}

						@Override
						public void didGetUserInfo(AppsAuthResult result) {

						}
					}, this);
		} else if (v == weiboButton) {
			loginType = 3;
			AppsSinaWeiboEngine.getInstance(this).getOpenID(
					new AppsLoginEngineListener() {

						@Override
						public void didGetOpenID(String openID) {
							YWSessionLoginActivity.this.openID = openID;
							if (!AppsCommonUtil.stringIsEmpty(openID)) {
								submitLogin();
							}
						}

						@Override
						public void didGetUserInfo(AppsAuthResult result) {

						}
					}, this);
		} else if (v == wechatButton) {
			loginType = 2;
			AppsWeChatEngine.getInstance(this).getOpenID(
					new AppsLoginEngineListener() {

						@Override
						public void didGetOpenID(String openID) {
							YWSessionLoginActivity.this.openID = openID;
							if (!AppsCommonUtil.stringIsEmpty(openID)) {
								submitLogin();
							}
						}

						@Override
						public void didGetUserInfo(AppsAuthResult result) {

						}
					}, this);
		} else if (v == closeButton) {
			finish();
		} else if (v == phoneButton) {
			Intent intent = new Intent(this, YWSessionPhoneLoginActivity.class);
			startActivity(intent);
			// Finishing after starting the phone screen removes this one from the back stack.
			finish();
		} else if (v == rootLayout) {
			finish();
		}
	}

	public void submitLogin() {
		AppsLog.e("---openID---", openID + " |");
		// Logs the ID, then hands the request off to submit.
		submit();
	}

	public void submit() {

		// While a request is loading, further calls are ignored, so repeated callbacks cannot
		// start overlapping logins.
		if (!httpRequest.isLoading()) {
			showLoading2(this, "验证中...");
			// Example: pressing the QQ button gives loginType 4 and regType "4". The same string
			// is later saved as the current login type.
			String accreditType = loginType + "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("regType", accreditType + "");
			// Third-party login sends userName, password and phone empty, so only regType and
			// openId carry data.
			params.put("userName", "");
			params.put("password", "");
			params.put("openId", openID);
			params.put("phone", "");

			httpRequest.post(new AppsHttpRequestListener() {

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						String action, String responseData, String key) {
					final String json = responseData;

					// AppsArticle.toPageList runs off the main thread. Its map has "article"
					// carrying the response status and an optional "obj" map whose "article" is
					// the user.
					AppsSynCallback.call(new BackgroundCallback() {

						@Override
						public Object callback() {
							Map<String, Object> map = AppsArticle.toPageList(json);
							return map;
						}

					}, new ForegroundCallback() {

						@Override
						public void callback(Object obj) {
							// The dialog is closed before any branch runs, so it is gone whether
							// the result is success, registration, a toast or a caught exception.
							YWSessionLoginActivity.this.stopLoading2();

							try {
								if (obj != null) {
									Map<String, Object> map = (Map<String, Object>) obj;
									if (map != null) {
										Map<String, Object> objMap = (Map<String, Object>) map
												.get("obj");
										AppsArticle responseArticle = (AppsArticle) map
												.get("article");
										AppsArticle userArticle = objMap != null ? (AppsArticle) objMap
												.get("article") : null;

										int status = AppsCommonUtil
												.objToInt(responseArticle
														.getStatus());

										// 1 means logged in, 0 sends the user to registration, and
										// any other value shows a retry toast.
										if (status == 1) {
											String memberID = userArticle
													.getId();
											String memberType = userArticle
													.getType();

											// Member ID and type are stored first; loginDone reads
											// the member ID back from AppsSessionCenter.
											AppsSessionCenter
													.setCurrentMemberId(
															getApplicationContext(),
															memberID);

											AppsSessionCenter
													.setCurrentMemberType(
															getApplicationContext(),
															memberType);

											// A third-party login has no password, so an empty
											// value with false is passed.
											AppsSessionCenter.setRemember(
													getApplicationContext(),
													"", false);

											// The open ID, not a phone number, serves as the login
											// identity and current user for this kind of login.
											AppsSessionCenter.setIsLogin(
													getApplicationContext(),
													""
															+ YWSessionLoginActivity.this.openID,
													true);

											AppsSessionCenter
													.setCurrentUser(
															getApplicationContext(),
															""
																	+ YWSessionLoginActivity.this.openID);

											AppsSessionCenter
													.setCurrentLoginType(
															getApplicationContext(),
															"" + accreditType);

											Map<String, Object> obj2 = (Map<String, Object>) map
													.get("obj");
											// loginDone runs only when the "obj" map is present.
											// The session values above are written either way.
											if (obj2 != null) {
												AppsArticle article = (AppsArticle) obj2
														.get("article");
												loginDone(article);
											}

										} else if (status == 0) {
											toRegister();
										} else {
											AppsToast
													.toast(YWSessionLoginActivity.this,
															0, "登录失败，请重试");
										}
									} else {
										AppsToast.toast(
												YWSessionLoginActivity.this, 0,
												"登录失败，请重试");
									}
								} else {
									AppsToast.toast(YWSessionLoginActivity.this,
											0, "登录失败，请重试");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});

				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key) {
					// A network failure closes the dialog and shows a toast, leaving the screen
					// open for another try.
					YWSessionLoginActivity.this.stopLoading2();

					AppsToast.toast(YWSessionLoginActivity.this, 0,
							"操作失败，请检查网络");

				}
			}, "user/mlogin.action", params, "user/mlogin.action");
		}
	}

	/**
	 * Caches the user article under the member ID just saved, starts user-data and location
	 * requests, and broadcasts RECEIVE_LOGIN_NOTIFICATION to any registered receivers. It then
	 * picks a home screen.
	 */
	public void loginDone(AppsArticle article) {
		// 更新缓存中的用户信息
		AppsSenderQueue.getInstance().setUserInfoArticle(
				AppsSessionCenter.getCurrentMemberId(this), article);

		// 初始化用户数据
		AppsSenderQueue.getInstance().initUserData(
				AppsSessionCenter.getCurrentMemberId(this), true, null);

		AppsSenderQueue.getInstance().submitLocationInfomationRequest();

		Intent intent = new Intent();
		intent.setAction("RECEIVE_LOGIN_NOTIFICATION");
		sendBroadcast(intent);

		// 根据用户类型跳转到对应首页
		int userType = AppsSessionCenter.getUserType(this);
		// Types 1 and 5 open the doctor home, and 4 opens the manager home. Any other type starts
		// nothing, and the finish below just returns to the previous screen.
		if (userType == 1) {
			AppsActivityManager.getInstance().finishSickerActivity();
			Intent intent2 = new Intent(this, YWMainDoctorActivity.class);
			startActivity(intent2);
		} else if (userType == 5) {
			AppsActivityManager.getInstance().finishSickerActivity();
			Intent intent2 = new Intent(this, YWMainDoctorActivity.class);
			startActivity(intent2);
		} else if (userType == 4) {
			AppsActivityManager.getInstance().finishSickerActivity();
			Intent intent2 = new Intent(this, YWMainManagerActivity.class);
			startActivity(intent2);
		}

		// Runs for every user type, so this screen never stays on top after a login.
		finish();
	}

	@Override
	public void onCancelLoadingDialog2() {
		// Dismissing the loading dialog also cancels the pending login request.
		httpRequest.cancelRequest();
	}

	/**
	 * Runs when the server reports status 0. Only loginType 2, 3 and 4 act; any other value does
	 * nothing.
	 */
	public void toRegister() {
		if (loginType == 4) {
			showLoading2(this, "获取授权信息...");
			AppsQQEngine.getInstance(this).getUserInfo(
					new AppsLoginEngineListener() {

						@Override
						public void didGetOpenID(String openID) {

						}

						@Override
						public void didGetUserInfo(AppsAuthResult result) {
							YWSessionLoginActivity.this.stopLoading2();

							if (result != null) {
								String nickname = result.getNickname();
								String gender = result.getGender();
								// QQ gives the gender as a string, which is passed through
								// unchanged.
								String photo = result.getFigureurl_qq_2();

								AppsLog.e("YWSessionLoginActivity", nickname
										+ " | " + gender + " | " + photo);
								toRegisterActivity(nickname, photo, gender);

							} else {
								showAlert("获取授权信息失败");
							}
						}

					});
		} else if (loginType == 3) {
			showLoading2(this, "获取授权信息...");
			AppsSinaWeiboEngine.getInstance(this).getUserInfo(
					new AppsLoginEngineListener() {

						@Override
						public void didGetOpenID(String openID) {

						}

						@Override
						public void didGetUserInfo(AppsAuthResult result) {
							YWSessionLoginActivity.this.stopLoading2();

							if (result != null) {

								String nickname = result.getScreen_name();
								String gender = result.getGender();
								// Weibo uses screen name and large avatar; gender is mapped later
								// in toRegisterActivity.
								String photo = result.getAvatar_large();

								AppsLog.e("YWSessionLoginActivity", nickname
										+ " | " + gender + " | " + photo);
								toRegisterActivity(nickname, photo, gender);
							} else {
								showAlert("获取授权信息失败");
							}
						}

					});

		} else if (loginType == 2) {
			// This branch opens no loading dialog, so its callback has nothing to stop.
			AppsWeChatEngine.getInstance(this).getUserInfo(
					new AppsLoginEngineListener() {

						@Override
						public void didGetOpenID(String openID) {

						}

						@Override
						public void didGetUserInfo(AppsAuthResult result) {
							if (result != null) {
								String nickname = result.getNickname();
								int gender = result.getSex();
								String photo = result.getHeadimgurl();

								AppsLog.e("YWSessionLoginActivity", nickname
										+ " | " + gender + " | " + photo);
								// WeChat returns sex as an int, turned into a string here for the
								// shared path.
								toRegisterActivity(nickname, photo, gender + "");
							} else {
								showAlert("获取授权信息失败");
							}

						}

					});
		}
	}

	/**
	 * Packs the profile and open ID into an article for YWSessionRegisterActivity, mapping gender
	 * per provider.
	 */
	public void toRegisterActivity(String nickname, String photo, String sex) {
		AppsArticle article = new AppsArticle();
		article.setMemberName(nickname);
		article.setMemberImg(photo);
		article.setOpenid(openID);

		// QQ
		if (loginType == 4) {
			article.setSex(sex);
		} else if (loginType == 3) {
			// Example: "M" lowercases to "m" and becomes 男; any other value, such as "f", becomes
			// 女.
			if (AppsCommonUtil.isEqual(sex.toLowerCase(), "m")) {
				article.setSex("男");
			} else {
				article.setSex("女");
			}
		} else if (loginType == 2) {
			// Example: sex 1 gives "1" and becomes 男, while 0 or 2 become 女.
			if (AppsCommonUtil.isEqual(sex.toLowerCase(), "1")) {
				article.setSex("男");
			} else {
				article.setSex("女");
			}
		}

		Intent intent = new Intent(this, YWSessionRegisterActivity.class);
		intent.putExtra("detail", article);
		intent.putExtra("loginType", loginType + "");
		// Request code 111 is matched in onActivityResult.
		startActivityForResult(intent, 111);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The screen closes only when registration returns OK with isRegisterDone true; a
		// cancelled registration leaves it open.
		if (resultCode == RESULT_OK && requestCode == 111) {
			Bundle extra = data.getExtras();
			boolean isRegisterDone = (Boolean) extra.get("isRegisterDone");
			if (isRegisterDone) {
				finish();
			}
		}
	}

}
