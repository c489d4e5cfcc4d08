package cn.calmerio.shell.ls.activity.usercenter.doctor;

import static cn.calmerio.shell.ls.activity.LawyerHomeJobsTest.choose;
import static cn.calmerio.shell.ls.activity.LawyerHomeJobsTest.deliver;
import static cn.calmerio.shell.ls.activity.LawyerHomeJobsTest.home;
import static cn.calmerio.shell.ls.activity.LawyerHomeJobsTest.pickDate;
import static cn.calmerio.shell.ls.activity.LawyerHomeJobsTest.settle;
import static cn.calmerio.shell.ls.activity.LawyerHomeJobsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import apps.database.entity.EventArticle;
import apps.receiver.AlarmReceiver;
import apps.vo.AppsArticle;
import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.Server;
import cn.calmerio.shell.ls.activity.YWMainDoctorActivity;
import cn.calmerio.shell.ls.activity.YWMainDoctorUserCenterActivity;

import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The lawyer's user-centre screens (withdraw, profile, certification, clients, schedule). */
public class LawyerUserCentreJobsTest extends AppTestCase {

	@Before
	public void soundsPlay() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Signs in, opens the user-centre tab and taps one of its rows; returns the screen it opens. */
	private static <T extends Activity> T fromUserCentre(String phone, int rowId) {
		YWMainDoctorActivity home = home(phone);
		home.findViewById(R.id.doctorUserCenterLayout).performClick();
		YWMainDoctorUserCenterActivity uc = tab(home, "DoctorUserCenterView");
		await(() -> !text(uc, R.id.nameTextView).equals("点击登录"));
		uc.findViewById(rowId).performClick();
		return open(awaitStarted(uc));
	}

