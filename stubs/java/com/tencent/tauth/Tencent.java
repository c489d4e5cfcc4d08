// Stand-in for the Tencent QQ SDK's Tencent entry class: sign-in (answered as QQAuth's) and the
// share-to-Qzone service (answered as QQShare's).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;

public class Tencent {
	private final QQToken token;

	private Tencent(String appId) {
		this.token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int loginWithOEM(Activity activity, String scope, IUiListener listener, String registerChannel,
			String installChannel, String businessId) {
		QQAuth.signIn(token, listener);
		return 0;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		QQShare.handOver(params, listener);
	}
}
