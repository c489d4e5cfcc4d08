package cn.calmerio.shell.ls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.LruCache;

import android.widget.EditText;

import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import cn.calmerio.shell.ls.activity.session.YWSessionPhoneLoginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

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

	@After
	public void closeScreens() {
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
}
