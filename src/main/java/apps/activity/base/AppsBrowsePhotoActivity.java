/*
 * Shows a swipeable gallery of images whose addresses come from the comma-separated "urls" extra,
 * opening on the page that matches the optional "currentImageUrl" extra. The adapter's item-change
 * callback keeps currentSelectedImageUrl in step with the visible page. The "more" dialog's
 * positive button reads that field, loads the cached bitmap and writes it to the album. Tapping an
 * image or the back layout finishes the activity, and onDestroy releases the adapter.
 */
package apps.activity.base;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsImageFactory;
import apps.views.AppsToast;
import apps.views.CustomDialog;

import cn.calmerio.shell.ls.R;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class AppsBrowsePhotoActivity extends AppsRootActivity {
	private UrlPagerAdapter pagerAdapter;
	private GalleryViewPager mViewPager;
	private LinearLayout backLayout;// 返回按钮
	private LinearLayout moreLayout;// 更多按钮
	private String currentImageUrl = "";// 需要展示的图片
	/**
	 * Seeded from the currentImageUrl extra and then overwritten by onItemChange; the save action
	 * reads it, so it stays empty if neither sets it.
	 */
	private String currentSelectedImageUrl = "";// 当前选中的图片
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_browse_photo);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		moreLayout = (LinearLayout) findViewById(R.id.moreLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(AppsBrowsePhotoActivity.this);
				builder.setTitle(R.string.prompt);
				builder.setMessage("\u93c4\ue21a\u60c1\u6dc7\u6fc6\u74e8\u9365\u5267\u5896\u9352\u626e\u6d49\u9350\ufffd?");
				builder.setPositiveButton("\u7ead\ue1bc\u757e", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the locally cached copy under "cachedImages" is read; if the image
						// was never cached, bitmap is null and the else branch shows the failure
						// toast.
						Bitmap bitmap = AppsImageFactory.getInstance().getImageFromLocal(getApplicationContext(), currentSelectedImageUrl, "cachedImages");
						if (bitmap != null) {
							boolean isSaved = AppsCommonUtil.saveBitmapToAlbum(getApplicationContext(), bitmap);
							// The bitmap is recycled right after the save call so its memory is
							// released; the outcome is already held in isSaved for the toast.
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
								System.gc();
							}
							AppsToast.toast(AppsBrowsePhotoActivity.this, 0, isSaved ? "\u6dc7\u6fc6\u74e8\u93b4\u612c\u59db" : "\u6dc7\u6fc6\u74e8\u6fb6\u8fab\u89e6");
						} else {
							AppsToast.toast(AppsBrowsePhotoActivity.this, 0, "\u6dc7\u6fc6\u74e8\u6fb6\u8fab\u89e6\u951b\u5c7d\u6d58\u9417\u56e7\u76bb\u93c8\ue044\u59de\u675e\ufffd");
						}
					}
				});
				builder.setNegativeButton("\u9359\u6828\u79f7", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		// Precondition: the intent must carry a "urls" string. Splitting "a,,b," gives
		// ["a","","b"], and the loop drops the empty part, so items holds a and b.
		final String[] temps = this.getIntent().getExtras().getString("urls").split("[,]");
		final List<String> items = new ArrayList<String>();
		for (int i = 0; i < temps.length; i++) {
			String temp = temps[i];
			if (!AppsCommonUtil.stringIsEmpty(temp)) {
				items.add(temp);
			}
		}
		pagerAdapter = new UrlPagerAdapter(this, items);
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			@Override
			public void onItemChange(int currentPosition) {
				// currentPosition indexes the filtered items list, which is the same list the
				// adapter was built from, so positions line up with pages.
				currentSelectedImageUrl = items.get(currentPosition);
			}
		});
		pagerAdapter.setOnItemTapListener(new BasePagerAdapter.OnItemTapListener() {
			@Override
			public void onItemTap(View view) {
				finish();
			}
		});
		if (this.getIntent().getExtras() != null && this.getIntent().getExtras().get("currentImageUrl") != null) {
			currentImageUrl = (String) this.getIntent().getExtras().get("currentImageUrl");
			currentSelectedImageUrl = currentImageUrl;
		}
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// Keeps up to three pages on each side of the current one in memory.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		// 遍历list,查找到需要显示的图片
		for (int j = 0; j < items.size(); j++) {
			String temp = items.get(j);
			// The first equal entry wins. If nothing matches, for example when the extra is absent
			// and currentImageUrl is "", setCurrentItem is never called and the pager stays on
			// page 0.
			if (AppsCommonUtil.isEqual(temp, currentImageUrl)) {
				mViewPager.setCurrentItem(j);
				break;
			}
		}
	}
	@Override
	public void onDestroy() {
		// The adapter is released before super.onDestroy.
		pagerAdapter.destroy();
		super.onDestroy();
	}
}
