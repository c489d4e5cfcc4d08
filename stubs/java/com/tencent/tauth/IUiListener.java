// Stand-in for the Tencent QQ SDK's IUiListener: how the QQ sign-in and share services answer.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
