package apps.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片资源读取、本地存储路径与保存、圆角处理
 */
public class AppsImageFactory {
	/** 图片/文件缓存目录名 */
	public static final String CACHE_DIR = "cachedImages";

	private static AppsImageFactory instance = null;

	private AppsImageFactory() {
	}

	public static synchronized AppsImageFactory getInstance() {
		if (instance == null) {
			instance = new AppsImageFactory();
		}
		return instance;
	}

	public Bitmap getBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	@SuppressWarnings("deprecation")
	public Drawable getDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	/**
	 * 存储目录下的子目录（不存在则创建），优先用外部缓存目录
	 */
	public String getSDCardStoragePath(Context context, String subPath) {
		File root = context.getExternalCacheDir();
		if (root == null) {
			root = context.getCacheDir();
		}
		File dir = new File(root, subPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 缓存目录下名为 fileName 的文件路径
	 */
	public String getSavePath(Context context, String fileName) {
		return getSDCardStoragePath(context, CACHE_DIR) + "/" + fileName;
	}

	/**
	 * 以 JPEG 保存到缓存目录，返回路径（失败返回 null）
	 */
	public String saveBitmap(Context context, Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return null;
		}
		return writeJpeg(bitmap, getSavePath(context, fileName), 100);
	}

	/**
	 * 以 JPEG（质量 quality）写到 path，返回 path（失败返回 null）
	 */
	static String writeJpeg(Bitmap bitmap, String path, int quality) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 读取 dirName 目录中该网址缓存的图片，没有则返回 null
	 */
	public Bitmap getImageFromLocal(Context context, String url, String dirName) {
		if (AppsCommonUtil.stringIsEmpty(url)) {
			return null;
		}
		File file = new File(getSDCardStoragePath(context, dirName), AppsImageLoader.cacheFileName(url));
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap) {
		return getRoundedCornerBitmap(context, bitmap, AppsPxUtil.dip2px(context, 5));
	}

	/**
	 * 圆角图片，roundPx 为圆角半径（像素）
	 */
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
