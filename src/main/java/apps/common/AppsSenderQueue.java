/*
 * Shared singleton that sends background requests for the logged-in member: it fetches and caches
 * user info, uploads location and device token, and polls chat badge counts. setContext must be
 * called first, because every request object, session check and cache access uses the stored
 * context. Each kind of request keeps its own lazily created AppsHttpRequest and skips a new call
 * while that one is still loading. Responses are parsed in AppsSynCallback's background callback
 * and handled in its foreground callback, which fills userInfoMap, writes the disk cache or local
 * config, and notifies listeners.
 */
package apps.common;

import android.content.Context;
import android.content.Intent;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsSynCallback;
import apps.vo.AppsArticle;

import java.util.HashMap;
import java.util.Map;

public class AppsSenderQueue {
	/**
	 * Created on the first getInstance call, with no synchronization around the null check.
	 */
	private static AppsSenderQueue instance;
	/**
	 * Must be set through setContext before any request method runs, because requests, session
	 * checks, cache access and broadcasts all use it.
	 */
	private Context context;
	/**
	 * One request object per kind, so the isLoading check limits each kind to one call in flight
	 * while different kinds can overlap.
	 */
	private AppsHttpRequest userInfoHttpRequest = null;
	private AppsHttpRequest locationHttpRequest = null;
	private AppsHttpRequest badgeHttpRequest = null;
	/**
	 * In-memory user info keyed by the uid given to setUserInfoArticle or initUserData; entries
	 * are only added or replaced, never removed.
	 */
	private Map<String, AppsArticle> userInfoMap = new HashMap<String, AppsArticle>();
	/**
	 * Last article handed out by getUserInfo or by a cache hit in initUserData. While it is null,
	 * initUserData first replays the disk-cached response.
	 */
	private AppsArticle detailArticle = null;

	private AppsSenderQueue() {}
	
