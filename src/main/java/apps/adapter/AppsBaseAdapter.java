/*
 * ArrayAdapter base that keeps its own handles to the context, the row list and an optional parent
 * list or grid view, and builds an image loader in every constructor. resetHeight measures the
 * rows and sets the parent's layout height from them. One loading dialog is created lazily and
 * reused by the showLoading2 overloads, and stopLoading2 closes it.
 */
package apps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import apps.utility.AppsImageLoader;
import apps.views.AppsLoadingDialog2;

import java.util.ArrayList;
import java.util.List;

public class AppsBaseAdapter<T> extends ArrayAdapter<T> implements AppsLoadingDialog2.AppsLoadingDialog2Listener{
    /**
     * Needed by resetHeight; without it the first resetHeight changes no layout and only returns
     * the summed height.
     */
    protected View parentView;
    protected Context context;
    /**
     * The same list object handed to the superclass constructor.
     */
    protected List<T> dataSource;
    protected AppsImageLoader imageLoader;
    protected int baseOptionSize = 2;
    /**
     * Filled only through setDataSourceViews, which copies the given views into this list.
     */
    protected List<View> dataSourceViews = new ArrayList<View>();

    AppsLoadingDialog2 loadingDialog2;


    public AppsBaseAdapter(Context context, int resource, int textViewResourceId,
                           List<T> dataSource) {
        super(context, resource, textViewResourceId, dataSource);
        this.context = context;
        this.dataSource = dataSource;
        this.initLoader();

    }

    public AppsBaseAdapter(Context context, int resource, int textViewResourceId,
                           List<T> dataSource, View parentView) {
        super(context, resource, textViewResourceId, dataSource);
        this.context = context;
        this.parentView = parentView;
        this.dataSource = dataSource;
        this.initLoader();

    }

    public AppsBaseAdapter(Context context, int textViewResourceId,
                           List<T> dataSource) {
        super(context, textViewResourceId, dataSource);
        this.context = context;
        this.dataSource = dataSource;
        this.initLoader();
    }

    /**
     * Every constructor calls this, so destroyBitmaps finds imageLoader set.
     */
    public void initLoader() {
        imageLoader = new AppsImageLoader();

    }

    public void initLoader(int baseOptionSize) {
        imageLoader = new AppsImageLoader(baseOptionSize);

    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    /**
     * Builds each row afresh with getView(i, null, parent) and measures it with measure(0, 0), an
     * unspecified size in both directions, then adds one pixel per gap between rows. Example:
     * three rows of 50 px give 150 + 2 = 152 as the layout height, while the method returns 150,
     * the sum without gaps. A parent that is neither ListView nor GridView is left unchanged.
     */
    public int resetHeight() {
        int totalHeight = 0;
        int count = this.getCount();
        View listItem;
        for (int i = 0; i < count; i++) {
            // 获取listview的每一个item
            listItem = this.getView(i, null, (ViewGroup) parentView);
            // 获取item的高度和
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();


        }

        // 获取listview的布局参数
        if (parentView instanceof ListView) {
            ViewGroup.LayoutParams params = ((ListView) parentView).getLayoutParams();
            // 设置高度，每个分隔占 1 像素
            params.height = totalHeight
                    + ((count - 1) * 1);
            // 将设置好的布局参数应用到ListView中
            ((ListView) parentView).setLayoutParams(params);
        } else if (parentView instanceof GridView) {
            ViewGroup.LayoutParams params = ((GridView) parentView).getLayoutParams();
            // 设置高度，每个分隔占 1 像素
            params.height = totalHeight
                    + ((count - 1) * 1);
            // 将设置好的布局参数应用到ListView中
            ((GridView) parentView).setLayoutParams(params);
        }

        //totalHeight是测量计算出来的高度
        return totalHeight;

    }

    /**
     * The height comes only from the row count times oneDip, truncated to int: 4 rows × 48.5 gives
     * 194. parentView must be a ListView or the casts throw.
     */
    public int resetHeight(double oneDip) {
        int count = this.getCount();
        for (int i = 0; i < count; i++) {
            // 获取listview的每一个item
            View listItem = this.getView(i, null, (ListView) parentView);
            listItem.measure(0, 0);

        }


        // 获取listview的布局参数
        ViewGroup.LayoutParams params = ((ListView) parentView).getLayoutParams();
        // 设置高度
        params.height = (int) (count * oneDip);
        // 将设置好的布局参数应用到ListView中
        ((ListView) parentView).setLayoutParams(params);

        return params.height;

    }


    /**
     * Replaces the contents rather than the list, so later changes to the caller's list do not
     * reach this adapter.
     */
    public void setDataSourceViews(List<View> views) {
        this.dataSourceViews.clear();
        this.dataSourceViews.addAll(views);
    }

    public void destroyBitmaps() {
        imageLoader.destroyBitmaps();
    }

    /**
     * Creates the dialog once with the first context given and shows it only when it is not
     * already showing.
     */
    public void showLoading2(Context context, String s) {
        if (this.loadingDialog2 == null) {
            this.loadingDialog2 = new AppsLoadingDialog2(context, this);
        }

        if (this.loadingDialog2.isShowing()) {

        } else {
            this.loadingDialog2.show(s);
        }
    }

    /**
     * The listener only applies if this call creates the dialog.
     */
    public void showLoading2(Context context, String s, AppsLoadingDialog2.AppsLoadingDialog2Listener
            listener) {
        if (this.loadingDialog2 == null) {
            this.loadingDialog2 = new AppsLoadingDialog2(context, listener);
        }

        if (this.loadingDialog2.isShowing()) {

        } else {
            this.loadingDialog2.show(s);
        }
    }

    public void showLoading2(Context context) {
        if (this.loadingDialog2 == null) {
            this.loadingDialog2 = new AppsLoadingDialog2(context, this);
        }

        if (this.loadingDialog2.isShowing()) {

        } else {
            this.loadingDialog2.show();

        }
    }

    /**
     * Cancels only a dialog that exists and is showing; otherwise does nothing.
     */
    public void stopLoading2() {

        if (this.loadingDialog2 != null && this.loadingDialog2.isShowing()) {
            this.loadingDialog2.cancel();
        } else {

        }
    }

    /**
     * Empty listener hook for subclasses.
     */
    @Override
    public void onCancelLoadingDialog2() {

    }

}
