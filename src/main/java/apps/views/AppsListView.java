package apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可按行高撑开的ListView（放在ScrollView中时使用）
 * setShouldResetHeight(true) 后，resetListViewHeightBasedOnChildren() 把高度设为所有行高与分隔线之和
 */
public class AppsListView extends ListView {
	private boolean shouldResetHeight = false;

	public AppsListView(Context context) {
		super(context);
	}

	public AppsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setShouldResetHeight(boolean shouldResetHeight) {
		this.shouldResetHeight = shouldResetHeight;
	}

	/**
	 * 逐行测量后设置ListView高度；未开启 shouldResetHeight 或没有适配器时不做处理
	 */
	public void resetListViewHeightBasedOnChildren() {
		ListAdapter adapter = getAdapter();
		if (!shouldResetHeight || adapter == null) {
			return;
		}

		int width = getWidth();
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View listItem = adapter.getView(i, null, this);
			listItem.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			return;
		}
		params.height = totalHeight + getDividerHeight() * Math.max(count - 1, 0)
				+ getPaddingTop() + getPaddingBottom();
		setLayoutParams(params);
	}
}
