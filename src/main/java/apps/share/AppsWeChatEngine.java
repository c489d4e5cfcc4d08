/*
 * A singleton that sends text, image and link messages to WeChat and runs its login flow,
 * reporting results to listeners held in static and instance fields. Sharing builds a
 * WXMediaMessage, wraps it in a SendMessageToWX.Req and hands it to the IWXAPI. Login starts in
 * getOpenID, which sends a SendAuth.Req with a random state. The host must pass WeChat's callback
 * intent to handleIntent so that onResp runs, checks the state and exchanges the code in
 * getAccessTokenByCode, which stores accessToken and calls justGetUserInfo to store openID and
 * report the union id. getUserInfo reuses those two stored values, so its results depend on that
 * chain having finished.
 */
package apps.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.share.wechat.WexinUtil;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsHttpRequest.AppsHttpRequestListener;
import apps.utility.AppsImageLoader;
import apps.utility.AppsSynCallback;
import apps.utility.AppsSynCallback.BackgroundCallback;
import apps.utility.AppsSynCallback.ForegroundCallback;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AppsWeChatEngine extends AppsBaseWeiboEngine implements
		AppsWeiboEngine, IWXAPIEventHandler
{
	/**
	 * Created lazily by the getInstance overloads that take a context; getInstance() returns null
	 * until one of them has run.
	 */
	private static AppsWeChatEngine instance;
	/**
	 * Static, so setting it from any caller replaces the listener for every user of the singleton.
	 * share and authorize report "WeChat Not Installed" through it, and the handler reports share
	 * outcomes through it.
	 */
	private static AppsWeiboEngineListener weiboEnginelistener;
	/**
	 * Overwritten on each getInstance call that takes a context, so toasts and loading dialogs go
	 * to the most recent one. The network methods cast it to AppsRootActivity and Activity, so it
	 * must be such an activity when they run.
	 */
	private static Context applicationContext;
	private IWXAPI api;
	/**
	 * Edge length in pixels of the square thumbnail made in share(String, Bitmap).
	 */
	private static final int THUMB_SIZE = 150;
	private AppsLoginEngineListener loginEngineListener;
	private AppsHttpRequest httpRequest;
	/**
	 * Source of the unguessable state string that getOpenID sends and onResp checks.
	 */
	private final SecureRandom stateRandom = new SecureRandom();
	/**
	 * State of the one pending login request, or null when none is pending.
	 */
	private String authState;

	private AppsWeChatEngine()
	{
		super.setEngineType(1);
		// The constructor runs only inside getInstance after applicationContext is assigned, so
		// these read the context given to that first call.
		httpRequest = new AppsHttpRequest(applicationContext);
		api = WXAPIFactory.createWXAPI(applicationContext,
				"YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	public static AppsWeChatEngine getInstance(Context context,
			AppsWeiboEngineListener listener)
	{
		applicationContext = context;
		// The null check and creation happen under one lock so two threads cannot both build an
		// instance; the context and listener assignments sit outside it.
		synchronized ("AppsWeChatEngine")
		{
			if (instance == null)
			{
				instance = new AppsWeChatEngine();
			}
		}
		// Replaces the listener even when the instance already existed, so the latest caller
		// receives the callbacks.
		weiboEnginelistener = listener;
		return instance;
	}

	public static AppsWeChatEngine getInstance(Context context)
	{
		applicationContext = context;
		synchronized ("AppsWeChatEngine")
		{
			if (instance == null)
			{
				instance = new AppsWeChatEngine();
			}
		}
		return instance;
	}

	public static AppsWeChatEngine getInstance()
	{
		return instance;
	}

	public void setWeiboEngineListener(
			AppsWeiboEngineListener listener)
	{
		weiboEnginelistener = listener;
	}

	@Override
	public void authorize(String appKey, String appSecret, String directUrl)
	{
		// Only the not-installed case is handled here; the listener hears of it and no request is
		// sent.
		if (!api.isWXAppInstalled())
		{
			if (weiboEnginelistener != null)
			{
				weiboEnginelistener.oauthDidAuthorizeError("WeChat Not Installed");
			}
		}
	}

	@Override
	public void share(String content)
	{
		// Without WeChat the caller gets both a listener error and a short toast (duration 0 is
		// Toast.LENGTH_SHORT), and no request is built.
		if (!api.isWXAppInstalled())
		{
			if (weiboEnginelistener != null)
			{
				weiboEnginelistener.oauthDidAuthorizeError("WeChat Not Installed");
			}
			Toast.makeText(applicationContext, "您尚未安装微信", 0).show();
		} else
		{
			WXTextObject textObj = new WXTextObject();
			textObj.text = content;
			// 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = content;

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			// This overload always posts to the timeline; share(String, int) lets the caller pick
			// a chat session instead.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			// 调用api接口发送数据到微信
			api.sendReq(req);
		}
	}

	/**
	 * @param type
	 *            0：微信会话，1：朋友圈
	 */
	@Override
	public void share(String content, int type)
	{
		if (!api.isWXAppInstalled())
		{
			if (weiboEnginelistener != null)
			{
				weiboEnginelistener.oauthDidAuthorizeError("WeChat Not Installed");
			}
			Toast.makeText(applicationContext, "您尚未安装微信", 0).show();
		} else
		{
			WXTextObject textObj = new WXTextObject();
			textObj.text = content;
			// 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = content;

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			// Any type other than 0 or 1 leaves scene at whatever value a new Req carries.
			if (type == 0)
				req.scene = SendMessageToWX.Req.WXSceneSession;
			else if (type == 1)
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			// 调用api接口发送数据到微信
			api.sendReq(req);
		}
	}

	public void shareLink(String title, String content, String shareLink,
			String imageLink, int type)
	{

		// Unlike the other share methods, this one does not check whether WeChat is installed
		// before calling sendReq.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareLink;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		Bitmap bitmap = AppsImageLoader
				.getImageFromLocal(applicationContext, imageLink);
		// When getImageFromLocal returns null, the link is sent with no thumbnail.
		if (bitmap != null)
		{
			Bitmap tempBitmap = AppsCommonUtil.scaleBitmap(bitmap,
					160.0F, 160.0F);
			msg.setThumbImage(tempBitmap);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the bare millisecond clock, without the prefix that
		// buildTransaction adds.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		if (type == 0)
			req.scene = SendMessageToWX.Req.WXSceneSession;
		else if (type == 1)
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	@Override
	public void share(String content, String imageUrl, int type)
	{

	}

	@Override
	public void share(String title, String content, String imageUrl, String shareLink,
			int type)
	{

	}

	@Override
	public void share(String content, Bitmap bitmap)
	{
		if (!api.isWXAppInstalled())
		{
			if (weiboEnginelistener != null)
			{
				weiboEnginelistener.oauthDidAuthorizeError("WeChat Not Installed");
			}
		} else
		{
			Bitmap bmp = bitmap;
			WXImageObject imgObj = new WXImageObject(bmp);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			// The thumbnail is a 150 by 150 copy, and the caller's bitmap is recycled right after,
			// so the caller must not draw or reuse it once this returns.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = WexinUtil.bmpToByteArray(thumbBmp, true); // 设置缩略图

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		}
	}

	/**
	 * Joins a type prefix to the current millisecond clock; for example, "img" at 12345 ms gives
	 * "img12345", and a null type yields only the digits. Two calls in the same millisecond with
	 * the same type produce the same id.
	 */
	private String buildTransaction(final String type)
	{
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void exit()
	{
		// Undoes the registerApp call made in the constructor; the singleton keeps the same api
		// object afterwards.
		api.unregisterApp();
	}

	public void response(int requestCode, int resultCode, Intent data)
	{
		Log.e("WECHAT  =====  respoonse", data + " |");
		Toast.makeText(applicationContext, "weixin   response", 0).show();

	}

	@Override
	public void doLogin()
	{

	}

	public void getUserInfo(AppsAPIListener listener)
	{

	}

	@Override
	public void getUserInfo(final AppsLoginEngineListener listener)
	{
		// While the shared httpRequest is busy, the call is dropped without telling the listener.
		if (!httpRequest.isLoading())
		{
			String serverUrl = "https://api.weixin.qq.com";
			String serverApi = "sns/userinfo";
			// httpRequest is shared by all three WeChat requests, so the host is set again before
			// each one.
			httpRequest.setServerHost(serverUrl);
			// This cast requires applicationContext to be an AppsRootActivity, otherwise a
			// ClassCastException is thrown before any request is made.
			final AppsRootActivity activity = (AppsRootActivity) applicationContext;
			activity.showLoading2(applicationContext, "获取授权信息...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("appid", "YOUR_WECHAT_APP_ID");
			params.put("secret", "YOUR_WECHAT_APP_SECRET");
			params.put("scope", "snsapi_userinfo");
			// Both values come from the login chain: accessToken from getAccessTokenByCode and
			// openID from justGetUserInfo. Before that chain completes, they hold whatever the
			// fields held.
			params.put("access_token", accessToken);
			params.put("openid", openID);
			AppsHttpRequestListener requestListener = new AppsHttpRequestListener()
			{

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						String action, final String json, String key)
				{
					// JSON parsing runs in the background callback, and the result is handled in
					// the foreground callback, where toasts and the loading dialog are touched.
					AppsSynCallback.call(new BackgroundCallback()
					{

						@Override
						public Object callback()
						{
							AppsAuthResult result = AppsAuthResult.toResult(json);
							return result;
						}
					}, new ForegroundCallback()
					{

						@Override
						public void callback(Object result)
						{
							try
							{
								// A null parse result and an exception both end with a toast and
								// didGetUserInfo(null), and the dialog is closed after either
								// branch.
								if (result != null)
								{
									AppsAuthResult authResult = (AppsAuthResult) result;
									if (listener != null)
									{
										listener.didGetUserInfo(authResult);
									}
								} else
								{
									AppsToast.toast((Activity) applicationContext, "获取用户信息失败");
									if (listener != null)
									{
										listener.didGetUserInfo(null);
									}
								}
							} catch (Exception e)
							{
								e.printStackTrace();
								AppsToast.toast((Activity) applicationContext, "获取用户信息失败");
								if (listener != null)
								{
									listener.didGetUserInfo(null);
								}
							}
							activity.stopLoading2();
						}
					});
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key)
				{
					// A network failure closes the dialog and shows a toast, but the listener is
					// not called on this path.
					activity.stopLoading2();
					AppsToast.toast((Activity) applicationContext, "获取授权信息失败，请检查网络");
				}
			};
			httpRequest.post(requestListener, serverApi, params, serverApi);
		}
	}

	/**
	 * Second network step of login: it fetches the profile for the openid from
	 * getAccessTokenByCode using the stored accessToken, then reports the union id through
	 * loginEngineListener.didGetOpenID, with null on every failure path.
	 */
	public void justGetUserInfo(String openid)
	{
		if (!httpRequest.isLoading())
		{
			String serverUrl = "https://api.weixin.qq.com";
			String serverApi = "sns/userinfo";
			httpRequest.setServerHost(serverUrl);
			final AppsRootActivity activity = (AppsRootActivity) applicationContext;
			activity.showLoading2(applicationContext, "获取授权信息...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("appid", "YOUR_WECHAT_APP_ID");
			params.put("secret", "YOUR_WECHAT_APP_SECRET");
			params.put("scope", "snsapi_userinfo");
			params.put("access_token", accessToken);
			params.put("openid", openid);
			AppsHttpRequestListener requestListener = new AppsHttpRequestListener()
			{

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						String action, final String json, String key)
				{
					AppsSynCallback.call(new BackgroundCallback()
					{

						@Override
						public Object callback()
						{
							AppsAuthResult result = AppsAuthResult.toResult(json);
							return result;
						}
					}, new ForegroundCallback()
					{

						@Override
						public void callback(Object result)
						{
							try
							{
								if (result != null)
								{
									AppsAuthResult authResult = (AppsAuthResult) result;
									// The union id identifies the user to the app; openID keeps the
									// openid, which getUserInfo sends again.
									openID = openid;
									if (loginEngineListener != null)
									{
										loginEngineListener.didGetOpenID(authResult.getUnionid());
									}
								} else
								{
									AppsToast.toast((Activity) applicationContext, "获取用户信息失败");
									if (loginEngineListener != null)
									{
										loginEngineListener.didGetOpenID(null);
									}
								}
							} catch (Exception e)
							{
								e.printStackTrace();
								AppsToast.toast((Activity) applicationContext, "获取用户信息失败");
								if (loginEngineListener != null)
								{
									loginEngineListener.didGetOpenID(null);
								}
							}
							activity.stopLoading2();
						}
					});
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key)
				{
					activity.stopLoading2();
					AppsToast.toast((Activity) applicationContext, "获取授权信息失败，请检查网络");
					// Here the login listener also hears null on network failure, so the login
					// caller is not left waiting.
					if (loginEngineListener != null)
					{
						loginEngineListener.didGetOpenID(null);
					}
				}
			};
			httpRequest.post(requestListener, serverApi, params, serverApi);
		}
	}

	@Override
	public void onReq(BaseReq req)
	{

	}

	/**
	 * Must be given the intent that WeChat delivers back to the app; it makes the SDK call onResp
	 * with this engine as the handler.
	 */
	public void handleIntent(Intent intent)
	{
		if (api != null)
		{
			api.handleIntent(intent, this);
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp)
	{
		// An errCode of 0 means success. Only SendAuth responses are handled; share responses are
		// ignored.
		int result = resp.errCode;
		if (resp instanceof SendAuth.Resp)
		{
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			// The state is copied and cleared before comparing, so a second response carrying the
			// same state is rejected.
			String expectedState = authState;
			authState = null;
			if (result == 0 && expectedState != null
					&& expectedState.equals(authResp.state))
			{
				// The SDK's token field holds the authorization code, which is exchanged for an
				// access token next.
				String token = authResp.token;
				getAccessTokenByCode(token);
				Log.e("-------",
						authResp.userName + " | "
								+ authResp.state + " | " + authResp.errStr
								+ " | " + authResp.resultUrl);
			} else if (expectedState != null && loginEngineListener != null)
			{
				// A failed or mismatched response reports null only when a login was pending; with
				// no pending state it is ignored.
				loginEngineListener.didGetOpenID(null);
			}
		}
	}

	/**
	 * First network step of login: it exchanges the code at sns/oauth2/access_token for an access
	 * token and openid, parsed into an AppsArticle.
	 */
	private void getAccessTokenByCode(String code)
	{
		if (!httpRequest.isLoading())
		{
			String serverUrl = "https://api.weixin.qq.com";
			String serverApi = "sns/oauth2/access_token";
			httpRequest.setServerHost(serverUrl);
			final AppsRootActivity activity = (AppsRootActivity) applicationContext;
			activity.showLoading2(applicationContext, "请稍候...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("appid", "YOUR_WECHAT_APP_ID");
			params.put("secret", "YOUR_WECHAT_APP_SECRET");
			params.put("code", code);
			params.put("grant_type", "authorization_code");
			AppsHttpRequestListener listener = new AppsHttpRequestListener()
			{

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						String action, final String json, String key)
				{
					AppsSynCallback.call(new BackgroundCallback()
					{

						@Override
						public Object callback()
						{
							AppsArticle result = AppsArticle.toAppsArticle(json);
							return result;
						}
					}, new ForegroundCallback()
					{

						@Override
						public void callback(Object result)
						{
							// The dialog is closed before justGetUserInfo opens its own.
							activity.stopLoading2();
							try
							{
								if (result != null)
								{
									AppsArticle apsArticle = (AppsArticle) result;
									String openid = apsArticle.getOpenid();
									String access_token = apsArticle.getAccess_token();
									// Stored even when openid is empty, so accessToken can change
									// on a failed login.
									accessToken = access_token;
									if (!AppsCommonUtil.stringIsEmpty(openid))
									{
										justGetUserInfo(openid);
									} else
									{
										AppsToast.toast((Activity) applicationContext,
												"获取授权信息失败");
										if (loginEngineListener != null)
										{
											loginEngineListener.didGetOpenID(null);
										}
									}
								} else
								{
									AppsToast.toast((Activity) applicationContext,
											"获取授权信息失败");
									if (loginEngineListener != null)
									{
										loginEngineListener.didGetOpenID(null);
									}
								}
							} catch (Exception e)
							{
								e.printStackTrace();
								// Unlike the other branches, an exception here shows no toast,
								// only the null callback.
								if (loginEngineListener != null)
								{
									loginEngineListener.didGetOpenID(null);
								}
							}
						}
					});
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key)
				{
					activity.stopLoading2();
					AppsToast.toast((Activity) applicationContext, "获取授权信息失败，请检查网络");
					if (loginEngineListener != null)
					{
						loginEngineListener.didGetOpenID(null);
					}
				}
			};
			httpRequest.post(listener, serverApi, params, serverApi);
		}
	}

	@Override
	public String getOpenID(AppsLoginEngineListener listener,
			Context context)
	{
		// Without WeChat only a toast is shown; loginEngineListener is neither set nor called.
		if (!api.isWXAppInstalled())
		{
			Toast.makeText(applicationContext, "您尚未安装微信", 0).show();
		} else
		{
			loginEngineListener = listener;
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// 130 random bits written in base 32, at five bits per digit, give at most 26
			// characters. Calling again replaces the pending state, so only the latest request's
			// response matches.
			authState = new BigInteger(130, stateRandom).toString(32);
			req.state = authState;
			api.sendReq(req);
		}
		// The id arrives later through loginEngineListener.didGetOpenID, so the return value is
		// always empty.
		return "";
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * created the singleton. A message whose what is 1 maps to uShareSuccess, and any other value
	 * maps to uShareFail.
	 */
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				if (weiboEnginelistener != null)
				{
					weiboEnginelistener.uShareSuccess();
				}
			} else
			{
				if (weiboEnginelistener != null)
				{
					weiboEnginelistener.uShareFail();
				}
			}
		}
	};
}