	public static AppsSenderQueue getInstance() {
		if (instance == null) {
			instance = new AppsSenderQueue();
		}

		return instance;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setUserInfoArticle(String uid, AppsArticle userInfoArticle) {
		userInfoMap.put(uid, userInfoArticle);
		
	}
	
	/**
	 * Both member getters read only the in-memory map and return the empty string when the uid has
	 * no entry; they never start a request.
	 */
	public String getMemberName(String uid) {
		String result = "";
		AppsArticle userInfoArticle = userInfoMap.get(uid);
		if(userInfoArticle != null) {
			result = userInfoArticle.getMemberName();
		}
		return result;
	}
	
	public String getMemberImg(String uid) {
		String result = "";
		AppsArticle userInfoArticle =  userInfoMap.get(uid);
		if(userInfoArticle != null) {
			result = userInfoArticle.getMemberImg();
		}
		return result;
	}
	
	/**
	 * 根据用户id取用户信息
	 * @param uid
	 * @return
	 */
	public AppsArticle getUserInfo(String uid) {
		AppsArticle result = null;
		AppsArticle article =  userInfoMap.get(uid);
		if(article != null) {
			// A hit also becomes detailArticle, which stops later initUserData calls from
			// replaying the disk cache. A miss returns null and leaves detailArticle unchanged.
			detailArticle = article;
			result = detailArticle != null ? detailArticle : null;
		}
		return result;
	}
	
	/**
	 * 更新用户信息
	 * @param uid 用户id
	 * @param force 是否强行更新
	 * @param callback 回调
	 */
	public void initUserData(final String uid,boolean force,final AppsSenderQueueCallback callback) {
		
		// When no one is logged in, nothing happens and the callback is never invoked.
		if(AppsSessionCenter.isLogin(context)) {
			//如果缓存中有数据取缓存中的数据
			AppsArticle localUserInfoArticle = userInfoMap.get(uid);
			// A cache hit without force returns here without calling the callback, so callers must
			// read the result through getUserInfo or the member getters.
			if (localUserInfoArticle != null && !force) {
				detailArticle = localUserInfoArticle;
				return;
			}
			
			if (userInfoHttpRequest == null) {
				userInfoHttpRequest = new AppsHttpRequest(context);
			}
			
			// A call made while the previous fetch is still in flight is dropped together with its
			// callback.
			if (userInfoHttpRequest.isLoading())
				return;
			
			// The request always asks for the logged-in member's id, while parseJson stores the
			// result under the uid argument.
			final String userId = AppsSessionCenter.getCurrentMemberId(context);
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", userId);
			params.put("userId", userId);
			final String api = "user/mget.action";	
			
			// Until some article has been handed out, the response saved for this exact URL is
			// replayed from the disk cache with save=false. The callback can therefore fire twice:
			// once from the cache and once when the network answer arrives.
			if (detailArticle == null) {
				String url = userInfoHttpRequest.toUrl(api, params);
				String json = AppsCacheManager.defaultManager().getJsonFromCache(context, url, "");
				if (!AppsCommonUtil.stringIsEmpty(json)) {
					parseJson(url,json,false,callback,uid);
				}
			}
			
			// Failures are ignored, so a failed fetch leaves the cached data as it is and the
			// callback is not called.
			userInfoHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request, String apiPath, String result, String payload) {
					parseJson(request.absoluteUrl,result,true,callback,uid);
				}
				
				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String apiPath, String payload) {
					
				}
			}, api, params, api);
			
		}
		
	}
	
	/**
	 * The background step turns the JSON into a page map. The foreground step reads obj.article,
	 * stores it under memberId, calls the callback and, when save is true, writes the raw JSON to
	 * the disk cache under url. The cache write depends only on the page map, so it happens even
	 * without an article, while a missing obj map throws into the catch and skips both.
	 */
	public void parseJson(final String url,final String json,final boolean save,final AppsSenderQueueCallback callback,final String memberId) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				return AppsArticle.toPageList(json);
			}
		},new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object pageList) {
				try {
					Map<String, Object> pageMap = (Map<String, Object>) pageList;
					if (pageMap != null) {
						Map<String, Object> objMap = (Map<String, Object>) pageMap.get("obj");
						AppsArticle userInfoArticle = (AppsArticle) objMap.get("article");
						if (userInfoArticle != null) {
							AppsSenderQueue.getInstance().setUserInfoArticle(memberId, userInfoArticle);
							if(callback != null) {
								callback.callback(userInfoArticle);
							}
						}
						if(save) {
							AppsCacheManager.defaultManager().save(context, url, "", json,1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 提交位置信息请求
	 */
	public void submitLocationInfomationRequest() {
		if(locationHttpRequest == null) {
			locationHttpRequest = new AppsHttpRequest(context);
		}
		
		if (locationHttpRequest.isLoading()) {
			return;
		}
		
		if(AppsSessionCenter.isLogin(context)) {
			final String userId = AppsSessionCenter.getCurrentMemberId(context);
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", userId);
			// Coordinates come back as strings and default to "0.0" when nothing has been saved.
			String latitude = (String) AppsLocalConfig.readConfig(context,"UserLocationLatitude", "0.0",5);
			String longitude = (String) AppsLocalConfig.readConfig(context,"UserLocationLongitude", "0.0",5);
			String thetoken = AppsDeviceUtil.getInstance().getIMEI(context);
			String platform = AppsDeviceUtil.getInstance().getPlatform();
			
			// The coordinates are sent only when both parse to non-zero values; e.g. latitude
			// "31.2" with longitude "0.0" sends neither. The token and platform are sent in every
			// case.
			if(AppsCommonUtil.objToDouble(latitude, 0.0) != 0.0 && AppsCommonUtil.objToDouble(longitude, 0.0) != 0.0) {
				params.put("lat", latitude);
				params.put("log", longitude);
			}
			params.put("token", thetoken);
			params.put("platform", platform);
			final String api = "user/mupdate.action";	
			
			// The response is parsed but the result is discarded, and failures are ignored, so
			// nothing is reported back to callers.
			locationHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request, String apiPath, String result, String payload) {
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						@Override
						public Object callback() {
							return AppsArticle.toPageList(result);
						}
					},new AppsSynCallback.ForegroundCallback() {
						@Override
						public void callback(Object pageList) {
						}
					});
				}
				
				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String apiPath, String payload) {
				}
			}, api, params, api);
		}
	}
	
	/**
	 * 提交聊天徽章请求
	 */
	public void checkIfHaveNewChat() {
		if(badgeHttpRequest == null) {
			badgeHttpRequest = new AppsHttpRequest(context);
		}
		
		if(AppsSessionCenter.isLogin(context)) {
			final int member_type = AppsSessionCenter.getUserType(context);
			// A badge check already in flight makes this call a no-op.
			if (badgeHttpRequest.isLoading())
				return;
			
			Map<String, String> params = new HashMap<String, String>();
			// Types 1, 5 and 4 send the member id as doctorId and type 2 sends it as userId; any
			// other type sends no id at all.
			if (member_type == 1) {
				params.put("doctorId", AppsSessionCenter.getCurrentMemberId(context));
			}else if (member_type == 5) {
				params.put("doctorId", AppsSessionCenter.getCurrentMemberId(context));
			}else if(member_type == 4) {
				params.put("doctorId", AppsSessionCenter.getCurrentMemberId(context));
			}else if (member_type == 2) {
				params.put("userId", AppsSessionCenter.getCurrentMemberId(context));
			}
			
			// Only type 2 uses the chat-check endpoint; every other type, including unknown ones,
			// uses the general check endpoint.
			final String api = member_type == 2 ? "consult/mcheckChat.action" : "consult/mcheck.action";
			
			badgeHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request, String apiPath, String result, String payload) {
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						@Override
						public Object callback() {
							return AppsArticle.toPageList(result);
						}
					},new AppsSynCallback.ForegroundCallback() {
						@Override
						public void callback(Object pageList) {
							try {
								Map<String, Object> pageMap = (Map<String, Object>) pageList;
								if (pageMap != null) {
									Map<String, Object> objMap = (Map<String, Object>) pageMap.get("obj");
									AppsArticle article = (AppsArticle) objMap.get("article");
									
									// A response without an article makes these getters throw, and
									// the catch absorbs it, so no counts are saved and no
									// broadcast is sent.
									String tc = article.getTc();
									String pc = article.getPc();
									String tm = article.getTm();
									String allCount = article.getAllCount();
									
									// Counts are stored per member by appending the member id to
									// each key, and unparsable values are saved as 0. They are
									// written before the broadcast so that receivers reading the
									// config see the new values.
									AppsLocalConfig.saveConfig(context, "tc_"+ AppsSessionCenter.getCurrentMemberId(context), AppsCommonUtil.objToInt(tc, 0),1);
									AppsLocalConfig.saveConfig(context, "pc_"+ AppsSessionCenter.getCurrentMemberId(context), AppsCommonUtil.objToInt(pc, 0),1);
									AppsLocalConfig.saveConfig(context, "tm_"+ AppsSessionCenter.getCurrentMemberId(context), AppsCommonUtil.objToInt(tm, 0),1);
									AppsLocalConfig.saveConfig(context, "allCount_"+ AppsSessionCenter.getCurrentMemberId(context), AppsCommonUtil.objToInt(allCount, 0),1);
									
									Intent intent = new Intent();
									// Types 1 and 5 share the doctor badge action, type 4 gets the
									// manager action and type 2 gets the user action.
									if (member_type == 1) {
										intent.setAction("RECEIVE_REFRESH_DOCTOR_CHAT_BADGE");
									}else if (member_type == 5) {
										intent.setAction("RECEIVE_REFRESH_DOCTOR_CHAT_BADGE");
									}else if(member_type == 4) {
										intent.setAction("RECEIVE_REFRESH_MANAGER_CHAT_BADGE");
									}else if (member_type == 2) {
										intent.setAction("RECEIVE_REFRESH_USER_CHAT_BADGE");
									}

									context.sendBroadcast(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String apiPath, String payload) {
				}
			}, api, params, api);
		}
	}
	
	/**
	 * Receives the parsed user article on the foreground side of parseJson, once for each
	 * successful parse of a cached or network response.
	 */
	public interface AppsSenderQueueCallback {
		void callback(AppsArticle article);
	}
	
}