	private static apps.vo.AppsArticle cachedUser() {
		return apps.common.AppsSenderQueue.getInstance()
				.getUserInfo(apps.common.AppsSessionCenter.getCurrentMemberId(RuntimeEnvironment.getApplication()));
	}

	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}

	/** A small JPEG where a camera / crop app would leave it. */
	private static File jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap bm = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		try (FileOutputStream o = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return f;
	}

	/** The picked photo reaches the base screen's album -> crop -> upload path. */
	private static void pickAlbumPhoto(Activity screen, int menuCode, Intent menu) throws Exception {
		choose(screen, menuCode, menu, "从相册中选择");
		Intent album = awaitStarted(screen);
		File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"));
		deliver(screen, 88888, new Intent().putExtra("url", photo.getAbsolutePath()));
		Intent crop = awaitStarted(screen);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		jpeg(new File(Environment.getExternalStorageDirectory() + "/cn.calmerio.shell.ls/temp.jpg"));
		deliver(screen, 999, new Intent());
	}

	@Test
	public void withdrawChecksTheFormAndBankDataAndSubmits() {
		post("order/exceptional", "userId", "1001", "doctorUserId", "2001", "money", "50", "content", "谢谢");
		YWUserCenterDrawActivity draw = fromUserCentre("13800000001", R.id.takeLayout);
		assertEquals("我要提现", text(draw, R.id.nav_titleTextView));
		View submit = draw.findViewById(R.id.submitButton);
		submit.performClick();
		assertEquals("请填写提现金额", toastText());
		set(draw, R.id.inputEditText, "999");
		submit.performClick();
		assertEquals("请填写联系人姓名", toastText());
		set(draw, R.id.nameEditText, repeat("张", 11));
		submit.performClick();
		assertEquals("姓名不能超过10个字", toastText());
		set(draw, R.id.nameEditText, "张明");
		submit.performClick();
		assertEquals("请填写联系电话", toastText());
		set(draw, R.id.phoneEditText, "13800000001");
		set(draw, R.id.descEditText, repeat("备", 101));
		submit.performClick();
		assertEquals("备注不能超过100个字", toastText());
		set(draw, R.id.descEditText, "月底前到账");
		// more than the 50 the lawyer holds: the server refuses
		submit.performClick();
		assertEquals("确认信息无误后提交？", dialogMessage());
		confirm();
		await(() -> "提交失败，请重试".equals(toastText()));
		set(draw, R.id.inputEditText, "30");
		submit.performClick();
		confirm();
		await(() -> "您的申请已提交成功，我们将会尽快跟您核对信息，请耐心等待！".equals(dialogMessage()));
		confirm();
		assertTrue(draw.isFinishing());

		// a lawyer without bank data is sent to complete it first
		YWUserCenterDrawActivity draw2 = fromUserCentre("13800000002", R.id.takeLayout);
		set(draw2, R.id.inputEditText, "10");
		set(draw2, R.id.nameEditText, "李华");
		set(draw2, R.id.phoneEditText, "13800000002");
		draw2.findViewById(R.id.submitButton).performClick();
		assertEquals("请先前往个人资料完善您的银行卡资料", dialogMessage());
	}

	@Test
	public void editBasicProfileWithPhotoCityAndSpecialty() throws Exception {
		YWUserCenterEditBasicInfoActivity edit = fromUserCentre("13800000001", R.id.basicInfoLayout);
		assertEquals("基本资料", text(edit, R.id.nav_titleTextView));
		assertEquals("张明", ((EditText) edit.findViewById(R.id.nameEditText)).getText().toString());
		assertEquals("男", text(edit, R.id.sexTextView));
		View save = edit.findViewById(R.id.nav_rightButton_layout);
		save.performClick();
		assertEquals("请上传你的真实头像", toastText());

		edit.findViewById(R.id.photoLayout).performClick();
		pickAlbumPhoto(edit, 1, awaitStarted(edit));
		run(1100);
		// with a photo the other checks come in turn
		set(edit, R.id.nameEditText, "");
		save.performClick();
		await(() -> "请填写真实姓名".equals(toastText()));
		set(edit, R.id.nameEditText, repeat("名", 11));
		run(1100);
		save.performClick();
		assertEquals("姓名不能超过10个字", toastText());
		set(edit, R.id.nameEditText, "张明远");
		set(edit, R.id.phoneEditText, "");
		run(1100);
		save.performClick();
		assertEquals("请填写电话号码", toastText());
		set(edit, R.id.phoneEditText, "02000000009");
		set(edit, R.id.placeEditText, "");
		run(1100);
		save.performClick();
		assertEquals("请填写所在事务所", toastText());
		set(edit, R.id.placeEditText, "天河律师事务所");

		// pickers: sex, specialty, city (province -> city)
		run(1100);
		edit.findViewById(R.id.sexTextView).performClick();
		choose(edit, 5, awaitStarted(edit), "女");
		run(1100);
		edit.findViewById(R.id.departmentLayout).performClick();
		Intent depIntent = awaitStarted(edit);
		Activity dep = open(depIntent);
		ListView depList = dep.findViewById(R.id.listView);
		depList.performItemClick(null, 1, 1);
		deliver(edit, 6, shadowOf(dep).getResultIntent());
		assertEquals("经济类", text(edit, R.id.departmentTextView));
		run(1100);
		edit.findViewById(R.id.cityLayout).performClick();
		Intent provIntent = awaitStarted(edit);
		Activity prov = open(provIntent);
		await(() -> rows(prov, R.id.listView) >= 2);
		ListView provList = ((PullToRefreshListView) prov.findViewById(R.id.listView)).getRefreshableView();
		int gd = -1;
		for (int i = 0; i < provList.getAdapter().getCount(); i++) {
			if (rowText(provList, i).contains("广东")) {
				gd = i;
			}
		}
		provList.performItemClick(null, gd, gd);
		Intent cityIntent = awaitStarted(prov);
		Activity city = open(cityIntent);
		await(() -> rows(city, R.id.listView) == 2);
		ListView cityList = ((PullToRefreshListView) city.findViewById(R.id.listView)).getRefreshableView();
		int sz = rowText(cityList, 0).contains("深圳") ? 0 : 1;
		cityList.performItemClick(null, sz, sz);
		deliver(prov, 2, shadowOf(city).getResultIntent());
		deliver(edit, 4, shadowOf(prov).getResultIntent());
		assertEquals("深圳市", text(edit, R.id.cityTextView));

		run(1100);
		save.performClick();
		await(() -> "保存成功".equals(toastText()));
		// the profile as the server now holds it (fetched again after the save), on the screen opened again
		await(() -> "张明远".equals(cachedUser().getName()));
		YWUserCenterEditBasicInfoActivity again = open(new Intent(edit, YWUserCenterEditBasicInfoActivity.class));
		assertEquals("张明远", ((EditText) again.findViewById(R.id.nameEditText)).getText().toString());
		assertEquals("女", text(again, R.id.sexTextView));
		assertEquals("经济类", text(again, R.id.departmentTextView));
		assertEquals("深圳市", text(again, R.id.cityTextView));
		assertEquals("天河律师事务所", ((EditText) again.findViewById(R.id.placeEditText)).getText().toString());
	}

	@Test
	public void editCertificationAndBankDataWithTwoImages() throws Exception {
		post("user/msendVailCode", "phone", "13800000009");
		post("user/mcreate", "phone", "13800000009", "password", "123456", "type", "1", "name", "新律师", "vaildCode",
				(String) Server.call("lastCode", "13800000009"));
		YWUserCenterEditApproveInfoActivity edit = fromUserCentre("13800000009", R.id.certificationInfoLayout);
		assertEquals("审核状态：审核中...", text(edit, R.id.certificationTextView));
		View save = edit.findViewById(R.id.nav_rightButton_layout);
		String[][] steps = { { "bankPeopleEditText", "新律师", "请填写持卡人" }, { "cardNoEditText", "1234", "请填写银行卡号" },
				{ "cardNoEditText", "6222000000000000009", "请填写正确的银行卡号码" }, { "bankNameEditText", "建设银行", "请填写所属银行" },
				{ "bankWhereEditText", "广州天河支行", "请填写开户行名称" }, { "descEditText", "劳动争议", "请填写个人擅长" },
				{ "educationEditText", "法学学士", "请填写教育背景" }, { "resultEditText", "论文一篇", "请填写学术研究成果" },
				{ "awardEditText", "胜诉案件二十件", "请填写成功案例" } };
		for (String[] step : steps) {
			save.performClick();
			assertEquals(step[2], toastText());
			set(edit, edit.getResources().getIdentifier(step[0], "id", edit.getPackageName()), step[1]);
			run(1100);
		}
		// certificate: camera; identity card: gallery
		edit.findViewById(R.id.uploadLayout1).performClick();
		choose(edit, 2, awaitStarted(edit), "拍照");
		Intent camera = awaitStarted(edit);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		deliver(edit, 111, new Intent());
		await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing() && uploaded(edit, 1));
		run(1100);
		edit.findViewById(R.id.uploadLayout2).performClick();
		choose(edit, 3, awaitStarted(edit), "从相册中选择");
		Intent gallery = awaitStarted(edit);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File id = jpeg(new File(edit.getCacheDir(), "idcard.jpg"));
		deliver(edit, 222, new Intent().setData(Uri.fromFile(id)));
		await(() -> uploaded(edit, 2));
		// not yet certified, the lawyer sets the consultation prices
		set(edit, R.id.talkPriceEditText, "66");
		set(edit, R.id.phonePriceEditText, "99");

		save.performClick();
		await(() -> "保存成功".equals(toastText()));
		await(() -> "6222000000000000009".equals(cachedUser().getBankCardNo()));
		YWUserCenterEditApproveInfoActivity again = open(new Intent(edit, YWUserCenterEditApproveInfoActivity.class));
		assertEquals("6222000000000000009", ((EditText) again.findViewById(R.id.cardNoEditText)).getText().toString());
		assertEquals("胜诉案件二十件", ((EditText) again.findViewById(R.id.awardEditText)).getText().toString());
		assertEquals("66", text(again, R.id.talkPriceEditText));
		assertEquals("99", text(again, R.id.phonePriceEditText));
		assertTrue(uploaded(again, 1) && uploaded(again, 2));
	}

	private static boolean uploaded(Activity edit, int slot) {
		try {
			java.lang.reflect.Field f = edit.getClass().getDeclaredField("currentUploadLink" + slot);
			f.setAccessible(true);
			String link = (String) f.get(edit);
			return link != null && link.startsWith("http://") && link.contains("/files/");
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void customerArchiveAddsFiltersSearchesEditsAndDeletes() throws InterruptedException {
		YWUserCenterSickerDatabaseListActivity list = fromUserCentre("13800000001", R.id.sickerLayout);
		assertEquals("云客户档案库", text(list, R.id.nav_titleTextView));
		settle(list);
		assertEquals(0, rows(list, R.id.listView));

		for (String[] c : new String[][] { { "王五", "男", "13700000001" }, { "赵六", "女", "13700000002" } }) {
			list.findViewById(R.id.nav_rightButton_layout).performClick();
			Intent addIntent = awaitStarted(list);
			YWUserCenterSickerDatabaseListAddOrEditActivity add = open(addIntent);
			assertEquals("添加客户资料", text(add, R.id.nav_titleTextView));
			View save = add.findViewById(R.id.nav_rightButton_layout);
			save.performClick();
			assertEquals("请填写姓名", toastText());
			set(add, R.id.nameEditText, c[0]);
			run(1100);
			save.performClick();
			assertEquals("请选择性别", toastText());
			add.findViewById(R.id.sexTextView).performClick();
			choose(add, 5, awaitStarted(add), c[1]);
			set(add, R.id.phoneEditText, c[2]);
			run(1100);
			save.performClick();
			await(() -> "添加成功".equals(dialogMessage()));
			confirm();
			deliver(list, 222, shadowOf(add).getResultIntent());
			run(1100);
		}
		await(() -> rows(list, R.id.listView) == 2);

		// sex filter 女, then all; search by name
		list.findViewById(R.id.sexLayout).performClick();
		choose(list, 6, awaitStarted(list), "女");
		await(() -> rows(list, R.id.listView) == 1);
		assertEquals("赵六", ((TextView) row(list, R.id.listView, 0).findViewById(R.id.nameTextView)).getText().toString());
		list.findViewById(R.id.sexLayout).performClick();
		choose(list, 6, awaitStarted(list), "全部");
		assertEquals("按性别筛选", text(list, R.id.sexTextView));
		await(() -> rows(list, R.id.listView) == 2);
		set(list, R.id.searchEditText, "王五");
		list.findViewById(R.id.searchButton).performClick();
		await(() -> rows(list, R.id.listView) == 1);
		set(list, R.id.searchEditText, "");
		list.findViewById(R.id.searchButton).performClick();
		await(() -> rows(list, R.id.listView) == 2);
		// a new search while the last one still loads shows its own rows
		duringReply(list.httpRequest, () -> {
			set(list, R.id.searchEditText, "王五");
			list.findViewById(R.id.searchButton).performClick();
		}, () -> {
			set(list, R.id.searchEditText, "");
			list.findViewById(R.id.searchButton).performClick();
		});
		await(() -> rows(list, R.id.listView) == 2);
		// time filter: since tomorrow -> none; all -> both
		list.findViewById(R.id.timeLayout).performClick();
		choose(list, 13, awaitStarted(list), "按时间筛选");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		pickDate(tomorrow);
		assertEquals(tomorrow, text(list, R.id.timeTextView));
		await(() -> rows(list, R.id.listView) == 0);
		list.findViewById(R.id.timeLayout).performClick();
		choose(list, 13, awaitStarted(list), "全部");
		await(() -> rows(list, R.id.listView) == 2);

		settle(list); // the cached page is shown first, then the server's
		// edit the first row's name
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
		lv.performItemClick(null, 0, 0);
		Intent editIntent = awaitStarted(list);
		YWUserCenterSickerDatabaseListAddOrEditActivity edit = open(editIntent);
		assertEquals("修改客户资料", text(edit, R.id.nav_titleTextView));
		assertEquals("赵六", ((EditText) edit.findViewById(R.id.nameEditText)).getText().toString());
		set(edit, R.id.nameEditText, "赵六一");
		edit.findViewById(R.id.nav_rightButton_layout).performClick();
		await(() -> "修改成功".equals(dialogMessage()));
		confirm();
		deliver(list, 111, shadowOf(edit).getResultIntent());
		assertEquals("赵六一", ((TextView) row(list, R.id.listView, 0).findViewById(R.id.nameTextView)).getText().toString());

		// long press deletes
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertEquals("确认删除此记录？", dialogMessage());
		confirm();
		await(() -> "删除成功".equals(dialogMessage()));
		assertEquals(1, rows(list, R.id.listView));
		// the server's list agrees when the screen opens again
		ShadowDialog.getLatestDialog().dismiss();
		YWUserCenterSickerDatabaseListActivity again = open(new Intent(list, YWUserCenterSickerDatabaseListActivity.class));
		run(1000);
		await(() -> rows(again, R.id.listView) == 1);
		assertEquals("王五", ((TextView) row(again, R.id.listView, 0).findViewById(R.id.nameTextView)).getText().toString());

		// the record is deleted elsewhere meanwhile: the save fails, and Back leaves the row as it was
		list(again).performItemClick(null, 0, 0);
		Intent staleIntent = awaitStarted(again);
		YWUserCenterSickerDatabaseListAddOrEditActivity stale = open(staleIntent);
		post("patients/mdelete", "id", ((AppsArticle) staleIntent.getSerializableExtra("detail")).getId());
		set(stale, R.id.nameEditText, "王五一");
		stale.findViewById(R.id.nav_rightButton_layout).performClick();
		await(() -> "修改失败，请重试".equals(toastText()));
		stale.findViewById(R.id.nav_backButton_layout).performClick();
		shadowOf(again).receiveResult(staleIntent, shadowOf(stale).getResultCode(), shadowOf(stale).getResultIntent());
		assertEquals("王五", ((TextView) row(again, R.id.listView, 0).findViewById(R.id.nameTextView)).getText().toString());
	}

	@Test
	public void scheduleAddsWithReminderThatFiresAndDeletes() {
		YWUserCenterTaskListActivity list = fromUserCentre("13800000001", R.id.taskLayout);
		assertEquals("日程管理", text(list, R.id.nav_titleTextView));
		run(700);
		assertEquals(0, rows(list, R.id.listView));
		list.findViewById(R.id.nav_rightButton_layout).performClick();
		Intent addIntent = awaitStarted(list);
		YWUserCenterTaskAddOrEditActivity add = open(addIntent);
		assertEquals("添加日程", text(add, R.id.nav_titleTextView));
		View submit = add.findViewById(R.id.submitButton);
		submit.performClick();
		assertEquals("请选择执行时间", toastText());

		// the time wheel: a year from now
		add.findViewById(R.id.timeLayout).performClick();
		AlertDialog wheel = (AlertDialog) ShadowDialog.getLatestDialog();
		List<NumberPicker> wheels = new ArrayList<>();
		collectPickers(wheel.getWindow().getDecorView(), wheels);
		NumberPicker year = wheels.get(0);
		year.setValue(year.getValue() + 1);
		String expected = String.format("%d-%02d-%02d %02d:%02d", year.getValue(), wheels.get(1).getValue(), wheels.get(2).getValue(),
				wheels.get(3).getValue(), wheels.get(4).getValue());
		wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expected, text(add, R.id.timeTextView));
		submit.performClick();
		assertEquals("请填写备注内容", toastText());
		set(add, R.id.contentEditText, repeat("备", 101));
		submit.performClick();
		assertEquals("备注不能超过100个字", toastText());
		set(add, R.id.contentEditText, "准备开庭材料并通知当事人到庭");
		submit.performClick();
		assertEquals("确认保存？", dialogMessage());
		confirm();
		assertEquals("添加成功", dialogMessage());
		confirm();
		deliver(list, 222, shadowOf(add).getResultIntent());
		assertEquals(1, rows(list, R.id.listView));
		View row = row(list, R.id.listView, 0);
		assertEquals("准备开庭材料并通知当事人到庭", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals("待完成", ((TextView) row.findViewById(R.id.flagTextView)).getText().toString());

		// the reminder is set with the alarm manager; when it fires, a notification opens the task
		ShadowAlarmManager alarms = shadowOf((AlarmManager) list.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertTrue(fired.getAction().startsWith("alarm.doctor."));
		new AlarmReceiver().onReceive(list, fired);
		NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您有一条待办事项", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("准备开庭材料并通知当事人到庭", n.extras.getString(Notification.EXTRA_TEXT));
		Intent task = shadowOf(n.contentIntent).getSavedIntent();
		YWUserCenterTaskAddOrEditActivity opened = open(task);
		assertEquals("编辑日程", text(opened, R.id.nav_titleTextView));
		assertEquals("准备开庭材料并通知当事人到庭", ((EditText) opened.findViewById(R.id.contentEditText)).getText().toString());
		assertEquals("FromAlarm", ((EventArticle) task.getSerializableExtra("detail")).getKey1());

		// edit: new note, reminder switched off -> the alarm is cancelled
		set(opened, R.id.contentEditText, "准备开庭证据");
		opened.findViewById(R.id.switchButton).performClick();
		opened.findViewById(R.id.submitButton).performClick();
		confirm();
		assertEquals("保存成功", dialogMessage());
		confirm();
		assertNull(alarms.peekNextScheduledAlarm());
		Intent saved = shadowOf(opened).getResultIntent();
		deliver(list, 111, saved);
		row = row(list, R.id.listView, 0);
		assertEquals("准备开庭证据", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
		// the row's own switch turns the reminder back on
		row.findViewById(R.id.switchButton).performClick();
		assertNotNull(alarms.peekNextScheduledAlarm());

		// long press deletes the task and its reminder
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertEquals("确认删除此记录？", dialogMessage());
		confirm();
		assertEquals(0, rows(list, R.id.listView));
		assertNull(alarms.peekNextScheduledAlarm());
		YWUserCenterTaskListActivity again = open(new Intent(list, YWUserCenterTaskListActivity.class));
		run(700);
		assertEquals(0, rows(again, R.id.listView));
	}

	private static String rowText(ListView l, int i) {
		return allText(l.getAdapter().getView(i, null, l));
	}

	private static String allText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(allText(((ViewGroup) v).getChildAt(i))).append(' ');
			}
		}
		return b.toString();
	}
}
