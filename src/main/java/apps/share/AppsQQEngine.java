/*
 * Wraps the Tencent SDK behind the app's weibo-engine interface to log in, share and fetch user
 * data. One static instance is created by getInstance, which stores the context and listener in
 * static fields that every later call reads. Share and login calls cast that context to Activity,
 * so the latest getInstance call must pass an Activity. Share methods build a Bundle, then on a
 * new thread hand it to shareToQzone (platform 1234) or shareToQQ (platform 4321). Each SDK
 * callback posts a code to handler, which turns it into a listener call; authorize, getUserInfo
 * and getOpenID report only through listener callbacks.
 */
package apps.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsLog;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppsQQEngine extends AppsBaseWeiboEngine implements AppsWeiboEngine{
	/**
	 * Shared by all calls and replaced on every getInstance call, so the most recent caller's
	 * context is the one later share and login calls cast to Activity.
	 */
	private static Context applicationContext;
	private QQShare mQQShare=null;
	private Tencent mTencent=null;
	/**
	 * Static, so a later getInstance(context, listener) or setWeiboEngineListener call redirects
	 * the results of every pending operation; each use checks it for null first.
	 */
	private static AppsWeiboEngineListener weiboEnginelistener;
	private static  AppsQQEngine instance; 
	/**
	 * Created once in the constructor; its token feeds mQQShare and UserInfo, and its session
	 * state decides whether authorize starts a login.
	 */
	public static QQAuth mQQAuth;
	/**
	 * Permission list passed to mQQAuth.login in getOpenID.
	 */
	private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo,add_share," +
			"add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info," +
			"get_intimate_friends_weibo,match_nick_tips_weibo";
	
	
	/**
	 * Forwards share results (1 success, -1 failure, 2 cancel) to the listener.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes come from the share listeners: 1 from onComplete, -1 from onError, 2 from
			// onCancel; any other value is ignored. A cancelled share is reported to the listener
			// as an authorization cancel.
			switch (msg.what) {
			case 1:
				if (weiboEnginelistener != null)
					weiboEnginelistener.uShareSuccess();
				break;
			case -1:
				if (weiboEnginelistener != null)
					weiboEnginelistener.uShareFail();
				break;
			case 2:
				if (weiboEnginelistener != null)
					weiboEnginelistener.oauthDidAuthorizeCancel();
				break;
			}
		}
	};

	private AppsQQEngine(Context applicationContext) {
		this.setEngineType(4);
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",applicationContext);
		// mQQAuth must already exist here because the QQShare built next takes its token.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext);
		// 分享
		mQQShare = new QQShare(applicationContext,mQQAuth.getQQToken());
	}

	// 取得QQ引擎全局实例
	public static AppsQQEngine getInstance(Context context,
			AppsWeiboEngineListener listener) {
		// Both getInstance overloads lock on the same string literal, which the language interns
		// to one object, so they cannot both build an instance at once.
		synchronized ("AppsQQEngine") {
			// The context is replaced even when the instance already exists, while the constructor
			// only ever saw the first caller's context.
			applicationContext=context;
			if (instance == null) {
				instance = new AppsQQEngine(context);
			}
		}
		// Set outside the lock; passing null silences all later share and auth callbacks.
		weiboEnginelistener = listener;
		return instance;
	}

	
	/**
	 * Same as the two-argument form but keeps whichever listener was set before.
	 */
	public static AppsQQEngine getInstance(Context context) {
		synchronized ("AppsQQEngine") {
			applicationContext=context;
			if (instance == null) {
				instance = new AppsQQEngine(context);
			}
		}
		return instance;
	}
	
	public void setWeiboEngineListener(AppsWeiboEngineListener listener) {
		weiboEnginelistener = listener;
	}

	// 认证：会话无效时登录，否则直接通知可以分享
	@Override
	public void authorize(String appKey, String appSecret, String directUrl) {
		
		// With a valid session no login is shown and the listener is told straight away that it
		// can share.
		if(!mQQAuth.isSessionValid()){
			IUiListener listener = new IUiListener() {

				@Override
				public void onComplete(Object response) {
					// The SDK response is cast to JSONObject and passed on unchanged as the
					// authorization result.
					doComplete((JSONObject)response);
				}
				protected void doComplete(JSONObject values) {
					if (weiboEnginelistener != null)
						weiboEnginelistener.oauthDidAuthorizeSuccess(values);
					
					// Success is followed by uCanShareHere, so callers get the same signal as when
					// the session was already valid.
					if (weiboEnginelistener != null)
						weiboEnginelistener.uCanShareHere();
				}

				@Override
				public void onError(UiError e) {
					// The UiError details are dropped; the listener always gets an array of two
					// empty strings.
					if (weiboEnginelistener != null)
						weiboEnginelistener.oauthDidAuthorizeError(new Object[]{"",""});
				}

				@Override
				public void onCancel() {
					if (weiboEnginelistener != null)
						weiboEnginelistener.oauthDidAuthorizeCancel();
				}
			};
			// Needs applicationContext to be an Activity, otherwise the cast throws
			// ClassCastException before any login starts.
			mTencent.loginWithOEM((Activity) applicationContext, "all", listener,"10000144", "10000144","xxxx");
	    }else{
			if (weiboEnginelistener != null)
				weiboEnginelistener.uCanShareHere();
		}
	}

	// 分享
	@Override
	public void share(String txt) {

	}

	// 分享
	@Override
	public void share(final String title,final String txt,final String picUrl,final String shareUrl, final int platform) {

		// Platform 1234 goes to shareToQzone and 4321 to shareToQQ; any other value does nothing
		// and no callback ever fires.
		if (platform==1234) {
			final Bundle params = new Bundle();
			params.putString("title", title);
			params.putString("summary", txt);
			// An empty shareUrl falls back to the fixed site address as targetUrl; any non-empty
			// shareUrl is used as given.
			params.putString("targetUrl",AppsCommonUtil.stringIsEmpty(shareUrl)? "http://www.share-site.example":shareUrl);
			if (!AppsCommonUtil.stringIsEmpty(picUrl)) {
				// The Qzone path takes imageUrl as a list holding one URL, whereas the QQ path
				// below takes a single string; with no picUrl the key is left out.
				ArrayList<String> imageUrl = new ArrayList<String>();
				imageUrl.add(picUrl);
				params.putStringArrayList("imageUrl", imageUrl);
			}
			params.putInt("req_type", 1);
			// The SDK call runs on a new thread, so share returns at once and results reach the
			// caller only through handler messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mTencent.shareToQzone((Activity) applicationContext,params,new IUiListener() {

								@Override
								public void onCancel() {
									AppsLog.e("onCancel", " | ");
									// Posting to handler rather than calling the listener here
									// moves the listener call onto the thread whose looper handler
									// was bound to when this engine was built.
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}

								@Override
								public void onComplete(Object arg0) {
									AppsLog.e("onComplete", arg0 + " | ");
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);

								}

								@Override
								public void onError(UiError arg0) {
									AppsLog.e("onError", arg0 + " | "+ arg0.errorMessage);
									Message msg = new Message();
									msg.what = -1;
									handler.sendMessage(msg);
								}

							});

				}
			}).start();
		}else if(platform==4321){
			final Bundle params = new Bundle();
			params.putString("title", title);
			params.putString("summary", txt);
			params.putString("targetUrl",AppsCommonUtil.stringIsEmpty(shareUrl)? "http://www.share-site.example":shareUrl);
			if (!AppsCommonUtil.stringIsEmpty(picUrl)) {
				// Unlike the Qzone branch, QQ takes imageUrl as one string rather than a list.
				params.putString("imageUrl", picUrl);
			}
			params.putInt("req_type", 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					mQQShare.shareToQQ((Activity) applicationContext,params,new IUiListener() {

								@Override
								public void onCancel() {
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}

								@Override
								public void onComplete(Object arg0) {
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}

								@Override
								public void onError(UiError arg0) {
									Message msg = new Message();
									msg.what = -1;
									handler.sendMessage(msg);
								}
							});
				}
			}).start();
		}
	}

	@Override
	public void share(final String txt,final String image,final int platform) {
		// Same flow as the five-argument share but with an empty title and the fixed default
		// targetUrl; image plays the role of picUrl.
		if (platform==1234) {
			final Bundle params = new Bundle();
			params.putString("title", "");
			params.putString("summary", txt);
			params.putString("targetUrl","http://www.share-site.example");
			if (!AppsCommonUtil.stringIsEmpty(image)) {
				ArrayList<String> imageUrl = new ArrayList<String>();
				imageUrl.add(image);
				params.putStringArrayList("imageUrl", imageUrl);
			}
			params.putInt("req_type", 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					mTencent.shareToQzone((Activity) applicationContext,
							params, new IUiListener() {

								@Override
								public void onCancel() {
									AppsLog.e("onCancel", " | ");
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}

								@Override
								public void onComplete(Object arg0) {
									AppsLog.e("onComplete", arg0 + " | ");
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);

								}

								@Override
								public void onError(UiError arg0) {
									AppsLog.e("onError", arg0 + " | "+ arg0.errorMessage);
									Message msg = new Message();
									msg.what = -1;
									handler.sendMessage(msg);
								}

							});

				}
			}).start();
		}else if(platform==4321){
			final Bundle params = new Bundle();
			params.putString("title", "");
			params.putString("summary", txt);
			params.putString("targetUrl","http://www.share-site.example");
			if (!AppsCommonUtil.stringIsEmpty(image)) {
				params.putString("imageUrl", image);
			}
			params.putInt("req_type", 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					mQQShare.shareToQQ((Activity) applicationContext,params,new IUiListener() {

								@Override
								public void onCancel() {
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}

								@Override
								public void onComplete(Object arg0) {
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}

								@Override
								public void onError(UiError arg0) {
									Message msg = new Message();
									msg.what = -1;
									handler.sendMessage(msg);
								}
							});
				}
			}).start();
		}
		
	}
	
	
	/**
	 * Like the three-argument form but with a caller-given title; targetUrl is always the fixed
	 * default here.
	 */
	public void share(final String title,final  String txt,final String image,final  int platform) {
		if (platform==1234) {
			final Bundle params = new Bundle();
			params.putString("title", title);
			params.putString("summary", txt);
			params.putString("targetUrl","http://www.share-site.example");
			if (!AppsCommonUtil.stringIsEmpty(image)) {
				ArrayList<String> imageUrl = new ArrayList<String>();
				imageUrl.add(image);
				params.putStringArrayList("imageUrl", imageUrl);
			}
			params.putInt("req_type", 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					mTencent.shareToQzone((Activity) applicationContext,params,new IUiListener() {

								@Override
								public void onCancel() {
									AppsLog.e("onCancel", " | ");
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}

								@Override
								public void onComplete(Object arg0) {
									AppsLog.e("onComplete", arg0 + " | ");
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);

								}

								@Override
								public void onError(UiError arg0) {
									AppsLog.e("onError", arg0 + " | "+ arg0.errorMessage);
									Message msg = new Message();
									msg.what = -1;
									handler.sendMessage(msg);
								}

							});

				}
			}).start();
		}else if(platform==4321){
			final Bundle params = new Bundle();
			params.putString("title", title);
			params.putString("summary", txt);
			params.putString("targetUrl","http://www.share-site.example");
			if (!AppsCommonUtil.stringIsEmpty(image)) {
				params.putString("imageUrl", image);
			}
			params.putInt("req_type", 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					mQQShare.shareToQQ((Activity) applicationContext,params,new IUiListener() {

								@Override
								public void onCancel() {
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}

								@Override
								public void onComplete(Object arg0) {
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}

								@Override
								public void onError(UiError arg0) {
									Message msg = new Message();
									msg.what = -1;
									handler.sendMessage(msg);
								}
							});
				}
			}).start();
		}
	}

	@Override
	public void share(String txt, Bitmap bitmap) {

	}

	@Override
	public void exit() {
		// Ends the mQQAuth session, so a later authorize finds no valid session and starts a login
		// again.
		mQQAuth.logout(applicationContext);
	}

	// 分享
	@Override
	public void share(final String txt,final  int platform) {
		// Text-only share: no imageUrl is set, the title is empty and targetUrl is the fixed
		// default.
		if (platform==1234) {
			final Bundle params = new Bundle();
			params.putString("title", "");
			params.putString("summary", txt);
			params.putString("targetUrl","http://www.share-site.example");
			params.putInt("req_type", 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					mTencent.shareToQzone((Activity) applicationContext,params,new IUiListener() {

								@Override
								public void onCancel() {
									AppsLog.e("onCancel", " | ");
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}

								@Override
								public void onComplete(Object arg0) {
									AppsLog.e("onComplete", arg0 + " | ");
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);

								}

								@Override
								public void onError(UiError arg0) {
									AppsLog.e("onError", arg0 + " | "+ arg0.errorMessage);
									Message msg = new Message();
									msg.what = -1;
									handler.sendMessage(msg);
								}

							});

				}
			}).start();
		}else if(platform==4321){
			final Bundle params = new Bundle();
			params.putString("title", "");
			params.putString("summary", txt);
			params.putString("targetUrl","http://www.share-site.example");
			params.putInt("req_type", 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					mQQShare.shareToQQ((Activity) applicationContext,params,new IUiListener() {

								@Override
								public void onCancel() {
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}

								@Override
								public void onComplete(Object arg0) {
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}

								@Override
								public void onError(UiError arg0) {
									Message msg = new Message();
									msg.what = -1;
									handler.sendMessage(msg);
								}
							});
				}
			}).start();
		}
		
	}

	/**
	 * 获取用户信息
	 * 
	 * @param listener
	 */
	@Override
	public void getUserInfo(final AppsLoginEngineListener listener) {
		// Built from mQQAuth's current token, so it only returns data after an earlier successful
		// login.
		UserInfo mUserInfo = new UserInfo(applicationContext,mQQAuth.getQQToken());
		mUserInfo.getUserInfo(new IUiListener() {

			@Override
			public void onCancel() {
				Log.e("AppsQQEngine onCancel", "onCancel");

				if (listener != null) {
					// Cancel and error both report null, so listeners must treat a null result as
					// failure.
					listener.didGetUserInfo(null);
				}
			}

			@Override
			public void onComplete(Object arg0) {
				Log.e("AppsQQEngine onComplete", "onComplete" + arg0);

				// The raw response text is parsed by AppsAuthResult.toResult before it reaches the
				// listener.
				AppsAuthResult authResult = AppsAuthResult.toResult(arg0.toString());

				if (listener != null) {
					listener.didGetUserInfo(authResult);
				}
			}

			@Override
			public void onError(UiError arg0) {
				Log.e("AppsQQEngine onError", "onError" + arg0);

				if (listener != null) {
					listener.didGetUserInfo(null);
				}
			}

		});
	}

	@Override
	public void doLogin() {
	}

	/**
	 * 获取QQ登陆返回的openID，通过listener回调，直接返回空字符串
	 * @param listener
	 */
	@Override
	public String getOpenID(final AppsLoginEngineListener listener,Context context) {
		// Turns the login outcome into a didGetOpenID call: the parsed openid on success, an empty
		// string on cancel or error.
		IUiListener l = new IUiListener() {

			@Override
			public void onCancel() {
				Log.e("AppsQQEngine onCancel", "onCancel");
				if (listener != null) {
					listener.didGetOpenID("");
				}
			}

			@Override
			public void onComplete(Object arg0) {
				Log.e("AppsQQEngine onComplete", "onComplete" + arg0);
				AppsAuthResult authResult = AppsAuthResult.toResult(arg0.toString());
				// Reads openid from the parsed login response; the response is parsed here without
				// any null check on arg0.
				String openID = authResult.getOpenid();
				if (listener != null) {
					listener.didGetOpenID(openID);
				}
			}

			@Override
			public void onError(UiError arg0) {
				Log.e("AppsQQEngine onError", "onError" + arg0);

				if (listener != null) {
					listener.didGetOpenID("");
				}
			}

		};
		// Logging out first forces a fresh login, so the openid comes from a new login response
		// rather than an existing session.
		mQQAuth.logout(context);
		// Login uses applicationContext as the Activity; the context argument is only used for the
		// logout above.
		mQQAuth.login((Activity)applicationContext, SCOPE, l);
		// Always returns an empty string at once; the real openid arrives later through
		// didGetOpenID.
		return "";
	}

}
