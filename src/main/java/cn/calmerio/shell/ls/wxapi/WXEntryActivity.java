package cn.calmerio.shell.ls.wxapi;

import android.app.Activity;
import android.os.Bundle;

import apps.share.AppsWeChatEngine;

/**
 * 微信回调入口：微信按约定打开 <包名>.wxapi.WXEntryActivity 并带回授权结果，交给微信引擎处理后关闭
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不传 context，引擎保留发起登录的界面
		AppsWeChatEngine.getInstance().handleIntent(getIntent());
		finish();
	}
}
