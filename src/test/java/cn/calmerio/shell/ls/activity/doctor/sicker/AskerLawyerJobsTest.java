package cn.calmerio.shell.ls.activity.doctor.sicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apps.vo.AppsArticle;
import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.usercenter.YWCouponListActivity;

import com.alipay.android.app.sdk.AliPay;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The asker's jobs with a lawyer: profile and reviews, certification, follow, buying a consultation, tipping. */
public class AskerLawyerJobsTest extends AppTestCase {

	@After
	public void unpaid() {
		AliPay.setPaid(false);
	}

	/** Picks a row of the menu the screen opened and hands its answer back. */
	private static void menu(Activity from, int index) {
		pick(from, awaitStarted(from), index);
	}

	private static AppsArticle loaded(YWDoctorDetailActivity profile) {
		try {
			java.lang.reflect.Field f = YWDoctorDetailActivity.class.getDeclaredField("detailArticle");
			f.setAccessible(true);
			return (AppsArticle) f.get(profile);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of view id in each row the list shows. */
	private static String rows(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(((TextView) row.findViewById(id)).getText()).append(';');
		}
		return sb.toString();
	}

	private static void awaitToast(String text) {
		await(() -> ShadowToast.getLatestToast() != null && text.equals(toastText()));
	}

	private static void awaitDialog(String text) {
		await(() -> text.equals(dialogMessage()));
	}

	/** A view that was just tapped is disabled for a second (disableViewForAWhile). */
	private static void click(Activity a, int id) {
		run(1100);
		a.findViewById(id).performClick();
	}

	@Test
	public void buyTextPackageWithCouponShowsOrdersAndPaysOneAmount() {
		signIn("13900000001");
		YWDoctorDetailActivity profile = profile("2001", "张明", 1);
		profile.findViewById(R.id.chatFunctionLayout).performClick();
		YWDoctorDetailBuyFunctionActivity buy = open(awaitStarted(profile));
		buy.findViewById(R.id.packageLayout2).performClick();
		assertEquals("￥300元", text(buy, R.id.needPayTextView));

		buy.findViewById(R.id.couponLayout).performClick();
		Intent couponIntent = awaitStarted(buy);
		YWCouponListActivity coupons = open(couponIntent);
		ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.listView)).getRefreshableView();
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		assertEquals("确认使用这张代金券？", dialogMessage());
		confirm();
		shadowOf(buy).receiveResult(couponIntent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		// the month package (300) less the coupon (10): shown, ordered and charged alike
		assertEquals("可抵消￥10元", text(buy, R.id.couponTextView));
		assertEquals("￥290元", text(buy, R.id.needPayTextView));

		// balance 200 is short of the order's 290
		buy.findViewById(R.id.buyButton).performClick();
		menu(buy, 0);
		awaitToast("您的律币不够");

		// Alipay's web page charges what the screen shows; unpaid by default
		buy.findViewById(R.id.buyButton).performClick();
		menu(buy, 2);
		Intent wap = awaitStarted(buy);
		assertEquals("290", wap.getStringExtra("orderPrice"));
		Activity wapPage = open(wap);
		await(() -> wapPage.isFinishing());
		shadowOf(buy).receiveResult(wap, shadowOf(wapPage).getResultCode(), shadowOf(wapPage).getResultIntent());
		assertEquals("支付失败，请重试", dialogMessage());
	}

