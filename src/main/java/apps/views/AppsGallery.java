package apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 引导页画廊：每次滑动只翻一页；在最后一页继续向后滑动时通知 appsGalleryWillDisappear
 */
@SuppressWarnings("deprecation")
public class AppsGallery extends Gallery {

	public interface AppsGalleryListener {
		public void appsGalleryWillDisappear(AppsGallery gallery);
	}

	private AppsGalleryListener listener;

	public AppsGallery(Context context) {
		super(context);
	}

	public AppsGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppsGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(AppsGalleryListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 向左滑动为下一页
		boolean toNext = e1 != null && e2 != null ? e2.getX() < e1.getX() : velocityX < 0;
		if (toNext && getCount() > 0 && getSelectedItemPosition() == getCount() - 1) {
			if (listener != null) {
				listener.appsGalleryWillDisappear(this);
			}
			return true;
		}
		onKeyDown(toNext ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, null);
		return true;
	}
}
