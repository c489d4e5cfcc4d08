/*
 * First step of password reset. It checks the entered phone number and asks
 * "user/msendVailCode.action" to send a verification code. When the response status is 1, it opens
 * step two with the phone as an extra. The response is parsed in a background callback and handled
 * in the foreground one, which closes the loading dialog on every path. When step two returns
 * RESULT_OK, this screen finishes too, so both screens leave the stack together.
 */
package cn.calmerio.shell.ls.activity.session;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

public class YWSessionForgetPasswordStep1Activity extends AppsRootActivity {
	// controls
	private EditText phoneEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_forget_password_step1);
		
		// init navigation bar
		this.initBackListener(false);
		this.setNavigationBarTitle("找回密码");
		
		// initialize the view
		this.initView();
		
		// initialize the click listeners
		this.initListeners();
	}
	
	public void initView(){
		phoneEditText = AppsUIFactory.defaultFactory().findEditTextById(YWSessionForgetPasswordStep1Activity.this, R.id.phoneEditText);
		// Only the hint colour changes; the input type and hint text come from the layout.
		phoneEditText.setHintTextColor(this.getResources().getColor(R.color.lightGray));
	}
	public void initListeners(){
		AppsUIFactory.defaultFactory().findButtonById(YWSessionForgetPasswordStep1Activity.this, R.id.submitButton, new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Blocks the button for 1000 ms so a quick double tap cannot send two requests.
				AppsCommonUtil.disableViewForAWhile(view, 1000);
				submit();
			}
		});
	}
	
	/**
	 * Trims the input, then checks emptiness before format, stopping at the first failure with its
	 * own toast. The keyboard is hidden only after both checks pass.
	 */
	public void submit(){
		// get the value from the controls
		String phone = phoneEditText.getText().toString().trim();
		
		// check empty
		if(AppsCommonUtil.stringIsEmpty(phone)){
			AppsToast.toast(this, 0, "请输入手机号码");
			return;
		}
		if(!AppsCommonUtil.matchPhone(phone)){
			AppsToast.toast(this, 0, "手机号码格式不正确");
			return;
		}
		
		//hide keyboard
		AppsCommonUtil.hideKeyboard(YWSessionForgetPasswordStep1Activity.this, phoneEditText.getWindowToken());
		
		// request code
		this.requestCode(phone);
	}
	
	public void requestCode(final String phone){
		// While a request is already in flight, further calls are dropped without any message.
		if(!this.httpRequest.isLoading()){
			this.showLoading2(YWSessionForgetPasswordStep1Activity.this, "发送中...");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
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
									// Only status 1 counts as sent; any other value, or a null
									// parse result, shows the retry toast and stays on this
									// screen.
									int status = AppsCommonUtil.objToInt(article.getStatus());
									if(status == 1){
										Intent intent = new Intent(YWSessionForgetPasswordStep1Activity.this, YWSessionForgetPasswordStep2Activity.class);
										intent.putExtra("phone", phone);
										// Request code 0 is the one onActivityResult checks for.
										startActivityForResult(intent, 0);
									}else{
										AppsToast.toast(YWSessionForgetPasswordStep1Activity.this, 0, "发送失败，请重试");
									}
								}else{
									AppsToast.toast(YWSessionForgetPasswordStep1Activity.this, 0, "发送失败，请重试");
								}
							}catch(Exception ex){
								ex.printStackTrace();
							}
							// Runs after success, failure or an exception, so the dialog never
							// stays open after a response.
							stopLoading2();
						}
					});
				}
				@Override
				public void httpRequestDidFail(AppsHttpRequest sender, String errorMessage, String returnFlag) {
					// A network failure closes the dialog before showing the toast.
					stopLoading2();
					AppsToast.toast(YWSessionForgetPasswordStep1Activity.this, 0, "操作失败，请检查网络");
				}
			}, "user/msendVailCode.action", params, "user/msendVailCode.action");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Backing out of step two gives no RESULT_OK, so this screen stays and the user can
		// request a new code.
		if(resultCode == RESULT_OK && requestCode == 0){
			this.finish();
		}
	}
	
}