	@Test
	public void profileShowsLawyerReviewsAndCertification() {
		signIn("13900000001");
		YWDoctorDetailActivity profile = profile("2001", "张明", 1);
		assertEquals("张明的事务所", text(profile, R.id.nav_titleTextView));
		assertEquals("张明", text(profile, R.id.nameTextView));
		assertEquals("资格证号：14401200010001", text(profile, R.id.depTextView));
		assertEquals("￥50元", text(profile, R.id.chatPriceTextView));
		assertEquals("￥100元", text(profile, R.id.phonePriceTextView));

		// a review written from the profile is then listed on it
		profile.findViewById(R.id.commentButton).performClick();
		Activity review = open(awaitStarted(profile));
		review.findViewById(R.id.ratingButton5).performClick();
		set(review, R.id.descEditText, "解答很专业");
		review.findViewById(R.id.submitButton).performClick();
		awaitDialog("确认提交？");
		confirm();
		awaitDialog("提交成功");
		ListView reviews = profile("2001", "张明", 1).findViewById(R.id.commentListView);
		await(() -> rows(reviews, R.id.descTextView).equals("解答很专业;"));
		assertEquals("小王评论：;", rows(reviews, R.id.nameTextView));

		profile.findViewById(R.id.approveButton).performClick();
		YWDoctorApproveDetailActivity cert = open(awaitStarted(profile));
		assertEquals("张明", text(cert, R.id.nameTextView));
		assertEquals("资格证号：14401200010001", text(cert, R.id.depTextView));
		assertEquals("法学硕士", text(cert, R.id.descTextView2));
		assertEquals("代理合同纠纷百余件", text(cert, R.id.descTextView4));
	}

	@Test
	public void followThenUnfollowAndFollowTwice() {
		signIn("13900000001");
		YWDoctorDetailActivity profile = profile("2001", "张明", 1);
		YWDoctorDetailActivity stale = profile("2001", "张明", 1);
		assertEquals("关注", text(profile, R.id.collectButton));
		profile.findViewById(R.id.collectButton).performClick();
		awaitToast("关注成功");
		assertEquals("取消关注", text(profile, R.id.collectButton));
		// opened again, shown from the cache first, then as the server holds it
		YWDoctorDetailActivity followed = profile("2001", "张明", 1);
		await(() -> "取消关注".equals(text(followed, R.id.collectButton)));

		stale.findViewById(R.id.collectButton).performClick();
		awaitToast("您已关注此人");

		// the profile reloads after a follow before its next tap toggles back
		await(() -> "1".equals(loaded(profile).getIsFocus()));
		click(profile, R.id.collectButton);
		awaitToast("取消成功");
		assertEquals("关注", text(profile, R.id.collectButton));
		YWDoctorDetailActivity unfollowed = profile("2001", "张明", 1);
		await(() -> "关注".equals(text(unfollowed, R.id.collectButton)));
	}

	@Test
	public void buyTextByBalanceThenAskOpensChat() {
		signIn("13900000001");
		YWDoctorDetailActivity profile = profile("2001", "张明", 1);
		profile.findViewById(R.id.chatFunctionLayout).performClick();
		YWDoctorDetailBuyFunctionActivity buy = open(awaitStarted(profile));
		assertEquals("￥50元", text(buy, R.id.needPayTextView));
		buy.findViewById(R.id.buyButton).performClick();
		menu(buy, 0);
		await(() -> buy.findViewById(R.id.askLayout).getVisibility() == View.VISIBLE);

		buy.findViewById(R.id.submitQuestionButton).performClick();
		assertEquals("请填写你的年龄", toastText());
		set(buy, R.id.ageEditText, "30");
		click(buy, R.id.submitQuestionButton);
		assertEquals("请填写相关内容", toastText());
		set(buy, R.id.questionEditText, "房东不退押金怎么办");
		click(buy, R.id.submitQuestionButton);
		assertEquals("确认向律师提交问题？", dialogMessage());
		confirm();
		awaitDialog("提交成功，请耐心等待律师的回复！");
		Dialog done = ShadowDialog.getLatestDialog();

		// the same paid order can't be asked on twice
		set(buy, R.id.ageEditText, "30");
		set(buy, R.id.questionEditText, "再问一次");
		click(buy, R.id.submitQuestionButton);
		confirm();
		awaitDialog("您已提问，请勿重复提问");
		ShadowDialog.getLatestDialog().dismiss();

		done.findViewById(android.R.id.button1).performClick();
		Intent chat = shadowOf(buy).getNextStartedActivity();
		assertEquals("cn.calmerio.shell.ls.activity.history.YWHistoryChatListActivity", chat.getComponent().getClassName());
		AppsArticle consult = (AppsArticle) chat.getSerializableExtra("detail");
		assertEquals("房东不退押金怎么办", consult.getContent());
		assertEquals("张明", consult.getDoctorName());
	}

