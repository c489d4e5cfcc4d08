/*
 * Collects a withdrawal request (amount, contact name, phone and an optional note) and posts it to
 * "withdrawal/mcreate.action". onClick checks the fields in order and stops at the first failure
 * with a toast. It then checks the cached user info for bank details and asks for confirmation.
 * Only the dialog's submit button calls submitRequest, which shows a loading dialog, sends the
 * fields, parses the reply in the background and reports success when the returned article's
 * status is 1. The loading dialog is closed on both the success and the failure path.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.HashMap;
import java.util.Map;

public class YWUserCenterDrawActivity extends AppsRootActivity implements View.OnClickListener {

	private Button submitButton;
	private EditText inputEditText;
	private EditText phoneEditText;
	private EditText nameEditText;
	private EditText descEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_usercenter_draw);

		super.setNavigationBarTitle("我要提现");
		super.initBackListener(false);

		this.initView();
	}

	public void onResume() {
		super.onResume();
	}

	private void initView() {
		inputEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.inputEditText);
		phoneEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.phoneEditText);
		nameEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.nameEditText);
		descEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText);
		submitButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.submitButton, this);
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			// 验证
			String inputString = inputEditText.getText().toString();
			String lxrString = nameEditText.getText().toString();
			String phoneString = phoneEditText.getText().toString();
			String beizhuString = descEditText.getText().toString();
			// The amount is only checked for being non-empty.
			if (AppsCommonUtil.stringIsEmpty(inputString)) {
				AppsToast.toast(this, "请填写提现金额");
			} else if (AppsCommonUtil.stringIsEmpty(lxrString)) {
				AppsToast.toast(this, "请填写联系人姓名");
			} else if (AppsCommonUtil.getWordCount(lxrString) > 10) {
				AppsToast.toast(this, "姓名不能超过10个字");
			} else if (AppsCommonUtil.stringIsEmpty(phoneString)) {
				AppsToast.toast(this, "请填写联系电话");
			} else if (!AppsCommonUtil.stringIsEmpty(beizhuString)
					&& AppsCommonUtil.getWordCount(beizhuString) > 100) {
				AppsToast.toast(this, "备注不能超过100个字");
			} else {
				// 验证是否填写银行卡
				AppsArticle userInfo = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
				if (userInfo != null) {
					String bankCardNo = userInfo.getBankCardNo();
					String bankType = userInfo.getBankType();
					String bankUserName = userInfo.getBankUserName();
					String accountBank = userInfo.getAccountBank();
					// If any one of the four bank fields is empty, submission is blocked with an
					// alert.
					if (AppsCommonUtil.stringIsEmpty(bankCardNo)
							|| AppsCommonUtil.stringIsEmpty(bankType)
							|| AppsCommonUtil.stringIsEmpty(bankUserName)
							|| AppsCommonUtil.stringIsEmpty(accountBank)) {
						this.showAlert("请先前往个人资料完善您的银行卡资料");
						return;
					}
				}
				// 询问提示
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(R.string.prompt);
				builder.setMessage("确认信息无误后提交？");
				builder.setPositiveButton("提交", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the request starts, so the loading dialog
						// shown by submitRequest is not hidden behind it.
						dialog.dismiss();
						submitRequest();
					}
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}

	/**
	 * Returns early while a request is in flight, so repeated confirmations do not send
	 * duplicates. The field values are read again from the views at send time.
	 */
	public void submitRequest() {
		if (super.httpRequest.isLoading()) {
			return;
		}
		super.showLoading2(this, "提交中...");

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("money", inputEditText.getText().toString());
		params.put("name", nameEditText.getText().toString());
		params.put("phone", phoneEditText.getText().toString());
		params.put("content", descEditText.getText().toString());

		super.httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,
					String action, String responseData, String identifier) {
				final String json = responseData;
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						// 解析JSON
						Map<String, Object> data = AppsArticle.toPageList(json);
						return data;
					}
				}, new AppsSynCallback.ForegroundCallback() {
					@Override
					public void callback(Object result) {
						try {
							if (result != null) {
								@SuppressWarnings("unchecked")
								Map<String, Object> returnMap = (Map<String, Object>) result;
								if (returnMap != null) {
									@SuppressWarnings("unchecked")
									Map<String, String> objMap = (Map<String, String>) returnMap.get("obj");
									AppsArticle statusArticle = (AppsArticle) returnMap.get("article");
									// Status 1 counts as success and shows an alert that leads
									// back. Any other status shows a retry toast. A missing
									// article throws, and the exception is caught below.
									if (AppsCommonUtil.objToInt(statusArticle.getStatus()) == 1) {
										showBackAlert("您的申请已提交成功，我们将会尽快跟您核对信息，请耐心等待！");
									} else {
										AppsToast.toast(YWUserCenterDrawActivity.this, 0, "提交失败，请重试");
									}
								} else {
									AppsToast.toast(YWUserCenterDrawActivity.this, 0, "提交失败，请重试");
								}
							} else {
								AppsToast.toast(YWUserCenterDrawActivity.this, 0, "提交失败，请重试");
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// Placed after the try/catch, so the loading dialog closes even when
						// parsing or the status check throws.
						stopLoading2();
					}
				});
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest request,
					String action, String identifier) {
				// On network failure, the loading dialog is closed before the failure toast is
				// shown.
				stopLoading2();
				AppsToast.toast(YWUserCenterDrawActivity.this, 0, "操作失败，请重试");
			}
		}, "withdrawal/mcreate.action", params, "withdrawal/mcreate.action");
	}

	@Override
	public void onCancelLoadingDialog2() {
		// Dismissing the loading dialog cancels the pending withdrawal request.
		super.httpRequest.cancelRequest();
	}

}
