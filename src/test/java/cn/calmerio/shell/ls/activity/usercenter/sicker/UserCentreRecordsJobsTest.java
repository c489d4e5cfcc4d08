package cn.calmerio.shell.ls.activity.usercenter.sicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import apps.apliaykit.AppsAlipayWapClient;
import apps.base.third.photoalbum.PhotoAlbumActivity;
import apps.vo.AppsArticle;
import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;

import com.alipay.android.app.sdk.AliPay;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Recharge, family members, the members' health diary. */
public class UserCentreRecordsJobsTest extends AppTestCase {

	@After
	public void unpaid() {
		AliPay.setPaid(false);
	}

	private static AppsArticle item(ListView list, int position) {
		return (AppsArticle) list.getAdapter().getItem(position);
	}

	private static void longClick(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/** Picks the date on the date dialog the screen opened. */
	private static void pickDate(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
	}

	private static void submit(Activity a, String expectedToast) {
		a.findViewById(R.id.submitButton).performClick();
		assertEquals(expectedToast, toastText());
	}

	private static final String LONG = new String(new char[201]).replace('\0', '字');

	// ---------------------------------------------------------------- recharge

	@Test
	public void rechargeThroughAlipayAppOrWebPageAnswersAsThePaymentWent() {
		signIn("13900000001");
		YWUserCenterChargeActivity charge = open(fromUserCentre(R.id.chongzhiLayout));
		submit(charge, "请输入充值金额");
		assertEquals(null, shadowOf(charge).getNextStartedActivity());

		set(charge, R.id.inputEditText, "50");
		// the app: unpaid, then paid
		payByApp(charge);
		await(() -> "支付失败，请重试".equals(alert()));
		shownDialog().dismiss();
		AliPay.setPaid(true);
		payByApp(charge);
		await(() -> "充值成功".equals(alert()));
		shownDialog().dismiss();

		// the web page: unpaid, then paid
		for (boolean paid : new boolean[] { false, true }) {
			AliPay.setPaid(paid);
			charge.findViewById(R.id.submitButton).performClick();
			pick(charge, awaitStarted(charge), 1);
			Intent wap = awaitStarted(charge);
			assertEquals(AppsAlipayWapClient.class.getName(), wap.getComponent().getClassName());
			assertTrue(wap.getStringExtra("orderNo").startsWith("2_"));
			assertEquals("50", wap.getStringExtra("orderPrice"));
			AppsAlipayWapClient page = open(wap);
			await(page::isFinishing);
			shadowOf(charge).receiveResult(wap, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
			assertEquals(paid ? "充值成功" : "支付失败，请重试", alert());
			shownDialog().dismiss();
		}
	}

	private static void payByApp(YWUserCenterChargeActivity charge) {
		charge.findViewById(R.id.submitButton).performClick();
		Intent menu = awaitStarted(charge);
		assertEquals(16, menu.getIntExtra("type", 0));
		pick(charge, menu, 0);
	}

	// ---------------------------------------------------------------- family members

	private static YWUserCenterFamilyListActivity familyList() {
		YWUserCenterFamilyListActivity family = open(fromUserCentre(R.id.familyLayout));
		run(1500);
		return family;
	}

	/** Fills the member form: name, age, note, birthday by the date dialog. */
	private static void fillMember(YWUserCenterFamilyAddActivity add, String name, String age, String note) {
		set(add, R.id.nameEditText, name);
		set(add, R.id.ageEditText, age);
		set(add, R.id.descEditText, note);
		add.findViewById(R.id.birthdayLayout).performClick();
		pickDate(2010, 4, 6);
	}

	@Test
	public void familyMemberAddedWithPhotoAndBirthdayThenSavedAgainUpdates() throws Exception {
		signIn("13900000001");
		YWUserCenterFamilyListActivity family = familyList();
		ListView rows = list(family);
		assertEquals(1, rows.getAdapter().getCount());
		clickRow(rows, 0);
		Intent addIntent = awaitStarted(family);
		YWUserCenterFamilyAddActivity add = open(addIntent);
		assertEquals("添加档案资料", text(add, R.id.nav_titleTextView));

		submit(add, "请填写姓名");
		set(add, R.id.nameEditText, "王小小小小明");
		submit(add, "姓名不能超过5个字");
		set(add, R.id.nameEditText, "王小明");
		submit(add, "请选择年龄");
		set(add, R.id.ageEditText, "16");
		submit(add, "请填写备注");
		set(add, R.id.descEditText, LONG);
		submit(add, "内容不能超过200个字");
		add.findViewById(R.id.recordLayout).performClick();
		assertEquals("请先保存档案资料！", alert());
		shownDialog().dismiss();

		fillMember(add, "王小明", "16", "过敏体质");
		assertEquals("2010-05-06", text(add, R.id.birthdayEditText));
		// the photo: menu, album, upload
		add.findViewById(R.id.uploadLayout).performClick();
		pick(add, awaitStarted(add), 1);
		Intent album = awaitStarted(add);
		assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "member.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("url", picture.getPath()));
		// processing, then uploading: wait until neither loading dialog shows
		run(1500);
		await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

		add.findViewById(R.id.submitButton).performClick();
		await(() -> "添加成功".equals(alert()));
		shownDialog().dismiss();
		// a second save of the same form updates the member it just created
		set(add, R.id.descEditText, "青霉素过敏");
		add.findViewById(R.id.submitButton).performClick();
		await(() -> "保存成功".equals(alert()));
		shownDialog().dismiss();
		add.onBackPressed();
		shadowOf(family).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("王小明", item(rows, 1).getName());

		ListView again = list(familyList());
		assertEquals(2, again.getAdapter().getCount());
		AppsArticle member = item(again, 1);
		assertEquals("王小明", member.getName());
		assertEquals("青霉素过敏", member.getContent());
		assertEquals("2010-05-06", member.getBirthday());
		assertTrue(member.getPic(), member.getPic().contains("/files/"));
	}

	/** A member added through the app's own add screen; answers the list reopened from the user centre. */
	private static YWUserCenterFamilyListActivity withMember() {
		YWUserCenterFamilyListActivity family = familyList();
		clickRow(list(family), 0);
		YWUserCenterFamilyAddActivity add = open(awaitStarted(family));
		fillMember(add, "王小明", "16", "过敏体质");
		add.findViewById(R.id.submitButton).performClick();
		await(() -> "添加成功".equals(alert()));
		shownDialog().dismiss();
		YWUserCenterFamilyListActivity again = familyList();
		// the cached first page shows before the server's
		await(() -> list(again).getAdapter().getCount() == 2);
		return again;
	}

	@Test
	public void familyMemberEditedAndDeleted() {
		signIn("13900000001");
		YWUserCenterFamilyListActivity family = withMember();
		ListView rows = list(family);
		clickRow(rows, 1);
		Intent editIntent = awaitStarted(family);
		YWUserCenterFamilyAddActivity edit = open(editIntent);
		assertEquals("修改档案资料", text(edit, R.id.nav_titleTextView));
		assertEquals("王小明", text(edit, R.id.nameEditText));
		assertEquals("2010-05-06", text(edit, R.id.birthdayEditText));
		set(edit, R.id.nameEditText, "王小红");
		edit.findViewById(R.id.femailButton).performClick();
		edit.findViewById(R.id.birthdayLayout).performClick();
		pickDate(2009, 0, 3);
		edit.findViewById(R.id.submitButton).performClick();
		await(() -> "保存成功".equals(alert()));
		shownDialog().dismiss();
		edit.onBackPressed();
		shadowOf(family).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("王小红", item(rows, 1).getName());
		assertEquals("2009-01-03", item(rows, 1).getBirthday());
		assertEquals("1", item(list(familyList()), 1).getSex());

		// the add row offers no delete
		longClick(rows, 0);
		assertEquals(null, alert());
		longClick(rows, 1);
		assertEquals("确认删除此记录？", alert());
		confirmAlert();
		await(() -> "删除成功".equals(alert()));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(1, list(familyList()).getAdapter().getCount());
	}

	// ---------------------------------------------------------------- health diary

	@Test
	public void healthDiaryEntryAddedComesBackToTheListThenEditedAndDeleted() {
		signIn("13900000001");
		YWUserCenterFamilyListActivity family = withMember();
		clickRow(list(family), 1);
		YWUserCenterFamilyAddActivity member = open(awaitStarted(family));
		member.findViewById(R.id.recordLayout).performClick();
		YWUserCenterFamilyRecordListActivity diary = open(awaitStarted(member));
		assertEquals("档案日记", text(diary, R.id.nav_titleTextView));
		ListView rows = list(diary);
		run(600);
		assertEquals(0, rows.getAdapter().getCount());

		diary.findViewById(R.id.nav_rightButton_layout).performClick();
		Intent addIntent = awaitStarted(diary);
		YWUserCenterFamilyRecordAddActivity add = open(addIntent);
		submit(add, "请选择记录时间");
		add.findViewById(R.id.dateLayout).performClick();
		pickDate(2026, 11, 1);
		assertEquals("2026-12-01", text(add, R.id.dateEditText));
		submit(add, "请填写档案日记或咨询体会");
		set(add, R.id.descEditText, LONG);
		submit(add, "内容不能超过200个字");
		set(add, R.id.descEditText, "今天复诊，情况好转");
		add.findViewById(R.id.submitButton).performClick();
		await(() -> "添加成功".equals(alert()));
		confirmAlert();
		assertTrue(add.isFinishing());
		shadowOf(diary).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("今天复诊，情况好转", item(rows, 0).getContent());

		clickRow(rows, 0);
		Intent editIntent = awaitStarted(diary);
		YWUserCenterFamilyRecordAddActivity edit = open(editIntent);
		assertEquals("今天复诊，情况好转", text(edit, R.id.descEditText));
		set(edit, R.id.descEditText, "已痊愈");
		edit.findViewById(R.id.submitButton).performClick();
		await(() -> "保存成功".equals(alert()));
		confirmAlert();
		shadowOf(diary).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("已痊愈", item(rows, 0).getContent());

		longClick(rows, 0);
		assertEquals("确认删除此记录？", alert());
		confirmAlert();
		await(() -> "删除成功".equals(alert()));
		assertEquals(0, rows.getAdapter().getCount());
		assertFalse(diary.isFinishing());
	}
}
