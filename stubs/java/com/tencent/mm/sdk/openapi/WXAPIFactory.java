// Stand-in for the old WeChat SDK's WXAPIFactory and the WeChat app behind IWXAPI, not rebuilt.
// The WeChat user's answer to a sign-in (SendAuth.Req) is what a test set with
// setAuthAnswer(code, state): code null means the user cancelled (errCode -2); state null means
// WeChat echoes the request's state. As the real WeChat app does, sendReq then opens the app's
// <package>.wxapi.WXEntryActivity (when the manifest declares one), and the answer reaches the
// IWXAPIEventHandler passed to handleIntent(intent, handler) there (or by any other caller of
// handleIntent): one SendAuth.Resp per sign-in request. A share (SendMessageToWX.Req) with content
// is handed over (sendReq answers true). setWXAppInstalled(false) makes the device lack WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	private static boolean wxAppInstalled = true;
	private static String authCode = null;
	private static String authState = null;
	private static BaseResp pendingResp = null;
	private static SendMessageToWX.Req lastSent = null;

	/** Test read-out: the last share handed over to WeChat, and forgets it; null if none. */
	public static synchronized SendMessageToWX.Req takeLastSent() {
		SendMessageToWX.Req r = lastSent;
		lastSent = null;
		return r;
	}

	/**
	 * 测试设置微信授权登录的回答：code为null表示用户取消；state为null表示原样返回请求的state
	 */
	public static void setAuthAnswer(String code, String state) {
		authCode = code;
		authState = state;
	}

	public static void setWXAppInstalled(boolean installed) {
		wxAppInstalled = installed;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private String registeredAppId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.registeredAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			if (!wxAppInstalled || appId == null || appId.length() == 0) {
				return false;
			}
			registeredAppId = appId;
			return true;
		}

		@Override
		public void unregisterApp() {
			registeredAppId = null;
		}

		@Override
		public boolean isWXAppInstalled() {
			return wxAppInstalled;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!wxAppInstalled || registeredAppId == null || req == null) {
				return false;
			}
			if (req instanceof SendAuth.Req) {
				SendAuth.Req authReq = (SendAuth.Req) req;
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.transaction = req.transaction;
				if (authCode == null) {
					resp.errCode = -2;
					resp.errStr = "用户取消";
					resp.state = authReq.state;
				} else {
					resp.errCode = 0;
					resp.token = authCode;
					resp.state = authState != null ? authState : authReq.state;
				}
				synchronized (WXAPIFactory.class) {
					pendingResp = resp;
				}
				openEntryActivity();
				return true;
			}
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req sendReq = (SendMessageToWX.Req) req;
				if (sendReq.message == null || sendReq.message.mediaObject == null) {
					return false;
				}
				synchronized (WXAPIFactory.class) {
					lastSent = sendReq;
				}
				return true;
			}
			return false;
		}

		private void openEntryActivity() {
			if (context == null) {
				return;
			}
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			if (context.getPackageManager().resolveActivity(intent, 0) != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null) {
				return false;
			}
			BaseResp resp;
			synchronized (WXAPIFactory.class) {
				resp = pendingResp;
				pendingResp = null;
			}
			if (resp == null) {
				return false;
			}
			handler.onResp(resp);
			return true;
		}
	}
}
