// Stand-in for the old WeChat SDK's IWXAPIEventHandler: receives WeChat's requests and answers
// when IWXAPI.handleIntent is given the intent WeChat opened the app with.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
