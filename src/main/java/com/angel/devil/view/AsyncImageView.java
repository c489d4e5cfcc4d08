package com.angel.devil.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.angel.devil.image.LoadMethod;

import apps.utility.AppsImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片的ImageView：setPath后在后台线程加载（给了LoadMethod就用它，否则按网址用HttpURLConnection
 * 下载，或按文件路径读取），加载完成后在主线程显示并通知监听者。加载好的图片放在一个小的内存缓存里。
 */
public class AsyncImageView extends ImageView {

	public interface OnImageViewLoadListener {
		void onLoadingStarted(AsyncImageView view);

		void onLoadingEnded(AsyncImageView view, Bitmap bitmap);

		void onLoadingFailed(AsyncImageView view, Throwable throwable);
	}

	// 内存缓存：最多占可用内存的1/16，且不超过8MB
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) Math.min(8L * 1024 * 1024, Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private String mPath;
	private LoadMethod mLoadMethod;
	private String mCacheKey;
	private Drawable mDefaultDrawable;
	private OnImageViewLoadListener mListener;
	// 每次加载加一，过时的加载结果不再显示
	private int mRequestId = 0;

	public AsyncImageView(Context context) {
		super(context);
	}

	public void setDefaultImageDrawable(Drawable drawable) {
		mDefaultDrawable = drawable;
	}

	public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
		mListener = listener;
	}

	/**
	 * 加载path指向的图片；cacheKey为内存缓存的键（null时用path）
	 */
	public void setPath(String path, LoadMethod loadMethod, String cacheKey) {
		mPath = path;
		mLoadMethod = loadMethod;
		String key = cacheKey != null ? cacheKey : path;
		// 不同的加载方法（如圆角、缩略）得到不同的图片，分开缓存
		mCacheKey = (key == null || loadMethod == null) ? key : key + "#" + loadMethod.getClass().getName();
		load(false);
	}

	/**
	 * 重新加载当前图片，不用缓存
	 */
	public void reload() {
		if (mPath != null) {
			load(true);
		}
	}

	/**
	 * 清除当前图片的缓存，取消未完成的加载，并清空显示的图片
	 */
	public void clearCache() {
		mRequestId++;
		if (mCacheKey != null) {
			sCache.remove(mCacheKey);
		}
		setImageDrawable(null);
	}

	private void load(boolean force) {
		final int requestId = ++mRequestId;
		if (mPath == null || mPath.length() == 0) {
			setImageDrawable(mDefaultDrawable);
			return;
		}
		if (force) {
			sCache.remove(mCacheKey);
		} else {
			Bitmap cached = sCache.get(mCacheKey);
			if (cached != null && !cached.isRecycled()) {
				setImageBitmap(cached);
				if (mListener != null) {
					mListener.onLoadingEnded(this, cached);
				}
				return;
			}
		}
		setImageDrawable(mDefaultDrawable);
		if (mListener != null) {
			mListener.onLoadingStarted(this);
		}
		final String path = mPath;
		final LoadMethod loadMethod = mLoadMethod;
		final String cacheKey = mCacheKey;
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Throwable error = null;
				try {
					bitmap = loadMethod != null ? loadMethod.load(path) : loadBitmap(path);
				} catch (Throwable e) {
					error = e;
				}
				final Bitmap result = bitmap;
				final Throwable failure = (result == null && error == null) ? new IOException("图片加载失败: " + path) : error;
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						if (requestId != mRequestId) {
							return;
						}
						if (result != null && !result.isRecycled()) {
							sCache.put(cacheKey, result);
							setImageBitmap(result);
							if (mListener != null) {
								mListener.onLoadingEnded(AsyncImageView.this, result);
							}
						} else if (mListener != null) {
							mListener.onLoadingFailed(AsyncImageView.this, failure);
						}
					}
				});
			}
		});
	}

	/**
	 * 默认加载：http(s)网址下载，否则当作本地文件路径
	 */
	private static Bitmap loadBitmap(String path) throws IOException {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			HttpURLConnection connection = AppsImageLoader.connect(path);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		return BitmapFactory.decodeFile(path);
	}
}
