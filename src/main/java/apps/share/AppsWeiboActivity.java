package apps.share;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.share.AppsWeiboEngine.AppsWeiboEngineListener;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsPxUtil;
import apps.views.AppsToast;

/**
 * 微博分享编辑页（由 CMShareActivity 打开，布局在代码中生成）
 * extras：shareType（2 腾讯微博，3 新浪微博）、shareContent、justShareContent、shareImage、color（标题栏颜色）
 * 两种微博都通过 AppsSinaWeiboEngine 发送（工程中只有这一个微博引擎），结果以引擎回调为准
 */
public class AppsWeiboActivity extends AppsRootActivity implements AppsWeiboEngineListener {
	private EditText contentEditText;
	private Button sendButton;
	private Button cancelButton;

	private int shareType = 3;
	private String shareContent = "";
	private String justShareContent = "";
	private String shareImage = "";
	private int color = Color.WHITE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.get("shareType") != null) {
				shareType = (Integer) extras.get("shareType");
			}
			if (extras.get("shareContent") != null) {
				shareContent = (String) extras.get("shareContent");
			}
			if (extras.get("justShareContent") != null) {
				justShareContent = (String) extras.get("justShareContent");
			}
			if (extras.get("shareImage") != null) {
				shareImage = (String) extras.get("shareImage");
			}
			if (extras.get("color") != null) {
				color = (Integer) extras.get("color");
			}
		}

		initView();
	}

	private void initView() {
		int padding = AppsPxUtil.dip2px(this, 10);

		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.WHITE);

		// 标题栏：取消、标题、发送
		LinearLayout navLayout = new LinearLayout(this);
		navLayout.setOrientation(LinearLayout.HORIZONTAL);
		navLayout.setGravity(Gravity.CENTER_VERTICAL);
		navLayout.setBackgroundColor(color);

		cancelButton = new Button(this);
		cancelButton.setText("取消");
		navLayout.addView(cancelButton);

		TextView titleTextView = new TextView(this);
		titleTextView.setText(shareType == 2 ? "分享到腾讯微博" : "分享到新浪微博");
		titleTextView.setTextSize(18);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextColor(color == Color.WHITE ? Color.BLACK : Color.WHITE);
		navLayout.addView(titleTextView, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		sendButton = new Button(this);
		sendButton.setText("发送");
		navLayout.addView(sendButton);

		rootLayout.addView(navLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// 分享内容
		contentEditText = new EditText(this);
		contentEditText.setGravity(Gravity.TOP);
		contentEditText.setMinLines(6);
		contentEditText.setText(AppsCommonUtil.stringIsEmpty(justShareContent) ? shareContent : justShareContent);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(padding, padding, padding, padding);
		rootLayout.addView(contentEditText, p);

		setContentView(rootLayout);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == sendButton) {
					send();
				} else if (v == cancelButton) {
					finish();
				}
			}
		};
		sendButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
	}

	// 发送
	public void send() {
		String content = contentEditText.getText().toString();
		if (AppsCommonUtil.stringIsEmpty(content)) {
			AppsToast.toast(this, "请输入分享内容");
			return;
		}
		AppsCommonUtil.hideKeyboard(this, contentEditText.getWindowToken());
		showLoading2(this, "发送中...");
		AppsSinaWeiboEngine.getInstance(this, this).share(content, shareImage, shareType);
	}

	@Override
	public void uShareSuccess() {
		stopLoading2();
		AppsToast.toast(this, "分享成功");
		finish();
	}

	@Override
	public void uShareFail() {
		stopLoading2();
		AppsToast.toast(this, "分享失败，请重试");
	}

	@Override
	public void uCanShareHere() {
	}

	@Override
	public void oauthDidAuthorizeSuccess(Object values) {
	}

	@Override
	public void oauthDidAuthorizeError(Object error) {
	}

	@Override
	public void oauthDidAuthorizeCancel() {
	}
}
