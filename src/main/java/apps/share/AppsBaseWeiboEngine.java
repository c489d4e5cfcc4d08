package apps.share;

/**
 * 登录/分享引擎基类：引擎类型（1 微信，3 新浪微博，4 QQ）与授权得到的 accessToken、openID
 */
public class AppsBaseWeiboEngine {
	protected int engineType = 0;
	protected String accessToken = "";
	protected String openID = "";

	public void setEngineType(int engineType) {
		this.engineType = engineType;
	}
}
