package apps.utility;

import android.os.SystemClock;

/**
 * 再按一次退出：doExitInOneSecond 之后的一秒内 isExit 为 true
 */
public class AppsExit {
	private static final long EXIT_WINDOW = 1000;

	private long armedAt = -1;

	public boolean isExit() {
		return armedAt >= 0 && SystemClock.uptimeMillis() - armedAt < EXIT_WINDOW;
	}

	public void doExitInOneSecond() {
		armedAt = SystemClock.uptimeMillis();
	}
}