	@Test
	public void buyPhoneChecksTimeAndPhoneThenAlipay() {
		signIn("13900000001");
		YWDoctorDetailActivity profile = profile("2001", "张明", 1);
		profile.findViewById(R.id.phoneFunctionLayout).performClick();
		YWDoctorDetailBuyFunctionActivity buy = open(awaitStarted(profile));
		assertEquals("￥100元", text(buy, R.id.needPayTextView));
		buy.findViewById(R.id.buyButton).performClick();
		assertEquals("请选择接听时间", toastText());
		ViewGroup picker = buy.findViewById(R.id.timePickerView);
		((ViewGroup) picker.getChildAt(0)).getChildAt(0).performClick();
		click(buy, R.id.buyButton);
		assertEquals("请填写你的接听电话", toastText());
		set(buy, R.id.phoneEditText, "13900000001");

		// Alipay unpaid (its stand-in's default)
		click(buy, R.id.buyButton);
		menu(buy, 1);
		awaitDialog("支付失败，请重试");
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(View.GONE, buy.findViewById(R.id.askLayout).getVisibility());

		AliPay.setPaid(true);
		click(buy, R.id.buyButton);
		menu(buy, 1);
		await(() -> buy.findViewById(R.id.askLayout).getVisibility() == View.VISIBLE);

		// the booking reaches the server on the day and hour the screen shows
		set(buy, R.id.ageEditText, "30");
		set(buy, R.id.questionEditText, "劳动合同纠纷");
		click(buy, R.id.submitQuestionButton);
		confirm();
		awaitDialog("提交成功，请耐心等待律师的回复！");
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		AppsArticle consult = (AppsArticle) shadowOf(buy).getNextStartedActivity().getSerializableExtra("detail");
		assertEquals(text(buy, R.id.timeEditText), consult.getConventionTime());
	}

	@Test
	public void tipLawyer() {
		signIn("13900000001");
		YWDoctorDetailActivity profile = profile("2001", "张明", 1);
		profile.findViewById(R.id.giveButton).performClick();
		YWDoctorGiveActivity give = open(awaitStarted(profile));
		give.findViewById(R.id.priceButton4).performClick();
		set(give, R.id.contentEditText, "谢谢张律师");
		click(give, R.id.submitButton);
		assertEquals("确定要打赏律师吗？", dialogMessage());
		confirm();
		awaitDialog("打赏成功，感谢您对律师的支持！");
		confirm();
		assertEquals(true, give.isFinishing());
	}

	@Test
	public void tipChecksAmountMessageAndBalance() {
		signIn("13900000001");
		YWDoctorDetailActivity profile = profile("2001", "张明", 1);
		profile.findViewById(R.id.giveButton).performClick();
		YWDoctorGiveActivity give = open(awaitStarted(profile));
		give.findViewById(R.id.priceButton5).performClick();
		click(give, R.id.submitButton);
		assertEquals("觉得律师不错就打赏点吧", toastText());
		set(give, R.id.inputEditText, "500");
		click(give, R.id.submitButton);
		assertEquals("对律师说点什么吧...", toastText());
		set(give, R.id.contentEditText, "谢谢");
		click(give, R.id.submitButton);
		confirm();
		// the asker holds 200
		awaitDialog("您的律币不够，现在去充值律币吧？");
		confirm();
		assertEquals("cn.calmerio.shell.ls.activity.usercenter.sicker.YWUserCenterChargeActivity",
				shadowOf(give).getNextStartedActivity().getComponent().getClassName());
	}
}
