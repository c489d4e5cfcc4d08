package apps.utility;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 通用工具：字符串/数字转换、输入校验、键盘、图片处理、通知与振动
 */
public class AppsCommonUtil {

	/** 界面设计稿宽度（fitSize 的基准） */
	private static final float DESIGN_WIDTH = 320.0f;

	private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
	private static final Pattern NUMBER_PATTERN = Pattern.compile("^\\d+(\\.\\d+)?$");
	private static final Pattern NORMAL_INPUT_PATTERN = Pattern.compile("^[a-zA-Z0-9\\u4e00-\\u9fa5]+$");

	private static final String CHANNEL_NOTICE = "apps_notice";
	private static final String CHANNEL_SOUND = "apps_sound_";
	private static final int NOTIFY_PUSH_ID = 1000;

	// ======================== 字符串与数字 ========================

	public static boolean stringIsEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEqual(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.equals(b) || String.valueOf(a).equals(String.valueOf(b));
	}

	public static String objToString(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}

	/**
	 * 转为整数，无法转换时返回 -1
	 */
	public static Integer objToInt(Object obj) {
		return objToInt(obj, -1);
	}

	public static int objToInt(Object obj, int defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		String str = String.valueOf(obj).trim();
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double objToDouble(Object obj) {
		return objToDouble(obj, -1);
	}

	public static double objToDouble(Object obj, double defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(obj).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 小数字符串（如 "12.00"）取整
	 */
	public static int doubleObjToInt(Object obj, int defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		double value = objToDouble(obj, Double.NaN);
		if (Double.isNaN(value)) {
			return defaultValue;
		}
		return (int) value;
	}

	/**
	 * null 转为空串
	 */
	public static String filterString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 去掉 JSONP 回调包装：callbackName(...) 只保留括号内的内容
	 */
	public static String replaceCallback(String json, String callbackName) {
		if (json == null) {
			return null;
		}
		String result = json.trim();
		if (callbackName != null && result.startsWith(callbackName + "(")) {
			result = result.substring(callbackName.length() + 1);
			if (result.endsWith(";")) {
				result = result.substring(0, result.length() - 1);
			}
			if (result.endsWith(")")) {
				result = result.substring(0, result.length() - 1);
			}
		}
		return result;
	}

	/**
	 * 取 url 最后一个 "/" 之后的部分（文件名）
	 */
	public static String abstractLastFix(String url) {
		if (url == null) {
			return "";
		}
		int index = url.lastIndexOf('/');
		return index >= 0 ? url.substring(index + 1) : url;
	}

	/**
	 * 文件后缀（小写，不含 "."）
	 */
	public static String getSuffix(String url) {
		if (url == null) {
			return "";
		}
		String name = abstractLastFix(url);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		int index = name.lastIndexOf('.');
		return index >= 0 ? name.substring(index + 1).toLowerCase() : "";
	}

	public static boolean suffixIsImage(String suffix) {
		if (suffix == null) {
			return false;
		}
		String s = suffix.toLowerCase();
		return s.equals("jpg") || s.equals("jpeg") || s.equals("png") || s.equals("gif") || s.equals("bmp")
				|| s.equals("webp");
	}

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	// ======================== 输入校验 ========================

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean matchPhone(String phone) {
		return phone != null && PHONE_PATTERN.matcher(phone.trim()).matches();
	}

	/**
	 * 长度在 [min, max] 之间
	 */
	public static boolean matchLength(String str, int min, int max) {
		if (str == null) {
			return false;
		}
		int length = str.length();
		return length >= min && length <= max;
	}

	/**
	 * 整数或小数
	 */
	public static boolean matchIsNumber(String str) {
		return str != null && NUMBER_PATTERN.matcher(str.trim()).matches();
	}

	/**
	 * 只允许汉字、字母和数字
	 */
	public static boolean validateNormalInput(String str) {
		return str != null && NORMAL_INPUT_PATTERN.matcher(str.trim()).matches();
	}

	/**
	 * 字数：一个汉字（非 ASCII 字符）算 1 个字，两个 ASCII 字符算 1 个字（不足两个按 1 个算）
	 */
	public static int getWordCount(String str) {
		if (str == null) {
			return 0;
		}
		int wide = 0;
		int ascii = 0;
		for (int i = 0; i < str.length(); ) {
			int codePoint = str.codePointAt(i);
			if (codePoint < 128) {
				ascii++;
			} else {
				wide++;
			}
			i += Character.charCount(codePoint);
		}
		return wide + (ascii + 1) / 2;
	}

	// ======================== 界面 ========================

	public static void hideKeyboard(Context context, IBinder token) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && token != null) {
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 暂时禁用控件（防止重复点击），millis 毫秒后恢复
	 */
	public static void disableViewForAWhile(final View view, int millis) {
		if (view == null) {
			return;
		}
		view.setEnabled(false);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, millis);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 按屏幕宽度等比换算设计稿尺寸（设计稿宽 320），返回 {宽, 高}
	 */
	public static int[] fitSize(Context context, float width, float height) {
		float scale = getScreenWidth(context) / DESIGN_WIDTH;
		return new int[] { Math.round(width * scale), Math.round(height * scale) };
	}

	/**
	 * 按高度限制缩放：高度限制在 [minHeight, maxHeight]，宽度等比且不超过 maxHeight；
	 * 宽或高为 0 时返回 defaultSize
	 */
	public static int[] fitSizeByLimitHeight(Context context, int width, int height, int minHeight,
			int maxHeight, int[] defaultSize) {
		if (width <= 0 || height <= 0) {
			return defaultSize;
		}
		float scale = 1.0f;
		if (height > maxHeight) {
			scale = maxHeight * 1.0f / height;
		} else if (height < minHeight) {
			scale = minHeight * 1.0f / height;
		}
		int w = Math.round(width * scale);
		int h = Math.round(height * scale);
		if (w > maxHeight) {
			h = Math.max(1, Math.round(h * (maxHeight * 1.0f / w)));
			w = maxHeight;
		}
		return new int[] { w, h };
	}

	/**
	 * 图片解码采样率：有尺寸时用 optionSize，否则为 1
	 */
	public static int getOption(int width, int height, int optionSize) {
		if (width <= 0 || height <= 0) {
			return 1;
		}
		return Math.max(1, optionSize);
	}

	/**
	 * 把未显示的 View 绘制成图片（地图标注用）
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = Math.max(1, view.getMeasuredWidth());
		int height = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	// ======================== 图片 ========================

	/**
	 * 读取本地图片并缩小到 width x height 以内（保持比例）
	 */
	public static Bitmap scalePicture(String path, int width, int height) {
		if (stringIsEmpty(path) || !new File(path).exists()) {
			return null;
		}
		Bitmap bitmap = decodeSampledFile(path, width, height);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(width * 1.0f / bitmap.getWidth(), height * 1.0f / bitmap.getHeight());
		if (scale < 1.0f) {
			Bitmap scaled = scaleBitmap(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			return scaled;
		}
		return bitmap;
	}

	/**
	 * 按 2 的幂采样解码本地图片，采样后宽高仍不小于 width x height
	 */
	public static Bitmap decodeSampledFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 缩放到指定宽高
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 压缩为 JPEG 保存到缓存目录，返回文件路径（失败返回 null）
	 */
	public static String compressImageAndSave(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return AppsImageFactory.writeJpeg(bitmap, AppsImageFactory.getInstance().getSavePath(context,
				"compress_" + System.currentTimeMillis() + ".jpg"), 80);
	}

	/**
	 * 保存到系统相册
	 */
	public static boolean saveBitmapToAlbum(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		try {
			String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
					"IMG_" + System.currentTimeMillis(), "");
			return uri != null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// ======================== 通知与振动 ========================

	/**
	 * 提醒通知：点击打开 cls，附带 key = value，通知编号 notifyId
	 */
	public static void sendNotification(Context context, String title, String text, Class<?> cls, String key,
			Serializable value, int notifyId) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		notify(context, title, text, intent, 0, notifyId);
	}

	/**
	 * 提醒通知：keys 中每项作为 Integer 参数，key = value，flagKey = flag
	 */
	public static void sendNotification(Context context, String title, String text, Class<?> cls,
			Map<String, Integer> keys, String key, Serializable value, String flagKey, boolean flag) {
		Intent intent = new Intent(context, cls);
		if (keys != null) {
			for (Map.Entry<String, Integer> entry : keys.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		intent.putExtra(key, value);
		intent.putExtra(flagKey, flag);
		notify(context, title, text, intent, 0, (int) (System.currentTimeMillis() & 0x7fffffff));
	}

	/**
	 * 推送通知（带提示音 raw 资源）：flagKey = flag
	 */
	public static void sendNotification(Context context, String title, String text, int rawId, Class<?> cls,
			String flagKey, boolean flag) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(flagKey, flag);
		notify(context, title, text, intent, rawId, NOTIFY_PUSH_ID);
	}

	/**
	 * 推送通知（带提示音 raw 资源）：params 中每项作为 String 参数，flagKey = flag
	 */
	public static void sendNotification(Context context, String title, String text, int rawId, Class<?> cls,
			Map<String, String> params, String flagKey, boolean flag) {
		Intent intent = new Intent(context, cls);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		intent.putExtra(flagKey, flag);
		notify(context, title, text, intent, rawId, NOTIFY_PUSH_ID);
	}

	@SuppressWarnings("deprecation")
	private static void notify(Context context, String title, String text, Intent intent, int rawId, int notifyId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, flags);
		Uri sound = rawId != 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId) : null;

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			String channelId = sound != null ? CHANNEL_SOUND + rawId : CHANNEL_NOTICE;
			if (manager.getNotificationChannel(channelId) == null) {
				NotificationChannel channel = new NotificationChannel(channelId, title,
						NotificationManager.IMPORTANCE_DEFAULT);
				if (sound != null) {
					channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
				}
				manager.createNotificationChannel(channel);
			}
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
			if (sound != null) {
				builder.setSound(sound);
			}
		}
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		manager.notify(notifyId, builder.build());
	}

	public static void cancelAllNotifications(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancelAll();
		}
	}

	@SuppressWarnings("deprecation")
	public static void vibrateOnlyOnce(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(500);
		}
	}

	/**
	 * 应用是否已退到后台
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return true;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(context.getPackageName())) {
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}
}
