package apps.utility;

import android.util.Log;

/**
 * 日志输出
 */
public class AppsLog {

	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}
}
