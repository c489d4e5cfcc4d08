package apps.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Started from AlarmReceiver. It keeps the Baidu client running and stores each fix in local
 * config.
 */
public class AppsLocationService extends Service {
	
	private static final String TAG = AppsLocationService.class.getSimpleName();
	
	private IDBinder binder = new IDBinder();
	private LocationClient mLocationClient = null;
	
	public class IDBinder extends Binder {
		AppsLocationService getService() {
			return AppsLocationService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	public void onCreate() {
		AppsLog.e(TAG, "start onCreate~~~");
		super.onCreate();
		mLocationClient = new LocationClient(this);
	}

	public void onStart(Intent intent, int startId) {
		AppsLog.e(TAG, "start onStart~~~");
		super.onStart(intent, startId);
		
		//初始化定位
		LocationClientOption option = new LocationClientOption();
	    option.setOpenGps(true);
	    option.setAddrType("all");
	    option.setCoorType("bd09ll");
	    // A scan span of 10000 ms asks for a new fix about every 10 s while the client runs.
	    option.setScanSpan(10000);
	    option.disableCache(true);
	    option.setPoiNumber(5);
	    option.setPoiDistance(1000);
	    option.setPoiExtraInfo(true);
	    // The options are reapplied on every start request. The client itself is started only when
	    // it is not already running.
	    mLocationClient.setLocOption(option);
	    
	    mLocationClient.registerLocationListener(locationListener);
	    if (mLocationClient != null && !mLocationClient.isStarted()) {
	        mLocationClient.requestLocation();
	        mLocationClient.start();
	        AppsLog.e(TAG, "开始定位...");
	    } else{
	        AppsLog.e("LocSDK3", "locClient is null or not started");
	    }
	}

	public void onDestroy() {
		AppsLog.e(TAG, "start onDestroy~~~");
		super.onDestroy();
	}
	
	public boolean onUnbind(Intent intent) {
		AppsLog.e(TAG, "start onUnbind~~~");
		return super.onUnbind(intent);
	}
	
	//监听
	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation arg0) {
			Dispose(arg0);
		}

		@Override
		public void onReceivePoi(BDLocation arg0) {
			Dispose(arg0);
		}
		
		// Both callbacks end here. Coordinates are in bd09ll as set above, and each is stored as a
		// string under a fixed key with mode 5.
		private void Dispose(BDLocation arg0){
			if (arg0 != null) {
				double latitude = arg0.getLatitude();//纬度
				double longitude = arg0.getLongitude();//经度

				AppsLog.e(TAG, "更新位置："+latitude + "," + longitude);
				
				//更新位置
				AppsLocalConfig.saveConfig(getApplicationContext(),"UserLocationLatitude", latitude + "", 5);
				AppsLocalConfig.saveConfig(getApplicationContext(),"UserLocationLongitude", longitude + "", 5);
			}
		}
	};
		
};
