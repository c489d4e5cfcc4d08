/*
 * Turns a HorizontalScrollView into a pager whose pages are each one screen width (DIS) wide. The
 * touch handlers add up horizontal and vertical movement for each gesture. On release they choose
 * between going back or forward one page, snapping to the nearest page, or reporting a tap. Page
 * changes are applied by posting smoothScrollTo through a Handler, and the listener hears about
 * moves, releases, taps and the selected page. currentPage and previousPage hold the page state
 * shared by the touch handlers and the turn methods.
 */
package apps.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsLog;

public class AppsHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Page width in pixels, taken from the screen width, so page n starts at scroll offset n *
	 * DIS.
	 */
	int DIS = 0;

	/**
	 * Position of the last DOWN or MOVE event seen by onTouchEvent, used as the origin for the
	 * next movement step.
	 */
	private float mTouchStartX, mTouchStartY;
	/**
	 * X of the MOVE before the latest one; onTouchEvent uses its difference from mTouchStartX as
	 * the size of the final step.
	 */
	float previousX = 0;
	/**
	 * Summed movement in pixels since the last DOWN; a gesture counts as a tap when both totals
	 * stay under 5 in absolute value.
	 */
	int totalX = 0;
	int totalY = 0;
	boolean dragged = false;

	private AppsHorizontalScrollViewListener listener;

	public AppsHorizontalScrollView(Context context) {
		super(context);
		DIS = AppsCommonUtil.getScreenWidth(context);
	}

	public AppsHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DIS = AppsCommonUtil.getScreenWidth(context);
	}

	public AppsHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		DIS = AppsCommonUtil.getScreenWidth(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Tracks the gesture while the scroll view decides whether to take over the touch, then
		// leaves that decision to the superclass unchanged.
		screenScrollOntouch(ev);
		return super.onInterceptTouchEvent(ev);
	}

	private void screenScrollOntouch(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) { // 按下
			totalX = 0;
			totalY = 0;
			mTouchStartX = ev.getX();
			mTouchStartY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {// 移动
			final float xDistance = ev.getX() - mTouchStartX;
			final float yDistance = ev.getY() - mTouchStartY;
			// Unlike onTouchEvent, this handler does not move the start point, so each MOVE adds
			// its full distance from the DOWN point to the totals.
			totalX = (int) (totalX + xDistance);
			totalY = (int) (totalY + yDistance);

		} else if (ev.getAction() == MotionEvent.ACTION_UP) {// 松开
			// Snaps to the nearest page on release before checking for a tap.
			resetPosition();
			AppsLog.e("UP", "UP" + totalX + " : " + totalY);
			if (Math.abs(totalX) < 5 && Math.abs(totalY) < 5) {
				if (listener != null) {
					listener.appsHorizontalScrollViewOnTap(this, currentPage);
				}
			}
		}
	}

	public void reset() {
		// Jumps to the first page without animation and without notifying the listener.
		currentPage = 0;
		int position = currentPage * DIS;
		scrollTo(position, 0);
	}

	public void startShow() {
		// Reports the current page as selected without moving the view.
		if (listener != null) {
			listener.appsHorizontalScrollViewOnItemSelected(this, currentPage);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) { // 按下
			totalX = 0;
			totalY = 0;
			mTouchStartX = ev.getX();
			mTouchStartY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {// 松开
			int width = AppsCommonUtil.getScreenWidth(getContext());
			AppsLog.e("111111",
					mTouchStartX - previousX + " | " + totalX + " | "
							+ width / 2);

			// Last movement step: x of the final MOVE minus x of the one before it. Example with a
			// 1080 px screen: a last step of +10 px, or a drag totalling +600 px (more than 540),
			// goes back one page; -10 px or -600 px goes forward one page.
			float now = mTouchStartX - previousX;
			if (now > 7 || totalX > width / 2) {
				turnPage(true);
			} else if (now < -7 || totalX < -(width / 2)) {
				turnPage(false);
			} else {
				// Neither a quick flick nor a drag past half a screen: a tiny movement is a tap,
				// and anything larger springs back to the nearest page.
				if (Math.abs(totalX) < 5 && Math.abs(totalY) < 5) {
					if (listener != null) {
						listener.appsHorizontalScrollViewOnTap(this, currentPage);
					}
				} else {
					resetPosition();
				}
			}

			// Reported after every release, whichever branch ran above.
			if (listener != null) {
				listener.appsHorizontalScrollViewOnUp(this, currentPage);
			}

		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {// 移动
			final float xDistance = ev.getX() - mTouchStartX;
			final float yDistance = ev.getY() - mTouchStartY;
			totalX = (int) (totalX + xDistance);
			totalY = (int) (totalY + yDistance);
			// The start point moves on every MOVE, so totalX and totalY add up step-by-step
			// deltas.
			previousX = mTouchStartX;
			mTouchStartX = ev.getX();
			mTouchStartY = ev.getY();
			if (listener != null) {
				listener.appsHorizontalScrollViewOnMove(this, currentPage);
			}
		}
		// The superclass still gets every event and does the actual drag scrolling.
		return super.onTouchEvent(ev);
	}

	// 重置scrollview
	public void resetPosition() {

		// Adding half a page before the integer division rounds to the nearest page: with DIS
		// 1080, scrollX 600 gives 1140 / 1080 = page 1, while scrollX 500 gives 1040 / 1080 = page
		// 0.
		int position = getScrollX() + DIS / 2;
		int mod = position % DIS;
		currentPage = position / DIS;
		if (currentPage > previousPage) {
		} else {
		}
		// Reports the new page and animates to its exact offset.
		turn(true);

		AppsLog.e("page", currentPage + " | " + previousPage);
		previousPage = currentPage;
	}

	int currentPage = 0;
	int previousPage = 0;

	// 重置scrollPosition
	public void resetScrollViewPosition() {

		// Same nearest-page rounding as resetPosition, but it only updates the page state and
		// reports it, without scrolling.
		int position = getScrollX() + DIS / 2;
		currentPage = position / DIS;
		previousPage = currentPage;
		if (listener != null) {
			listener.appsHorizontalScrollViewOnItemSelected(this, currentPage);
		}
	}

	public void turn(final boolean next) {
		// The page is copied now, so the posted scroll goes to this page even if currentPage
		// changes before it runs.
		final int page = currentPage;
		if (listener != null) {
			listener.appsHorizontalScrollViewOnItemSelected(this, page);
		}
		// new Handler() binds to the calling thread's Looper, so these methods must run on a
		// thread that has one, normally the UI thread. Posting with zero delay runs the scroll
		// after the current event has been fully handled, including the call to
		// super.onTouchEvent.
		final Handler handler = new Handler();
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(page * DIS, 0);
			}
		};
		handler.postDelayed(runable, 0);
	}

	public void turnPage(final boolean f) {
		int page = currentPage;
		// true goes to the previous page and false to the next.
		if (f) {
			page = page - 1;
		} else {
			page = page + 1;
		}
		final int p = page;

		final Handler handler = new Handler();
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(p * DIS, 0);
				// Recomputes currentPage from the scroll offset at the moment the runnable runs
				// and reports it as the selected page.
				resetScrollViewPosition();
			}
		};
		handler.postDelayed(runable, 0);
	}

	public void turnTo(int page) {
		currentPage = page;
		if (listener != null) {
			listener.appsHorizontalScrollViewOnItemSelected(this, currentPage);
		}
		final Handler handler = new Handler();
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				// Reads currentPage when the runnable runs, not when it was posted.
				smoothScrollTo(currentPage * DIS, 0);
			}
		};
		handler.postDelayed(runable, 0);
	}

	public void setListener(AppsHorizontalScrollViewListener listener) {
		this.listener = listener;
	}

	public interface AppsHorizontalScrollViewListener {
		public void appsHorizontalScrollViewOnMove(
				AppsHorizontalScrollView appsHorizontalScrollView, int currentPage);

		public void appsHorizontalScrollViewOnUp(
				AppsHorizontalScrollView appsHorizontalScrollView, int currentPage);

		public void appsHorizontalScrollViewOnTap(
				AppsHorizontalScrollView appsHorizontalScrollView, int currentPage);

		public void appsHorizontalScrollViewOnItemSelected(
				AppsHorizontalScrollView appsHorizontalScrollView, int currentPage);
	}
}
