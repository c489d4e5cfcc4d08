package apps.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * 设备信息与缓存清理
 */
public class AppsDeviceUtil {
	private static AppsDeviceUtil instance = null;

	private AppsDeviceUtil() {
	}

	public static synchronized AppsDeviceUtil getInstance() {
		if (instance == null) {
			instance = new AppsDeviceUtil();
		}
		return instance;
	}

	/**
	 * 设备标识：IMEI，取不到时用 ANDROID_ID
	 */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	@SuppressWarnings("deprecation")
	public String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			id = null;
		}
		if (AppsCommonUtil.stringIsEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	public String getPlatform() {
		return "android";
	}

	/**
	 * 清空存储目录下各个缓存子目录中的文件
	 */
	public void clearAllCache(Context context, String... dirNames) {
		for (String name : dirNames) {
			File dir = new File(AppsImageFactory.getInstance().getSDCardStoragePath(context, name));
			deleteChildren(dir);
		}
	}

	private void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteChildren(file);
			}
			file.delete();
		}
	}
}
