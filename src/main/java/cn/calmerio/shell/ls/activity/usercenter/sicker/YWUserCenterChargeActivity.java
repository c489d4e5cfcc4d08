/*
 * Lets the user enter a recharge amount, pick a payment method from a menu screen, create an order
 * on the server, and then pay through either the in-app payment client or a WAP payment activity.
 * The submit tap only opens the menu. The menu's result, handled in onActivityResult, stores the
 * chosen index in payOrderType and then calls submitRequest. When the order is created, that
 * stored index decides which payment path runs. Both payment paths end in paySuccess, which shows
 * the outcome.
 */
package cn.calmerio.shell.ls.activity.usercenter.sicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import apps.activity.base.AppsRootActivity;
import apps.apliaykit.AppsAlipayClient;
import apps.apliaykit.AppsAlipayWapClient;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的充值界面
 *
 */
@SuppressWarnings("unchecked")
public class YWUserCenterChargeActivity extends AppsRootActivity implements View.OnClickListener {
	
	// Global UI
	private EditText inputEditText;
	/**
	 * Index returned by the payment-method menu: 0 selects the in-app client, and any other value
	 * selects the WAP activity.
	 */
	private Button submitButton;
	
	// Global var
	private int payOrderType = 0;	
	
	/**
	 * onCreate
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initView, because the view lookups there need the inflated
		// layout.
		super.setContentView(R.layout.activity_usercenter_charge);
		super.setNavigationBarTitle("我要充值");
		super.initBackListener(false);
		
		this.initView();	
	}
	
	public void onResume() {
		super.onResume();
	}
		
	// Init view
	private void initView() {
		this.inputEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.inputEditText);
		// Passing this registers the activity as the click listener, so taps on the submit button
		// reach onClick.
		this.submitButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.submitButton, this);		
	}
	
	/**
    * onClick
    * @param view
    */
	public void onClick(View view) {
		
		// Only an empty amount is rejected here. Any other text opens the menu with request code
		// 16, which onActivityResult matches.
		if(view == this.submitButton) {
			String payMoney = this.inputEditText.getText().toString();
			if(AppsCommonUtil.stringIsEmpty(payMoney)) {
				AppsToast.toast(this, "请输入充值金额");
			}
			else {
				Intent chooseTypeIntent = new Intent(this, YWMenuActivity.class);
				chooseTypeIntent.putExtra("type", 16);
				chooseTypeIntent.putExtra("title", "选择支付方式");	
				this.startActivityForResult(chooseTypeIntent, 16);
			}
		}	
	}
		
