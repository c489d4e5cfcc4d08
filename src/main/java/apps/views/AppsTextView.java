/*
 * Draws a fixed 57 by 20 dp filled box at the view's top-left with a white label centred on it,
 * using the text given through setText(String). onDraw does not call super, so TextView's own text
 * drawing does not appear. getTextWidth measures the label with the same paint used to draw it.
 */
package apps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import apps.utility.AppsPxUtil;

import cn.calmerio.shell.ls.R;

public class AppsTextView extends TextView {
	private String text;
	private Context context;

	public AppsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AppsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AppsTextView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Overloads rather than overrides TextView.setText; only text passed here reaches onDraw, and
	 * invalidate schedules the redraw.
	 */
	public void setText(String text) {
		this.text = text;
		this.invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect rect = new Rect(0, 0, AppsPxUtil.dip2px(context, 57),
				AppsPxUtil.dip2px(context, 20));

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setStrokeWidth(3);
		paint.setTextSize(AppsPxUtil.sp2px(context, 14));
		String testString = text;
		paint.setColor(context.getResources().getColor(R.color.fullAlpha));

		canvas.drawRect(rect, paint);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);

		int widthPlus = getTextWidth(text, paint);
		// The two half-width terms cancel, so x is the box's centre: if dip2px turns 57 dp into
		// 114 px, x is 57, and with CENTER alignment the label is centred there.
		int xOffset = rect.right / 2 - widthPlus / 2 + widthPlus / 2;
		// The text baseline sits on the box's bottom edge.
		int yOffset = rect.bottom;

		canvas.drawText(testString, xOffset, yOffset, paint);

	}

	public int getTextWidth(String text, Paint paint) {
		// measure the drawn width of the text
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int width = bounds.left + bounds.width();
		return width;
	}

}
