// Stand-in for the old WeChat SDK's SendAuth: the WeChat sign-in request and its answer (the
// answer's token field carries the authorization code).
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String userName;
		public String token;
		public String state;
		public String resultUrl;
	}
}
