package apps.views;

import android.view.View;

/**
 * 下拉刷新列表内部的ListView实现此接口：
 * setEmptyView 交给外层控件管理，setEmptyViewInternal 调用列表自身的 setEmptyView
 */
public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
