// Stand-in for the Baidu location SDK's LocationClient: the device's location service, not
// rebuilt. The position of the device is whatever a test or the start run set with
// setDeviceLocation(lat, lng); with none set there is no fix and the listeners hear nothing.
// While started, a fix is reported on the main thread at start, on requestLocation and then every
// scan span (if it is 1000 ms or more), like the real client.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static BDLocation deviceLocation = null;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable scanTask = new Runnable() {
		@Override
		public void run() {
			report();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * 设置设备当前位置（bd09ll），测试或启动流程调用
	 */
	public static void setDeviceLocation(double latitude, double longitude) {
		deviceLocation = new BDLocation(latitude, longitude);
	}

	/**
	 * 清除设备位置：之后没有定位结果
	 */
	public static void clearDeviceLocation() {
		deviceLocation = null;
	}

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scanTask);
		}
	}

	/**
	 * 0: the request was accepted; 6: the client is not started (as in the real SDK).
	 */
	public int requestLocation() {
		if (!started) {
			return 6;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				report();
			}
		});
		return 0;
	}

	private void report() {
		BDLocation location = deviceLocation;
		if (!started || location == null) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(new BDLocation(location.getLatitude(), location.getLongitude()));
		}
	}
}
