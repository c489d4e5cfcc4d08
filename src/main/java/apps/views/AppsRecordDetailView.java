/*
 * Renders a list of article records as a vertical stack of one-line text rows and reports taps on
 * them. Each mutator (setDataSource, addData, removePic) changes the backing list and then calls
 * resetViews, which removes the rows it had added before and builds one new TextView per article
 * in list order. A row's click passes that row's position in dataSource to the registered
 * listener.
 */
package apps.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.common.AppsFilter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsPxUtil;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AppsRecordDetailView extends LinearLayout {

	public interface AppsRecordDetailViewListener {
		public void recordDetailViewDidSelect(
				AppsRecordDetailView recordDetailView, int i);
	}

	private Context context;
	/**
	 * Holds the articles shown; setDataSource copies the given elements in, so later changes to
	 * the caller's list are not seen until the next call.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	/**
	 * Rows created by resetViews, kept so the next rebuild can remove them without touching other
	 * children of this layout.
	 */
	private List<View> viewDataSource = new ArrayList<View>();
	private AppsRecordDetailViewListener listener;

	public AppsRecordDetailView(Context context) {
		super(context);
		this.initView(context);
	}

	public AppsRecordDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public AppsRecordDetailView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	public void initView(Context context) {
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setDataSource(List<AppsArticle> source) {
		this.dataSource.clear();
		this.dataSource.addAll(source);
		resetViews();
	}

	public void addData(AppsArticle data) {
		this.dataSource.add(data);
		resetViews();
	}

	/**
	 * Removes by position, the same index the listener reports; an index outside 0 to size-1
	 * throws IndexOutOfBoundsException before any row is rebuilt.
	 */
	public void removePic(int i) {
		this.dataSource.remove(i);
		resetViews();
	}

	public void resetViews() {
		for (int i = 0; i < viewDataSource.size(); i++) {
			View view = viewDataSource.get(i);
			removeView(view);
		}

		int padding = AppsPxUtil.dip2px(context, 10);
		int padding1 = AppsPxUtil.dip2px(context, 5);
		for (int j = 0; j < dataSource.size(); j++) {
			AppsArticle article = dataSource.get(j);
			String contractDate = article.getContractDate();
			String price = article.getPrice();
			String costType = AppsFilter.filterCostType(article.getCostType());
			// A missing cost type drops its field and its comma: with cost type X the first row
			// reads "1. " + date + ",X," + label + price, and without one "1. " + date + "," +
			// label + price.
			if (!AppsCommonUtil.stringIsEmpty(costType)) {
				costType = "," + costType;
			} else {
				costType = "";

			}

			// Copied into a final local so each row's click handler reports its own position, for
			// example 0 for the first row.
			final int index = j;
			TextView textView = new TextView(context);
			textView.setPadding(padding, padding / 2, padding, padding / 2);
			textView.setTextSize(15);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setTextColor(context.getResources().getColor(
					R.color.darkGray));
			textView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			textView.setText((j + 1) + ". " + contractDate + costType + ","
					+ "收款" + price + "元");

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = padding / 2;

			// This later call replaces the padding set above, so rows end up with 5dp at the sides
			// and 10dp at top and bottom.
			textView.setPadding(padding1, padding1 * 2, padding1, padding1 * 2);

			addView(textView, params);
			viewDataSource.add(textView);

			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (listener != null)
						listener.recordDetailViewDidSelect(
								AppsRecordDetailView.this, index);

				}
			});

		}
	}

	public void setListener(AppsRecordDetailViewListener listener) {
		this.listener = listener;
	}
}
