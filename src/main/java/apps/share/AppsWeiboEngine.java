package apps.share;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 第三方登录/分享引擎接口（QQ、微信、新浪微博）
 * platform/type 由各引擎自己解释（QQ：1234 QQ空间，4321 QQ好友）
 */
public interface AppsWeiboEngine {

	/**
	 * 登录结果回调
	 */
	public interface AppsLoginEngineListener {
		// 取得openID，失败或取消时为空字符串或null
		public void didGetOpenID(String openID);

		// 取得用户资料，失败时为null
		public void didGetUserInfo(AppsAuthResult result);
	}

	/**
	 * 授权与分享结果回调
	 */
	public interface AppsWeiboEngineListener {
		public void uShareSuccess();

		public void uShareFail();

		public void uCanShareHere();

		public void oauthDidAuthorizeSuccess(Object values);

		public void oauthDidAuthorizeError(Object error);

		public void oauthDidAuthorizeCancel();
	}

	/**
	 * 开放平台接口调用回调
	 */
	public interface AppsAPIListener {
	}

	public void authorize(String appKey, String appSecret, String directUrl);

	public void share(String txt);

	public void share(String txt, int platform);

	public void share(String txt, String image, int platform);

	public void share(String title, String txt, String picUrl, String shareUrl, int platform);

	public void share(String txt, Bitmap bitmap);

	public void exit();

	public void doLogin();

	public void getUserInfo(AppsLoginEngineListener listener);

	// openID 通过 listener.didGetOpenID 异步返回，方法本身返回空字符串
	public String getOpenID(AppsLoginEngineListener listener, Context context);
}
