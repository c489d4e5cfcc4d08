package apps.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.calmerio.shell.ls.R;

/**
 * 可下拉刷新/上拉加载的列表容器：头部LoadingLayout + 列表 + 尾部LoadingLayout
 * 平时头尾藏在内边距之外，拉动时滚动整个容器把它们露出来；拉过头部高度后松开即开始刷新。
 * mode（布局属性 mode）：1 下拉刷新, 2 上拉加载, 3 两者；isLastPage 为 true 时不能上拉。
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	static final float FRICTION = 2.0f;

	static final int PULL_TO_REFRESH = 0x0;
	static final int RELEASE_TO_REFRESH = 0x1;
	static final int REFRESHING = 0x2;

	protected T refreshableView;
	protected boolean isLastPage = false;

	private int mode = 1;
	private int currentMode = 1;
	private int state = PULL_TO_REFRESH;
	private boolean disableScrollingWhileRefreshing = true;

	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private int headerHeight;

	private FrameLayout refreshableViewHolder;
	private View emptyView;

	private int touchSlop;
	private float initialMotionY;
	private float lastMotionX;
	private float lastMotionY;
	private boolean isBeingDragged = false;

	private OnRefreshListener onRefreshListener;
	private ValueAnimator scrollAnimator;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		if (attrs != null) {
			mode = attrs.getAttributeIntValue(null, "mode", 1);
		}
		if (mode < 1 || mode > 3) {
			mode = 1;
		}
		currentMode = (mode == 2) ? 2 : 1;

		refreshableView = createRefreshableView(context, attrs);
		refreshableViewHolder = new FrameLayout(context);
		refreshableViewHolder.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(refreshableViewHolder, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

		String pullLabel = context.getString(R.string.pull_to_refresh_pull_down_label);
		String refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		String releaseLabel = context.getString(R.string.pull_to_refresh_release_label);

		if (mode == 1 || mode == 3) {
			headerLayout = new LoadingLayout(context, 1, releaseLabel, pullLabel, refreshingLabel);
			addView(headerLayout, 0, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			measureView(headerLayout);
			headerHeight = headerLayout.getMeasuredHeight();
		}
		if (mode == 2 || mode == 3) {
			footerLayout = new LoadingLayout(context, 2, releaseLabel, pullLabel, refreshingLabel);
			addView(footerLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			measureView(footerLayout);
			headerHeight = footerLayout.getMeasuredHeight();
		}

		// 头尾藏在内边距之外
		setPadding(0, (mode == 1 || mode == 3) ? -headerHeight : 0, 0,
				(mode == 2 || mode == 3) ? -headerHeight : 0);
	}

	/**
	 * 子类创建被包裹的列表
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	// 刷新结束，收起头部/尾部
	public void onRefreshComplete() {
		if (state != PULL_TO_REFRESH) {
			resetHeader();
		}
	}

	public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	public void setPullLabel(String pullLabel) {
		if (headerLayout != null)
			headerLayout.setPullLabel(pullLabel);
		if (footerLayout != null)
			footerLayout.setPullLabel(pullLabel);
	}

	public void setRefreshingLabel(String refreshingLabel) {
		if (headerLayout != null)
			headerLayout.setRefreshingLabel(refreshingLabel);
		if (footerLayout != null)
			footerLayout.setRefreshingLabel(refreshingLabel);
	}

	public void setReleaseLabel(String releaseLabel) {
		if (headerLayout != null)
			headerLayout.setReleaseLabel(releaseLabel);
		if (footerLayout != null)
			footerLayout.setReleaseLabel(releaseLabel);
	}

	/**
	 * 空视图放在列表所在的容器中，由列表自身控制显示
	 */
	public final void setEmptyView(View newEmptyView) {
		if (emptyView != null) {
			refreshableViewHolder.removeView(emptyView);
		}
		if (newEmptyView != null) {
			ViewGroup parent = (ViewGroup) newEmptyView.getParent();
			if (parent != null) {
				parent.removeView(newEmptyView);
			}
			refreshableViewHolder.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		if (refreshableView instanceof EmptyViewMethodAccessor) {
			((EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(newEmptyView);
		} else {
			refreshableView.setEmptyView(newEmptyView);
		}
		emptyView = newEmptyView;
	}

	protected final int getMode() {
		return mode;
	}

	protected final int getCurrentMode() {
		return currentMode;
	}

	protected final int getHeaderHeight() {
		return headerHeight;
	}

	protected final LoadingLayout getHeaderLayout() {
		return headerLayout;
	}

	protected final LoadingLayout getFooterLayout() {
		return footerLayout;
	}

	protected final void setHeaderScroll(int y) {
		scrollTo(0, y);
	}

	// 动画滚动到指定位置
	protected final void smoothScrollTo(int y) {
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
		}
		if (getScrollY() == y) {
			return;
		}
		scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
		scrollAnimator.setDuration(190);
		scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderScroll((Integer) animation.getAnimatedValue());
			}
		});
		scrollAnimator.start();
	}

	/**
	 * 进入刷新状态；doScroll 为 true 时把头部（或尾部）完整露出
	 */
	protected void setRefreshingInternal(boolean doScroll) {
		state = REFRESHING;
		if (currentMode == 2) {
			if (footerLayout != null)
				footerLayout.refreshing();
		} else {
			if (headerLayout != null)
				headerLayout.refreshing();
		}
		if (doScroll) {
			smoothScrollTo(currentMode == 2 ? headerHeight : -headerHeight);
		}
	}

	/**
	 * 结束刷新：头尾恢复初始文字并滚回原位
	 */
	protected void resetHeader() {
		state = PULL_TO_REFRESH;
		isBeingDragged = false;
		if (headerLayout != null)
			headerLayout.reset();
		if (footerLayout != null)
			footerLayout.reset();
		smoothScrollTo(0);
	}

	// 列表是否已在顶部
	protected boolean isReadyForPullDown() {
		Adapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (refreshableView.getFirstVisiblePosition() <= 0) {
			View firstVisibleChild = refreshableView.getChildAt(0);
			if (firstVisibleChild != null) {
				return firstVisibleChild.getTop() >= 0;
			}
		}
		return false;
	}

	// 列表是否已在底部
	protected boolean isReadyForPullUp() {
		Adapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastItemPosition = refreshableView.getCount() - 1;
		int lastVisiblePosition = refreshableView.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition - 1) {
			int childIndex = lastVisiblePosition - refreshableView.getFirstVisiblePosition();
			View lastVisibleChild = refreshableView.getChildAt(childIndex);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= refreshableView.getHeight();
			}
		}
		return false;
	}

	private boolean isReadyForPull() {
		switch (mode) {
		case 1:
			return isReadyForPullDown();
		case 2:
			return isReadyForPullUp() && !isLastPage;
		case 3:
			return isReadyForPullDown() || (isReadyForPullUp() && !isLastPage);
		}
		return false;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (state == REFRESHING && disableScrollingWhileRefreshing) {
			return true;
		}

		int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (state != REFRESHING && isReadyForPull()) {
				float y = event.getY();
				float dy = y - lastMotionY;
				float yDiff = Math.abs(dy);
				float xDiff = Math.abs(event.getX() - lastMotionX);
				if (yDiff > touchSlop && yDiff > xDiff) {
					if ((mode == 1 || mode == 3) && dy >= 1.0f && isReadyForPullDown()) {
						lastMotionY = y;
						isBeingDragged = true;
						currentMode = 1;
					} else if ((mode == 2 || mode == 3) && dy <= -1.0f && isReadyForPullUp() && !isLastPage) {
						lastMotionY = y;
						isBeingDragged = true;
						currentMode = 2;
					}
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				lastMotionY = initialMotionY = event.getY();
				lastMotionX = event.getX();
				isBeingDragged = false;
			}
			break;
		}
		return isBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (state == REFRESHING && disableScrollingWhileRefreshing) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (isBeingDragged) {
				lastMotionY = event.getY();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				lastMotionY = initialMotionY = event.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (isBeingDragged) {
				isBeingDragged = false;
				if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
					setRefreshingInternal(true);
					onRefreshListener.onRefresh();
				} else {
					smoothScrollTo(0);
				}
				return true;
			}
			break;
		}
		return false;
	}

	// 根据拉动距离滚动并切换“下拉/松开”状态
	private void pullEvent() {
		int newHeight;
		if (currentMode == 2) {
			newHeight = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
		} else {
			newHeight = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
		}
		setHeaderScroll(newHeight);

		LoadingLayout layout = (currentMode == 2) ? footerLayout : headerLayout;
		if (newHeight != 0 && layout != null) {
			if (state == PULL_TO_REFRESH && headerHeight < Math.abs(newHeight)) {
				state = RELEASE_TO_REFRESH;
				layout.releaseToRefresh();
			} else if (state == RELEASE_TO_REFRESH && headerHeight >= Math.abs(newHeight)) {
				state = PULL_TO_REFRESH;
				layout.pullToRefresh();
			}
		}
	}

	private void measureView(View child) {
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}
}
