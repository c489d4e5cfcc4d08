package apps.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 记录各端首页（"Sicker" 问者端，"Doctor" 律师/侦探端，"Manager" 经理端），
 * 切换身份时关闭对应首页
 */
public class AppsActivityManager {
	private static AppsActivityManager instance = null;

	private final Map<String, WeakReference<Activity>> activities = new HashMap<String, WeakReference<Activity>>();
	private WeakReference<Activity> manActivity = null;

	private AppsActivityManager() {
	}

	public static synchronized AppsActivityManager getInstance() {
		if (instance == null) {
			instance = new AppsActivityManager();
		}
		return instance;
	}

	public synchronized void putActivity(String name, Activity activity) {
		activities.put(name, new WeakReference<Activity>(activity));
	}

	/**
	 * 当前显示的首页
	 */
	public synchronized void setManActivity(Activity activity) {
		manActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * 关闭问者端首页
	 */
	public synchronized void finishSickerActivity() {
		finish("Sicker");
	}

	/**
	 * 关闭律师/侦探端与经理端首页
	 */
	public synchronized void finishDoctorActivity() {
		finish("Doctor");
		finish("Manager");
	}

	private void finish(String name) {
		WeakReference<Activity> ref = activities.remove(name);
		Activity activity = ref != null ? ref.get() : null;
		if (activity == null) {
			return;
		}
		if (manActivity != null && manActivity.get() == activity) {
			manActivity = null;
		}
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
