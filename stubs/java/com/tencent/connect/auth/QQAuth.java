// Stand-in for the Tencent QQ SDK's QQAuth: the QQ sign-in service, not rebuilt. The user's answer
// to a sign-in is what a test set with setSignInAnswer(loginJson, profileJson): loginJson is the
// JSON the QQ app hands back (at least "openid" and "access_token"), profileJson the user's
// profile for UserInfo.getUserInfo ("nickname", "gender", "figureurl_qq_2", ...). With no
// loginJson the user cancels. Answers arrive later on the main thread, as from the QQ app.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuth {
	private static String loginAnswer = null;
	private static String profileAnswer = null;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final QQToken token;

	/**
	 * 测试设置QQ登录的回答：loginJson为null表示用户取消登录
	 */
	public static void setSignInAnswer(String loginJson, String profileJson) {
		loginAnswer = loginJson;
		profileAnswer = profileJson;
	}

	public static String getProfileAnswer() {
		return profileAnswer;
	}

	private QQAuth(String appId) {
		this.token = new QQToken(appId);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.isValid();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		signIn(token, listener);
		return 0;
	}

	public void logout(Context context) {
		token.set(null, null);
	}

	/**
	 * Asks the (stand-in) QQ app to sign the user in and answers through the listener.
	 */
	public static void signIn(final QQToken token, final IUiListener listener) {
		final String answer = loginAnswer;
		post(new Runnable() {
			@Override
			public void run() {
				if (answer == null) {
					listener.onCancel();
					return;
				}
				try {
					JSONObject values = new JSONObject(answer);
					token.set(values.optString("openid", null), values.optString("access_token", null));
					listener.onComplete(values);
				} catch (JSONException e) {
					listener.onError(new UiError(-4, "返回数据格式错误", answer));
				}
			}
		});
	}

	public static void post(Runnable runnable) {
		mainHandler.post(runnable);
	}
}
