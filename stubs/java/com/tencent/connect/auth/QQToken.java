// Stand-in for the Tencent QQ SDK's QQToken: the session (openid, access token) of a QQ sign-in.
package com.tencent.connect.auth;

public class QQToken {
	private String openId;
	private String accessToken;

	public QQToken(String appId) {
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	void set(String openId, String accessToken) {
		this.openId = openId;
		this.accessToken = accessToken;
	}

	boolean isValid() {
		return openId != null && openId.length() > 0 && accessToken != null && accessToken.length() > 0;
	}
}
