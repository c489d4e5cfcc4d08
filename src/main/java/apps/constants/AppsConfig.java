package apps.constants;

/**
 * 应用配置常量
 */
public class AppsConfig {
	/**
	 * 分享文案，XXXXX 由调用方替换为邀请码
	 */
	public static final String SHARE_CONTENT = "我在用手机随时向律师咨询法律问题，注册时填写我的邀请码XXXXX，一起来试试吧！";
}
