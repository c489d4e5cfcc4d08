// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi). The real SDK checks its key
// and loads native code here; the stand-in map needs neither, so initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
