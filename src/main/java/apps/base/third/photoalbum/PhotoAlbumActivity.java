package apps.base.third.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsPxUtil;
import apps.utility.AppsSynCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：列出设备中的图片（MediaStore），点选后以 extra "url"（文件路径）返回 RESULT_OK
 * 布局在代码中生成
 */
public class PhotoAlbumActivity extends Activity {
	private GridView gridView;
	private List<String> dataSource = new ArrayList<String>();
	private int cellSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		cellSize = getResources().getDisplayMetrics().widthPixels / 3;

		FrameLayout rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);

		gridView = new GridView(this);
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(AppsPxUtil.dip2px(this, 2));
		gridView.setVerticalSpacing(AppsPxUtil.dip2px(this, 2));
		rootLayout.addView(gridView);

		TextView emptyTextView = new TextView(this);
		emptyTextView.setText("没有图片");
		emptyTextView.setTextColor(Color.WHITE);
		emptyTextView.setGravity(Gravity.CENTER);
		rootLayout.addView(emptyTextView);
		gridView.setEmptyView(emptyTextView);

		setContentView(rootLayout);

		loadImages();
		gridView.setAdapter(new PhotoAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("url", dataSource.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	// 读取设备中的图片路径，最新的在前
	private void loadImages() {
		dataSource.clear();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String path = cursor.getString(index);
					if (path != null && path.length() > 0) {
						dataSource.add(path);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	// 缩略图按格子大小采样解码
	private Bitmap decodeThumbnail(String path) {
		return AppsCommonUtil.decodeSampledFile(path, cellSize, cellSize);
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(PhotoAlbumActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, cellSize));
			} else {
				imageView = (ImageView) convertView;
			}

			final String path = dataSource.get(position);
			imageView.setTag(path);
			imageView.setImageBitmap(null);
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					return decodeThumbnail(path);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object result) {
					// 行已被复用给其他图片时丢弃
					if (result != null && path.equals(imageView.getTag())) {
						imageView.setImageBitmap((Bitmap) result);
					}
				}
			});
			return imageView;
		}
	}
}
