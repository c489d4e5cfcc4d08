package apps.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.utility.AppsPxUtil;

/**
 * 带提示文字的加载框
 * 用户按返回键取消时回调 AppsLoadingDialog2Listener.onCancelLoadingDialog2()；
 * 代码调用 cancel() 关闭时不回调（stopLoading2 之后页面可能已发起新的请求）
 */
public class AppsLoadingDialog2 extends Dialog {

	public interface AppsLoadingDialog2Listener {
		public void onCancelLoadingDialog2();
	}

	private boolean cancelable = true;
	private AppsLoadingDialog2Listener listener;
	private TextView messageTextView;

	public AppsLoadingDialog2(Context context, AppsLoadingDialog2Listener listener) {
		super(context);
		this.listener = listener;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 圆角深色背景
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#CC000000"));
		background.setCornerRadius(AppsPxUtil.dip2px(context, 8));
		getWindow().setBackgroundDrawable(background);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = AppsPxUtil.dip2px(context, 15);
		layout.setPadding(padding, padding, padding, padding);

		layout.addView(new ProgressBar(context));

		messageTextView = new TextView(context);
		messageTextView.setTextColor(Color.WHITE);
		messageTextView.setGravity(Gravity.CENTER);
		messageTextView.setVisibility(TextView.GONE);
		layout.addView(messageTextView);

		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	// 显示提示文字
	public void show(String msg) {
		messageTextView.setText(msg);
		messageTextView.setVisibility(msg == null || msg.length() == 0 ? TextView.GONE : TextView.VISIBLE);
		show();
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		this.cancelable = flag;
	}

	// 用户按返回键取消
	@Override
	public void onBackPressed() {
		if (cancelable && listener != null) {
			listener.onCancelLoadingDialog2();
		}
		super.onBackPressed();
	}
}
