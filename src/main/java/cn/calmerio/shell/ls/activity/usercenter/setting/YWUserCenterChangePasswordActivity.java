/*
 * Lets the signed-in user change their password. submit checks the three fields locally, then
 * posts the old password, the new password and the member id to user/mupdatepwd.action and reacts
 * to the numeric status in the reply. The response is parsed into an AppsArticle in a background
 * callback and handled in the foreground one. That handler shows a toast for each status and, on
 * success, saves the new password to the session and calls done to clear the form and close the
 * screen.
 */
package cn.calmerio.shell.ls.activity.usercenter.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.HashMap;
import java.util.Map;

public class YWUserCenterChangePasswordActivity extends AppsRootActivity {
	private Button submitButton;
	private EditText oldPasswordEditText;
	private EditText newPasswordEditText;
	private EditText confirmPasswordEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_change_password);
		super.initBackListener(false);
		super.setNavigationBarTitle("修改密码");
		initView();
		initListeners();
	}
	
	public void initListeners() {
		// The button is disabled for one second on each tap, which together with the isLoading
		// check keeps quick repeat taps from sending a second request.
		AppsUIFactory.defaultFactory().findViewById(this, R.id.submitButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppsCommonUtil.disableViewForAWhile(v, 1000);
				submit();
			}
		});
	}

	public void initView() {
		oldPasswordEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.oldPasswordEditText);
		newPasswordEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.newPasswordEditText);
		confirmPasswordEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.confirmPasswordEditText);
		oldPasswordEditText.setHintTextColor(getResources().getColor(R.color.lightGray));
		newPasswordEditText.setHintTextColor(getResources().getColor(R.color.lightGray));
		confirmPasswordEditText.setHintTextColor(getResources().getColor(R.color.lightGray));
	}
	
	public void submit() {
		// Values are trimmed, so leading or trailing spaces never count toward the length check or
		// the match check.
		final String oldPass=oldPasswordEditText.getText().toString().trim();
		final String newPass=newPasswordEditText.getText().toString().trim();
		String confirmPass=confirmPasswordEditText.getText().toString().trim();
		// Checks run in a fixed order and stop at the first failure, so each tap shows at most one
		// validation toast.
		if (AppsCommonUtil.stringIsEmpty(oldPass)) {
			AppsToast.toast(this, "请输入旧密码");
			return;
		}
		if (AppsCommonUtil.stringIsEmpty(newPass)) {
			AppsToast.toast(this, "请输入新密码");
			return;
		}
		if (!AppsCommonUtil.matchLength(newPass, 6, 16)) {
			AppsToast.toast(this, "新密码应为6~16位");
			return;
		}
		if (AppsCommonUtil.stringIsEmpty(confirmPass)) {
			AppsToast.toast(this, "请确认新密码");
			return;
		}
		if (!AppsCommonUtil.isEqual(newPass, confirmPass)) {
			AppsToast.toast(this, "两次密码输入不一致");
			return;
		}
		
		AppsCommonUtil.hideKeyboard(getApplicationContext(), oldPasswordEditText.getWindowToken());
		AppsCommonUtil.hideKeyboard(getApplicationContext(), newPasswordEditText.getWindowToken());
		AppsCommonUtil.hideKeyboard(getApplicationContext(), confirmPasswordEditText.getWindowToken());
		// If a request on the shared httpRequest is still loading, the tap does nothing at all and
		// shows no toast.
		if (!httpRequest.isLoading()) {
			showLoading2(this, "提交中...");
			Map<String, String> params=new HashMap<String, String>();
			params.put("oldPwd", oldPass);
			params.put("pwd", newPass);
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData, String key) {
					// Parsing runs in the background callback, and its return value reaches the
					// foreground callback, where it is checked for null.
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						@Override
						public Object callback() {
							AppsArticle article=AppsArticle.toAppsArticle(responseData);
							return article;
						}
					}, new AppsSynCallback.ForegroundCallback() {
						@Override
						public void callback(Object result) {
							try {
								if (result!=null) {
									AppsArticle article=(AppsArticle)result;
									int status=AppsCommonUtil.objToInt(article.getStatus());
									// Status 1 means success, 2 means an unknown user and 3 a
									// wrong old password. Any other status, or a null parse, shows
									// the generic retry toast.
									if (status==1) {
										AppsToast.toast(YWUserCenterChangePasswordActivity.this, 0, "修改成功");
										// Runs only on status 1, so the session keeps its earlier
										// value after any failure.
										AppsSessionCenter.setRemember(YWUserCenterChangePasswordActivity.this, newPass, true);
										done();
									}
									else if (status==2) {
										AppsToast.toast(YWUserCenterChangePasswordActivity.this, 0, "用户不存在");
									}
									else if (status==3) {
										AppsToast.toast(YWUserCenterChangePasswordActivity.this, 0, "密码不正确");
									}
									else {
										AppsToast.toast(YWUserCenterChangePasswordActivity.this, 0, "修改失败，请重试");
									}
								}
								else {
									AppsToast.toast(YWUserCenterChangePasswordActivity.this, 0, "修改失败，请重试");
								}
							}
							catch (Exception ex) {
								ex.printStackTrace();
							}
							// This call sits outside the try block, so the loading indicator stops
							// even when handling the reply throws.
							stopLoading2();
						}
					});
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
					// On a network failure the indicator stops first, then the check-network toast
					// shows, and the fields keep what was typed.
					stopLoading2();
					AppsToast.toast(YWUserCenterChangePasswordActivity.this, 0, "操作失败，请检查网络");
				}
			}, "user/mupdatepwd.action", params, "user/mupdatepwd.action");
		}
	}
	
	public void done() {
		oldPasswordEditText.setText("");
		newPasswordEditText.setText("");
		confirmPasswordEditText.setText("");
		// The activity finishes one second after success. The fields were cleared first, so no
		// typed password remains while the screen is still showing.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				YWUserCenterChangePasswordActivity.this.finish();
			}
		}, 1000);
	}
}
