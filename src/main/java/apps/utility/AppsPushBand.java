/*
 * Singleton that reports the app version, device details, user id and last saved location to the
 * server's version-check action and hands the parsed reply to a caller's callback. getInstance
 * stores the latest context in a static field and creates the single instance and its
 * AppsHttpRequest on first use. checkVersion reads from that context and posts through the shared
 * request object. It then parses the reply in an AppsSynCallback background callback and delivers
 * the result in the foreground one.
 */
package apps.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import apps.common.AppsSessionCenter;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 推送绑定
 *
 */
public class AppsPushBand {
	
	private static AppsPushBand instance = null;
	
	private static AppsHttpRequest httpRequest = null;
	
	private static boolean submitSuccess = false;

	private static Context applicationContext;
	
	private AppsPushBand(){};
	
	/**
	 * 获取单例
	 * @return
	 */
	public static AppsPushBand getInstance(Context context){
		// Overwritten on every call, so checkVersion uses the most recent caller's context, while
		// httpRequest keeps the context from the first call.
		applicationContext = context;
		// Locks on a string literal, which Java interns, so concurrent first calls create only one
		// instance and one request object.
		synchronized ("AppsPushBand") {
			if(instance==null){
				instance = new AppsPushBand();
				// 初始化http请求
				httpRequest = new AppsHttpRequest(applicationContext);
			}
		}
		return instance;
	}
	
	/**
	 * 检查版本号
	 */
	public void checkVersion(final AppsSynCallback.ForegroundCallback checkCallback){
		String latitude = (String) AppsLocalConfig.readConfig(applicationContext, "UserLocationLatitude", "0.0", 5);
		String longitude = (String) AppsLocalConfig.readConfig(applicationContext, "UserLocationLongitude", "0.0", 5);
		
		String serialNumber = "";
		String model= "";
		String system= "";
		String systemName= "";
		// If a lookup throws, that field and the ones assigned after it stay empty strings.
		try {
			ContentResolver resolver = applicationContext.getContentResolver();
			serialNumber = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
			model = Build.MODEL;
			systemName = Build.VERSION.RELEASE;
			system = Build.VERSION.SDK;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", AppsCommonUtil.getString(applicationContext, R.string.app_version));
		map.put("token", AppsDeviceUtil.getInstance().getIMEI(applicationContext));
		map.put("platform", AppsDeviceUtil.getInstance().getPlatform());
		map.put("system", system);
		map.put("systemName", systemName);
		map.put("model", model);
		map.put("serialNumber", serialNumber);
		map.put("userId", AppsSessionCenter.getCurrentMemberId(applicationContext));
		// Location is sent only when both stored coordinates parse to non-zero values; with the
		// "0.0" defaults neither key is added.
		if(AppsCommonUtil.objToDouble(latitude, 0.0)!=0.0&&AppsCommonUtil.objToDouble(longitude, 0.0)!=0.0){
			// 定位成功
			map.put("latitude", latitude);
			map.put("longitude", longitude);
		}
		String city = (String) AppsLocalConfig.readConfig(applicationContext, "UserLocationCity", "", 5);
		map.put("area", city);
		AppsLog.e("-----", map + " -----");
		// All checks share one AppsHttpRequest and the same key, so a second call made before the
		// first replies supersedes it, and only the latest call gets a callback.
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData, String key) {
				final String json = responseData;
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						return AppsArticle.toPageList(json);
					}
				}, new AppsSynCallback.ForegroundCallback() {
					@Override
					public void callback(Object obj) {
						// 成功
						Map<String, Object> map = null;
						try {
							if(obj!=null){
								// A parse result that is not a Map throws here and is caught,
								// leaving map null; a null result also gives null, so the callback
								// sees null in these cases as well as for a failed request.
								map = (Map<String, Object>)obj;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(checkCallback!=null){
							checkCallback.callback(map);
						}
					}
				});
			}
			
			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
				if(checkCallback!=null){
					checkCallback.callback(null);
				}
			}
		}, "base/mcheckversion.action", map, "activeAction");
	}
	
	public void sendActiveAction(){
	}
}
