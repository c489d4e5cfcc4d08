// Stand-in for the ImageViewTouch library's zoomable image view (its served versions lack
// setImageBitmapReset): an ImageView that shows a bitmap turned by a rotation, fitted and centred
// on reset, and lets the user pinch to zoom (1x to 4x). Usable from layout XML.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {
	private static final float MAX_ZOOM = 4.0f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private Bitmap bitmap;
	private int rotation;
	private float zoom = 1.0f;

	public ImageViewTouch(Context context) {
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float target = Math.max(1.0f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				float factor = target / zoom;
				zoom = target;
				displayMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	/**
	 * 显示bitmap（按rotation度旋转）；reset为true时还原缩放，适应并居中显示
	 */
	public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
		this.bitmap = bitmap;
		this.rotation = rotation;
		super.setImageBitmap(bitmap);
		if (reset || bitmap == null) {
			zoom = 1.0f;
			displayMatrix.reset();
		}
		fitBaseMatrix();
		applyMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitBaseMatrix();
		applyMatrix();
	}

	private void fitBaseMatrix() {
		baseMatrix.reset();
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		baseMatrix.postRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		baseMatrix.mapRect(bounds);
		float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
		baseMatrix.postTranslate(-bounds.left, -bounds.top);
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - bounds.width() * scale) / 2f, (getHeight() - bounds.height() * scale) / 2f);
	}

	private void applyMatrix() {
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(displayMatrix);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		return bitmap != null || super.onTouchEvent(event);
	}
}
