package apps.share;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 第三方授权返回的用户资料
 * QQ：openid、nickname、gender（男/女）、figureurl_qq_2
 * 微博：screen_name、gender（m/f）、avatar_large
 * 微信：openid、unionid、nickname、sex（1 男，2 女）、headimgurl
 */
public class AppsAuthResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private String openid;
	private String unionid;
	private String nickname;
	private String gender;
	private String figureurl_qq_2;
	private String screen_name;
	private String avatar_large;
	private int sex;
	private String headimgurl;

	/**
	 * 解析JSON，无法解析时返回null；缺少的字段为空字符串（sex 为 0）
	 */
	public static AppsAuthResult toResult(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			AppsAuthResult result = new AppsAuthResult();
			result.setOpenid(object.optString("openid"));
			result.setUnionid(object.optString("unionid"));
			result.setNickname(object.optString("nickname"));
			result.setGender(object.optString("gender"));
			result.setFigureurl_qq_2(object.optString("figureurl_qq_2"));
			result.setScreen_name(object.optString("screen_name"));
			result.setAvatar_large(object.optString("avatar_large"));
			result.setSex(object.optInt("sex", 0));
			result.setHeadimgurl(object.optString("headimgurl"));
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}

	public void setFigureurl_qq_2(String figureurl_qq_2) {
		this.figureurl_qq_2 = figureurl_qq_2;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
}
