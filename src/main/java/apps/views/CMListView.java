/*
 * Pull-to-refresh list built on PullToRefreshAdapterViewBase with a ListView inside. Besides the
 * base class's header and footer loading layouts, it puts a second LoadingLayout inside the list
 * as a header view, a footer view or both, depending on mode. While refreshing,
 * setRefreshingInternal hides the base layout and shows the in-list one, which then scrolls with
 * the rows; resetHeader swaps them back and adjusts scroll. Label setters keep both sets of
 * layouts showing the same text.
 */
package apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.calmerio.shell.ls.R;

public class CMListView extends
		PullToRefreshAdapterViewBase<ListView> {

	/**
	 * Null unless mode 1 or 3 created it in createRefreshableView; footerLoadingView likewise
	 * exists only for mode 2 or 3.
	 */
	private LoadingLayout headerLoadingView;
	private LoadingLayout footerLoadingView;

	private FrameLayout headerFrame;
	private FrameLayout footerFrame;

	public int getRefreshType() {
		return getCurrentMode();
	}

	public CMListView(Context context) {
		super(context);
		// 设置拉动时，不锁定列表
		setDisableScrollingWhileRefreshing(false);
	}

	public CMListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 设置拉动时，不锁定列表
		setDisableScrollingWhileRefreshing(false);
	}

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}

	@Override
	public void setReleaseLabel(String releaseLabel) {
		// Updates the base class's layouts, then the in-list ones when they were created; the
		// other two label setters follow the same pattern.
		super.setReleaseLabel(releaseLabel);
		if (headerLoadingView != null)
			headerLoadingView.setReleaseLabel(releaseLabel);
		if (footerLoadingView != null)
			footerLoadingView.setReleaseLabel(releaseLabel);

	}

	@Override
	public void setPullLabel(String pullLabel) {
		super.setPullLabel(pullLabel);
		if (headerLoadingView != null)
			headerLoadingView.setPullLabel(pullLabel);
		if (footerLoadingView != null)
			footerLoadingView.setPullLabel(pullLabel);
	}

	@Override
	public void setRefreshingLabel(String refreshingLabel) {
		super.setRefreshingLabel(refreshingLabel);
		if (headerLoadingView != null)
			headerLoadingView.setRefreshingLabel(refreshingLabel);
		if (footerLoadingView != null)
			footerLoadingView.setRefreshingLabel(refreshingLabel);
	}

	@Override
	protected final ListView createRefreshableView(Context context,
			AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);

		// Read before any layout is built, so the mode at this point decides once which in-list
		// layouts exist.
		int mode = getMode();

		// 如果有刷新头，加入头refreshable view
		String pullLabel = context
				.getString(R.string.pull_to_refresh_pull_down_label);
		String refreshingLabel = context
				.getString(R.string.pull_to_refresh_refreshing_label);
		String releaseLabel = context
				.getString(R.string.pull_to_refresh_release_label);

		// mode: 1 下拉刷新, 2 上拉刷新, 3 两者
		if (mode == 1 || mode == 3) {
			headerFrame = new FrameLayout(context);
			headerLoadingView = new LoadingLayout(context,
					1,
					releaseLabel, pullLabel, refreshingLabel);
			headerFrame.addView(headerLoadingView,
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			// Both in-list layouts start as GONE and take no space until a refresh shows them.
			headerLoadingView.setVisibility(View.GONE);
			lv.addHeaderView(headerFrame);
		}

		// 如果有尾刷新，加入尾refreshable view
		if (mode == 2 || mode == 3) {
			footerFrame = new FrameLayout(context);
			footerLoadingView = new LoadingLayout(context,
					2,
					releaseLabel, pullLabel, refreshingLabel);
			footerFrame.addView(footerLoadingView,
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			footerLoadingView.setVisibility(View.GONE);
			lv.addFooterView(footerFrame);
		}

		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected void setRefreshingInternal(boolean doScroll) {
		super.setRefreshingInternal(false);

		final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
		final int scrollToHeight, selection;

		// 强制刷新（调用该方法时，无动画）==> IU变成正在刷新
		// 1.获得刷新的方向 2.设置Frame相应的状态 3. 根据 是否滚动内容 滚动内容区域
		switch (getCurrentMode()) {
		// Pull-up: the footer is the last list position, so selection is getCount()-1 and the
		// offset subtracts the header height; any other mode is treated as pull-down, selecting
		// position 0 and adding the header height. The in-list layout for that side must exist, so
		// the mode set at creation must include it.
		case 2:
			originalLoadingLayout = getFooterLayout();
			listViewLoadingLayout = footerLoadingView;
			selection = refreshableView.getCount() - 1;
			scrollToHeight = getScrollY() - getHeaderHeight();
			break;
		default:
			originalLoadingLayout = getHeaderLayout();
			listViewLoadingLayout = headerLoadingView;
			scrollToHeight = getScrollY() + getHeaderHeight();
			selection = 0;
			break;
		}

		// With doScroll the view is first offset by the header height; after the swap below, the
		// edge row is selected and the view animates back to scroll 0.
		if (doScroll) {
			setHeaderScroll(scrollToHeight);
		}

		// This will cause the Original LoadingLayout to be hidden
		originalLoadingLayout.setVisibility(View.INVISIBLE);
    	listViewLoadingLayout.setVisibility(View.VISIBLE);
		listViewLoadingLayout.refreshing();

		if (doScroll) {
			refreshableView.setSelection(selection);
			smoothScrollTo(0);
		}
	}

	@Override
	protected void resetHeader() {
		// Example: with a 60 px header height, pull-down scrolls to -60 and pull-up to 60.
		int scrollToHeight = getHeaderHeight();

		final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
		final boolean doScroll;

		switch (getCurrentMode()) {
		case 2:
			originalLoadingLayout = getFooterLayout();
			listViewLoadingLayout = footerLoadingView;
			// Scroll is set only when isReadyForPullUp or isReadyForPullDown reports the list at
			// that edge.
			doScroll = isReadyForPullUp();
			break;
		default:
			originalLoadingLayout = getHeaderLayout();
			listViewLoadingLayout = headerLoadingView;
			scrollToHeight *= -1;
			doScroll = isReadyForPullDown();
			break;
		}

		originalLoadingLayout.setVisibility(View.VISIBLE);

		if (doScroll) {
			setHeaderScroll(scrollToHeight);
		}

		listViewLoadingLayout.setVisibility(View.GONE);

		// The base reset runs last, after the in-list layout is hidden and the base one is visible
		// again.
		super.resetHeader();
	}

	/**
	 * The ListView used as the refreshable view: it sends setEmptyView to the outer view, offers
	 * setEmptyViewInternal to reach ListView's own version, and makes getContextMenuInfo public so
	 * CMListView can return it.
	 */
	class InternalListView extends ListView implements
			EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			CMListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}
	}
	
	/**
	 * isLastPage is a field of the base class.
	 */
	public void setIsLastPage(boolean isLastPage) {
		this.isLastPage = isLastPage;
	}
	public void setIsLoading(boolean isLoading) {
		// true forces isLastPage to true while false leaves it unchanged: setIsLastPage(false)
		// then setIsLoading(true) gives true, and a later setIsLoading(false) keeps it true.
		isLastPage = isLoading?true:isLastPage;
	}

}
