// Stand-in for the Baidu map SDK's MapView: the map renderer is not rebuilt. It is a plain
// FrameLayout (usable from layout XML as com.baidu.mapapi.map.MapView) that owns one BaiduMap,
// which keeps the map state, overlays and listeners the code sets.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}
}
