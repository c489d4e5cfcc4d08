/*
 * A phone-number login screen. It checks the typed phone and password, posts them to
 * user/mlogin.action with regType 1, and parses the reply on a background thread. Status 1 stores
 * the session, including the password marked as remembered, and then loginDone routes by user
 * type. A remembered password pre-fills both fields on open. The navigation bar's right item opens
 * registration with request code 1111, and a separate button opens the forgot-password flow.
 */
package cn.calmerio.shell.ls.activity.session;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsActivityManager;
import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsHttpRequest.AppsHttpRequestListener;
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

public class YWSessionPhoneLoginActivity extends AppsRootActivity {

	private EditText phoneEditText;
	private EditText passwordEditText;
	private View registerButton;
	private Button loginButton;
	private Button forgetButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_phone_login);

		super.initBackListener(false);
		// The right navigation item is kept as the register view. It must exist before
		// initListeners attaches the shared click listener to it.
		this.registerButton = super.initRightListener(false, "注册");
		super.setNavigationBarTitle("登录");

		// initView runs before initListeners because the listeners are attached to buttons that
		// initView looks up.
		initView();
		initListeners();
	}

	public void initView() {
		phoneEditText = AppsUIFactory.defaultFactory().findEditTextById(this,
				R.id.phoneEditText);
		passwordEditText = AppsUIFactory.defaultFactory().findEditTextById(
				this, R.id.passwordEditText);
		loginButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.loginButton);

		phoneEditText
				.setHintTextColor(getResources().getColor(R.color.lightGray));
		passwordEditText
				.setHintTextColor(getResources().getColor(R.color.lightGray));

		forgetButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.forgetButton);

		// The fields are filled only when a password was remembered. The phone comes from the
		// current user, which a successful phone login stores.
		String password = AppsSessionCenter.getRememberPassword(this);
		if (!AppsCommonUtil.stringIsEmpty(password)) {
			String phone = AppsSessionCenter.getCurrentUser(this);
			phoneEditText.setText(phone);
			passwordEditText.setText(password);
		}
	}

	public void initListeners() {
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disables the tapped view for 1000 ms so a double tap cannot send two logins or
				// open two screens.
				AppsCommonUtil.disableViewForAWhile(v, 1000);

				if (v == loginButton) {
					submitLogin();
				} else if (v == registerButton) {
					// 注册页面
					Intent intent = new Intent(
							YWSessionPhoneLoginActivity.this,
							YWSessionRegisterActivity.class);
					// "1" matches the regType this screen sends, marking the registration as
					// phone-based.
					intent.putExtra("loginType", "1");
					YWSessionPhoneLoginActivity.this.startActivityForResult(
							intent, 1111);
				} else if (v == forgetButton) {
					// 忘记密码
					Intent intent = new Intent(
							YWSessionPhoneLoginActivity.this,
							YWSessionForgetPasswordStep1Activity.class);
					startActivity(intent);
				}
			}
		};

		loginButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
		forgetButton.setOnClickListener(clickListener);
	}

	/**
	 * Both values are trimmed before checks, which run in order: phone empty, phone format,
	 * password empty, then length 6 to 16. Only the first failure is shown; for example, "abc12"
	 * fails the length check with 5 characters.
	 */
	public void submitLogin() {
		String phone = phoneEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		if (AppsCommonUtil.stringIsEmpty(phone)) {
			AppsToast.toast(this, 0, "请输入手机号码");
		} else if (!AppsCommonUtil.matchPhone(phone)) {
			AppsToast.toast(this, 0, "手机号码格式不正确");
		} else if (AppsCommonUtil.stringIsEmpty(password)) {
			AppsToast.toast(this, 0, "请输入密码");
		} else if (!AppsCommonUtil.matchLength(password, 6, 16)) {
			AppsToast.toast(this, 0, "密码长度应为6~16位");
		} else {

			// The keyboard is hidden for both fields before the request so the loading dialog is
			// not covered.
			AppsCommonUtil.hideKeyboard(getApplicationContext(),
					phoneEditText.getWindowToken());
			AppsCommonUtil.hideKeyboard(getApplicationContext(),
					passwordEditText.getWindowToken());

			submit(phone, password);
		}
	}

	public void submit(String phone, String password) {

		// While a request is loading, further submits are ignored.
		if (!httpRequest.isLoading()) {
			showLoading2(this, "验证中...");
			Map<String, String> params = new HashMap<String, String>();
			// Phone login sends regType 1 with phone and password and leaves openId and userName
			// empty.
			params.put("regType", 1 + "");
			params.put("userName", "");
			params.put("password", password);
			params.put("openId", "");
			params.put("phone", phone);

			httpRequest.post(new AppsHttpRequestListener() {

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						String action, String responseData, String key) {
					final String json = responseData;

					AppsSynCallback.call(new BackgroundCallback() {

						@Override
						public Object callback() {
							Map<String, Object> map = AppsArticle.toPageList(json);
							return map;
						}

					}, new ForegroundCallback() {

						@Override
						public void callback(Object obj) {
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

										if (status == 1) {
											String memberID = userArticle
													.getId();
											String memberType = userArticle
													.getType();

											AppsSessionCenter
													.setCurrentMemberId(
															getApplicationContext(),
															memberID);

											AppsSessionCenter
													.setCurrentMemberType(
															getApplicationContext(),
															memberType);

											// Passing true keeps the password remembered; initView
											// reads it back to pre-fill the form next time.
											AppsSessionCenter.setRemember(
													getApplicationContext(),
													password, true);
											// The phone number is saved as login identity and
											// current user, and "1" as the login type.
											AppsSessionCenter
													.setIsLogin(
															getApplicationContext(),
															"" + phone, true);

											AppsSessionCenter
													.setCurrentLoginType(
															getApplicationContext(),
															"1");

											AppsSessionCenter
													.setCurrentUser(
															getApplicationContext(),
															phone);

											Map<String, Object> obj2 = (Map<String, Object>) map
													.get("obj");
											// loginDone runs only when the "obj" map is present.
											if (obj2 != null) {
												AppsArticle article = (AppsArticle) obj2
														.get("article");
												loginDone(article);
											}

										} else if (status == 0) {
											AppsToast
													.toast(YWSessionPhoneLoginActivity.this,
															0, "用户名或密码不正确");
										} else {
											AppsToast
													.toast(YWSessionPhoneLoginActivity.this,
															0, "登录失败，请重试");
										}
									} else {
										AppsToast.toast(
												YWSessionPhoneLoginActivity.this,
												0, "登录失败，请重试");
									}
								} else {
									AppsToast.toast(
											YWSessionPhoneLoginActivity.this, 0,
											"登录失败，请重试");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The dialog is closed after handling, so it also closes when an
							// exception was caught.
							YWSessionPhoneLoginActivity.this.stopLoading2();
						}
					});
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key) {
					// A network failure closes the dialog and shows a toast, leaving the form
					// filled for another try.
					YWSessionPhoneLoginActivity.this.stopLoading2();

					AppsToast.toast(YWSessionPhoneLoginActivity.this, 0,
							"登录失败，请检查网络");

				}
			}, "user/mlogin.action", params, "user/mlogin.action");
		}

	}

	/**
	 * Reads the member ID saved in submit to cache the user article and start user-data and
	 * location requests. It then broadcasts RECEIVE_LOGIN_NOTIFICATION.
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
		// Types 1 and 5 open the doctor home and 4 the manager home. Any other type only finishes
		// this screen.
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

		finish();
	}

	@Override
	public void onCancelLoadingDialog2() {
		// Dismissing the loading dialog also cancels the pending login request.
		httpRequest.cancelRequest();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1111 comes from the register button. The screen closes only when OK returns
		// with isRegisterDone true.
		if (resultCode == RESULT_OK && requestCode == 1111) {
			Bundle extra = data.getExtras();
			boolean isRegisterDone = (Boolean) extra.get("isRegisterDone");
			if (isRegisterDone) {
				finish();
			}
		}
	}
}
