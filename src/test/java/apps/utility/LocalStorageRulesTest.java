package apps.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.calmerio.shell.ls.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** AppsLocalConfig: what is saved per type comes back; absent or mistyped keys give the default. */
public class LocalStorageRulesTest extends AppTestCase {

	@Test
	public void defaultFileRoundTripsPerTypeAndClears() {
		Context c = RuntimeEnvironment.getApplication();
		AppsLocalConfig.saveConfig(c, "allCount_1001", "7", 1);
		AppsLocalConfig.saveConfig(c, "isLogin", "true", 2);
		AppsLocalConfig.saveConfig(c, "memberId", 1001, 5);
		assertEquals(7, AppsLocalConfig.readConfig(c, "allCount_1001", 0, 1));
		assertEquals(true, AppsLocalConfig.readConfig(c, "isLogin", false, 2));
		assertEquals("1001", AppsLocalConfig.readConfig(c, "memberId", "", 5));
		// an int read as a string, and a key never saved, give the default
		assertEquals("none", AppsLocalConfig.readConfig(c, "allCount_1001", "none", 5));
		assertEquals(-1, AppsLocalConfig.readConfig(c, "tc_1001", -1, 1));
		// a non-number saved as int is 0
		AppsLocalConfig.saveConfig(c, "pc_1001", "x", 1);
		assertEquals(0, AppsLocalConfig.readConfig(c, "pc_1001", -1, 1));

		AppsLocalConfig.clear(c);
		assertEquals(false, AppsLocalConfig.readConfig(c, "isLogin", false, 2));
		assertEquals("", AppsLocalConfig.readConfig(c, "memberId", "", 5));
	}

	@Test
	public void namedFileIsSeparateFromDefaultAndSurvivesClear() {
		Context c = RuntimeEnvironment.getApplication();
		AppsLocalConfig.saveConfig(c, "cmke.data", "version", "1.0", 5, true);
		AppsLocalConfig.saveConfig(c, "cmke.data", "guide", true, 2, false);
		assertEquals("1.0", AppsLocalConfig.readConfig(c, "cmke.data", "version", "", 5));
		assertEquals(true, AppsLocalConfig.readConfig(c, "cmke.data", "guide", false, 2));
		assertEquals("", AppsLocalConfig.readConfig(c, "version", "", 5));
		AppsLocalConfig.clear(c);
		assertEquals("1.0", AppsLocalConfig.readConfig(c, "cmke.data", "version", "", 5));
	}
}
