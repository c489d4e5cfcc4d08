package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import apps.activity.base.AppsBrowsePhotoActivity;
import apps.base.third.photoalbum.PhotoAlbumActivity;
import apps.receiver.AlarmReceiver;
import apps.utility.AppsDateUtil;
import apps.views.AppsFileView;
import apps.views.AppsLoadingDialog2;
import apps.views.AppsRecordDetailView;

import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;

import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lawyer's case assistant ("诉讼助手" tab of the lawyer home): cases, parties, fees, stages, log. */
public class CaseAssistantJobsTest extends AppTestCase {

	@Test
	public void createCaseEditPartiesAndSave() {
		signIn("13800000001");
		YWLawyerCaseListActivity list = caseList();
		YWLawyerCaseAddActivity add = newCase(list);
		addParty(add, "张三");
		partyRow(add, 0).findViewById(R.id.suSongDiWeiTextView).performClick();
		choose(add, 1);
		assertEquals("被告", text(partyRow(add, 0), R.id.suSongDiWeiTextView));
		// Classification: service type, area, and the sub-area the area allows.
		add.findViewById(R.id.busType2TextView).performClick();
		assertEquals(null, shadowOf(add).getNextStartedActivity());
		add.findViewById(R.id.serverTypeTextView).performClick();
		choose(add, 1);
		add.findViewById(R.id.busType1TextView).performClick();
		choose(add, 1);
		add.findViewById(R.id.busType2TextView).performClick();
		choose(add, 0);
		String serverType = text(add, R.id.serverTypeTextView);
		String busType2 = text(add, R.id.busType2TextView);
		assertTrue(!serverType.isEmpty() && !busType2.isEmpty());
		add.findViewById(R.id.nav_rightButton_layout).performClick();
		await(() -> "保存成功".equals(latestDialogMessage()));
		// Back to the list, which reloads and shows the case under its first party's name.
		add.onBackPressed();
		shadowOf(list).receiveResult(new Intent(list, YWLawyerCaseAddActivity.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		await(() -> list(list).getCount() == 2 && "张三".equals(rowText(list, 1, R.id.titleTextView)));
		assertEquals(serverType + "," + busType2, rowText(list, 1, R.id.descTextView));
		// Reopened, the case shows what the server holds.
		YWLawyerCaseAddActivity again = openCase(list, 1);
		assertEquals("被告", text(partyRow(again, 0), R.id.suSongDiWeiTextView));
		assertEquals(busType2, text(again, R.id.busType2TextView));
	}

	@Test
	public void searchCasesAndBackReturnsToForm() {
		signIn("13800000001");
		savedCase("张三");
		savedCase("李四");
		YWLawyerCaseListActivity list = caseList();
		assertEquals(3, list(list).getCount());
		list.findViewById(R.id.nav_rightButton_layout).performClick();
		YWLawyerCaseSearchActivity search = open(shadowOf(list).getNextStartedActivity());
		((EditText) search.findViewById(R.id.partyUserEditText)).setText("李四");
		search.findViewById(R.id.searchButton).performClick();
		YWLawyerCaseListActivity results = open(shadowOf(search).getNextStartedActivity());
		assertEquals("查询案件", ((TextView) results.findViewById(R.id.nav_titleTextView)).getText().toString());
		await(() -> list(results).getCount() == 1);
		assertEquals("李四", rowText(results, 0, R.id.titleTextView));
		// Back leaves the results for the search form; it does not arm the app's exit.
		ShadowToast.reset();
		results.onBackPressed();
		assertTrue(results.isFinishing());
		assertEquals(null, toastText());
		// The tab's own list still asks before the app exits.
		list.onBackPressed();
		assertEquals("再按一次退出" + list.getString(R.string.appname), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void caseSaveChecks() {
		signIn("13800000001");
		YWLawyerCaseAddActivity add = newCase(caseList());
		View save = add.findViewById(R.id.nav_rightButton_layout);
		save.performClick();
		assertEquals("请至少录入一个当事人", toastText());
		add.findViewById(R.id.addPartyButton).performClick();
		save.performClick();
		assertEquals("请至少录入一个当事人", toastText());
		((EditText) partyRow(add, 0).findViewById(R.id.dangShiRenEditText)).setText("张三");
		((EditText) add.findViewById(R.id.partyDescEditText)).setText(words(201));
		save.performClick();
		assertEquals("案件备注不能超过200个字", toastText());
		((EditText) add.findViewById(R.id.partyDescEditText)).setText(words(200));
		((EditText) add.findViewById(R.id.contractDescEditText)).setText(words(201));
		save.performClick();
		assertEquals("收费约定不能超过200个字", toastText());
		assertEquals(null, latestDialogMessage());
	}

	@Test
	public void callPartyAndDeleteCase() {
		signIn("13800000001");
		savedCase("张三");
		YWLawyerCaseListActivity list = caseList();
		YWLawyerCaseAddActivity add = openCase(list, 1);
		partyRow(add, 0).findViewById(R.id.phoneButton).performClick();
		assertEquals("是否拨打电话：13912345678？", latestDialogMessage());
		confirm();
		Intent call = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912345678", call.getDataString());
		add.findViewById(R.id.deleteLayout).findViewById(R.id.deleteButton).performClick();
		assertEquals("是否删除该案件？", latestDialogMessage());
		confirm();
		await(() -> "成功删除该案件".equals(latestDialogMessage()));
		confirm();
		assertTrue(add.isFinishing());
		shadowOf(list).receiveResult(new Intent(list, YWLawyerCaseAddActivity.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(1, list(list).getCount());
		assertEquals(1, list(caseList()).getCount());
	}

	@Test
	public void casePicturesByCameraAndAlbum() throws Exception {
		signIn("13800000001");
		YWLawyerCaseAddActivity add = newCase(caseList());
		AppsFileView pics = (AppsFileView) add.findViewById(R.id.fileView);
		// Camera: the photo is written where the screen asked, then scaled and uploaded.
		add.findViewById(R.id.addPartyPicButton).performClick();
		choose(add, 0);
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writePhoto(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		await(() -> pics.getChildCount() == 1);
		// Album: the picker answers with a file path.
		add.findViewById(R.id.addPartyPicButton).performClick();
		choose(add, 1);
		Intent album = shadowOf(add).getNextStartedActivity();
		assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		writePhoto(photo.getPath());
		shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("url", photo.getPath()));
		await(() -> pics.getChildCount() == 2);
		String first = pics.getPics().split(",")[0];
		assertTrue(first, first.startsWith("http://"));
		// View, copy the address, delete.
		pics.getChildAt(0).performClick();
		choose(add, 0);
		Intent view = shadowOf(add).getNextStartedActivity();
		assertEquals(AppsBrowsePhotoActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(first, view.getStringExtra("urls"));
		pics.getChildAt(0).performClick();
		choose(add, 1);
		ClipboardManager clip = (ClipboardManager) add.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(first, clip.getPrimaryClip().getItemAt(0).getText().toString());
		pics.getChildAt(0).performClick();
		choose(add, 2);
		assertEquals(1, pics.getChildCount());
		// Saved with the case, the remaining picture is what the server holds.
		String kept = pics.getPics();
		addParty(add, "张三");
		add.findViewById(R.id.nav_rightButton_layout).performClick();
		await(() -> "保存成功".equals(latestDialogMessage()));
		YWLawyerCaseAddActivity again = openCase(caseList(), 1);
		assertEquals(kept, ((AppsFileView) again.findViewById(R.id.fileView)).getPics());
	}

	@Test
	public void addAndDeletePaymentRecord() {
		signIn("13800000001");
		savedCase("张三");
		YWLawyerCaseAddActivity add = openCase(caseList(), 1);
		addPayment(add, "300", 0);
		await(() -> "300元".equals(text(add, R.id.totalRecordTextView)));
		addPayment(add, "200", 1);
		await(() -> "500元".equals(text(add, R.id.totalRecordTextView)));
		AppsRecordDetailView records = (AppsRecordDetailView) add.findViewById(R.id.recordDetailView);
		assertEquals(2, records.getChildCount());
		// Another case's screen posts its own (empty) list, not this one's.
		add.finish();
		YWLawyerCaseAddActivity other = newCase(caseList());
		addPayment(other, "50", 0);
		await(() -> "50元".equals(text(other, R.id.totalRecordTextView)));
		YWLawyerCaseAddActivity first = openCase(caseList(), 2);
		await(() -> "500元".equals(text(first, R.id.totalRecordTextView)));
		// Delete the first record through its menu.
		AppsRecordDetailView firstRecords = (AppsRecordDetailView) first.findViewById(R.id.recordDetailView);
		firstRecords.getChildAt(0).performClick();
		choose(first, 0);
		await(() -> "200元".equals(text(first, R.id.totalRecordTextView)) && !loading(first));
		assertEquals(1, firstRecords.getChildCount());
		YWLawyerCaseAddActivity reopened = openCase(caseList(), 2);
		await(() -> "200元".equals(text(reopened, R.id.totalRecordTextView)));
	}

	@Test
	public void paymentRecordChecks() {
		signIn("13800000001");
		YWLawyerCaseAddActivity add = newCase(caseList());
		add.findViewById(R.id.addRecordButton).performClick();
		YWLawyerCaseLawServiceRecordAddOrEditActivity record = open(shadowOf(add).getNextStartedActivity());
		View save = record.findViewById(R.id.nav_rightButton_layout);
		save.performClick();
		assertEquals("请选择收款时间", toastText());
		record.findViewById(R.id.shouKuanShiJianTextView).performClick();
		confirmPicker();
		save.performClick();
		assertEquals("请选择收款方式", toastText());
		record.findViewById(R.id.shouKuanFangShiTextView).performClick();
		choose(record, 0);
		save.performClick();
		assertEquals("请填写收款全额", toastText());
		((EditText) record.findViewById(R.id.quanErEditText)).setText("三百");
		save.performClick();
		assertEquals("收款全额应为数字", toastText());
		((EditText) record.findViewById(R.id.quanErEditText)).setText("300");
		((EditText) record.findViewById(R.id.descEditText)).setText(words(201));
		save.performClick();
		assertEquals("收款备注不能超过200个字", toastText());
		assertEquals(null, latestDialogMessage());
	}

	@Test
	public void nonLitigationStageSavedLabelledAndDeleted() {
		signIn("13800000001");
		YWLawyerCaseAddActivity add = savedCase("张三");
		Button feisu = (Button) add.findViewById(R.id.button1);
		assertEquals("非诉", feisu.getText().toString());
		feisu.performClick();
		Intent started = shadowOf(add).getNextStartedActivity();
		YWLawyerCaseLawServiceFeisuActivity stage = open(started);
		await(() -> !loading(stage));
		stage.findViewById(R.id.typeTextView).performClick();
		choose(stage, 1);
		((EditText) stage.findViewById(R.id.descEditText)).setText("起草合同");
		stage.findViewById(R.id.nav_rightButton_layout).performClick();
		await(() -> "保存成功".equals(latestDialogMessage()));
		stage.onBackPressed();
		shadowOf(add).receiveResult(started, shadowOf(stage).getResultCode(), shadowOf(stage).getResultIntent());
		await(() -> "非诉(有资料)".equals(feisu.getText().toString()));
		assertEquals(false, loading(add));
		// The record loads again when the stage is reopened.
		feisu.performClick();
		YWLawyerCaseLawServiceFeisuActivity again = open(shadowOf(add).getNextStartedActivity());
		await(() -> "起草合同".equals(text(again, R.id.descEditText)));
		assertEquals("专项法律服务", text(again, R.id.typeTextView));
		// A long press deletes it.
		longPress(feisu);
		assertEquals("是否删除资料？", latestDialogMessage());
		confirm();
		await(() -> "删除成功".equals(latestDialogMessage()));
		confirm();
		await(() -> "非诉".equals(feisu.getText().toString()));
	}

	@Test
	public void hearingReminderOfFirstInstance() {
		signIn("13800000001");
		YWLawyerCaseAddActivity add = savedCase("张三");
		add.findViewById(R.id.button3).performClick();
		Intent started = shadowOf(add).getNextStartedActivity();
		YWLawyerCaseLawServiceZhongCaiActivity stage = open(started);
		assertEquals("一审", text(stage, R.id.nav_titleTextView));
		assertEquals("法  官：", text(stage, R.id.zhongCaiYuanTextView));
		await(() -> !loading(stage));
		((EditText) stage.findViewById(R.id.anHaoEditText)).setText("(2026)民初1号");
		stage.findViewById(R.id.addTimeButton).performClick();
		AppsTimeView times = (AppsTimeView) stage.findViewById(R.id.timeView);
		View row = times.getChildAt(0);
		row.findViewById(R.id.timeTextView).performClick();
		confirmPicker(2, 0);
		row.findViewById(R.id.clockTextView).performClick();
		confirmPicker(1, 0);
		String clock = text(row, R.id.clockTextView);
		stage.findViewById(R.id.nav_rightButton_layout).performClick();
		await(() -> "保存成功".equals(latestDialogMessage()));
		// The reloaded reminder row can be switched on: an alarm is set for its clock time.
		await(() -> times.getChildCount() == 1 && times.getChildAt(0) != row && clock.equals(text(times.getChildAt(0), R.id.clockTextView)));
		View loaded = times.getChildAt(0);
		loaded.findViewById(R.id.openButton).performClick();
		assertEquals(View.VISIBLE, loaded.findViewById(R.id.closeButton).getVisibility());
		AlarmManager am = (AlarmManager) stage.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AppsDateUtil.getDateFromString(clock, "yyyy-MM-dd HH:mm").getTime(), alarm.getTriggerAtMs());
		// When it rings, the notification opens this stage of this case.
		Intent ring = shadowOf(alarm.operation).getSavedIntent();
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), ring);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("一审：张三", shadowOf(n).getContentTitle().toString());
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		YWLawyerCaseLawServiceZhongCaiActivity fromAlarm = open(opens);
		await(() -> "(2026)民初1号".equals(text(fromAlarm, R.id.anHaoEditText)));
		assertEquals(0, shadowOf(nm).size());
		// Switched off, the alarm is cancelled.
		loaded.findViewById(R.id.closeButton).performClick();
		assertEquals(null, shadowOf(am).getNextScheduledAlarm());
		stage.onBackPressed();
		shadowOf(add).receiveResult(started, shadowOf(stage).getResultCode(), shadowOf(stage).getResultIntent());
		await(() -> "一审(有资料)".equals(text(add, R.id.button3)));
	}

	@Test
	public void preservationAndEnforcementStages() {
		signIn("13800000001");
		YWLawyerCaseAddActivity add = savedCase("张三");
		add.findViewById(R.id.button6).performClick();
		Intent started = shadowOf(add).getNextStartedActivity();
		YWLawyerCaseLawServiceBaoQuanActivity baoQuan = open(started);
		await(() -> !loading(baoQuan));
		((EditText) baoQuan.findViewById(R.id.baoQuanJinErEditText)).setText("10000");
		((EditText) baoQuan.findViewById(R.id.danBaoWuEditText)).setText("房产");
		baoQuan.findViewById(R.id.nav_rightButton_layout).performClick();
		await(() -> "保存成功".equals(latestDialogMessage()));
		baoQuan.onBackPressed();
		shadowOf(add).receiveResult(started, shadowOf(baoQuan).getResultCode(), shadowOf(baoQuan).getResultIntent());
		await(() -> "保全(有资料)".equals(text(add, R.id.button6)));
		add.findViewById(R.id.button6).performClick();
		YWLawyerCaseLawServiceBaoQuanActivity baoQuan2 = open(shadowOf(add).getNextStartedActivity());
		await(() -> "房产".equals(text(baoQuan2, R.id.danBaoWuEditText)));
		assertEquals("10000", text(baoQuan2, R.id.baoQuanJinErEditText));

		add.findViewById(R.id.button7).performClick();
		started = shadowOf(add).getNextStartedActivity();
		YWLawyerCaseLawServiceZhiXingActivity zhiXing = open(started);
		await(() -> !loading(zhiXing));
		((EditText) zhiXing.findViewById(R.id.descEditText)).setText(words(201));
		zhiXing.findViewById(R.id.nav_rightButton_layout).performClick();
		assertEquals("执行结果不能超过200个字", toastText());
		((EditText) zhiXing.findViewById(R.id.descEditText)).setText("已执行完毕");
		zhiXing.findViewById(R.id.nav_rightButton_layout).performClick();
		await(() -> "保存成功".equals(latestDialogMessage()));
		zhiXing.onBackPressed();
		shadowOf(add).receiveResult(started, shadowOf(zhiXing).getResultCode(), shadowOf(zhiXing).getResultIntent());
		await(() -> "执行(有资料)".equals(text(add, R.id.button7)));
		add.findViewById(R.id.button7).performClick();
		YWLawyerCaseLawServiceZhiXingActivity zhiXing2 = open(shadowOf(add).getNextStartedActivity());
		await(() -> "已执行完毕".equals(text(zhiXing2, R.id.descEditText)));
		// Opened again from the list, the case marks both stages.
		YWLawyerCaseAddActivity reopened = openCase(caseList(), 1);
		assertEquals("保全(有资料)", text(reopened, R.id.button6));
		assertEquals("执行(有资料)", text(reopened, R.id.button7));
	}

	@Test
	public void stageChecks() {
		signIn("13800000001");
		YWLawyerCaseAddActivity add = newCase(caseList());
		add.findViewById(R.id.button1).performClick();
		assertEquals("请至少先录入一个当事人", toastText());
		assertEquals(null, shadowOf(add).getNextStartedActivity());
		addParty(add, "张三");
		add.findViewById(R.id.button1).performClick();
		YWLawyerCaseLawServiceFeisuActivity feisu = open(shadowOf(add).getNextStartedActivity());
		await(() -> !loading(feisu));
		((EditText) feisu.findViewById(R.id.descEditText)).setText(words(201));
		feisu.findViewById(R.id.nav_rightButton_layout).performClick();
		assertEquals("服务内容不能超过200个字", toastText());
		add.findViewById(R.id.button2).performClick();
		YWLawyerCaseLawServiceZhongCaiActivity zhongCai = open(shadowOf(add).getNextStartedActivity());
		assertEquals("仲裁员：", text(zhongCai, R.id.zhongCaiYuanTextView));
		await(() -> !loading(zhongCai));
		((EditText) zhongCai.findViewById(R.id.descEditText)).setText(words(201));
		zhongCai.findViewById(R.id.nav_rightButton_layout).performClick();
		assertEquals("服务内容不能超过200个字", toastText());
		assertEquals(null, latestDialogMessage());
	}

	@Test
	public void caseLogAddEditDelete() {
		signIn("13800000001");
		YWLawyerCaseAddActivity add = savedCase("张三");
		ListView logs = ((PullToRefreshListView) add.findViewById(R.id.logListView)).getRefreshableView();
		await(() -> logs.getCount() == 1);
		// Add.
		row(logs, 0).findViewById(R.id.addLayout).performClick();
		Intent started = shadowOf(add).getNextStartedActivity();
		YWLawyerCaseLawServiceLogAddOrEditActivity log = open(started);
		assertEquals("添加本案日志", text(log, R.id.nav_titleTextView));
		log.findViewById(R.id.banShiShiJianTextView).performClick();
		confirmPicker();
		((EditText) log.findViewById(R.id.riZhiBiaoTiEditText)).setText("立案");
		((EditText) log.findViewById(R.id.descEditText)).setText("向法院递交起诉状");
		log.findViewById(R.id.nav_rightButton_layout).performClick();
		await(() -> "保存成功".equals(latestDialogMessage()));
		log.onBackPressed();
		shadowOf(add).receiveResult(started, shadowOf(log).getResultCode(), shadowOf(log).getResultIntent());
		await(() -> logs.getCount() == 2);
		assertEquals("向法院递交起诉状", text(row(logs, 1), R.id.descTextView));
		assertEquals(false, loading(add));
		// Edit.
		row(logs, 1).findViewById(R.id.infoLayout).performClick();
		started = shadowOf(add).getNextStartedActivity();
		YWLawyerCaseLawServiceLogAddOrEditActivity edit = open(started);
		assertEquals("编辑本案日志", text(edit, R.id.nav_titleTextView));
		assertEquals("立案", text(edit, R.id.riZhiBiaoTiEditText));
		((EditText) edit.findViewById(R.id.descEditText)).setText("递交起诉状并缴费");
		edit.findViewById(R.id.nav_rightButton_layout).performClick();
		await(() -> "保存成功".equals(latestDialogMessage()));
		edit.onBackPressed();
		shadowOf(add).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		await(() -> logs.getCount() == 2 && "递交起诉状并缴费".equals(text(row(logs, 1), R.id.descTextView)));
		// Delete.
		row(logs, 1).findViewById(R.id.infoLayout).performClick();
		started = shadowOf(add).getNextStartedActivity();
		YWLawyerCaseLawServiceLogAddOrEditActivity del = open(started);
		del.findViewById(R.id.deleteButton).performClick();
		await(() -> "成功删除该日志".equals(latestDialogMessage()));
		confirm();
		shadowOf(add).receiveResult(started, shadowOf(del).getResultCode(), shadowOf(del).getResultIntent());
		assertEquals(1, logs.getCount());
		YWLawyerCaseAddActivity reopened = openCase(caseList(), 1);
		ListView logs2 = ((PullToRefreshListView) reopened.findViewById(R.id.logListView)).getRefreshableView();
		run(1500);
		assertEquals(1, logs2.getCount());
	}

	@Test
	public void caseLogChecks() {
		signIn("13800000001");
		YWLawyerCaseAddActivity add = newCase(caseList());
		ListView logs = ((PullToRefreshListView) add.findViewById(R.id.logListView)).getRefreshableView();
		await(() -> logs.getCount() == 1);
		row(logs, 0).findViewById(R.id.addLayout).performClick();
		YWLawyerCaseLawServiceLogAddOrEditActivity log = open(shadowOf(add).getNextStartedActivity());
		View save = log.findViewById(R.id.nav_rightButton_layout);
		save.performClick();
		assertEquals("请选择办事时间", toastText());
		log.findViewById(R.id.banShiShiJianTextView).performClick();
		confirmPicker();
		save.performClick();
		assertEquals("请填写日志标题", toastText());
		((EditText) log.findViewById(R.id.riZhiBiaoTiEditText)).setText("立案");
		save.performClick();
		assertEquals("请填写日志内容", toastText());
		((EditText) log.findViewById(R.id.descEditText)).setText(words(201));
		save.performClick();
		assertEquals("日志内容不能超过200个字", toastText());
		assertEquals(null, latestDialogMessage());
	}

	// ---- helpers ----

	/** A case created through the list's add row with one party (phone 13912345678), saved; its screen stays open. */
	private static YWLawyerCaseAddActivity savedCase(String party) {
		YWLawyerCaseAddActivity add = newCase(caseList());
		addParty(add, party);
		add.findViewById(R.id.nav_rightButton_layout).performClick();
		await(() -> "保存成功".equals(latestDialogMessage()));
		confirm();
		return add;
	}

	private static void addParty(YWLawyerCaseAddActivity add, String name) {
		add.findViewById(R.id.addPartyButton).performClick();
		AppsPartyView parties = (AppsPartyView) add.findViewById(R.id.danShiRenLayout);
		View row = parties.getChildAt(parties.getChildCount() - 1);
		((EditText) row.findViewById(R.id.dangShiRenEditText)).setText(name);
		((EditText) row.findViewById(R.id.phoneEditText)).setText("13912345678");
	}

	private static View partyRow(YWLawyerCaseAddActivity add, int i) {
		return ((AppsPartyView) add.findViewById(R.id.danShiRenLayout)).getChildAt(i);
	}

	/** Taps a row of the case list and opens the case it starts, once loaded. */
	private static YWLawyerCaseAddActivity openCase(YWLawyerCaseListActivity list, int position) {
		clickRow(list(list), position);
		YWLawyerCaseAddActivity add = open(shadowOf(list).getNextStartedActivity());
		await(() -> add.findViewById(R.id.pager).getVisibility() == View.VISIBLE && partyRow(add, 0) != null && !loading(add));
		return add;
	}

	/** Adds a payment record from tab 3 (cash 0 / transfer 1) and returns to the case as the user would. */
	private static void addPayment(YWLawyerCaseAddActivity add, String price, int way) {
		add.findViewById(R.id.addRecordButton).performClick();
		Intent started = shadowOf(add).getNextStartedActivity();
		YWLawyerCaseLawServiceRecordAddOrEditActivity record = open(started);
		record.findViewById(R.id.shouKuanShiJianTextView).performClick();
		confirmPicker();
		record.findViewById(R.id.shouKuanFangShiTextView).performClick();
		choose(record, way);
		((EditText) record.findViewById(R.id.quanErEditText)).setText(price);
		record.findViewById(R.id.nav_rightButton_layout).performClick();
		await(() -> "保存成功".equals(latestDialogMessage()));
		confirm();
		assertTrue(record.isFinishing());
		shadowOf(add).receiveResult(started, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
	}

	/** Confirms the open time picker as it stands. */
	private static void confirmPicker() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the open time picker days ahead and to the given hour, then confirms. */
	private static void confirmPicker(int days, int hour) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<NumberPicker> wheels = new ArrayList<>();
		collectPickers(d.getWindow().getDecorView(), wheels);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		wheels.get(0).setValue(c.get(Calendar.YEAR));
		wheels.get(1).setValue(c.get(Calendar.MONTH) + 1);
		wheels.get(2).setValue(c.get(Calendar.DAY_OF_MONTH));
		wheels.get(3).setValue(hour);
		wheels.get(4).setValue(0);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		run(ViewConfiguration.getLongPressTimeout() + 200);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private static void writePhoto(String path) throws Exception {
		Bitmap b = Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static boolean loading(Activity a) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AppsLoadingDialog2 && d.isShowing();
	}

	private static String words(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append('字');
		}
		return b.toString();
	}

	private static YWLawyerCaseListActivity caseList() {
		// The intent the lawyer home's "诉讼助手" tab starts its list with.
		YWLawyerCaseListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), YWLawyerCaseListActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		// Screens started before (the home the sign-in routes to, earlier cases) are not looked at again.
		while (shadowOf(list).getNextStartedActivity() != null) {
		}
		run(600);
		await(() -> !list.httpRequest.isLoading());
		run(300);
		return list;
	}

	/** Taps the list's add row and opens the case screen it starts, which creates the case. */
	private static YWLawyerCaseAddActivity newCase(YWLawyerCaseListActivity list) {
		clickRow(list(list), 0);
		YWLawyerCaseAddActivity add = open(shadowOf(list).getNextStartedActivity());
		await(() -> add.findViewById(R.id.pager).getVisibility() == View.VISIBLE && add.findViewById(R.id.danShiRenLayout) != null);
		return add;
	}

	/** Answers the menu the screen just opened by tapping its row at index, as the user would. */
	private static void choose(Activity from, int index) {
		pick(from, shadowOf(from).getNextStartedActivity(), index);
	}

	private static String latestDialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView m = d == null ? null : (TextView) d.findViewById(android.R.id.message);
		return m == null ? null : m.getText().toString();
	}
}
