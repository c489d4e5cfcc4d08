package apps.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 本地配置（SharedPreferences）。类型：1 int，2 boolean，5 String
 */
public class AppsLocalConfig {
	public static final int TYPE_INT = 1;
	public static final int TYPE_BOOLEAN = 2;
	public static final int TYPE_STRING = 5;

	private static SharedPreferences getDefault(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static SharedPreferences getFile(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * 保存到默认配置文件
	 */
	public static void saveConfig(Context context, String key, Object value, int type) {
		save(getDefault(context), key, value, type, true);
	}

	/**
	 * 保存到指定配置文件；commit 为 true 时同步写入，否则异步写入
	 */
	public static void saveConfig(Context context, String fileName, String key, Object value, int type,
			boolean commit) {
		save(getFile(context, fileName), key, value, type, commit);
	}

	/**
	 * 读默认配置文件，无此项时返回 defaultValue
	 */
	public static Object readConfig(Context context, String key, Object defaultValue, int type) {
		return read(getDefault(context), key, defaultValue, type);
	}

	public static Object readConfig(Context context, String fileName, String key, Object defaultValue, int type) {
		return read(getFile(context, fileName), key, defaultValue, type);
	}

	/**
	 * 清空默认配置文件
	 */
	public static void clear(Context context) {
		getDefault(context).edit().clear().commit();
	}

	private static void save(SharedPreferences preferences, String key, Object value, int type, boolean commit) {
		SharedPreferences.Editor editor = preferences.edit();
		switch (type) {
		case TYPE_INT:
			editor.putInt(key, AppsCommonUtil.objToInt(value, 0));
			break;
		case TYPE_BOOLEAN:
			editor.putBoolean(key, value instanceof Boolean ? (Boolean) value : "true".equals(String.valueOf(value)));
			break;
		default:
			editor.putString(key, value == null ? null : String.valueOf(value));
			break;
		}
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	private static Object read(SharedPreferences preferences, String key, Object defaultValue, int type) {
		if (!preferences.contains(key)) {
			return defaultValue;
		}
		try {
			switch (type) {
			case TYPE_INT:
				return preferences.getInt(key, AppsCommonUtil.objToInt(defaultValue, 0));
			case TYPE_BOOLEAN:
				return preferences.getBoolean(key, Boolean.TRUE.equals(defaultValue));
			default:
				return preferences.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
			}
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}
}
