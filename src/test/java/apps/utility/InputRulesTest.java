package apps.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.calmerio.shell.ls.AppTestCase;

import java.util.Date;

import org.junit.Test;

/** The input checks the forms branch on, and the date rules of AppsDateUtil the screens rest on. */
public class InputRulesTest extends AppTestCase {

	@Test
	public void phoneAndLengthChecks() {
		assertTrue(AppsCommonUtil.matchPhone("13900000001"));
		assertTrue(AppsCommonUtil.matchPhone(" 13900000001 "));
		assertFalse(AppsCommonUtil.matchPhone("23900000001"));
		assertFalse(AppsCommonUtil.matchPhone("1390000000"));
		assertFalse(AppsCommonUtil.matchPhone("139000000012"));
		assertFalse(AppsCommonUtil.matchPhone("1390000000a"));
		assertFalse(AppsCommonUtil.matchPhone(null));
		// passwords 6 to 16, bounds included; id cards exactly 15 or 18
		assertFalse(AppsCommonUtil.matchLength("12345", 6, 16));
		assertTrue(AppsCommonUtil.matchLength("123456", 6, 16));
		assertTrue(AppsCommonUtil.matchLength("1234567890123456", 6, 16));
		assertFalse(AppsCommonUtil.matchLength("12345678901234567", 6, 16));
		assertFalse(AppsCommonUtil.matchLength("4401011990010112", 15, 15));
		assertFalse(AppsCommonUtil.matchLength(null, 0, 16));
		assertTrue(AppsCommonUtil.matchIsNumber("12.50"));
		assertFalse(AppsCommonUtil.matchIsNumber("12."));
		assertFalse(AppsCommonUtil.matchIsNumber("-3"));
	}

	@Test
	public void wordCountCountsHanziAsOneAndTwoAsciiAsOne() {
		assertEquals(0, AppsCommonUtil.getWordCount(null));
		assertEquals(6, AppsCommonUtil.getWordCount("欧阳小明同学"));
		assertEquals(7, AppsCommonUtil.getWordCount("欧阳小明同学好"));
		assertEquals(6, AppsCommonUtil.getWordCount("abcdefghijkl"));
		assertEquals(7, AppsCommonUtil.getWordCount("abcdefghijklm"));
		assertEquals(3, AppsCommonUtil.getWordCount("王a1b"));
	}

	@Test
	public void dateRules() {
		// the booking screen shows days in China time
		Date march1 = AppsDateUtil.getDateFromString("2026-03-01 10:00 +0800", "yyyy-MM-dd HH:mm Z");
		assertEquals("2026-02-28", AppsDateUtil.getDateAndWeekday(AppsDateUtil.getDayBefore(march1)));
		assertEquals(march1, AppsDateUtil.getDayAfter(AppsDateUtil.getDayBefore(march1)));
		assertEquals(null, AppsDateUtil.getDateFromString("2026/03/01"));
		assertEquals(0, AppsDateUtil.getTimeIntervalFromString("bad", "yyyy-MM-dd"));
		assertEquals("2026-03", AppsDateUtil.getStringFromDateString("2026-03-01", 7));
		assertEquals("", AppsDateUtil.getStringFromDateString("2026", 7));

		// the lists reload when the last load is three hours old or more
		long threeHours = 3L * 60L * 60L * 1000L;
		String format = "yyyy-MM-dd HH:mm";
		assertTrue(AppsDateUtil.isNotTimeout("2026-03-01 12:59", "2026-03-01 10:00", threeHours, format));
		assertFalse(AppsDateUtil.isNotTimeout("2026-03-01 13:00", "2026-03-01 10:00", threeHours, format));
		assertFalse(AppsDateUtil.isNotTimeout("2026-03-01 12:00", "", threeHours, format));
		assertFalse(AppsDateUtil.isNotTimeout("2026-03-01 12:00", "garbage", threeHours, format));

		// a task is finished once now is later than its date
		Date later = AppsDateUtil.getDayAfter(march1);
		assertTrue(AppsDateUtil.laterThan(later, march1));
		assertFalse(AppsDateUtil.laterThan(march1, march1));
		assertFalse(AppsDateUtil.laterThan(null, march1));
	}
}
