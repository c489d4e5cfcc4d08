package apps.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台线程执行 BackgroundCallback，完成后在主线程回调 ForegroundCallback
 */
public class AppsSynCallback {

	public interface BackgroundCallback {
		Object callback();
	}

	public interface ForegroundCallback {
		void callback(Object result);
	}

	private static Handler handler;

	private static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public static void call(final BackgroundCallback background, final ForegroundCallback foreground) {
		final Handler mainHandler = getHandler();
		new Thread() {
			@Override
			public void run() {
				Object result = null;
				try {
					if (background != null) {
						result = background.callback();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (foreground != null) {
					final Object value = result;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							foreground.callback(value);
						}
					});
				}
			}
		}.start();
	}
}
