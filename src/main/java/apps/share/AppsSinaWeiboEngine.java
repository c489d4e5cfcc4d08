package apps.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * 新浪微博登录/分享引擎
 * 工程中没有新浪微博SDK：授权、用户资料和分享的结果只能是测试事先用 setTestLogin/setTestShareResult 给定的，
 * 否则登录按取消处理（openID 为空字符串、用户资料为 null），分享按失败处理。
 * 结果与QQ、微信引擎一样通过回调在主线程异步返回。
 */
public class AppsSinaWeiboEngine extends AppsBaseWeiboEngine implements AppsWeiboEngine {
	private static AppsSinaWeiboEngine instance;
	private static AppsWeiboEngineListener weiboEnginelistener;

	// 测试给定的应答
	private static String testOpenID = null;
	private static String testUserInfo = null;
	private static boolean testShareSuccess = false;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 测试用：给定授权得到的 openID 和用户资料JSON（screen_name、gender、avatar_large），传 null 表示取消
	 */
	public static void setTestLogin(String openID, String userInfoJson) {
		testOpenID = openID;
		testUserInfo = userInfoJson;
	}

	/**
	 * 测试用：给定分享结果
	 */
	public static void setTestShareResult(boolean success) {
		testShareSuccess = success;
	}

	private AppsSinaWeiboEngine() {
		setEngineType(3);
	}

	public static AppsSinaWeiboEngine getInstance(Context context) {
		synchronized ("AppsSinaWeiboEngine") {
			if (instance == null) {
				instance = new AppsSinaWeiboEngine();
			}
		}
		return instance;
	}

	public static AppsSinaWeiboEngine getInstance(Context context,
			AppsWeiboEngineListener listener) {
		getInstance(context);
		weiboEnginelistener = listener;
		return instance;
	}

	public void setWeiboEngineListener(AppsWeiboEngineListener listener) {
		weiboEnginelistener = listener;
	}

	// 认证：有授权结果时通知成功并可以分享，否则通知取消
	@Override
	public void authorize(String appKey, String appSecret, String directUrl) {
		final String answer = testOpenID;
		handler.post(new Runnable() {
			public void run() {
				if (weiboEnginelistener == null) {
					return;
				}
				if (answer != null && answer.length() > 0) {
					openID = answer;
					weiboEnginelistener.oauthDidAuthorizeSuccess(answer);
					weiboEnginelistener.uCanShareHere();
				} else {
					weiboEnginelistener.oauthDidAuthorizeCancel();
				}
			}
		});
	}

	@Override
	public void share(String txt) {
		postShareResult();
	}

	@Override
	public void share(String txt, int platform) {
		postShareResult();
	}

	@Override
	public void share(String txt, String image, int platform) {
		postShareResult();
	}

	@Override
	public void share(String title, String txt, String picUrl, String shareUrl, int platform) {
		postShareResult();
	}

	@Override
	public void share(String txt, Bitmap bitmap) {
		postShareResult();
	}

	private void postShareResult() {
		final boolean success = testShareSuccess;
		handler.post(new Runnable() {
			public void run() {
				if (weiboEnginelistener == null) {
					return;
				}
				if (success) {
					weiboEnginelistener.uShareSuccess();
				} else {
					weiboEnginelistener.uShareFail();
				}
			}
		});
	}

	@Override
	public void exit() {
		openID = "";
		accessToken = "";
	}

	@Override
	public void doLogin() {
	}

	/**
	 * 获取用户资料，通过 listener.didGetUserInfo 返回，没有资料时为 null
	 */
	@Override
	public void getUserInfo(final AppsLoginEngineListener listener) {
		final String json = testUserInfo;
		handler.post(new Runnable() {
			public void run() {
				AppsAuthResult result = json == null ? null : AppsAuthResult.toResult(json);
				if (listener != null) {
					listener.didGetUserInfo(result);
				}
			}
		});
	}

	/**
	 * 获取openID，通过 listener.didGetOpenID 返回（取消时为空字符串），方法本身返回空字符串
	 */
	@Override
	public String getOpenID(final AppsLoginEngineListener listener, Context context) {
		final String answer = testOpenID;
		handler.post(new Runnable() {
			public void run() {
				openID = (answer == null) ? "" : answer;
				if (listener != null) {
					listener.didGetOpenID(openID);
				}
			}
		});
		return "";
	}
}
