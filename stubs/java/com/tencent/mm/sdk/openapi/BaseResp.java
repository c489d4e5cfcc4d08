// Stand-in for the old WeChat SDK's BaseResp: WeChat's answer to a request (errCode 0: ok,
// -2: the user cancelled).
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;
}
