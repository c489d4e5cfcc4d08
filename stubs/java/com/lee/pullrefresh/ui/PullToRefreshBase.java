// Stand-in for the com.lee.pullrefresh.ui pull-to-refresh library (the locally modified copy the
// code uses, with setIsRefreshing/setIsRefreshingPullMore/stopRefreshing/setIsLastPage). A
// vertical LinearLayout: a status line, the refreshable view, a status line. Pulling down at the
// top (pull refresh enabled) calls onPullDownToRefresh; pulling up at the end (pull load enabled,
// not the last page) calls onPullUpToRefresh; doPullRefreshing calls onPullDownToRefresh after its
// delay. While a refresh runs no new pull starts, until stopRefreshing.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final int STATE_IDLE = 0;
	private static final int STATE_REFRESHING = 1;
	private static final int STATE_LOADING_MORE = 2;

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	T mRefreshableView;
	private TextView headerView;
	private TextView footerView;
	private OnRefreshListener<T> refreshListener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	private boolean scrollLoadEnabled = false;
	private boolean isLastPage = false;
	private int state = STATE_IDLE;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private float downY;
	private boolean downAtTop;
	private boolean downAtEnd;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerView = createStatusView(context);
		mRefreshableView = createRefreshableView(context, attrs);
		footerView = createStatusView(context);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	// The library sizes its refreshable view to the space it is given, so a list inside is never
	// measured against an open height (which would make it build extra rows just to measure them).
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private TextView createStatusView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		view.setVisibility(View.GONE);
		return view;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		this.pullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		this.pullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		this.scrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return scrollLoadEnabled;
	}

	/**
	 * 最后一页：不再上拉加载
	 */
	public void setIsLastPage(boolean isLastPage) {
		this.isLastPage = isLastPage;
	}

	/**
	 * 显示下拉刷新中
	 */
	public void setIsRefreshing() {
		state = STATE_REFRESHING;
		showStatus(headerView, "正在刷新...");
		footerView.setVisibility(View.GONE);
	}

	/**
	 * 显示上拉加载中
	 */
	public void setIsRefreshingPullMore() {
		state = STATE_LOADING_MORE;
		headerView.setVisibility(View.GONE);
		showStatus(footerView, "正在加载...");
	}

	/**
	 * 刷新/加载结束
	 */
	public void stopRefreshing() {
		state = STATE_IDLE;
		headerView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	private void showStatus(TextView view, String text) {
		view.setText(text);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * 延时delayMillis毫秒后开始下拉刷新
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	void startRefreshing() {
		setIsRefreshing();
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * Loads the next page unless a refresh runs or this is the last page.
	 */
	void startLoading() {
		if (state != STATE_IDLE || isLastPage) {
			return;
		}
		setIsRefreshingPullMore();
		if (refreshListener != null) {
			refreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downAtTop = isReadyForPullDown();
			downAtEnd = isReadyForPullUp();
			break;
		case MotionEvent.ACTION_UP:
			// 拉动超过48dp才算一次下拉/上拉
			float distance = event.getY() - downY;
			float threshold = 48 * getResources().getDisplayMetrics().density;
			if (distance > threshold && downAtTop && pullRefreshEnabled && state == STATE_IDLE) {
				startRefreshing();
			} else if (-distance > threshold && downAtEnd && pullLoadEnabled) {
				startLoading();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
