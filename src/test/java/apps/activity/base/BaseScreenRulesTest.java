package apps.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import apps.common.AppsSessionCenter;
import apps.utility.AppsHttpRequest;
import apps.views.AppsLoadingDialog2;

import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.YWMainDoctorActivity;
import cn.calmerio.shell.ls.activity.session.YWSessionPhoneLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The base screens' rules: the home's update timer, and Back on a loading dialog cancelling the request. */
public class BaseScreenRulesTest extends AppTestCase {

	private static int badgeRefreshes() {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("RECEIVE_REFRESH_DOCTOR_CHAT_BADGE".equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	/** The timer runs on real time: lets it pass while the main looper keeps handling what arrives. */
	private static void waitRealTime(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void homeTimerPollsUnreadCountsUntilTheHomeIsDestroyed() throws Exception {
		signIn("13800000001");
		ActivityController<YWMainDoctorActivity> home = Robolectric.buildActivity(YWMainDoctorActivity.class).setup();
		await(() -> badgeRefreshes() >= 1);
		// restarting replaces the timer; each period calls doUpdate again
		home.get().startUpdate(true, 0, 200);
		int n = badgeRefreshes();
		await(() -> badgeRefreshes() >= n + 2);

		home.pause().stop().destroy();
		waitRealTime(500);
		int after = badgeRefreshes();
		waitRealTime(1000);
		assertEquals(after, badgeRefreshes());
	}

	@Test
	public void backOnLoadingDialogCancelsTheLogin() throws Exception {
		YWSessionPhoneLoginActivity login = Robolectric.buildActivity(YWSessionPhoneLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phoneEditText)).setText("13900000001");
		((EditText) login.findViewById(R.id.passwordEditText)).setText("123456");
		login.findViewById(R.id.loginButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AppsLoadingDialog2 && dialog.isShowing());
		Thread.sleep(5);
		dialog.onBackPressed();
		// a later request answered means the login's answer has come back too (and was dropped)
		String[] later = new String[1];
		new AppsHttpRequest(login).post(new AppsHttpRequest.AppsHttpRequestListener() {
			public void httpRequestDidFinish(AppsHttpRequest request, String action, String result, String key) {
				later[0] = result;
			}

			public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
				later[0] = "";
			}
		}, "user/mget.action", new java.util.HashMap<String, String>(), "user/mget.action");
		await(() -> later[0] != null);
		waitRealTime(1000);
		assertFalse(dialog.isShowing());
		assertFalse(AppsSessionCenter.isLogin(login));
		assertFalse(login.isFinishing());
	}
}
