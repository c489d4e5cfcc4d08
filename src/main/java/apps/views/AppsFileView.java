/*
 * Shows a vertical list of file names, one single-line TextView row per entry, and reports taps on
 * a row to a listener. The entries live in fileDataSource: setPics fills it from an encoded string
 * through AppsFilter.filterPic, and getPics turns it back into a string with
 * AppsFilter.unfilterPic. Each change to the list (setPics, addPic, removePic) calls resetViews,
 * which removes the rows built earlier and builds one row per current entry, so row positions
 * match list indexes.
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
import apps.utility.AppsImageLoader;
import apps.utility.AppsPxUtil;

import cn.calmerio.shell.ls.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AppsFileView extends LinearLayout {
	/**
	 * Entries in display order; the row at position i shows fileDataSource.get(i).
	 */
	private List<String> fileDataSource = new ArrayList<String>();
	/**
	 * Rows added by resetViews, kept so that the next rebuild removes those rows and leaves any
	 * other children of the layout in place.
	 */
	private List<View> viewDataSource = new ArrayList<View>();
	private Context context;

	private AppsFileViewListener listener;

	public AppsFileView(Context context) {
		super(context);
		initView(context);
	}

	public AppsFileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AppsFileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void initView(Context context) {
		this.context = context;
		// Rows are stacked top to bottom.
		setOrientation(VERTICAL);
	}

	public void setPics(String p) {
		// Replaces the whole list rather than appending to it.
		List<String> pics = AppsFilter.filterPic(p);
		fileDataSource.clear();
		fileDataSource.addAll(pics);
		resetViews();
	}

	public void addPic(String url) {
		fileDataSource.add(url);
		resetViews();
	}

	public void removePic(int index) {
		// Removes by position; an index outside the list throws IndexOutOfBoundsException before
		// any row is rebuilt.
		fileDataSource.remove(index);
		resetViews();
	}

	@SuppressWarnings("deprecation")
	public void resetViews() {
		/* remove views first */
		for (int i = 0; i < viewDataSource.size(); i++) {
			View view = viewDataSource.get(i);
			removeView(view);
		}
		// 10 dp and 5 dp converted to pixels for the screen density; the top margin between rows
		// is half of the first, which is 5 dp.
		int padding = AppsPxUtil.dip2px(context, 10);
		int padding2 = AppsPxUtil.dip2px(context, 5);
		for (int i = 0; i < fileDataSource.size(); i++) {
			// p and pos are final copies captured by the click listener, so each row reports the
			// entry and index it was built for; because every list change rebuilds the rows, that
			// index stays valid until the next change.
			final String p = fileDataSource.get(i);
			// The row shows only the name that AppsImageLoader derives from the entry, while the
			// listener receives the full entry.
			String trueName = AppsImageLoader.getImageURLName(p);
			final int pos = i;
			TextView textView = new TextView(context);
			textView.setPadding(padding, padding / 2, padding, padding / 2);
			textView.setTextSize(15);
			textView.setSingleLine();
			// Long names are cut to one line ending in an ellipsis.
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setTextColor(context.getResources().getColor(
					R.color.darkGray));
			textView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			textView.setText(trueName);
			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			p2.topMargin = padding / 2;
			textView.setPadding(padding2, padding2 * 2, padding2, padding2 * 2);
			addView(textView, p2);
			viewDataSource.add(textView);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps before setListener, or after it is set to null, are ignored.
					if (listener != null) {
						listener.fileViewDidSelect(AppsFileView.this, p, pos);
					}
				}
			});
		}
	}

	public String getPics() {
		String pics = AppsFilter.unfilterPic(fileDataSource);
		return pics;
	}

	public void setListener(AppsFileViewListener listener) {
		this.listener = listener;
	}

	public interface AppsFileViewListener {
		public void fileViewDidSelect(AppsFileView fileView,
				String file, int index);
	}
}
