package apps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsImageLoader;
import apps.utility.AppsSynCallback;

/**
 * 异步加载网络图片的ImageView（首页广告位）
 * 已显示的地址不再重复加载；加载完成时若已换成其他地址则丢弃结果
 */
public class AppsImageView extends ImageView {
	private String imageUrl = null;
	private boolean loaded = false;

	public AppsImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	public AppsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param url 图片地址
	 * @param position 位置，记录在 tag 中
	 * @param saveToLocal 是否缓存到本地
	 */
	public void startLoadImage(final String url, int position, final boolean saveToLocal) {
		setTag(Integer.valueOf(position));
		if (AppsCommonUtil.stringIsEmpty(url)) {
			return;
		}
		if (url.equals(imageUrl) && loaded) {
			return;
		}
		imageUrl = url;
		loaded = false;

		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				return AppsImageLoader.loadBitmap(getContext(), url, saveToLocal);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object result) {
				if (result != null && url.equals(imageUrl)) {
					setImageBitmap((Bitmap) result);
					loaded = true;
				}
			}
		});
	}
}
