/*
 * Tipping screen for the person passed in the "detail" extra. It shows their name and round photo,
 * lets the user pick one of four fixed amounts or a custom one, asks for a message, and posts an
 * order to order/exceptional.action. onClick keeps the chosen amount in money, where "0" marks a
 * custom amount that is read from inputEditText at submit time. The server reply is parsed off the
 * main thread, and its status decides between a success dialog that closes the screen and a prompt
 * that opens the charge screen. When launched with isFromComment, leaving by back or after a
 * successful tip returns RESULT_OK to the caller.
 */
package cn.calmerio.shell.ls.activity.doctor.sicker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsFilter;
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
import cn.calmerio.shell.ls.activity.usercenter.sicker.YWUserCenterChargeActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 医生详情--赠送
 * 
 *
 */
public class YWDoctorGiveActivity extends AppsRootActivity implements
		View.OnClickListener {
	
	
	
	private TextView nameTextView;
	private EditText inputEditText;
	private EditText contentEditText;
	private TextView tipTextView;
	private AppsCacheImageView photoImageView;
	
	private Button priceButton1;
	private Button priceButton2;
	private Button priceButton3;
	private Button priceButton4;
	private Button priceButton5;
	
	private Button submitButton;
	
	/**
	 * Item from the "detail" extra. initData and submitOrderRequest read its id, name and picture,
	 * so it must be set before either runs.
	 */
	private AppsArticle params;
	/**
	 * When true, both back and a confirmed successful tip finish with RESULT_OK, using the
	 * launching intent as the result data.
	 */
	private boolean isFromComment;
	
	private int buyType=0;
	/**
	 * Passed to AppsFilter.filterRoleName to build the title and prompt texts. It stays 1 when the
	 * extra is absent.
	 */
	private int roleType=1;
	private boolean buySuccess=false;
	
	/**
	 * Order id copied from the "article" entry of the parsed reply after each submit.
	 */
	private String orderId="";
	/**
	 * Amount of the selected preset, as text. "0" means the custom amount typed in inputEditText
	 * is used instead. It starts at "1", the same value the first preset button sets.
	 */
	private String money="1";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_doctor_detail_give);
		
		//页面参数
		if(getIntent().getExtras()!=null){
			if(getIntent().getExtras().get("roleType")!=null){
				// These casts assume the extras hold an Integer and a Boolean; a value of another
				// type would throw ClassCastException here.
				roleType=(Integer)getIntent().getExtras().get("roleType");
			}
			if(getIntent().getExtras().getSerializable("detail")!=null){
				
				params=(AppsArticle)getIntent().getExtras().get("detail");
				
			}
			if(getIntent().getExtras().get("isFromComment")!=null){
				isFromComment=(Boolean)getIntent().getExtras().get("isFromComment");
			}
		}
		
		initBackListener(false);
		setNavigationBarTitle("打赏"+AppsFilter.filterRoleName(roleType));
		
		//初始化
		initView();
		// Must follow initView, because initData writes into the views that initView looks up.
		initData();
	}
	
	public void initView(){
		
		photoImageView=(AppsCacheImageView)AppsUIFactory.defaultFactory().findViewById(this, R.id.photoImageView);
		tipTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.tipTextView);
		nameTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nameTextView);
		contentEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.contentEditText);
		inputEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.inputEditText);
		// Each price button and the submit button get this activity as their click listener, so
		// onClick tells them apart by comparing view identity.
		priceButton1=AppsUIFactory.defaultFactory().findButtonById(this, R.id.priceButton1, this);
		priceButton2=AppsUIFactory.defaultFactory().findButtonById(this, R.id.priceButton2, this);
		priceButton3=AppsUIFactory.defaultFactory().findButtonById(this, R.id.priceButton3, this);
		priceButton4=AppsUIFactory.defaultFactory().findButtonById(this, R.id.priceButton4, this);
		priceButton5=AppsUIFactory.defaultFactory().findButtonById(this, R.id.priceButton5, this);
		
		submitButton=AppsUIFactory.defaultFactory().findButtonById(this, R.id.submitButton, this);
		
		tipTextView.setText("感谢您的真诚帮助\n我要支付一定的金额作为心意");
		
	}
	
	public void initData(){
		
		
		String id=params.getId();
		String name=params.getName();
		String pic=params.getPic();
		
		//显示
		nameTextView.setText(name);
		photoImageView.startLoadImageByRoundWidth(pic, 0, true, null, 0, id);
		

	}
	
	
	@Override
	public void onClick(View v) {
		
		AppsCommonUtil.disableViewForAWhile(v, 1000);
		
		if(v==submitButton){
			
			//提交
			String inputMoney=inputEditText.getText().toString();
			String content=contentEditText.getText().toString();
			// Checks run in order. A custom amount ("0") with empty input is rejected first, then
			// an empty message. A preset amount skips the input check. For a custom amount only
			// emptiness is checked; the text is not parsed as a number here.
			if(AppsCommonUtil.isEqual(money, "0") && AppsCommonUtil.stringIsEmpty(inputMoney)){
				AppsToast.toast(YWDoctorGiveActivity.this, "觉得"+AppsFilter.filterRoleName(roleType)+"不错就打赏点吧");
			}
			else if(AppsCommonUtil.stringIsEmpty(content)){
				AppsToast.toast(YWDoctorGiveActivity.this, "对"+AppsFilter.filterRoleName(roleType)+"说点什么吧...");
			}
			else{
				
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(R.string.prompt);
				builder.setMessage("确定要打赏"+AppsFilter.filterRoleName(roleType)+"吗？");
				// Only the confirm button submits, always with payment method 0. The cancel button
				// just dismisses the dialog.
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//提交订单
						submitOrderRequest(0);
						
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			
		}
		else if(v==priceButton1){
			// Each preset highlights its own button through resetPriceUI and stores its amount.
			// For example, tapping priceButton3 passes tag 2 and sets money to "10".
			resetPriceUI(0);
			money="1";
		}
		else if(v==priceButton2){
			resetPriceUI(1);
			money="5";
		}
		else if(v==priceButton3){
			resetPriceUI(2);
			money="10";
		}
		else if(v==priceButton4){
			resetPriceUI(3);
			money="20";
		}
		else if(v==priceButton5){
			//自定义金额
			resetPriceUI(4);
			// "0" is the marker that makes both the submit validation and submitOrderRequest read
			// inputEditText instead.
			money="0";
		}
	}
	
	/**
	 * Puts all five buttons back to enabled, normal background and red text, then marks the button
	 * for tag (0 to 4) as selected: disabled, pressed background and white text. The amount field
	 * is disabled on every call and enabled again only for tag 4. Any other tag leaves no button
	 * selected.
	 */
	private void resetPriceUI(int tag){
		
		inputEditText.setEnabled(false);
		
		priceButton1.setEnabled(true);
		priceButton2.setEnabled(true);
		priceButton3.setEnabled(true);
		priceButton4.setEnabled(true);
		priceButton5.setEnabled(true);
		
		priceButton1.setBackgroundResource(R.drawable.button_dashan_bg_normal);
		priceButton2.setBackgroundResource(R.drawable.button_dashan_bg_normal);
		priceButton3.setBackgroundResource(R.drawable.button_dashan_bg_normal);
		priceButton4.setBackgroundResource(R.drawable.button_dashan_bg_normal);
		priceButton5.setBackgroundResource(R.drawable.button_dashan_bg_normal);
		
		priceButton1.setTextColor(getResources().getColor(R.color.color_red));
		priceButton2.setTextColor(getResources().getColor(R.color.color_red));
		priceButton3.setTextColor(getResources().getColor(R.color.color_red));
		priceButton4.setTextColor(getResources().getColor(R.color.color_red));
		priceButton5.setTextColor(getResources().getColor(R.color.color_red));
		
		if(tag==0){
			priceButton1.setEnabled(false);
			priceButton1.setBackgroundResource(R.drawable.button_dashan_bg_down);
			priceButton1.setTextColor(getResources().getColor(R.color.white));
		}
		else if(tag==1){
			priceButton2.setEnabled(false);
			priceButton2.setBackgroundResource(R.drawable.button_dashan_bg_down);
			priceButton2.setTextColor(getResources().getColor(R.color.white));
		}
		else if(tag==2){
			priceButton3.setEnabled(false);
			priceButton3.setBackgroundResource(R.drawable.button_dashan_bg_down);
			priceButton3.setTextColor(getResources().getColor(R.color.white));
		}
		else if(tag==3){
			priceButton4.setEnabled(false);
			priceButton4.setBackgroundResource(R.drawable.button_dashan_bg_down);
			priceButton4.setTextColor(getResources().getColor(R.color.white));
		}
		else if(tag==4){
			
			inputEditText.setEnabled(true);
			
			priceButton5.setEnabled(false);
			priceButton5.setBackgroundResource(R.drawable.button_dashan_bg_down);
			priceButton5.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * 提交订单
	 * @param orderType   支付方式
	 */
	public void submitOrderRequest(int orderType){
		
		// While a request is still in flight the call does nothing, so a second order is not
		// posted until the first one finishes or fails.
		if(!httpRequest.isLoading()){
			
			showLoading2(this, "提交中...");
			
			// This local map shadows the params field, which is why the doctor id below is read
			// through this.params.
			Map<String,String> params=new HashMap<String,String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("doctorUserId", this.params.getId());
			
			// With the custom marker, the typed text is sent as money exactly as entered;
			// otherwise the preset value is sent.
			if(AppsCommonUtil.isEqual(money, "0")){
				params.put("money", inputEditText.getText().toString());
			}
			else{
				params.put("money", money);
			}
			
			params.put("payStatus", "0");
			// orderType is sent as payMethod. The confirm dialog passes 0, and onActivityResult
			// passes 1 or 0.
			params.put("payMethod", ""+orderType);
			params.put("content", ""+contentEditText.getText().toString());
			
			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener(){

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						String action, final String responseData, String key) {
					
					// The reply is parsed by AppsArticle.toPageList in the background callback.
					// The result is handled in the foreground callback, which is where views,
					// toasts and dialogs are touched.
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){

						@Override
						public Object callback() {
							Map<String,Object> result=AppsArticle.toPageList(responseData);
							return result;
						}
						
					}, new AppsSynCallback.ForegroundCallback(){

						@Override
						public void callback(Object obj) {
							
							try{
								
								if(obj!=null){
									
									Map<String,Object> result=(Map<String,Object>)obj;
									if(result!=null){
										
										Map<String,Object> objResult=(Map<String,Object>)obj;
										// Both reads take the "article" entry of the same map. If
										// that entry is missing, the NullPointerException is
										// caught below and shown as the failure toast.
										AppsArticle objArticle=(AppsArticle)objResult.get("article");
										orderId=objArticle.getOrderId();
										
										AppsArticle article=(AppsArticle)result.get("article");
										// The status is converted with objToInt before it is
										// compared with the codes below. Any value other than 1 or
										// 2 falls through to the failure toast.
										int status=AppsCommonUtil.objToInt(article.getStatus());
										
										
										//订单状态	1=已付款，2=余额不足
										if(status==1){
											//提交成功
											submitOrderSuccess();
										}
										else if(status==2){
											//去充值
											toCharge();
										}
										else{
											AppsToast.toast(YWDoctorGiveActivity.this, 0, "提交失败，请重试");
										}
										
										
									}
									else{
										AppsToast.toast(YWDoctorGiveActivity.this, 0, "提交失败，请重试");
									}
								}
								else{
									AppsToast.toast(YWDoctorGiveActivity.this, 0, "提交失败，请重试");
								}
								
							}
							catch(Exception ex){
								ex.printStackTrace();
								AppsToast.toast(YWDoctorGiveActivity.this, 0, "提交失败，请重试");
							}
							// Runs after the try block, so the loading dialog closes even when
							// parsing throws. In that case a failure toast is shown.
							stopLoading2();
						}
						
					});
					
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key) {
					// On network failure the loading dialog is closed before the toast, as in the
					// success path.
					stopLoading2();
					AppsToast.toast(YWDoctorGiveActivity.this, 0, "操作失败，请重试");
				}
				
			}, "order/exceptional.action", params, "order/exceptional.action");
		}
	}
	
	/**
	 * 去充值
	 */
	public void toCharge(){
		//金额不足，充值
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage("您的律币不够，现在去充值律币吧？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//去充值
				Intent intent=new Intent(YWDoctorGiveActivity.this, YWUserCenterChargeActivity.class);
				startActivity(intent);
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 提交成功
	 */
	public void submitOrderSuccess(){
		
		buySuccess=true;
		
		// Clears both text fields so the filled form is not left behind the dialog. money keeps
		// its last value, so a custom selection still expects new input.
		contentEditText.setText("");
		inputEditText.setText("");
		
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage("打赏成功，感谢您对"+AppsFilter.filterRoleName(roleType)+"的支持！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(isFromComment){
					
					setResult(RESULT_OK, getIntent());
					finish();
				}
				else{
					finish();
				}
			}
		});
		CustomDialog dialog=builder.create();
		// The dialog cannot be cancelled, so the only way out is its confirm button, which always
		// finishes the activity.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)   
	{
		super.onActivityResult(requestCode, resultCode, data); 
		
		//获得弹出确认框的内容
		if (resultCode == RESULT_OK && requestCode== 3){ 
		
			Integer index=(Integer)data.getExtras().get("index");
			if(index==0){
				submitOrderRequest(1);
			}
			else if(index==1){
				submitOrderRequest(0);
			}
		}
	}
	
	@Override
	public void onCancelLoadingDialog2(){
		// Cancelling the loading dialog also cancels the pending order request.
		httpRequest.cancelRequest();
	}
	
	@Override
	public void onBackPressed(){
		
		// In the comment flow, back also reports RESULT_OK with the original intent, the same as a
		// successful tip.
		if(isFromComment){
			setResult(RESULT_OK, getIntent());
			finish();
		}
		else{
			super.onBackPressed();
		}
	}
	
}
