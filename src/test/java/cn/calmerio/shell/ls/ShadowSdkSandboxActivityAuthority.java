package cn.calmerio.shell.ls;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The homes' ActivityGroup starts its tabs through Android's embedded-activity launch, which asks this
 * SDK 35 class whether the intent is an SDK-sandbox one; Robolectric leaves its service out. No tab is.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
