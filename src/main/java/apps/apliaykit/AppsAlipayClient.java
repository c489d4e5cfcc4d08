package apps.apliaykit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import apps.utility.AppsSynCallback;

import com.alipay.android.app.sdk.AliPay;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 支付宝客户端支付
 * payOrder 的参数：orderNo（订单编号）、orderTitle、orderDesc、orderPrice、notifyURL（服务器异步通知地址）
 * 支付在后台线程调用 AliPay.pay，resultStatus 为 9000 时回调成功，其余（取消、失败、处理中）回调失败；
 * 回调在主线程，参数为订单编号
 */
public class AppsAlipayClient {

	public interface AppsAlipayClientListener {
		public void alipayClientDidPaySuccess(AppsAlipayClient client, String out_trade_no);

		public void alipayClientDidPayFail(AppsAlipayClient client, String out_trade_no);
	}

	private static AppsAlipayClient instance;
	private WeakReference<Context> context;
	private AppsAlipayClientListener listener;

	private AppsAlipayClient() {
	}

	// 取得全局实例，context 每次替换为最新的页面
	public static AppsAlipayClient defaultClient(Context context) {
		synchronized ("AppsAlipayClient") {
			if (instance == null) {
				instance = new AppsAlipayClient();
			}
			instance.context = new WeakReference<Context>(context);
		}
		return instance;
	}

	public void setAlipayClientListener(AppsAlipayClientListener listener) {
		this.listener = listener;
	}

	public void payOrder(Map<String, String> orderInfo) {
		final String outTradeNo = orderInfo.get("orderNo");
		final String info = getOrderInfo(orderInfo);
		final Activity activity = (Activity) (context == null ? null : context.get());
		final AppsAlipayClientListener payListener = listener;

		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				AliPay alipay = new AliPay(activity, new Handler(Looper.getMainLooper()));
				return alipay.pay(info);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object result) {
				boolean success = "9000".equals(getResultStatus((String) result));
				if (listener == payListener) {
					listener = null;
				}
				if (payListener == null) {
					return;
				}
				if (success) {
					payListener.alipayClientDidPaySuccess(AppsAlipayClient.this, outTradeNo);
				} else {
					payListener.alipayClientDidPayFail(AppsAlipayClient.this, outTradeNo);
				}
			}
		});
	}

	// 订单信息：key="value" 以 & 连接
	private String getOrderInfo(Map<String, String> orderInfo) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(value(orderInfo, "orderNo")).append("\"");
		sb.append("&subject=\"").append(value(orderInfo, "orderTitle")).append("\"");
		sb.append("&body=\"").append(value(orderInfo, "orderDesc")).append("\"");
		sb.append("&total_fee=\"").append(value(orderInfo, "orderPrice")).append("\"");
		sb.append("&notify_url=\"").append(value(orderInfo, "notifyURL")).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&payment_type=\"1\"");
		return sb.toString();
	}

	private String value(Map<String, String> orderInfo, String key) {
		String value = orderInfo.get(key);
		return value == null ? "" : value;
	}

	// 从 resultStatus={9000};memo={...};result={...} 中取出 resultStatus
	private static String getResultStatus(String result) {
		if (result == null) {
			return "";
		}
		String key = "resultStatus={";
		int start = result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = result.indexOf("}", start);
		return end < 0 ? "" : result.substring(start, end);
	}
}
