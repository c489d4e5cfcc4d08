package apps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.utility.AppsPxUtil;

/**
 * 带提示文字的加载框
 * 用户按返回键取消时回调 AppsLoadingDialog2Listener.onCancelLoadingDialog2()；
 * 代码调用 cancel() 关闭时不回调（stopLoading2 之后页面可能已发起新的请求）
 */
public class AppsLoadingDialog2 extends AppsLoadingDialog {

	public interface AppsLoadingDialog2Listener {
		public void onCancelLoadingDialog2();
	}

	private TextView messageTextView;

	public AppsLoadingDialog2(Context context, AppsLoadingDialog2Listener listener) {
		this(context, listener, new LinearLayout(context));
	}

	private AppsLoadingDialog2(Context context, final AppsLoadingDialog2Listener listener, LinearLayout layout) {
		super(context, listener == null ? null : new AppsLoadingDialogListener() {
			@Override
			public void onCancelLoadingDialog() {
				listener.onCancelLoadingDialog2();
			}
		}, roundedBackground(context), layout);

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		messageTextView = new TextView(context);
		messageTextView.setTextColor(Color.WHITE);
		messageTextView.setGravity(Gravity.CENTER);
		messageTextView.setVisibility(TextView.GONE);
		layout.addView(messageTextView);
	}

	// 圆角深色背景
	private static GradientDrawable roundedBackground(Context context) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#CC000000"));
		background.setCornerRadius(AppsPxUtil.dip2px(context, 8));
		return background;
	}

	// 显示提示文字
	public void show(String msg) {
		messageTextView.setText(msg);
		messageTextView.setVisibility(msg == null || msg.length() == 0 ? TextView.GONE : TextView.VISIBLE);
		show();
	}
}
