// Stand-in for the Tencent QQ SDK's QQShare: the share-to-QQ service, not rebuilt. A share with a
// title or summary is handed over to QQ and answered with onComplete; an empty one is refused.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShare {
	private static Bundle lastShared;

	public QQShare(Context context, QQToken token) {
	}

	/** Test read-out: the last share handed over to QQ (or Qzone), and forgets it; null if none. */
	public static synchronized Bundle takeLastShared() {
		Bundle b = lastShared;
		lastShared = null;
		return b;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		handOver(params, listener);
	}

	/**
	 * Shared by Tencent.shareToQzone: checks the share and reports that it was handed over.
	 */
	public static void handOver(final Bundle params, final IUiListener listener) {
		synchronized (QQShare.class) {
			lastShared = params;
		}
		QQAuth.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				String title = params == null ? null : params.getString("title");
				String summary = params == null ? null : params.getString("summary");
				if ((title == null || title.length() == 0) && (summary == null || summary.length() == 0)) {
					listener.onError(new UiError(-6, "分享内容为空", null));
					return;
				}
				JSONObject result = new JSONObject();
				try {
					result.put("ret", 0);
				} catch (JSONException e) {
				}
				listener.onComplete(result);
			}
		});
	}
}
