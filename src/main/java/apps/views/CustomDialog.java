package apps.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.utility.AppsPxUtil;

/**
 * 提示对话框：标题、内容、确定/取消按钮（布局在代码中生成）
 * 按钮点击只回调对应的 OnClickListener，是否关闭由调用者决定（调用者都会 dismiss）
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getText(title).toString();
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			int padding = AppsPxUtil.dip2px(context, 15);

			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setCornerRadius(AppsPxUtil.dip2px(context, 8));
			dialog.getWindow().setBackgroundDrawable(background);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(padding, padding, padding, padding);

			// 标题
			if (title != null) {
				TextView titleTextView = new TextView(context);
				titleTextView.setId(android.R.id.title);
				titleTextView.setText(title);
				titleTextView.setTextSize(18);
				titleTextView.setTextColor(Color.BLACK);
				titleTextView.setGravity(Gravity.CENTER);
				layout.addView(titleTextView);
			}

			// 内容
			if (message != null) {
				TextView messageTextView = new TextView(context);
				messageTextView.setId(android.R.id.message);
				messageTextView.setText(message);
				messageTextView.setTextSize(15);
				messageTextView.setTextColor(Color.DKGRAY);
				messageTextView.setGravity(Gravity.CENTER);
				messageTextView.setPadding(0, padding, 0, padding);
				layout.addView(messageTextView);
			}

			// 按钮：取消在左，确定在右
			LinearLayout buttonLayout = new LinearLayout(context);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			if (negativeButtonText != null) {
				buttonLayout.addView(createButton(dialog, negativeButtonText,
						negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE),
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			if (positiveButtonText != null) {
				buttonLayout.addView(createButton(dialog, positiveButtonText,
						positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE),
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			layout.addView(buttonLayout);

			dialog.setContentView(layout);
			return dialog;
		}

		private Button createButton(final CustomDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = new Button(context);
			// 与系统对话框相同的按钮 id：button1 确定，button2 取消
			button.setId(which == DialogInterface.BUTTON_POSITIVE ? android.R.id.button1 : android.R.id.button2);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return button;
		}
	}
}
