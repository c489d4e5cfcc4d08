// Stand-in for the TouchGallery library's UrlPagerAdapter: one page per image address (URL or file
// path), each loaded off the main thread into an image view; a tap on a page goes to the
// OnItemTapListener. destroy() drops the pages' images.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.angel.devil.view.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {
	private final List<AsyncImageView> pages = new ArrayList<AsyncImageView>();

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AsyncImageView imageView = new AsyncImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemTapListener != null) {
					mOnItemTapListener.onItemTap(v);
				}
			}
		});
		String url = mResources.get(position);
		imageView.setPath(url, null, url);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pages.add(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		pages.remove(object);
	}

	public void destroy() {
		for (AsyncImageView page : pages) {
			page.clearCache();
		}
		pages.clear();
	}
}
