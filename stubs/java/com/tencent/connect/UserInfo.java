// Stand-in for the Tencent QQ SDK's UserInfo: reads the signed-in user's profile, which is the
// profile JSON a test set with QQAuth.setSignInAnswer. No session: an error; no profile: cancelled.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final boolean signedIn = token != null && token.getOpenId() != null && token.getAccessToken() != null;
		final String profile = QQAuth.getProfileAnswer();
		QQAuth.post(new Runnable() {
			@Override
			public void run() {
				if (!signedIn) {
					listener.onError(new UiError(100030, "用户未登录", null));
				} else if (profile == null) {
					listener.onCancel();
				} else {
					try {
						listener.onComplete(new JSONObject(profile));
					} catch (JSONException e) {
						listener.onError(new UiError(-4, "返回数据格式错误", profile));
					}
				}
			}
		});
	}
}
