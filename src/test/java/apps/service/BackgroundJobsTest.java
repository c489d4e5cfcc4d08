package apps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import apps.common.AppsSenderQueue;
import apps.utility.AppsLocalConfig;
import apps.vo.AppsArticle;
import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.Server;
import cn.calmerio.shell.ls.YWApplication;
import cn.calmerio.shell.ls.activity.YWMainDoctorActivity;
import cn.calmerio.shell.ls.activity.YWMainManagerActivity;
import cn.calmerio.shell.ls.activity.YWMainSickerFindDoctorActivity;
import cn.calmerio.shell.ls.activity.message.YWMessageDetailActivity;

import com.baidu.location.LocationClient;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Work the program does by itself: location, profile cache, message notices, version check, start-up. */
public class BackgroundJobsTest extends AppTestCase {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void noFix() {
		LocationClient.clearDeviceLocation();
	}

	@Test
	public void applicationStartsCrashReportsImageLoaderAndMap() {
		assertTrue(app instanceof YWApplication);
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(ACRA.getErrorReporter());
	}

	@Test
	public void locationFixIsStoredReportedWithProfileAndUsedByFinder() {
		// lawyer 李华 (seeded in Shenzhen) uses the app in Guangzhou
		LocationClient.setDeviceLocation(23.13, 113.27);
		signIn("13800000002");
		open(new Intent(app, YWMainDoctorActivity.class));
		Robolectric.buildService(AppsLocationService.class, startedService(AppsLocationService.class)).create().startCommand(0, 1);
		await(() -> "23.13".equals(AppsLocalConfig.readConfig(app, "UserLocationLatitude", "0.0", 5)));
		assertEquals("113.27", AppsLocalConfig.readConfig(app, "UserLocationLongitude", "0.0", 5));
		// the next start reports the fix with the profile update (user/mupdate lat/log)
		open(new Intent(app, YWMainDoctorActivity.class));
		run(1000);

		// an asker here looking for lawyers "我的附近" now finds 李华 (where the fix is) before 张明
		signIn("13900000001");
		YWMainSickerFindDoctorActivity finder = open(new Intent(app, YWMainSickerFindDoctorActivity.class));
		finder.findViewById(R.id.cityLayout).performClick();
		Intent cities = awaitStarted(finder);
		Activity cityList = open(cities);
		ListView cityRows = ((PullToRefreshListView) cityList.findViewById(R.id.listView)).getRefreshableView();
		await(() -> cityRows.getAdapter() != null && cityRows.getAdapter().getCount() > 0);
		cityRows.performItemClick(null, 0, 0);
		shadowOf(finder).receiveResult(cities, shadowOf(cityList).getResultCode(), shadowOf(cityList).getResultIntent());
		assertEquals("我的附近", ((TextView) finder.findViewById(R.id.cityTextView)).getText().toString());
		ListView rows = ((PullToRefreshListView) finder.findViewById(R.id.listView)).getRefreshableView();
		await(() -> names(rows).equals(Arrays.asList("李华", "张明")));
	}

	@Test
	public void profileIsCachedAfterLoginAndShownOffline() {
		signIn("13800000004");
		run(1000);
		assertEquals("孙代理", AppsSenderQueue.getInstance().getUserInfo("4001").getName());
		// a new process with the server out of reach still shows the profile from the cache
		stopServer();
		newProcess();
		YWMainManagerActivity home = open(new Intent(app, YWMainManagerActivity.class));
		home.findViewById(R.id.doctorUserCenterLayout).performClick();
		Activity centre = home.getLocalActivityManager().getActivity("ManagerUserCenterView");
		await(() -> "孙代理".equals(((TextView) centre.findViewById(R.id.nameTextView)).getText().toString()));
	}

	@Test
	public void noticeIsPolledOnlyInBackgroundAndOpensTheMessage() {
		signIn("13900000001");
		AppsUpdateService service = Robolectric.buildService(AppsUpdateService.class).create().get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// in the foreground the first poll (at 5 s) asks nothing
			long first = System.currentTimeMillis() + 6000;
			while (System.currentTimeMillis() < first) {
				run(100);
			}
			assertEquals(0, shadowOf(nm).getAllNotifications().size());
			// in the background the next poll (15 s later) posts the unread platform notice
			ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
			info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
			long end = System.currentTimeMillis() + 20000;
			while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
				run(500);
			}
		} finally {
			service.onDestroy();
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("万律在线", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("平台公告", n.extras.getString(Notification.EXTRA_TEXT));
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(YWMessageDetailActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra("fromPush", false));
		Activity message = open(opens);
		await(() -> "平台公告".equals(((TextView) message.findViewById(R.id.titleTextView)).getText().toString()));
	}

	@Test
	public void newerVersionAtStartOffersTheUpdate() {
		signIn("13800000004");
		Activity home = open(new Intent(app, YWMainManagerActivity.class));
		run(1100);
		await(() -> "检测到新版本，是否更新?".equals(dialogMessage()));
		confirm();
		Intent view = awaitStarted(home);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.example/download", view.getDataString());
	}

	// ---- helpers ----

	private static List<String> names(ListView rows) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			Object row = rows.getAdapter().getItem(i);
			if (row instanceof AppsArticle) {
				out.add(((AppsArticle) row).getName());
			}
		}
		return out;
	}

	/** Takes the server off the network (the next test's reset brings it back). */
	private static void stopServer() {
		Object server = Server.call("start", 80);
		try {
			server.getClass().getMethod("stop").invoke(server);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The app's singletons as a new process finds them; what is stored on the device stays. */
	private static void newProcess() {
		for (String name : new String[] { "apps.common.AppsSenderQueue", "apps.common.AppsCacheManager", "apps.common.AppsActivityManager",
				"apps.utility.AppsPushBand" }) {
			try {
				for (Field f : Class.forName(name).getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
