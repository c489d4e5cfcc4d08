package cn.calmerio.shell.ls.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apps.common.AppsSenderQueue;
import apps.vo.AppsArticle;
import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.YWMainManagerUserCenterActivity;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Coupons, follows, gifts and their exchange, score history. */
public class UserCentreListsJobsTest extends AppTestCase {

	@Test
	public void couponsShowValidAndExpiredVouchers() {
		signIn("13900000001");
		Intent intent = fromUserCentre(R.id.couponLayout);
		YWCouponListActivity coupons = open(intent);
		ListView list = list(coupons);
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("10元代金券", text(row(list, 0), R.id.titleTextView));
		assertEquals("￥10元", text(row(list, 0), R.id.moneyTextView));
		assertEquals("有效期：2099-12-31前使用有效", text(row(list, 0), R.id.timeTextView));
		assertEquals("有效期：已过期", text(row(list, 1), R.id.timeTextView));
		// from the user centre a tap only views
		clickRow(list, 0);
		assertEquals(null, alert());
		assertFalse(coupons.isFinishing());
	}

	@Test
	public void couponPickedWhileBuyingIsReturnedUnlessExpired() {
		signIn("13900000001");
		YWCouponListActivity coupons = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), YWCouponListActivity.class));
		ListView list = list(coupons);
		await(() -> list.getAdapter().getCount() == 2);
		clickRow(list, 1);
		assertEquals("代金券已过期！", alert());
		shownDialog().dismiss();
		assertFalse(coupons.isFinishing());
		clickRow(list, 0);
		assertEquals("确认使用这张代金券？", alert());
		confirmAlert();
		assertTrue(coupons.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
		AppsArticle picked = (AppsArticle) shadowOf(coupons).getResultIntent().getSerializableExtra("detail");
		assertEquals("7001", picked.getId());
		assertEquals("10", picked.getDdMoney());
	}

	@Test
	public void followsListOpensTheLawyerAndUnfollows() {
		signIn("13900000001");
		// follow a lawyer through his profile page's own button first
		Intent profile = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), YWDoctorDetailActivity.class);
		AppsArticle lawyer = new AppsArticle();
		lawyer.setId("2001");
		profile.putExtra("detail", lawyer);
		YWDoctorDetailActivity page = open(profile);
		followOn(page);

		YWUserCenterCollectListActivity follows = open(fromUserCentre(R.id.collectLayout));
		ListView list = list(follows);
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("张明", text(row(list, 0), R.id.nameTextView));
		clickRow(list, 0);
		Intent next = shadowOf(follows).getNextStartedActivity();
		assertEquals(YWDoctorDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2001", ((AppsArticle) next.getSerializableExtra("detail")).getId());
		assertEquals(1, next.getIntExtra("roleType", 0));

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertEquals("是否取消关注此律师？", alert());
		confirmAlert();
		await(() -> "取消成功".equals(toastText()));
		assertEquals(0, list.getAdapter().getCount());
		YWUserCenterCollectListActivity again = open(fromUserCentre(R.id.collectLayout));
		run(1500);
		assertEquals(0, list(again).getAdapter().getCount());
	}

	/** Taps the profile page's follow button and waits for the server's answer. */
	private static void followOn(YWDoctorDetailActivity page) {
		TextView follow = page.findViewById(R.id.collectButton);
		TextView name = page.findViewById(R.id.nameTextView);
		await(() -> "张明".equals(name.getText().toString()) && "关注".equals(follow.getText().toString()));
		follow.performClick();
		await(() -> "关注成功".equals(toastText()));
	}

	@Test
	public void giftsExchangeChecksTheFormAndTakesTheScore() {
		signIn("13900000001");
		YWUserCenterScoreChangeListActivity gifts = open(fromUserCentre(R.id.scoreChangeLayout));
		ListView list = list(gifts);
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("保温杯(50积分)", text(row(list, 0), R.id.titleTextView));
		assertEquals("兑换", text(row(list, 0), R.id.changeButton));

		clickRow(list, 1);
		YWUserCenterScoreChangeListSubmitActivity book = open(shadowOf(gifts).getNextStartedActivity());
		fill(book, "小王", "13900000001", "广州市越秀区");
		confirmAlert();
		await(() -> "您的积分不够".equals(alert()));

		clickRow(list, 0);
		YWUserCenterScoreChangeListSubmitActivity cup = open(shadowOf(gifts).getNextStartedActivity());
		assertEquals("保温杯(50积分)", text(cup.getWindow().getDecorView(), R.id.nameTextView));
		String[][] bad = { { "", "1", "a", "请填写联系人姓名" }, { "小王小王小王", "1", "a", "姓名不能超过5个字" },
				{ "小王", "", "a", "请填写联系电话" }, { "小王", "1", "", "请填写您接收礼品的邮寄地址，或写下备注" },
				{ "小王", "1", new String(new char[201]).replace('\0', '字'), "备注内容不能超过200个字" } };
		for (String[] b : bad) {
			fill(cup, b[0], b[1], b[2]);
			assertEquals(b[3], toastText());
		}
		fill(cup, "小王", "13900000001", "广州市越秀区");
		assertEquals("确认信息无误后提交？", alert());
		confirmAlert();
		await(() -> "提交成功，请耐心等待客服和联系！".equals(alert()));
		assertEquals("", ((EditText) cup.findViewById(R.id.nameEditText)).getText().toString());

		// the score history now shows the exchange, and the total what is left
		YWUserCenterScoreDetailListActivity history = open(fromUserCentre(R.id.scoreDetailLayout));
		ListView rows = list(history);
		await(() -> rows.getAdapter().getCount() == 2);
		assertEquals("50", ((TextView) history.findViewById(R.id.scoreTextView)).getText().toString());
		assertEquals("礼品兑换", text(row(rows, 0), R.id.titleTextView));
		assertEquals("用户注册", text(row(rows, 1), R.id.titleTextView));
	}

	private static void fill(YWUserCenterScoreChangeListSubmitActivity s, String name, String phone, String address) {
		((EditText) s.findViewById(R.id.nameEditText)).setText(name);
		((EditText) s.findViewById(R.id.phoneEditText)).setText(phone);
		((EditText) s.findViewById(R.id.descEditText)).setText(address);
		s.findViewById(R.id.submitButton).performClick();
	}

	@Test
	public void lawyerScoreHistoryFiltersByTotalMonthAndWeek() {
		signIn("13800000004");
		// the agent (whose centre opens the lawyers' filtered history) signs in for the day: 5 points today
		YWMainManagerUserCenterActivity centre = Robolectric.buildActivity(YWMainManagerUserCenterActivity.class).setup().get();
		await(() -> AppsSenderQueue.getInstance().getUserInfo("4001") != null);
		centre.findViewById(R.id.signLayout).performClick();
		confirmAlert();
		await(() -> "签到成功".equals(alert()));
		run(1100);
		centre.findViewById(R.id.scoreDetailLayout).performClick();
		Intent intent = awaitStarted(centre);
		assertTrue(intent.getBooleanExtra("isDoctor", false));

		ActivityController<YWUserCenterScoreDetailListActivity> c = Robolectric.buildActivity(YWUserCenterScoreDetailListActivity.class, intent).setup();
		YWUserCenterScoreDetailListActivity history = c.get();
		ListView rows = list(history);
		TextView total = history.findViewById(R.id.scoreTextView);
		TextView filter = history.findViewById(R.id.nav_rightButton);
		await(() -> rows.getAdapter().getCount() == 1 && "5".equals(total.getText().toString()));
		assertEquals("总积分", filter.getText().toString());

		String[] labels = { "总积分", "月积分", "周积分" };
		for (int i : new int[] { 1, 2, 0 }) {
			run(1100);
			history.findViewById(R.id.nav_rightButton_layout).performClick();
			pick(history, shadowOf(history).getNextStartedActivity(), i);
			assertEquals(labels[i], filter.getText().toString());
			assertEquals(0, rows.getAdapter().getCount());
			c.pause().resume();
			await(() -> rows.getAdapter().getCount() == 1 && "5".equals(total.getText().toString()));
		}
	}
}
