package cn.calmerio.shell.ls.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ComponentCaller;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import apps.vo.AppsArticle;
import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDetailActivity;
import cn.calmerio.shell.ls.activity.history.YWHistoryListActivity;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.tencent.connect.share.QQShare;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The agent's (user type 4) home: two tabs with the unread badge, the workbench figures and reviews, the user centre. */
public class AgentJobsTest extends AppTestCase {

	@Test
	public void homeShowsBadgeWorkbenchFiguresAndTilesOpenLists() {
		askLawyer();
		for (int i = 1; i <= 11; i++) {
			post("comment/mcreate", "userId", "1001", "doctorUserId", "4001", "consultId", "c" + i, "content", "很及时", "star", "5");
		}
		signIn("13800000004");
		YWMainManagerActivity home = open(new Intent(RuntimeEnvironment.getApplication(), YWMainManagerActivity.class));
		Activity bench = home.getLocalActivityManager().getActivity("ManagerWorkbenchView");
		// the 15 s poll brings the asker's unread text consultation to the tab badge and the workbench
		await(() -> "1".equals(text(home, R.id.badgeTextView)) && home.findViewById(R.id.badgeTextView).getVisibility() == View.VISIBLE);
		assertEquals("1", text(bench, R.id.tcBadgeTextView));
		// today's figures and the reviews load when the tab shows
		await(() -> "1".equals(text(bench, R.id.totalOrderTextView)) && text(bench, R.id.commentCountTextView).startsWith("共有评论"));
		assertEquals("1", text(bench, R.id.totalNotResolvedTextView));
		assertEquals("0", text(bench, R.id.totalResolvedTextView));
		assertEquals("共有评论：11条", text(bench, R.id.commentCountTextView));
		assertEquals(View.GONE, bench.findViewById(R.id.nav_rightButton_layout).getVisibility());

		bench.findViewById(R.id.totalNotResolvedLayout).performClick();
		Intent statics = awaitStarted(home);
		assertEquals(YWMainDoctorStaticsActivity.class.getName(), statics.getComponent().getClassName());
		assertEquals("0", statics.getStringExtra("used"));
		Activity open = open(statics);
		ListView openRows = ((PullToRefreshListView) open.findViewById(R.id.dataListView)).getRefreshableView();
		await(() -> openRows.getAdapter() != null && openRows.getAdapter().getCount() == 1
				&& "小王".equals(((AppsArticle) openRows.getAdapter().getItem(0)).getUserName()));
		run(1100);
		bench.findViewById(R.id.chatHistoryLayout).performClick();
		YWHistoryListActivity history = open(awaitStarted(home));
		await(() -> history.findViewById(R.id.listView) != null && rows(history, R.id.listView) == 1);

		home.findViewById(R.id.doctorUserCenterLayout).performClick();
		Activity centre = home.getLocalActivityManager().getActivity("ManagerUserCenterView");
		await(() -> "孙代理".equals(text(centre, R.id.nameTextView)));
		assertEquals("推荐编码：YW4001", text(centre, R.id.phoneTextView));
		assertEquals(View.GONE, bench.getWindow().getDecorView().getVisibility());
		// daily sign-in adds 5 points, once a day
		centre.findViewById(R.id.signLayout).performClick();
		confirm();
		await(() -> "签到成功".equals(dialogMessage()) && "5".equals(text(centre, R.id.scoreTextView)));
		run(1100);
		centre.findViewById(R.id.signLayout).performClick();
		confirm();
		await(() -> "您今天已签过到了".equals(dialogMessage()));
	}

	@Test
	public void profileRowOpensEditMenuAndInviteCodeShare() {
		signIn("13800000004");
		YWMainManagerActivity home = open(new Intent(RuntimeEnvironment.getApplication(), YWMainManagerActivity.class));
		home.findViewById(R.id.doctorUserCenterLayout).performClick();
		YWMainManagerUserCenterActivity centre = (YWMainManagerUserCenterActivity) home.getLocalActivityManager()
				.getActivity("ManagerUserCenterView");
		await(() -> "孙代理".equals(text(centre, R.id.nameTextView)));
		centre.findViewById(R.id.userLayout).performClick();
		Intent menu = awaitStarted(home);
		assertEquals(YWMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(11, menu.getIntExtra("type", 0));
		// "分享我的推荐编码", then "QQ好友": the invite code goes to QQ
		toTab(home, 11, pick(menu, 2));
		Intent targets = awaitStarted(home);
		assertEquals(12, targets.getIntExtra("type", 0));
		QQShare.takeLastShared();
		toTab(home, 12, pick(targets, 0));
		Bundle[] shared = new Bundle[1];
		await(() -> (shared[0] = QQShare.takeLastShared()) != null);
		assertTrue(shared[0].getString("summary").contains("YW4001"));
		// "修改个人资料" opens the basic profile
		run(1100);
		centre.findViewById(R.id.userLayout).performClick();
		Intent menu2 = awaitStarted(home);
		toTab(home, 11, pick(menu2, 0));
		assertTrue(awaitStarted(home).getComponent().getClassName().endsWith("YWUserCenterEditBasicInfoActivity"));
	}

	// ---- helpers ----

	/** The asker buys a text consultation with lawyer 2001 (paying with 律币) and asks it. */
	private static void askLawyer() {
		signIn("13900000001");
		YWDoctorDetailActivity profile = profile("2001", "张明", 1);
		profile.findViewById(R.id.chatFunctionLayout).performClick();
		Activity buy = open(awaitStarted(profile));
		buy.findViewById(R.id.buyButton).performClick();
		Intent pay = awaitStarted(buy);
		shadowOf(buy).receiveResult(pay, Activity.RESULT_OK, pick(pay, 0));
		await(() -> buy.findViewById(R.id.askLayout).getVisibility() == View.VISIBLE);
		((EditText) buy.findViewById(R.id.ageEditText)).setText("30");
		((EditText) buy.findViewById(R.id.questionEditText)).setText("合同违约怎么办？");
		buy.findViewById(R.id.submitQuestionButton).performClick();
		confirm();
		await(() -> dialogMessage() != null && dialogMessage().startsWith("提交成功"));
	}

	/**
	 * Hands a result to the user-centre tab as the system does for an embedded activity (by its id);
	 * Robolectric records a tab's request without that id.
	 */
	private static void toTab(YWMainManagerActivity home, int requestCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(ActivityGroup.class, home, "dispatchActivityResult",
				ClassParameter.from(String.class, "ManagerUserCenterView"), ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
	}

	/** Opens the menu an intent names and taps its row at index; returns what it hands back. */
	private static Intent pick(Intent menuIntent, int index) {
		YWMenuActivity menu = open(menuIntent);
		menu.findViewById(R.id.contentLayout).findViewWithTag(index).performClick();
		return shadowOf(menu).getResultIntent();
	}
}
