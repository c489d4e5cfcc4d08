// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status (centre, zoom), the overlays the
// code adds and the marker-click listener. Nothing is drawn. A test "taps" a marker with
// performMarkerClick(marker) and reads the map with getMapStatus()/getOverlays().
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMarkerClickListener markerClickListener;
	private LatLng target = new LatLng(39.914935, 116.403119);
	private float zoom = 12.0f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void setMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	private void apply(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			// 百度地图缩放级别范围 3~21
			zoom = Math.max(3.0f, Math.min(21.0f, update.zoom));
		}
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	public void clear() {
		overlays.clear();
	}

	/**
	 * The user taps a marker on the map: the listener hears it if the marker is still on the map.
	 */
	public boolean performMarkerClick(Marker marker) {
		if (markerClickListener == null || !overlays.contains(marker)) {
			return false;
		}
		return markerClickListener.onMarkerClick(marker);
	}
}
