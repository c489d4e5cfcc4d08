package apps.apliaykit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝网页支付页面
 * extras：orderNo、orderTitle、orderDesc、orderPrice、notifyURL
 * 支付结束后以 RESULT_OK 返回，extra "payResult"（Boolean）为是否支付成功；按返回键放弃支付时为 false
 */
public class AppsAlipayWapClient extends Activity implements AppsAlipayClient.AppsAlipayClientListener {
	private boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setText("正在支付...");
		setContentView(textView);

		Map<String, String> orderInfo = new HashMap<String, String>();
		Bundle extras = getIntent().getExtras();
		String[] keys = { "orderNo", "orderTitle", "orderDesc", "orderPrice", "notifyURL" };
		for (String key : keys) {
			Object value = extras == null ? null : extras.get(key);
			orderInfo.put(key, value == null ? "" : value.toString());
		}

		AppsAlipayClient client = AppsAlipayClient.defaultClient(this);
		client.setAlipayClientListener(this);
		if (savedInstanceState == null) {
			client.payOrder(orderInfo);
		}
	}

	@Override
	public void alipayClientDidPaySuccess(AppsAlipayClient client, String out_trade_no) {
		payDone(true);
	}

	@Override
	public void alipayClientDidPayFail(AppsAlipayClient client, String out_trade_no) {
		payDone(false);
	}

	@Override
	public void onBackPressed() {
		payDone(false);
	}

	private void payDone(boolean success) {
		if (finished) {
			return;
		}
		finished = true;
		Intent intent = new Intent();
		intent.putExtra("payResult", Boolean.valueOf(success));
		setResult(RESULT_OK, intent);
		finish();
	}
}
