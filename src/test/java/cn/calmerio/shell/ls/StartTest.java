package cn.calmerio.shell.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsLocalConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The program's start: the launcher waits its 2 s and routes by the stored user type. Run alone it
 * prints the screen it reaches (README: start the program).
 */
public class StartTest extends AppTestCase {

	private static AppsSplashActivity splash() {
		// The guide is shown once per version; this start is not the first one.
		YWApplication app = (YWApplication) org.robolectric.RuntimeEnvironment.getApplication();
		AppsLocalConfig.saveConfig(app, "cmke.data", "version", AppsCommonUtil.getString(app, R.string.app_version), 5, true);
		return Robolectric.buildActivity(AppsSplashActivity.class).setup().get();
	}

	private String start() {
		AppsSplashActivity splash = splash();
		Activity home = open(awaitStarted(splash));
		System.out.println("Started AppsSplashActivity, reached " + home.getClass().getSimpleName());
		return home.getClass().getName();
	}

	@Test
	public void startRoutesAskerToAskerHome() {
		assertEquals("cn.calmerio.shell.ls.activity.YWMainSickerActivity", start());
	}

	@Test
	public void startRoutesLawyerToLawyerHome() {
		signIn("13800000001");
		assertEquals("cn.calmerio.shell.ls.activity.YWMainDoctorActivity", start());
	}

	@Test
	public void splashLeftWithBackBeforeItsTwoSecondsOpensNoHome() {
		AppsSplashActivity splash = splash();
		splash.onBackPressed();
		run(2500);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
