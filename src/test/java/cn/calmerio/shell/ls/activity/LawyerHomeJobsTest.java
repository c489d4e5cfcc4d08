package cn.calmerio.shell.ls.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.utility.AppsDateUtil;
import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.history.YWHistoryChatListActivity;
import cn.calmerio.shell.ls.activity.history.YWHistoryListActivity;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;
import cn.calmerio.shell.ls.activity.usercenter.doctor.YWUserCenterDrawActivity;
import cn.calmerio.shell.ls.activity.session.YWSessionLoginActivity;

import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The lawyer's / detective's home, workbench, statistics, income and user centre. */
public class LawyerHomeJobsTest extends AppTestCase {

	/** The badge's "du" sound plays on Robolectric's media player as on a device. */
	@Before
	public void soundsPlay() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	private static final String TODAY = AppsDateUtil.getStringFromDate(new Date(), "yyyy-MM-dd");

	/** Signs in and opens the home the login routes to. */
	public static YWMainDoctorActivity home(String phone) {
		signIn(phone);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(YWMainDoctorActivity.class.getName(), next.getComponent().getClassName());
		return open(next);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(YWMainDoctorActivity home, String id) {
		return (T) home.getLocalActivityManager().getActivity(id);
	}

	/** Picks a row of the YWMenuActivity the screen just opened and hands its answer back. */
	public static Intent choose(Activity from, int requestCode, Intent menuIntent, String label) {
		assertEquals(YWMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
		YWMenuActivity menu = open(menuIntent);
		ViewGroup rows = menu.findViewById(R.id.contentLayout);
		View row = findText(rows, label);
		assertNotNull("menu row " + label, row);
		row.performClick();
		Intent result = shadowOf(menu).getResultIntent();
		deliver(from, requestCode, result);
		return result;
	}

	/**
	 * Hands a started screen's answer back as the system would. (Robolectric's receiveResult finds the
	 * request code by the intent's component, which mixes up two starts of the same screen.)
	 */
	public static void deliver(Activity to, int requestCode, Intent data) {
		try {
			java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			m.setAccessible(true);
			m.invoke(to, requestCode, Activity.RESULT_OK, data);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Lets a screen's delayed list load start and its answer from the server land. */
	public static void settle(Activity a) {
		run(700);
		await(() -> {
			for (Class<?> c = a.getClass(); c != Activity.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getType() == apps.utility.AppsHttpRequest.class) {
						try {
							f.setAccessible(true);
							if (f.get(a) != null && ((apps.utility.AppsHttpRequest) f.get(a)).isLoading()) {
								return false;
							}
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
			return true;
		});
		run(300);
	}

	public static void pickDate(String day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] p = day.split("-");
		d.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String yesterday() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		return AppsDateUtil.getStringFromDate(c.getTime(), "yyyy-MM-dd");
	}

	/** An asker's text question to lawyer 2001 (type 1 = 图文). */
	private static String askLawyer() {
		return post("consult/mcreate", "userId", "1001", "doctorId", "2001", "type", "1", "content", "合同纠纷怎么处理", "old", "30", "sex", "0");
	}

	@Test
	public void homeShowsFourTabsBadgesAndResumesTheCaseTab() {
		askLawyer();
		YWMainDoctorActivity home = home("13800000001");
		TextView badge = home.findViewById(R.id.badgeTextView);
		TextView msgBadge = home.findViewById(R.id.msgBadgeTextView);
		// the 15 s poll asks consult/mcheck at once: one unread text question
		await(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, msgBadge.getVisibility());
		assertEquals("诉讼助手", text(home, R.id.messageTextView));
		assertNotNull(tab(home, "WorkbenchView"));

		home.findViewById(R.id.staticsLayout).performClick();
		assertEquals("统计", text(tab(home, "StaticsView"), R.id.nav_titleTextView));

		home.findViewById(R.id.messageLayout).performClick();
		Activity cases = tab(home, "CaseView");
		settle(cases); // its first load: the "add" row only
		assertEquals(1, rows(cases, R.id.listView));
		// a case recorded meanwhile (e.g. on another device) shows when the tab is shown again
		post("archives/mcreate", "userId", "2001", "partiesUserInfo", "王五");
		home.findViewById(R.id.doctorUserCenterLayout).performClick();
		assertEquals("张明", text(tab(home, "DoctorUserCenterView"), R.id.nameTextView));
		home.findViewById(R.id.messageLayout).performClick();
		await(() -> rows(cases, R.id.listView) == 2);
	}

	@Test
	public void workbenchShowsTheDayFiguresReviewsAndLinks() {
		askLawyer();
		post("order/exceptional", "userId", "1001", "doctorUserId", "2001", "money", "20", "content", "谢谢");
		// twelve reviews: more than the first page of ten
		for (int i = 1; i <= 12; i++) {
			post("comment/mcreate", "userId", "1001", "doctorUserId", "2001", "consultId", "c" + i, "content", "很专业", "star", "5");
		}
		YWMainDoctorActivity home = home("13800000001");
		YWMainDoctorWorkbenchActivity bench = tab(home, "WorkbenchView");
		assertEquals("工作台（" + TODAY + "）", text(bench, R.id.nav_titleTextView));
		await(() -> text(bench, R.id.totalOrderTextView).equals("1"));
		assertEquals("20", text(bench, R.id.totalMoneyTextView));
		assertEquals("0", text(bench, R.id.totalResolvedTextView));
		assertEquals("1", text(bench, R.id.totalNotResolvedTextView));
		await(() -> text(bench, R.id.commentCountTextView).equals("共有评论：12条"));
		assertEquals("电话咨询", text(bench, R.id.phoneTitleTextView));

		// another day through the nav date picker
		bench.findViewById(R.id.nav_rightButton_layout).performClick();
		pickDate(yesterday());
		assertEquals("工作台（" + yesterday() + "）", text(bench, R.id.nav_titleTextView));
		await(() -> text(bench, R.id.totalOrderTextView).equals("0"));
		assertEquals("0", text(bench, R.id.totalMoneyTextView));

		bench.findViewById(R.id.chatHistoryLayout).performClick();
		Intent next = awaitStarted(bench);
		assertEquals(YWHistoryListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));
		assertEquals(1, next.getIntExtra("roleType", -1));
		run(1100);
		bench.findViewById(R.id.totalMoneyLayout).performClick();
		next = awaitStarted(bench);
		assertEquals(YWMainTotalMoneyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(yesterday(), next.getStringExtra("date"));
		run(1100);
		bench.findViewById(R.id.totalNotResolvedLayout).performClick();
		next = awaitStarted(bench);
		assertEquals(YWMainDoctorStaticsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("未完成", next.getStringExtra("title"));
		assertEquals("0", next.getStringExtra("used"));
	}

	@Test
	public void detectiveWorkbenchOffersInPersonConsultation() {
		// an asker books an in-person consultation (type 2): the detective's second badge counts it
		post("consult/mcreate", "userId", "1001", "doctorId", "5001", "type", "2", "content", "想约时间面谈", "conventionTime", TODAY + " 15:00");
		YWMainDoctorActivity home = home("13800000005");
		YWMainDoctorWorkbenchActivity bench = tab(home, "WorkbenchView");
		await(() -> bench.findViewById(R.id.pcBadgeTextView).getVisibility() == View.VISIBLE);
		assertEquals("1", text(bench, R.id.pcBadgeTextView));
		assertEquals(View.GONE, bench.findViewById(R.id.tcBadgeTextView).getVisibility());
		assertEquals("1", text(home, R.id.badgeTextView));
		assertEquals("面谈咨询", text(bench, R.id.phoneTitleTextView));
		assertEquals("选定时间段与侦探进行预约咨询", text(bench, R.id.phoneDescTextView));
		bench.findViewById(R.id.phoneHistoryLayout).performClick();
		Intent next = awaitStarted(bench);
		assertEquals(1, next.getIntExtra("type", -1));
		assertEquals(5, next.getIntExtra("roleType", -1));
	}

	@Test
	public void statisticsTabFiltersAndPushedListOpensTheChat() {
		// two questions today, the lawyer has finished one of them
		String done = askLawyer().replaceAll("(?s).*\"obj\":\\{\"id\":\"(\\d+)\".*", "$1");
		post("consult/mupdate", "id", done, "userId", "2001", "isUsed", "1");
		askLawyer();
		YWMainDoctorActivity home = home("13800000001");
		home.findViewById(R.id.staticsLayout).performClick();
		YWMainDoctorStaticsActivity stats = tab(home, "StaticsView");
		// totals row + the questions
		await(() -> rows(stats, R.id.dataListView) == 3);
		View totals = row(stats, R.id.dataListView, 0);
		assertEquals("1单", ((TextView) totals.findViewById(R.id.totalTalkNotSolvedTextView)).getText().toString());
		assertEquals("1单", ((TextView) totals.findViewById(R.id.totalTalkResolveTextView)).getText().toString());
		View question = row(stats, R.id.dataListView, 1);
		assertEquals("小王", ((TextView) question.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("未完成", ((TextView) question.findViewById(R.id.stateTextView)).getText().toString());

		// done filter
		for (String done2 : new String[] { "已完成", "未完成" }) {
			stats.findViewById(R.id.isUsedLayout).performClick();
			choose(stats, 9, awaitStarted(stats), done2);
			assertEquals(done2, text(stats, R.id.isUsedTextView));
			await(() -> rows(stats, R.id.dataListView) == 2
					&& ((TextView) row(stats, R.id.dataListView, 1).findViewById(R.id.stateTextView)).getText().toString().equals(done2));
			run(1100);
		}
		stats.findViewById(R.id.isUsedLayout).performClick();
		choose(stats, 9, awaitStarted(stats), "全部");
		await(() -> rows(stats, R.id.dataListView) == 3);
		run(1100);
		// range filters: a day without questions; up to today; all time
		stats.findViewById(R.id.timeLayout).performClick();
		choose(stats, 10, awaitStarted(stats), "统计某一天");
		pickDate(yesterday());
		assertEquals(yesterday(), text(stats, R.id.timeTextView));
		settle(stats);
		assertEquals(1, rows(stats, R.id.dataListView));
		run(1100);
		stats.findViewById(R.id.timeLayout).performClick();
		choose(stats, 10, awaitStarted(stats), "统计截止某一天");
		pickDate(TODAY);
		assertEquals("至" + TODAY, text(stats, R.id.timeTextView));
		await(() -> rows(stats, R.id.dataListView) == 3);
		run(1100);
		stats.findViewById(R.id.timeLayout).performClick();
		choose(stats, 10, awaitStarted(stats), "统计全部");
		assertEquals("全部时间", text(stats, R.id.timeTextView));
		await(() -> rows(stats, R.id.dataListView) == 3);

		// the workbench tile pushes the open questions of the day; a row opens the chat
		Intent pushed = new Intent(home, YWMainDoctorStaticsActivity.class);
		pushed.putExtra("isRoot", false);
		pushed.putExtra("title", "未完成");
		pushed.putExtra("date", TODAY);
		pushed.putExtra("used", "0");
		YWMainDoctorStaticsActivity list = open(pushed);
		assertEquals("未完成", text(list, R.id.nav_titleTextView));
		await(() -> rows(list, R.id.dataListView) == 1);
		row(list, R.id.dataListView, 0).findViewById(R.id.listLayout).performClick();
		Intent chat = awaitStarted(list);
		assertEquals(YWHistoryChatListActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getBooleanExtra("isDoctor", false));
	}

	@Test
	public void incomeListsConsultationsAndPagedTips() throws Exception {
		askLawyer();
		for (int i = 0; i < 11; i++) {
			post("order/exceptional", "userId", "1001", "doctorUserId", "2001", "money", "2", "content", "打赏" + i);
		}
		signIn("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YWMainTotalMoneyActivity.class);
		intent.putExtra("date", TODAY);
		intent.putExtra("used", "");
		intent.putExtra("roleType", 1);
		YWMainTotalMoneyActivity income = open(intent);
		assertEquals("咨询收入", text(income, R.id.nav_titleTextView));
		await(() -> rows(income, R.id.dataListView) == 1);

		income.findViewById(R.id.nav_rightButton_layout).performClick();
		choose(income, 30, awaitStarted(income), "打赏收入");
		assertEquals("打赏收入", text(income, R.id.nav_titleTextView));
		assertEquals(View.VISIBLE, income.findViewById(R.id.dataListView2).getVisibility());
		assertEquals(View.GONE, income.findViewById(R.id.dataListView).getVisibility());
		await(() -> rows(income, R.id.dataListView2) == 10);
		assertEquals("2元", ((TextView) row(income, R.id.dataListView2, 0).findViewById(R.id.scoreTextView)).getText().toString());
		// 11 tips on pages of 10: the tip list is not at its last page (the consultation list is)
		Field last = PullToRefreshBase.class.getDeclaredField("isLastPage");
		last.setAccessible(true);
		assertFalse((Boolean) last.get(income.findViewById(R.id.dataListView2)));
	}

	@Test
	public void userCentreShowsProfileSignsInAndSharesTheInviteCode() {
		YWMainDoctorActivity home = home("13800000001");
		home.findViewById(R.id.doctorUserCenterLayout).performClick();
		YWMainDoctorUserCenterActivity uc = tab(home, "DoctorUserCenterView");
		await(() -> text(uc, R.id.nameTextView).equals("张明"));
		assertEquals("推荐编码：YW2001", text(uc, R.id.phoneTextView));
		assertEquals("审核通过", text(uc, R.id.certificationTextView1));
		assertEquals("0", text(uc, R.id.scoreTextView));

		// daily sign-in: 1 then 2
		uc.findViewById(R.id.signLayout).performClick();
		assertEquals("每日签到会增加一定的积分，是否签到？", dialogMessage());
		confirm();
		await(() -> "签到成功".equals(dialogMessage()));
		// the score the sign-in gave is fetched again
		await(() -> !text(uc, R.id.scoreTextView).equals("0"));
		ShadowDialog.getLatestDialog().dismiss();
		run(1100);
		uc.findViewById(R.id.signLayout).performClick();
		confirm();
		await(() -> "您今天已签过到了".equals(dialogMessage()));
		ShadowDialog.getLatestDialog().dismiss();
		run(1100);

		// gated entry opens for a certified lawyer
		uc.findViewById(R.id.takeLayout).performClick();
		assertEquals(YWUserCenterDrawActivity.class.getName(), awaitStarted(uc).getComponent().getClassName());
		run(1100);

		// share the invite code: menu 11 -> 分享我的推荐编码 -> menu 12 -> QQ / WeChat stand-ins
		uc.findViewById(R.id.userLayout).performClick();
		Intent menu11 = awaitStarted(uc);
		assertEquals(11, menu11.getIntExtra("type", -1));
		choose(uc, 11, menu11, "分享我的推荐编码");
		Intent menu12 = awaitStarted(uc);
		assertEquals(12, menu12.getIntExtra("type", -1));
		choose(uc, 12, menu12, "分享给QQ好友");
		choose(uc, 12, menu12, "分享给微信朋友");
		run(300);
	}

	@Test
	public void userCentreGatesEntriesBehindLoginAndCertification() {
		// logged out: the entries ask for the login
		YWMainDoctorUserCenterActivity out = open(new Intent(RuntimeEnvironment.getApplication(), YWMainDoctorUserCenterActivity.class));
		assertEquals("点击登录", text(out, R.id.nameTextView));
		out.findViewById(R.id.signLayout).performClick();
		assertEquals(YWSessionLoginActivity.class.getName(), awaitStarted(out).getComponent().getClassName());

		// a newly registered lawyer is still being certified
		post("user/msendVailCode", "phone", "13800000009");
		post("user/mcreate", "phone", "13800000009", "password", "123456", "type", "1", "name", "新律师",
				"vaildCode", (String) cn.calmerio.shell.ls.Server.call("lastCode", "13800000009"));
		YWMainDoctorActivity home = home("13800000009");
		home.findViewById(R.id.doctorUserCenterLayout).performClick();
		YWMainDoctorUserCenterActivity uc = tab(home, "DoctorUserCenterView");
		await(() -> text(uc, R.id.certificationTextView1).equals("审核中..."));
		for (int id : new int[] { R.id.sickerLayout, R.id.taskLayout, R.id.signLayout, R.id.takeLayout, R.id.scoreDetailLayout }) {
			uc.findViewById(id).performClick();
			assertEquals("你的资料正在认证中，相关功能将在认证通过后开通，请耐心等待...", dialogMessage());
			ShadowDialog.getLatestDialog().dismiss();
			run(1100);
		}
		assertEquals(null, shadowOf(uc).getNextStartedActivity());
	}
}
