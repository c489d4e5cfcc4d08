/*
 * Shows a centred row of small dot buttons, one per page, with the dot for the current page drawn
 * differently. pageControlBgids holds two drawable ids: setCurrentPage uses index 1 for the
 * current page and index 0 for the others. setPageSize rebuilds the dots and hides the control
 * when there are fewer than two pages, and setCurrentPage then repaints each dot.
 */
package apps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import apps.utility.AppsImageFactory;
import apps.utility.AppsPxUtil;

import cn.calmerio.shell.ls.R;

import java.util.ArrayList;
import java.util.List;

public class AppsPageControl extends LinearLayout {
	private List<ImageButton> pageButtons = new ArrayList<ImageButton>();
	private int pageSize = 0;
	private int currentPage = 0;

	// prepare page control's imageButton
	private Context context;
	/**
	 * Default dot drawables, which setPageControlDots replaces.
	 */
	private int[] pageControlBgids = { R.drawable.yq, R.drawable.yq2 };
	private Bitmap[] topPageControlBitmap = new Bitmap[2];

	public AppsPageControl(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public AppsPageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Only stores the ids: dots drawn afterwards by setPageSize or setCurrentPage use them, while
	 * topPageControlBitmap keeps the bitmaps loaded at construction. The array needs at least two
	 * entries.
	 */
	public void setPageControlDots(int[] res) {
		this.pageControlBgids = res;
	}

	public void initViews() {
		setGravity(Gravity.CENTER);

		topPageControlBitmap[0] = AppsImageFactory.getInstance().getBitmap(
				context, pageControlBgids[0]);
		topPageControlBitmap[1] = AppsImageFactory.getInstance().getBitmap(
				context, pageControlBgids[1]);
	}

	public void setPageSize(int size) {
		this.pageSize = size;

		// Rebuilds from scratch, so calling it again with a new size discards the old dots.
		removeAllViews();
		pageButtons.clear();
		for (int i = 0; i < pageSize; i++) {
			ImageButton pageButton = new ImageButton(context);
			LinearLayout.LayoutParams pageButtonParams = new LinearLayout.LayoutParams(
					AppsPxUtil.dip2px(context, 7),
					AppsPxUtil.dip2px(context, 7));
			// Each dot is 7 dp square with 6 dp on its left; the last dot also gets 6 dp on its
			// right, except when it is the only dot.
			pageButtonParams.leftMargin = AppsPxUtil.dip2px(context, 6);
			if (i != 0 && i == pageSize - 1) {
				pageButtonParams.rightMargin = AppsPxUtil.dip2px(context, 6);
			}
			// New dots all start with the current-page drawable until setCurrentPage repaints
			// them.
			pageButton.setBackgroundDrawable(new BitmapDrawable(
					AppsImageFactory.getInstance().getBitmap(context,
							pageControlBgids[1])));
			pageButtons.add(pageButton);
			addView(pageButton, pageButtonParams);
		}

		if (pageSize == 0 || pageSize == 1) {
			// INVISIBLE rather than GONE, so the control keeps its space in the layout when 0 or 1
			// pages are set.
			setVisibility(View.INVISIBLE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}

	public void setCurrentPage(int page) {
		this.currentPage = page;
		// A page outside 0..size-1 matches no dot, so every dot gets the other-page drawable.
		for (int i = 0; i < pageButtons.size(); i++) {
			ImageButton imageButton = pageButtons.get(i);
			if (i == currentPage) {
				imageButton.setBackgroundDrawable(new BitmapDrawable(
						AppsImageFactory.getInstance().getBitmap(context,
								pageControlBgids[1])));
			} else {
				imageButton.setBackgroundDrawable(new BitmapDrawable(
						AppsImageFactory.getInstance().getBitmap(context,
								pageControlBgids[0])));
			}
		}
	}
}
