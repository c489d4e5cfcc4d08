package apps.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.utility.AppsPxUtil;

/**
 * 下拉刷新的头部/上拉加载的尾部：进度条 + 状态文字
 * mode: 1 头部（下拉）, 2 尾部（上拉）
 */
public class LoadingLayout extends FrameLayout {
	private TextView headerText;
	private ProgressBar headerProgress;

	private String pullLabel;
	private String refreshingLabel;
	private String releaseLabel;

	public LoadingLayout(Context context, int mode, String releaseLabel,
			String pullLabel, String refreshingLabel) {
		super(context);
		this.releaseLabel = releaseLabel;
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		int padding = AppsPxUtil.dip2px(context, 12);
		layout.setPadding(0, padding, 0, padding);

		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		layout.addView(headerProgress);

		headerText = new TextView(context);
		headerText.setTextColor(Color.GRAY);
		headerText.setPadding(AppsPxUtil.dip2px(context, 8), 0, 0, 0);
		layout.addView(headerText);

		addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		reset();
	}

	// 恢复初始状态
	public void reset() {
		headerText.setText(pullLabel);
		headerProgress.setVisibility(View.GONE);
	}

	// 松开即可刷新
	public void releaseToRefresh() {
		headerText.setText(releaseLabel);
	}

	// 继续拉动
	public void pullToRefresh() {
		headerText.setText(pullLabel);
	}

	// 刷新中
	public void refreshing() {
		headerText.setText(refreshingLabel);
		headerProgress.setVisibility(View.VISIBLE);
	}

	public void setPullLabel(String pullLabel) {
		this.pullLabel = pullLabel;
	}

	public void setRefreshingLabel(String refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}
}
