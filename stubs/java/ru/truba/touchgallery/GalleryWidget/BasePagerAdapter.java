// Stand-in for the TouchGallery library's BasePagerAdapter: a pager adapter over a list of image
// addresses that tells its OnItemChangeListener when another page becomes the current one and its
// OnItemTapListener when a page is tapped.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerAdapter extends PagerAdapter {
	protected final Context mContext;
	protected final List<String> mResources;
	protected int mCurrentPosition = -1;
	protected OnItemChangeListener mOnItemChangeListener;
	protected OnItemTapListener mOnItemTapListener;

	public interface OnItemChangeListener {
		void onItemChange(int currentPosition);
	}

	public interface OnItemTapListener {
		void onItemTap(View view);
	}

	public BasePagerAdapter(Context context, List<String> resources) {
		mContext = context;
		mResources = resources == null ? new ArrayList<String>() : resources;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	public void setOnItemTapListener(OnItemTapListener listener) {
		mOnItemTapListener = listener;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (mCurrentPosition == position) {
			return;
		}
		mCurrentPosition = position;
		if (mOnItemChangeListener != null) {
			mOnItemChangeListener.onItemChange(position);
		}
	}

	@Override
	public int getCount() {
		return mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
