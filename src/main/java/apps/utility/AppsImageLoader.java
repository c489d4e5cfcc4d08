package apps.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络图片加载：先读本地缓存（缓存目录 cachedImages），没有再下载，可选保存到本地
 */
public class AppsImageLoader {

	public interface ImageCallback {
		void imageLoaded(Object bitmapOrDrawable, String imageUrl);
	}

	private static final int TIMEOUT = 15000;

	/** 默认解码采样率 */
	private int optionSize = 1;
	/** 本实例加载过的图片，destroyBitmaps 时回收 */
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public AppsImageLoader() {
	}

	public AppsImageLoader(int optionSize) {
		this.optionSize = Math.max(1, optionSize);
	}

	/**
	 * 后台加载原图（采样率为本实例的 optionSize），完成后在主线程回调；失败时回调 null
	 */
	public void loadRawBitmap(final Context context, final String url, final String key,
			final ImageCallback callback, final boolean saveToLocal) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				return loadBitmap(context, url, saveToLocal, optionSize);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object result) {
				if (result != null) {
					synchronized (bitmaps) {
						bitmaps.add((Bitmap) result);
					}
				}
				if (callback != null) {
					callback.imageLoaded(result, key);
				}
			}
		});
	}

	public void destroyBitmaps() {
		synchronized (bitmaps) {
			for (Bitmap bitmap : bitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmaps.clear();
		}
	}

	// ======================== 同步加载（在后台线程调用） ========================

	public static Bitmap loadBitmap(Context context, String url) {
		return loadBitmap(context, url, true, 1, false);
	}

	public static Bitmap loadBitmap(Context context, String url, int optionSize) {
		return loadBitmap(context, url, true, optionSize, false);
	}

	public static Bitmap loadBitmap(Context context, String url, boolean saveToLocal) {
		return loadBitmap(context, url, saveToLocal, 1, false);
	}

	/**
	 * memberId 只用于区分调用场景（头像），缓存仍按网址保存
	 */
	public static Bitmap loadBitmap(Context context, String url, boolean saveToLocal, String memberId) {
		return loadBitmap(context, url, saveToLocal, 1, false);
	}

	public static Bitmap loadBitmap(Context context, String url, boolean saveToLocal, int optionSize) {
		return loadBitmap(context, url, saveToLocal, optionSize, false);
	}

	/**
	 * autoScaleOption 为 true 时按屏幕宽度加大采样率（不小于 optionSize）
	 */
	public static Bitmap loadBitmap(Context context, String url, boolean saveToLocal, int optionSize,
			boolean autoScaleOption) {
		return load(context, url, saveToLocal, optionSize, autoScaleOption, null);
	}

	/**
	 * 缩略图加载：采样后宽高仍不小于 size
	 */
	public static Bitmap loadThumbnailBitmap(Context context, String url, boolean saveToLocal, int[] size) {
		return load(context, url, saveToLocal, 1, false, size);
	}

	private static Bitmap load(Context context, String url, boolean saveToLocal, int optionSize,
			boolean autoScaleOption, int[] size) {
		byte[] data = null;
		String path = prepare(context, url, saveToLocal);
		if (path == null) {
			// saveToLocal 时 prepare 已经下载过，失败不再重试
			data = saveToLocal ? null : download(url);
			if (data == null) {
				return null;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		int sample = Math.max(1, optionSize);
		if (autoScaleOption || size != null) {
			options.inJustDecodeBounds = true;
			decode(path, data, options);
			int screenWidth = autoScaleOption ? AppsCommonUtil.getScreenWidth(context) : 0;
			while (screenWidth > 0 && options.outWidth / sample > screenWidth) {
				sample *= 2;
			}
			while (size != null && options.outWidth / (sample * 2) >= size[0] && options.outHeight / (sample * 2) >= size[1]) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
		}
		options.inSampleSize = sample;
		return decode(path, data, options);
	}

	/**
	 * 读取已缓存的图片，没有则返回 null
	 */
	public static Bitmap getImageFromLocal(Context context, String url) {
		return AppsImageFactory.getInstance().getImageFromLocal(context, url, AppsImageFactory.CACHE_DIR);
	}

	/**
	 * 网址对应的本地缓存路径（文件不一定存在）
	 */
	public static String getLocalPath(Context context, String url) {
		return AppsImageFactory.getInstance().getSavePath(context, cacheFileName(url));
	}

	/**
	 * 网址中的文件名（去掉参数）
	 */
	public static String getImageURLName(String url) {
		if (url == null) {
			return "";
		}
		String name = AppsCommonUtil.abstractLastFix(url);
		int query = name.indexOf('?');
		return query >= 0 ? name.substring(0, query) : name;
	}

	/**
	 * 缓存文件名：网址哈希 + 原文件名，避免不同目录下同名文件冲突
	 */
	static String cacheFileName(String url) {
		String name = getImageURLName(url).replaceAll("[^A-Za-z0-9._-]", "_");
		return Integer.toHexString(url == null ? 0 : url.hashCode()) + "_" + name;
	}

	/**
	 * 返回可直接解码的本地文件路径：本地文件本身、已有缓存或下载后保存的缓存；需要内存解码时返回 null
	 */
	private static String prepare(Context context, String url, boolean saveToLocal) {
		if (AppsCommonUtil.stringIsEmpty(url)) {
			return null;
		}
		String local = url.startsWith("file://") ? url.substring("file://".length()) : url;
		if (!url.startsWith("http") && new File(local).exists()) {
			return local;
		}
		File cache = new File(getLocalPath(context, url));
		if (cache.exists()) {
			return cache.getAbsolutePath();
		}
		if (saveToLocal) {
			byte[] data = download(url);
			if (data == null) {
				return null;
			}
			OutputStream out = null;
			File tmp = new File(cache.getPath() + "." + Thread.currentThread().getId() + ".tmp");
			try {
				out = new FileOutputStream(tmp);
				out.write(data);
				out.close();
				out = null;
				if (tmp.renameTo(cache) || cache.exists()) {
					return cache.getAbsolutePath();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
					}
				}
				tmp.delete();
			}
		}
		return null;
	}

	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options options) {
		try {
			if (path != null) {
				return BitmapFactory.decodeFile(path, options);
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] download(String url) {
		if (AppsCommonUtil.stringIsEmpty(url) || !url.startsWith("http")) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = connect(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			AppsLog.e("AppsImageLoader", "download failed: " + url + " " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 打开网址的连接（连接、读取超时各 15 秒）
	 */
	public static HttpURLConnection connect(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}
