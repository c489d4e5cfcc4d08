package apps.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 文件下载：startDownload 在调用线程中同步下载到 savePath，进度通过监听在主线程回调
 */
public class AppsFileDownloader {

	public interface AppsFileDownloaderListener {
		void fileDownloaderDidInit(AppsFileDownloader downloader, String downloadPath, String savePath, int total,
				int current);

		void fileDownloaderDidUpdate(AppsFileDownloader downloader, int total, int current);

		void fileDownloaderDidFinish(AppsFileDownloader downloader, String downloadPath, String savePath,
				int total, int current);

		void fileDownloaderDidFail(AppsFileDownloader downloader);

		void fileDownloaderDidCancel(AppsFileDownloader downloader);
	}

	private final String downloadPath;
	private final String savePath;
	private final AppsFileDownloaderListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private volatile boolean downloading = false;
	private volatile boolean cancelled = false;

	public AppsFileDownloader(Context context, String downloadPath, String savePath,
			AppsFileDownloaderListener listener) {
		this.downloadPath = downloadPath;
		this.savePath = savePath;
		this.listener = listener;
	}

	/**
	 * 确保保存目录存在
	 */
	public void checkPath() {
		File parent = new File(savePath).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * 正在下载（完成回调时仍为 true，取消后为 false）
	 */
	public boolean isDownloading() {
		return downloading;
	}

	public void cancelDownload() {
		cancelled = true;
		downloading = false;
	}

	public void startDownload() {
		downloading = true;
		cancelled = false;
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		File file = new File(savePath);
		boolean finished = false;
		int total = 0;
		int current = 0;
		try {
			conn = AppsImageLoader.connect(downloadPath);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("HTTP " + conn.getResponseCode());
			}
			total = conn.getContentLength();
			final int initTotal = total;
			post(new Runnable() {
				@Override
				public void run() {
					listener.fileDownloaderDidInit(AppsFileDownloader.this, downloadPath, savePath, initTotal, 0);
				}
			});
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			int lastPercent = 0;
			while (!cancelled && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				int percent = total > 0 ? current * 100 / total : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					final int t = total;
					final int c = current;
					post(new Runnable() {
						@Override
						public void run() {
							listener.fileDownloaderDidUpdate(AppsFileDownloader.this, t, c);
						}
					});
				}
			}
			finished = !cancelled;
		} catch (Exception e) {
			AppsLog.e("AppsFileDownloader", "download failed: " + downloadPath + " " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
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

		if (finished) {
			final int t = total > 0 ? total : current;
			final int c = current;
			post(new Runnable() {
				@Override
				public void run() {
					listener.fileDownloaderDidFinish(AppsFileDownloader.this, downloadPath, savePath, t, c);
					downloading = false;
				}
			});
		} else {
			file.delete();
			final boolean wasCancelled = cancelled;
			downloading = false;
			post(new Runnable() {
				@Override
				public void run() {
					if (wasCancelled) {
						listener.fileDownloaderDidCancel(AppsFileDownloader.this);
					} else {
						listener.fileDownloaderDidFail(AppsFileDownloader.this);
					}
				}
			});
		}
	}

	private void post(Runnable runnable) {
		if (listener != null) {
			handler.post(runnable);
		}
	}
}
