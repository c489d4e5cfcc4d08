/*
 * Second step of password reset. It reads the phone number passed by step one and checks the code
 * and new password on the device. It then posts phone, code and password to "user/mfindPwd.action"
 * and turns the returned status into a message: 1 means done, 2 an unregistered phone, 3 a wrong
 * code, anything else a failure. On success it waits one second, then returns RESULT_OK and
 * finishes, which is the signal step one waits for before finishing itself.
 */
package cn.calmerio.shell.ls.activity.session;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.HashMap;
import java.util.Map;

public class YWSessionForgetPasswordStep2Activity extends AppsRootActivity {
	// controls
	private EditText codeEditText;
	private EditText newPasswordEditText;
	private EditText confirmPasswordEditText;
	// local data/variables
	private String phone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_forget_password_step2);
		// If extras exist but carry no "phone" key, phone becomes null and that null is sent with
		// the request.
		if(this.getIntent().getExtras() != null){
			phone = (String) this.getIntent().getExtras().get("phone");
		}
		
		// init navigation bar
		this.initBackListener(false);
		this.setNavigationBarTitle("重设密码");
		
		// initialize the view
		this.initView();
		
		// initialize the click listeners
		this.initListeners();
	}
	
	public void initView(){
		codeEditText = AppsUIFactory.defaultFactory().findEditTextById(YWSessionForgetPasswordStep2Activity.this, R.id.codeEditText);
		newPasswordEditText = AppsUIFactory.defaultFactory().findEditTextById(YWSessionForgetPasswordStep2Activity.this, R.id.newPasswordEditText);
		confirmPasswordEditText = AppsUIFactory.defaultFactory().findEditTextById(YWSessionForgetPasswordStep2Activity.this, R.id.confirmPasswordEditText);
		codeEditText.setHintTextColor(this.getResources().getColor(R.color.lightGray));
		newPasswordEditText.setHintTextColor(this.getResources().getColor(R.color.lightGray));
		confirmPasswordEditText.setHintTextColor(this.getResources().getColor(R.color.lightGray));
	}
	public void initListeners(){
		AppsUIFactory.defaultFactory().findButtonById(YWSessionForgetPasswordStep2Activity.this, R.id.submitButton, new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				AppsCommonUtil.disableViewForAWhile(view, 1000);
				submit();
			}
		});
	}
	
	/**
	 * Checks run in a fixed order, and the first failure shows a toast and stops. The order is:
	 * code present, new password present, length 6 to 16, confirmation present, and both passwords
	 * equal. Inputs are trimmed first, so " abc12 " counts as 5 characters and fails the length
	 * check.
	 */
	public void submit(){
		// get the value from the controls
		String code = codeEditText.getText().toString().trim();
		String newPass = newPasswordEditText.getText().toString().trim();
		String confirmPass = confirmPasswordEditText.getText().toString().trim();
		
		// check empty
		if(AppsCommonUtil.stringIsEmpty(code)){
			Toast.makeText(YWSessionForgetPasswordStep2Activity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(AppsCommonUtil.stringIsEmpty(newPass)){
			Toast.makeText(YWSessionForgetPasswordStep2Activity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!AppsCommonUtil.matchLength(newPass, 6, 16)){
			AppsToast.toast(YWSessionForgetPasswordStep2Activity.this, 0, "新密码长度应为6~16位");
			return;
		}
		if(AppsCommonUtil.stringIsEmpty(confirmPass)){
			Toast.makeText(YWSessionForgetPasswordStep2Activity.this, "请确认新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!AppsCommonUtil.isEqual(newPass, confirmPass)){
			Toast.makeText(YWSessionForgetPasswordStep2Activity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//hide keyboard
		AppsCommonUtil.hideKeyboard(YWSessionForgetPasswordStep2Activity.this, codeEditText.getWindowToken());
		// Each of the three fields is asked to close its keyboard, since any of them may hold
		// focus.
		AppsCommonUtil.hideKeyboard(YWSessionForgetPasswordStep2Activity.this, newPasswordEditText.getWindowToken());
		AppsCommonUtil.hideKeyboard(YWSessionForgetPasswordStep2Activity.this, confirmPasswordEditText.getWindowToken());
		
		// submit
		this.submit(phone, code, newPass);
	}
	/**
	 * Sends the reset request; a call made while another request is loading is ignored.
	 */
	public void submit(String phone, String code, String newPassword){
		if(!this.httpRequest.isLoading()){
			this.showLoading2(YWSessionForgetPasswordStep2Activity.this, "提交中...");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
			// The keys "phone", "vaildCode" and "password" are sent exactly as written here.
			params.put("vaildCode", code);
			params.put("password", newPassword);
			this.httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest sender, String requestFlag, final String responseData, String returnFlag) {
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						@Override
						public Object callback() {
							AppsArticle article = AppsArticle.toAppsArticle(responseData);
							return article;
						}
					}, new AppsSynCallback.ForegroundCallback() {
						@Override
				    	public void callback(Object result) {
							try{
								if(result != null){
									AppsArticle article = (AppsArticle) result;
									// Example: a response with status "3" shows "验证码不正确" and
									// leaves the user on this screen to fix the code.
									int status = AppsCommonUtil.objToInt(article.getStatus());
									if(status == 1){
										AppsToast.toast(YWSessionForgetPasswordStep2Activity.this, 0, "新密码已生效\n请牢记！");
										// The toast is shown before done(), so it is still visible
										// during the one-second delay.
										done();
									}else if(status == 2){
										AppsToast.toast(YWSessionForgetPasswordStep2Activity.this, 0, "手机号码尚未注册");
									}else if(status == 3){
										AppsToast.toast(YWSessionForgetPasswordStep2Activity.this, 0, "验证码不正确");
									}else{
										AppsToast.toast(YWSessionForgetPasswordStep2Activity.this, 0, "修改失败，请重试");
									}
								}else{
									AppsToast.toast(YWSessionForgetPasswordStep2Activity.this, 0, "修改失败，请重试");
								}
							}catch(Exception ex){
								ex.printStackTrace();
							}
							// Closes the dialog whichever branch ran, including after an
							// exception.
							stopLoading2();
						}
			    	});
				}
				@Override
				public void httpRequestDidFail(AppsHttpRequest sender, String errorMessage, String returnFlag) {
					// A network failure closes the dialog and leaves all entered values in place
					// for a retry.
					stopLoading2();
					AppsToast.toast(YWSessionForgetPasswordStep2Activity.this, 0, "操作失败，请检查网络");
				}
			}, "user/mfindPwd.action", params, "user/mfindPwd.action");
		}
	}
	
	/**
	 * Finishes 1000 ms later through a Handler on the calling thread's looper instead of at once.
	 */
	public void done(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				// Step one checks only the result code and request code, so the intent passed back
				// carries nothing it reads.
				setResult(RESULT_OK, getIntent());
				YWSessionForgetPasswordStep2Activity.this.finish();
			}
		}, 1000);
	}
	
}
