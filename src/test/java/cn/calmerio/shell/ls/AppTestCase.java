package cn.calmerio.shell.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import apps.utility.AppsHttpRequest;
import apps.vo.AppsArticle;
import cn.calmerio.shell.ls.activity.YWMainSickerUserCenterActivity;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDetailActivity;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;
import cn.calmerio.shell.ls.activity.session.YWSessionPhoneLoginActivity;

import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the server stand-in is up with its seed data, and helpers let the app's
 * own threads and handlers run as they would on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public abstract class AppTestCase {

	/** Singletons that keep a context or state, as a new process finds them. */
	private static final String[] SINGLETONS = { "apps.common.AppsEventDaoService", "apps.common.AppsCacheManager",
			"apps.common.AppsActivityManager", "apps.common.AppsSenderQueue", "apps.utility.AppsImageFactory",
			"apps.utility.AppsAudioPlayer", "apps.utility.AppsClock", "apps.utility.AppsDeviceUtil",
			"apps.utility.AppsPushBand", "apps.share.AppsWeChatEngine", "apps.share.AppsQQEngine",
			"apps.share.AppsSinaWeiboEngine", "apps.apliaykit.AppsAlipayClient", "apps.utility.AppsSynCallback", "com.angel.devil.view.AsyncImageView" };

	/** Screens still alive; their timers would post into the next test's looper. */
	private final List<Activity> live = new ArrayList<>();

	/** Homes opened by openHome(c); paused, stopped and destroyed after each test so their 15 s polls stop. */
	private final List<ActivityController<?>> homes = new ArrayList<>();

	@After
	public void closeScreens() {
		for (ActivityController<?> home : homes) {
			home.pause().stop().destroy();
		}
		homes.clear();
		for (int i = live.size() - 1; i >= 0; i--) {
			try {
				Method destroy = Activity.class.getDeclaredMethod("performDestroy");
				destroy.setAccessible(true);
				destroy.invoke(live.get(i));
			} catch (Throwable e) {
				// a screen whose onDestroy fails outside its lifecycle still had its timers stopped first
			}
		}
		live.clear();
		// Windows left attached would lay out again when a late reply of this test's threads
		// reaches them, in the next test's set-up.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			try {
				windows.removeView(windows.getRootView(name), true);
			} catch (RuntimeException e) {
				// already gone with its screen
			}
		}
	}

	@Before
	public void startServer() throws Exception {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				live.add(a);
			}

			public void onActivityDestroyed(Activity a) {
				live.remove(a);
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}
		});
		Server.reset();
		// The device plays the app's sounds, as a phone's speaker would.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		for (String name : SINGLETONS) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == LruCache.class) {
					f.setAccessible(true);
					((LruCache<?, ?>) f.get(null)).evictAll();
				} else if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
						&& f.getType() != String.class) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after 10 s. */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's clock run on by the given time, in steps, while its threads work. */
	protected static void run(long millis) {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Signs in through the app's own phone login screen; seed users' password is 123456. */
	protected static void signIn(String phone) {
		// The home that gated the login has handed the app's context to the sender queue.
		AppsSenderQueue.getInstance().setContext(RuntimeEnvironment.getApplication());
		YWSessionPhoneLoginActivity login = Robolectric.buildActivity(YWSessionPhoneLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phoneEditText)).setText(phone);
		((EditText) login.findViewById(R.id.passwordEditText)).setText("123456");
		login.findViewById(R.id.loginButton).performClick();
		await(() -> AppsSessionCenter.isLogin(login) && login.isFinishing());
	}

	/** Waits for the screen to start an activity and returns that intent. */
	protected static Intent awaitStarted(Activity from) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens a home (an ActivityGroup whose tab buttons start its tabs) as the app starts it. */
	protected <T extends Activity> T openHome(Class<T> c) {
		ActivityController<T> home = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup();
		homes.add(home);
		return home.get();
	}

	/** Opens the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Text of the last AppsToast shown, or null. */
	protected static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : text(t.getView(), R.id.toast_text_view);
	}

	/** Message of the latest dialog while it is showing, or null. */
	protected static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView m = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
		return m == null ? null : m.getText().toString();
	}

	/** Clicks button1 (confirm) of the latest dialog. */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
	}

	/** The last shown dialog that has a message and is still showing, or null. */
	protected static Dialog shownDialog() {
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (d.findViewById(android.R.id.message) != null && d.isShowing()) {
				return d;
			}
		}
		return null;
	}

	/** Message of shownDialog(), or null. */
	protected static String alert() {
		Dialog d = shownDialog();
		return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	/** Clicks button1 (confirm) of shownDialog(). */
	protected static void confirmAlert() {
		shownDialog().findViewById(android.R.id.button1).performClick();
	}

	/** What another party does on the server meanwhile, posted as form fields as its app posts them. */
	protected static String post(String action, String... kv) {
		try {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/" + action + ".action").openConnection();
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(b.toString().getBytes("UTF-8"));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Picks the row tagged index in the YWMenuActivity menuIntent names and hands its answer back to from. */
	protected static void pick(Activity from, Intent menuIntent, int index) {
		assertEquals(YWMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
		YWMenuActivity menu = open(menuIntent);
		menu.findViewById(R.id.contentLayout).findViewWithTag(index).performClick();
		assertTrue(menu.isFinishing());
		shadowOf(from).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
	}

	/** Does first, and next while the request that first sent waits for its reply; then runs the app's clock 300 ms on. */
	protected static void duringReply(AppsHttpRequest request, Runnable first, Runnable next) throws InterruptedException {
		synchronized (Server.lock()) {
			first.run();
			for (int i = 0; i < 1000 && !request.isLoading(); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(5);
			}
			next.run();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
	}

	/** A finger pulls the list down from its top. */
	protected static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The list inside a screen's PullToRefreshListView R.id.listView. */
	protected static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
	}

	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Row count of the PullToRefreshListView listId (0 before it has an adapter). */
	protected static int rows(Activity a, int listId) {
		ListView l = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	/** Row view at position of the PullToRefreshListView listId. */
	protected static View row(Activity a, int listId, int position) {
		return row(((PullToRefreshListView) a.findViewById(listId)).getRefreshableView(), position);
	}

	protected static String rowText(ListView list, int position, int id) {
		return text(row(list, position), id);
	}

	protected static String rowText(Activity a, int position, int id) {
		return rowText(list(a), position, id);
	}

	protected static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/** The next started service of this class (others started before it are passed over). */
	protected static Intent startedService(Class<?> service) {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(service.getName())) {
				return i;
			}
		}
		throw new AssertionError(service.getSimpleName() + " not started");
	}

	/** The screen the asker's user centre row opens, as that row starts it. */
	protected static Intent fromUserCentre(int entry) {
		YWMainSickerUserCenterActivity tab = Robolectric.buildActivity(YWMainSickerUserCenterActivity.class).setup().get();
		tab.findViewById(entry).performClick();
		return awaitStarted(tab);
	}

	/** A lawyer's (roleType 1) or detective's profile, opened as the lawyer list's row opens it, once shown. */
	protected static YWDoctorDetailActivity profile(String id, String name, int roleType) {
		AppsArticle row = new AppsArticle();
		row.setId(id);
		row.setName(name);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YWDoctorDetailActivity.class);
		intent.putExtra("detail", row);
		intent.putExtra("roleType", roleType);
		YWDoctorDetailActivity profile = open(intent);
		await(() -> profile.findViewById(R.id.containerScrollView).getVisibility() == View.VISIBLE);
		return profile;
	}

	/** Collects the NumberPickers (wheels) under v, in layout order. */
	protected static void collectPickers(View v, List<NumberPicker> into) {
		if (v instanceof NumberPicker) {
			into.add((NumberPicker) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectPickers(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}
}
