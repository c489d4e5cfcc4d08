/*
 * Shows one zoomable image whose path comes from the "imagePath" extra. onCreate binds the views,
 * then getBitmap checks that the path has an image suffix, shows the loading dialog and asks
 * AppsImageLoader for the raw bitmap. The callback either shows the bitmap in the ImageViewTouch
 * or hides the view and shows a toast. The loaded bitmap is kept so onDestroy can recycle it.
 */
package apps.activity.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsImageLoader;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;

import cn.calmerio.shell.ls.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class AppsBrowserActivity extends AppsRootActivity implements View.OnClickListener {
	/**
	 * Set only by the loader callback on success; it stays null when loading fails, and onDestroy
	 * then skips recycling.
	 */
	private Bitmap browseBitmap = null;
	/** 返回按钮 */
	private Button backButton;
	/** 显示图片信息 */
	private ImageViewTouch dragImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		initView();
		getBitmap();
	}

	@Override
	public void onDestroy() {
		if (browseBitmap != null) {
			if (!browseBitmap.isRecycled()) {
				browseBitmap.recycle();
				browseBitmap = null;
			}
		}
		super.onDestroy();
	}

	public void initView() {
		backButton = AppsUIFactory.defaultFactory().findButtonById(AppsBrowserActivity.this, R.id.backButton, this);
		dragImageView = (ImageViewTouch) AppsUIFactory.defaultFactory().findViewById(AppsBrowserActivity.this, R.id.imageView);
	}

	public void getBitmap() {
		if (this.getIntent().getExtras() != null) {
			String url = this.getIntent().getExtras().getString("imagePath");// 图片Url
			if (!AppsCommonUtil.stringIsEmpty(url)) {
				// 判断是否为图片
				String suffix = AppsCommonUtil.getSuffix(url);
				// A path without an image suffix skips loading entirely, so no loading dialog, no
				// toast and no image appear.
				if (AppsCommonUtil.suffixIsImage(suffix)) {
					showLoading2(this, "\u6d93\u5b2d\u6d47\u9365\u5267\u5896\u6d93\ufffd...");
					new AppsImageLoader().loadRawBitmap(AppsBrowserActivity.this, url, url, new AppsImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
							if (bitmapOrDrawable != null) {
								try {
									browseBitmap = (Bitmap) bitmapOrDrawable;
									dragImageView.setVisibility(View.VISIBLE);
									// If the cast or display throws, the catch hides the view
									// instead of showing a partial image.
									dragImageView.setImageBitmapReset(browseBitmap, 0, true);
								} catch (Exception e) {
									e.printStackTrace();
									dragImageView.setVisibility(View.GONE);
								}
							} else {
								try {
									AppsToast.toast(AppsBrowserActivity.this, 0, "\u6d93\u5b2d\u6d47\u9365\u5267\u5896\u6fb6\u8fab\u89e6");
								} catch (Exception e) {
									e.printStackTrace();
								}
								dragImageView.setVisibility(View.GONE);
							}
							// Reached after either branch, so the loading dialog opened before the
							// request is closed whether or not a bitmap arrived.
							stopLoading2();
						}
					}, true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// backButton got this activity as its listener in initView, so only that button reaches
		// here.
		if (v == backButton) {
			onBackPressed();
		}
	}
}