	/**
	 * Submit request
	 * 
	 */
	public void submitRequest() {
		// Calls made while a request is still loading are ignored, so repeated taps cannot create
		// duplicate orders.
		if (!super.httpRequest.isLoading()) {
			super.showLoading2(this, "提交中...");
			
			// The amount is final so the callback can pass it on to the chosen payment method.
			final String payMoney = this.inputEditText.getText().toString();

			Map<String, String> params = new HashMap<String, String>();
			
			// userId and doctorId are both filled from the current member id.
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("doctorId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("payMoney", payMoney);
			params.put("npayMoney", payMoney);
			params.put("payType", "2");
			params.put("payStatus", "0");		
			params.put("payMethod", "0");
									
			super.httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				public void httpRequestDidFinish(AppsHttpRequest req, String action, final String json, String taskId) {
					// The JSON is parsed on a background thread, and the result is handled on the
					// foreground callback, where toasts and payment screens are shown.
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						public Object callback() {
							Map<String, Object> ret = AppsArticle.toPageList(json);
							return ret;
						}
					}, new AppsSynCallback.ForegroundCallback() {
						public void callback(Object obj) {
							try {
								if(obj != null) {
									// The response must contain "obj", a map holding an "article"
									// with the order id and number, and a top-level "article"
									// whose status is 1. If any of these is missing, an exception
									// is thrown and caught below, which shows the failure toast.
									Map<String, Object> ret = (Map<String, Object>) obj;
									if(ret != null) {										
										Map<String, Object> objMap = (Map<String, Object>) (ret.get("obj"));
										AppsArticle objArticle = (AppsArticle) (objMap.get("article"));
										AppsArticle article = (AppsArticle) (ret.get("article"));
										int status = AppsCommonUtil
												.objToInt(article.getStatus());
										String orderId = objArticle.getId();
										String orderNo = objArticle.getOrderNo();
										if(status == 1) {//提交成功
											if(payOrderType == 0) {
												callAlipay(orderId, orderNo, payMoney);
											}
											else {
												callWapAlipay(orderId, orderNo, payMoney);
											}
										}
										else {
											AppsToast.toast(YWUserCenterChargeActivity.this, 0, "提交失败，请重试");
										}
									}
									else {
										AppsToast.toast(YWUserCenterChargeActivity.this, 0, "提交失败，请重试");
									}
								}
								else {
									AppsToast.toast(YWUserCenterChargeActivity.this, 0, "提交失败，请重试");
								}
							}
							catch(Exception e) {
								e.printStackTrace();
								AppsToast.toast(YWUserCenterChargeActivity.this, 0, "提交失败，请重试");
							}

							// Runs after every branch, including the exception path, so the
							// loading dialog is always dismissed.
							YWUserCenterChargeActivity.this.stopLoading2();
						}
					});
				}

				public void httpRequestDidFail(AppsHttpRequest req, String action, String taskId) {
					// The dialog is dismissed before the failure toast is shown.
					YWUserCenterChargeActivity.this.stopLoading2();
					AppsToast.toast(YWUserCenterChargeActivity.this, 0, "操作失败，请重试");
				}
			}, "order/mcreate.action", params, "order/mcreate.action");
		}
	}
	
	/**
	 * on cancel loading dialog
	 */
	public void onCancelLoadingDialog2() {
		// Dismissing the loading dialog also cancels the request still in progress.
		super.httpRequest.cancelRequest();
	} 
	
	/**
	 * 调用阿里支付
	 * @param orderId
	 * @param orderNo
	 * @param orderPrice
	 */
	public void callAlipay(String orderId, String orderNo, String orderPrice) {
		
		String title = "充值";
		
		Map<String, String> orderInfo = new HashMap<String, String>();
		
		// The order number joins a "2_" prefix, the order id and the order number. For example, id
		// 15 and number A100 give "2_15_A100". The WAP path uses the same format.
		orderInfo.put("orderNo", "2_" + orderId + "_" + orderNo);
		orderInfo.put("orderTitle", title);
		orderInfo.put("orderDesc", title);
		orderInfo.put("orderPrice", orderPrice + "");
		orderInfo.put("notifyURL", "http://pay.example/order/pay.action");
		
		// The listener is set on the shared default client before payOrder, so its results are
		// routed to paySuccess.
		AppsAlipayClient.defaultClient(this).setAlipayClientListener(new AppsAlipayClient.AppsAlipayClientListener() {
			
			@Override
			public void alipayClientDidPaySuccess(AppsAlipayClient client, String out_trade_no) {
				paySuccess(true);
			}
			
			@Override
			public void alipayClientDidPayFail(AppsAlipayClient client, String out_trade_no) {
				paySuccess(false);
			}
		});
		
		AppsAlipayClient.defaultClient(this).payOrder(orderInfo);
	}
	
	
	/**
	 * 调用阿里支付
	 * @param orderId
	 * @param orderNo
	 * @param payMoney
	 */
	public void callWapAlipay(String orderId, String orderNo, String payMoney) {
		String orderNO = "2_" + orderId + "_" + orderNo;
		String title = "充值";
		String desc = title;
		String price = payMoney + "";
		
		Intent intent = new Intent(this, AppsAlipayWapClient.class);
		intent.putExtra("orderNo", orderNO);
		intent.putExtra("orderTitle", title);
		intent.putExtra("orderDesc", desc);
		intent.putExtra("orderPrice", price);
		intent.putExtra("notifyURL", "http://pay.example/order/pay.action");
		// Request code 111 is matched in onActivityResult to read the payment result.
		this.startActivityForResult(intent, 111);
	}
	
	
	/**
	 * 支付成功返回
	 * @param success
	 */
	private void paySuccess(boolean success) {
		// A success shows an alert with a back action. A failure shows a plain alert and leaves
		// the user on this screen.
		if(success) {
			showBackAlert("充值成功", "返回");
		}
		else {
			this.showAlert("支付失败，请重试");
		}
	}
	
	/**
	 * on activity result
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than OK is ignored, so backing out of the menu submits no order.
		if(resultCode == RESULT_OK) {
			if(requestCode == 16) {//选择支付类型
				Integer payIndex = (Integer) data.getExtras().get("index");
				// The menu's "index" extra is unboxed into payOrderType before submitRequest runs,
				// so the response callback sees the new choice.
				this.payOrderType = payIndex;
				submitRequest();
			}
			else if(requestCode == 111) {//APP跳WAP返回成功
				boolean payResult = false;
				// Missing extras or a missing payResult value count as a failed payment.
				if(data.getExtras() != null && data.getExtras().get("payResult") != null) {
					payResult = (Boolean) data.getExtras().get("payResult");
				}
				paySuccess(payResult);
			}
		}
	}
}
