// Stand-in for Alipay's pay call: answers unpaid unless a test's own call sets it paid.
// The billing service itself is not rebuilt. pay(orderInfo) blocks like the real call (it must run
// off the main thread) and answers in the SDK's format resultStatus={..};memo={..};result={..}:
// 9000 (paid) only after setPaid(true), otherwise 6001 (the user left without paying).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static volatile boolean paid = false;

	/** Test setter: whether the next pay calls are answered as paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
