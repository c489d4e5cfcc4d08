package apps.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import apps.utility.AppsPxUtil;

/**
 * 加载框：只有一个转圈的进度条
 * 用户按返回键取消时回调 AppsLoadingDialogListener.onCancelLoadingDialog()；
 * 代码调用 cancel() 关闭时不回调（stopLoading 之后页面可能已发起新的请求）
 */
public class AppsLoadingDialog extends Dialog {

	public interface AppsLoadingDialogListener {
		public void onCancelLoadingDialog();
	}

	private boolean cancelable = true;
	private AppsLoadingDialogListener listener;

	public AppsLoadingDialog(Context context, AppsLoadingDialogListener listener) {
		this(context, listener, new ColorDrawable(Color.TRANSPARENT), new LinearLayout(context));
	}

	// AppsLoadingDialog2 用：自己的背景，layout 里先放转圈的进度条
	AppsLoadingDialog(Context context, AppsLoadingDialogListener listener, Drawable background, LinearLayout layout) {
		super(context);
		this.listener = listener;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(background);

		int padding = AppsPxUtil.dip2px(context, 15);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		setContentView(layout);

		setCanceledOnTouchOutside(false);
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
			listener.onCancelLoadingDialog();
		}
		super.onBackPressed();
	}
}
