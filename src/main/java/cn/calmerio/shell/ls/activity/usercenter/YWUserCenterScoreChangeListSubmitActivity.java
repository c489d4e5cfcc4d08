/*
 * Confirms one points-for-gift exchange: it shows the gift passed under "detail" and collects a
 * contact name, a phone number and an address or note. The submit button validates the fields,
 * hides the keyboard and asks for confirmation. Only after confirmation does submitRequest post to
 * "exchange/mcreate.action" behind a loading dialog. The reply is parsed off the UI thread, and
 * the status in its "article" decides between success, not enough points and failure.
 */
package cn.calmerio.shell.ls.activity.usercenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.HashMap;
import java.util.Map;

public class YWUserCenterScoreChangeListSubmitActivity extends AppsRootActivity implements View.OnClickListener {

	private AppsArticle detailArticle = null;
	private TextView  nameTextView;
	private TextView  descTextView;
	private AppsCacheImageView      photoImageView;
	private EditText  nameEditText;
	private EditText  phoneEditText;
	private EditText  descEditText;
	private Button    submitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_usercenter_change_list_submit);
		// Without a "detail" extra, detailArticle stays null and initData leaves the gift views
		// unfilled.
		if(getIntent().getExtras() != null && getIntent().getExtras().get("detail") != null){
			detailArticle = (AppsArticle)getIntent().getExtras().get("detail");
		}
		super.setNavigationBarTitle("兑换信息确认");
        super.initBackListener(false);
		
		//初始化UI
		this.initView();
		this.initData();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
	}
	
	
	/**
	 * 初始化UI
	 */
	private void initView(){
		nameTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nameTextView);
		descTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.descTextView);
		photoImageView = (AppsCacheImageView)AppsUIFactory.defaultFactory().findViewById(this, R.id.photoImageView);
		nameEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.nameEditText);
		phoneEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.phoneEditText);
		descEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText);
		// This activity is passed as the button's click listener, which is why onClick compares v
		// with submitButton.
		submitButton = (Button)AppsUIFactory.defaultFactory().findButtonById(this,R.id.submitButton,this);
	}
	
	public void initData(){
		if(detailArticle != null){
			String name = detailArticle.getTitle();
			String desc = detailArticle.getContent();
			String pic = detailArticle.getPic();
			String score = detailArticle.getScore();
			photoImageView.startLoadImage(pic, 0, true);
			// E.g. title "Cup" with score "100" is shown as "Cup(100积分)".
			nameTextView.setText(name+"("+score+"积分)");
			descTextView.setText(desc);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == this.submitButton) {
			
			//获取控件内容
			String name = nameEditText.getText().toString();
			String phone = phoneEditText.getText().toString();
			String desc = descEditText.getText().toString();

			//检查数据
			if(AppsCommonUtil.stringIsEmpty(name)){
				AppsToast.toast(this, "请填写联系人姓名");
			}
			else if(AppsCommonUtil.getWordCount(name) > 5){
				AppsToast.toast(this, "姓名不能超过5个字");
			}
			else if(AppsCommonUtil.stringIsEmpty(phone)){
				AppsToast.toast(this, "请填写联系电话");
			}
			else if(AppsCommonUtil.stringIsEmpty(desc)){
				AppsToast.toast(this, "请填写您接收礼品的邮寄地址，或写下备注");
			}
			else if(AppsCommonUtil.getWordCount(desc) > 200){
				AppsToast.toast(this, "备注内容不能超过200个字");
			}
			else{
				
				//隐藏键盘
				AppsCommonUtil.hideKeyboard(this, nameEditText.getApplicationWindowToken());
				AppsCommonUtil.hideKeyboard(this, phoneEditText.getApplicationWindowToken());
				AppsCommonUtil.hideKeyboard(this, descEditText.getApplicationWindowToken());
				
				//确认后发送给服务器
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
				customBuilder.setTitle(R.string.prompt);
				customBuilder.setMessage("确认信息无误后提交？");
				// Only the positive button submits; cancelling just closes the dialog and keeps
				// the entered text.
				customBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,  int which) {
						dialog.dismiss();
						submitRequest();
					}
				});
				customBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				customBuilder.create().show();
				
			}
		}
	}
	
	/**
	 * 提交事件
	 */
	public void submitRequest(){
		// Ignored while a request is loading, which blocks double submits from repeated
		// confirmations.
		if(!httpRequest.isLoading()){
			this.showLoading2(this, "提交中...");
			Map<String,String> requestParams = new HashMap<String, String>();
			// The server field "address" takes the note field, and the score and giftId come from
			// the gift shown.
			requestParams.put("address", descEditText.getText().toString());
			requestParams.put("userName", nameEditText.getText().toString());
			requestParams.put("phone", phoneEditText.getText().toString());
			requestParams.put("score", detailArticle.getScore());
			requestParams.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			requestParams.put("giftId", detailArticle.getId());
			
			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,String urlStr, String dataStr, String optionData) {
					final String json = dataStr;
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						@Override
						public Object callback() {
							// The reply is parsed with the same toPageList helper; its "article"
							// entry carries the status.
							Map<String, Object> dataDict = AppsArticle.toPageList(json);
							return dataDict;
						}
					}, new AppsSynCallback.ForegroundCallback() {
						@Override
						public void callback(Object backgroundObject) {
							try {
								if(backgroundObject != null){
									Map<String, Object> dataDict = (Map<String, Object>)backgroundObject;
									AppsArticle resultArticle = (AppsArticle)dataDict.get("article");
									// Status 1 clears the form and shows a back alert, 3 means not
									// enough points, and any other value shows a retry toast; e.g.
									// "3" becomes 3 and gives the points alert.
									int status = AppsCommonUtil.objToInt(resultArticle.getStatus());
									if(status == 1){
										nameEditText.setText("");
										phoneEditText.setText("");
										descEditText.setText("");
										showBackAlert("提交成功，请耐心等待客服和联系！");
									}
									else if(status == 3){
										showAlert("您的积分不够");
									}
									else{
										AppsToast.toast(YWUserCenterScoreChangeListSubmitActivity.this,0, "提交失败，请重试");
									}
								}
								else{
									AppsToast.toast(YWUserCenterScoreChangeListSubmitActivity.this,0, "提交失败，请重试");
								}
							}catch(Exception ex){
								ex.printStackTrace();
							}
							
							//关闭等待框
							stopLoading2();
						}
					});
				}
				@Override
				public void httpRequestDidFail(AppsHttpRequest request,String urlStr, String optionData) {
					// On network failure the loading dialog is closed first, then a retry toast is
					// shown, and the entered fields are kept.
					stopLoading2();
					AppsToast.toast(YWUserCenterScoreChangeListSubmitActivity.this,0, "操作失败，请重试");
				}
			}, "exchange/mcreate.action", requestParams, "exchange/mcreate.action");
		}
	}
	
	@Override
	public void onCancelLoadingDialog2() {
		// Aborts the in-flight submit held by httpRequest when the loading dialog is cancelled.
		httpRequest.cancelRequest();
	}
}
