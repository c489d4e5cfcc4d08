package cn.calmerio.shell.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;

import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsLocalConfig;
import cn.calmerio.shell.ls.activity.session.YWSessionRegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The first-run guide the splash shows when the stored version differs from app_version. */
public class GuideJobsTest extends AppTestCase {

	/** Starts the program on a fresh install and waits for the guide's gallery. */
	private AppsSplashActivity startGuide() {
		AppsSplashActivity splash = Robolectric.buildActivity(AppsSplashActivity.class).setup().get();
		Gallery gallery = splash.findViewById(R.id.gallery);
		await(() -> gallery.getVisibility() == View.VISIBLE && gallery.getAdapter() != null);
		return splash;
	}

	private static View showPage(AppsSplashActivity splash, int page) {
		Gallery gallery = splash.findViewById(R.id.gallery);
		gallery.setSelection(page);
		gallery.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		gallery.layout(0, 0, 480, 800);
		run(100);
		return gallery.getSelectedView();
	}

	@Test
	public void guideShowsFourPagesOnceAndRoutesFromLastPageAfterFiveSecondsOrOnTap() {
		AppsSplashActivity splash = startGuide();
		Gallery gallery = splash.findViewById(R.id.gallery);
		assertEquals(4, gallery.getAdapter().getCount());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.pageControl).getVisibility());
		assertEquals(AppsCommonUtil.getString(splash, R.string.app_version),
				AppsLocalConfig.readConfig(splash, "cmke.data", "version", "", 5));
		// a page before the last does not route
		showPage(splash, 2);
		run(6000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		// the last page routes after 5 s; a logged-out user sees the register buttons there
		View last = showPage(splash, 3);
		assertEquals(View.VISIBLE, last.findViewById(R.id.button1).getVisibility());
		run(4500);
		assertNull(shadowOf(splash).getNextStartedActivity());
		Intent home = awaitStarted(splash);
		assertEquals("cn.calmerio.shell.ls.activity.YWMainSickerActivity", home.getComponent().getClassName());

		// a tap on the last page routes at once; the next start shows no guide (same version)
		AppsSplashActivity again = Robolectric.buildActivity(AppsSplashActivity.class).setup().get();
		Intent next = awaitStarted(again);
		assertEquals("cn.calmerio.shell.ls.activity.YWMainSickerActivity", next.getComponent().getClassName());
		AppsLocalConfig.saveConfig(again, "cmke.data", "version", "0", 5, true);
		AppsSplashActivity third = startGuide();
		Gallery g3 = third.findViewById(R.id.gallery);
		View page = showPage(third, 3);
		g3.performItemClick(page, 3, 3);
		run(200);
		assertEquals("cn.calmerio.shell.ls.activity.YWMainSickerActivity",
				shadowOf(third).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guideRegisterAsAskerSignsUpLoggedOutAndOpensAskerHome() {
		AppsSplashActivity splash = startGuide();
		showPage(splash, 3).findViewById(R.id.button2).performClick();
		Intent it = shadowOf(splash).getNextStartedActivity();
		assertEquals(YWSessionRegisterActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(2, it.getIntExtra("type", 0));
		assertTrue(it.getBooleanExtra("isFromSplash", false));
		assertTrue(splash.isFinishing());

		YWSessionRegisterActivity reg = open(it);
		((EditText) reg.findViewById(R.id.regPhoneEditText)).setText("13700000009");
		reg.findViewById(R.id.requestCodeButton).performClick();
		await(() -> Server.call("lastCode", "13700000009") != null);
		((EditText) reg.findViewById(R.id.codeEditText)).setText((String) Server.call("lastCode", "13700000009"));
		((EditText) reg.findViewById(R.id.passwordEditText)).setText("654321");
		((EditText) reg.findViewById(R.id.nameEditText)).setText("新人");
		reg.findViewById(R.id.registerButton).performClick();
		Intent home = awaitStarted(reg);
		assertEquals("cn.calmerio.shell.ls.activity.YWMainSickerActivity", home.getComponent().getClassName());
		assertTrue(reg.isFinishing());
		assertTrue(AppsSessionCenter.isLogin(reg));
		assertEquals("2", AppsSessionCenter.getCurrentMemberType(reg));
	}
}
