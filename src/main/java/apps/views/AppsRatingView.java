/*
 * Shows a horizontal row of five star buttons for a rating, where tapping a star sets the rating
 * to that star's position. The rating is stored zero-based in rating, and setRating lights every
 * star whose index is at or below it. A new view starts at 5.
 */
package apps.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import apps.utility.AppsPxUtil;

import cn.calmerio.shell.ls.R;

import java.util.ArrayList;
import java.util.List;

public class AppsRatingView extends LinearLayout {
	private Context context;
	/**
	 * One less than the displayed rating: 5 stars is stored as 4, and no stars as -1.
	 */
	private int rating = 0;
	/**
	 * The five stars from left to right; index i is star i + 1.
	 */
	List<ImageButton> imageViews = new ArrayList<ImageButton>();

	public AppsRatingView(Context context) {
		super(context);
		init(context);
	}

	public AppsRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AppsRatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		for (int i = 0; i < 5; i++) {
			ImageButton imageView = new ImageButton(context);
			imageView.setBackgroundResource(R.drawable.pingfeng_xing1);
			// Stars start at 10 dp square; setRatingSize can override this.
			LayoutParams params = new LayoutParams(
					AppsPxUtil.dip2px(context, 10),
					AppsPxUtil.dip2px(context, 10));
			if (i != 0) {
				params.leftMargin = AppsPxUtil.dip2px(context, 0);
			}
			addView(imageView, params);
			imageViews.add(imageView);
		}
		final Context appcontext = this.context;
		for (int i = 0; i < 5; i++) {
			// Final copy of the loop index, so each listener sets its own star's rating.
			final int index = i;
			final ImageButton imageView = imageViews.get(i);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setRating(appcontext, index + 1);
				}
			});
		}

		// Starts fully rated.
		setRating(appcontext, 5);
	}

	public void setRating(Context context, int r) {
		// Example: r = 3 stores 2, which lights stars 0, 1 and 2 with the second drawable and
		// leaves 3 and 4 with the first; r = 0 lights none, and r above 5 lights all five while
		// getRating returns r unchanged.
		rating = r - 1;
		for (int i = 0; i < 5; i++) {
			ImageButton imageView = imageViews.get(i);
			if (i <= rating) {
				imageView.setBackgroundResource(R.drawable.pingfeng_xing2);
			} else {
				imageView.setBackgroundResource(R.drawable.pingfeng_xing1);
			}
		}
	}

	/**
	 * @param array
	 *            [0] = width [1] = height
	 */
	public void setRatingSize(int[] array) {
		// Sizes are applied as raw layout pixels, not dp, and the array needs at least two
		// entries.
		for (int i = 0; i < 5; i++) {
			ImageButton imageView = imageViews.get(i);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
					.getLayoutParams();
			params.width = array[0];
			params.height = array[1];
			imageView.setLayoutParams(params);
		}
	}

	public int getRating() {
		// Undoes the zero-based storage, so it returns the r last passed to setRating.
		return rating + 1;
	}
}
