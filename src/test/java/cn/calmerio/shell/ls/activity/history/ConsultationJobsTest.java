package cn.calmerio.shell.ls.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apps.utility.AppsLocalConfig;
import apps.views.AppsLoadingDialog2;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.comment.YWCommentAddActivity;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDetailActivity;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorGiveActivity;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** My consultations and the consultation chat, as the asker (1001) and the lawyer (2001) use them. */
public class ConsultationJobsTest extends AppTestCase {

	@Test
	public void askerAndLawyerListsShowStatusesAndClearBadges() {
		String text = consult("1");
		consult("0");
		post("chat/send", "sendUserId", "2001", "receiveUserId", "1001", "consultId", text, "type", "0", "txt", "您好");
		String expired = consult("1");
		post("consult/mupdate", "userId", "1001", "id", expired, "isUsed", "2");
		signIn("13900000001");
		AppsLocalConfig.saveConfig(RuntimeEnvironment.getApplication(), "tc_1001", 3, 1);
		YWHistoryListActivity asker = list(0, false);
		assertEquals("我的图文咨询", title(asker));
		await(() -> list(asker).getCount() == 2);
		assertEquals("已过期", rowText(asker, 0, R.id.flagTextView));
		assertEquals("已回复", rowText(asker, 1, R.id.flagTextView));
		assertEquals("张明", rowText(asker, 1, R.id.nameTextView));
		assertEquals(0, AppsLocalConfig.readConfig(asker, "tc_1001", 9, 1));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "RECEIVE_REFRESH_USER_CHAT_BADGE".equals(i.getAction())));
		// the row opens its chat
		clickRow(asker, 1);
		Intent chat = shadowOf(asker).getNextStartedActivityForResult().intent;
		assertEquals(text, ((AppsArticle) chat.getSerializableExtra("detail")).getId());
		// the phone list holds only the phone consultation, still waiting
		YWHistoryListActivity phone = list(1, false);
		assertEquals("我的电话咨询", title(phone));
		await(() -> list(phone).getCount() == 1);
		assertEquals("等待回复", rowText(phone, 0, R.id.flagTextView));

		signIn("13800000001");
		YWHistoryListActivity lawyer = list(1, true);
		await(() -> list(lawyer).getCount() == 1);
		assertEquals("小王", rowText(lawyer, 0, R.id.nameTextView));
		assertEquals("我未回复", rowText(lawyer, 0, R.id.flagTextView));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "RECEIVE_REFRESH_DOCTOR_CHAT_BADGE".equals(i.getAction())));
	}

	@Test
	public void chatFetchesPollsSendsTextAndLoadsOlderOnPullDown() {
		String id = consult("1");
		for (int i = 1; i <= 12; i++) {
			post("chat/send", "sendUserId", "2001", "receiveUserId", "1001", "consultId", id, "type", "0", "txt", "回复" + i);
		}
		signIn("13900000001");
		YWHistoryChatListActivity chat = chat(id, false);
		assertEquals("张明", ((TextView) chat.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("我要打分", ((TextView) chat.findViewById(R.id.nav_rightButton)).getText().toString());
		await(() -> list(chat).getCount() == 10);
		assertEquals("回复12", rowText(chat, 9, R.id.chat_content_text_view1));
		// scrolled to the top, a pull-down brings the two older replies on top
		list(chat).setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pullDown((PullToRefreshListView) chat.findViewById(R.id.listView));
		await(() -> list(chat).getCount() == 12);
		assertEquals("回复1", rowText(chat, 0, R.id.chat_content_text_view1));
		// the asker's text goes out and comes back in the list
		((EditText) chat.findViewById(R.id.message_edit_text)).setText("请问要准备什么材料？");
		chat.findViewById(R.id.send_button).performClick();
		await(() -> list(chat).getCount() == 13);
		assertEquals("请问要准备什么材料？", rowText(chat, 12, R.id.chat_content_text_view2));
		assertEquals("", ((EditText) chat.findViewById(R.id.message_edit_text)).getText().toString());
		// the 5 s poll brings the lawyer's next reply
		post("chat/send", "sendUserId", "2001", "receiveUserId", "1001", "consultId", id, "type", "0", "txt", "带上合同");
		await(() -> list(chat).getCount() == 14);
		assertEquals("带上合同", rowText(chat, 13, R.id.chat_content_text_view1));
	}

	@Test
	public void chatSendsPhotoAndVoiceAndRejectsShortVoice() throws Exception {
		String id = consult("1");
		signIn("13900000001");
		YWHistoryChatListActivity chat = chat(id, false);
		// a photo from the camera is uploaded, then sent
		chat.findViewById(R.id.add_button).performClick();
		Intent menu = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(YWMenuActivity.class.getName(), menu.getComponent().getClassName());
		YWMenuActivity m = open(menu);
		m.findViewById(R.id.contentLayout).findViewWithTag(0).performClick();
		shadowOf(chat).receiveResult(menu, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// each capture gets its own file, named by its time
		assertTrue(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment().matches("\\d+\\.jpg"));
		try (OutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		await(() -> list(chat).getCount() == 1);
		assertTrue(((AppsArticle) list(chat).getAdapter().getItem(0)).getPic().matches("http://.*/files/\\d+\\.jpg"));
		assertEquals(View.VISIBLE, list(chat).getAdapter().getView(0, null, list(chat)).findViewById(R.id.showPhotoImageView2).getVisibility());

		// voice: the "du" prompt plays, then the recorder runs while the button is held
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		chat.findViewById(R.id.voice_button).performClick();
		View press = chat.findViewById(R.id.pressLayout1);
		assertEquals(View.VISIBLE, press.getVisibility());
		touch(press, MotionEvent.ACTION_DOWN);
		run(300);
		touch(press, MotionEvent.ACTION_UP);
		await(() -> "按键时间太短".equals(toastText()));
		touch(press, MotionEvent.ACTION_DOWN);
		run(2200);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.voiceLayout).getVisibility());
		touch(press, MotionEvent.ACTION_UP);
		await(() -> list(chat).getCount() == 2);
		AppsArticle voice = (AppsArticle) list(chat).getAdapter().getItem(1);
		assertTrue(voice.getVideo().matches("http://.*/files/\\d+\\.mp3"));
		assertEquals("2''", rowText(chat, 1, R.id.voiceTimeTextView2));
		// a voice cancelled by sliding up is not sent, and the next held press is
		touch(press, MotionEvent.ACTION_DOWN);
		run(2200);
		touch(press, MotionEvent.ACTION_MOVE, -500);
		touch(press, MotionEvent.ACTION_UP, -500);
		run(1500);
		assertEquals(2, list(chat).getCount());
		touch(press, MotionEvent.ACTION_DOWN);
		run(2200);
		touch(press, MotionEvent.ACTION_UP);
		await(() -> list(chat).getCount() == 3);
	}

	@Test
	public void galleryPickWithoutFilePathSendsNothingAndChatGoesOn() {
		Robolectric.setupContentProvider(NamesOnlyGallery.class, "gallery.example");
		String id = consult("1");
		signIn("13900000001");
		YWHistoryChatListActivity chat = chat(id, false);
		chat.findViewById(R.id.add_button).performClick();
		pick(chat, shadowOf(chat).getNextStartedActivityForResult().intent, 1);
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals("android.intent.action.GET_CONTENT", gallery.getAction());
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/images/7")));
		assertTrue(ShadowDialog.getLatestDialog() instanceof AppsLoadingDialog2);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list(chat).getCount());
		((EditText) chat.findViewById(R.id.message_edit_text)).setText("图片发不出去，我直接说吧");
		chat.findViewById(R.id.send_button).performClick();
		await(() -> list(chat).getCount() == 1);
	}

	@Test
	public void lawyerFinishesConsultationAndStaleFinishIsRefused() {
		String id = consult("1");
		String phoneId = consult("0");
		signIn("13800000001");
		YWHistoryListActivity lawyer = list(0, true);
		await(() -> list(lawyer).getCount() == 1);
		clickRow(lawyer, 0);
		Intent start = shadowOf(lawyer).getNextStartedActivityForResult().intent;
		YWHistoryChatListActivity chat = open(start);
		assertEquals("完成咨询", ((TextView) chat.findViewById(R.id.nav_rightButton)).getText().toString());
		chat.findViewById(R.id.nav_rightButton_layout).performClick();
		assertEquals("您确定已给对方回复了吗？", dialogMessage());
		confirm();
		await(() -> "提交成功，您已完成这一单咨询！".equals(dialogMessage()));
		assertEquals(View.GONE, chat.findViewById(R.id.bottomLayout).getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.closeLayout).getVisibility());
		// the list now shows it done
		YWHistoryListActivity again = list(0, true);
		await(() -> list(again).getCount() == 1 && "已完成".equals(rowText(again, 0, R.id.flagTextView)));
		// finishing again from the stale screen is refused with status 3
		YWHistoryChatListActivity stale = open(start);
		stale.findViewById(R.id.nav_rightButton_layout).performClick();
		confirm();
		await(() -> "对不起，短时间内您不能修改完成状态，请晚点再试！".equals(dialogMessage()));
		// a phone consultation offers to call the asker back first
		YWHistoryListActivity phone = list(1, true);
		await(() -> list(phone).getCount() == 1);
		clickRow(phone, 0);
		YWHistoryChatListActivity phoneChat = open(shadowOf(phone).getNextStartedActivityForResult().intent);
		assertEquals(phoneId, ((AppsArticle) phoneChat.getIntent().getSerializableExtra("detail")).getId());
		phoneChat.findViewById(R.id.nav_rightButton_layout).performClick();
		assertEquals("您是否还未给对方打电话回复？否则拨打电话：13900000001？", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
		Intent call = shadowOf(phoneChat).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
	}

	@Test
	public void askerRatesClosesAndTipsFromTheChat() {
		String id = consult("1");
		signIn("13900000001");
		YWHistoryChatListActivity chat = chat(id, false);
		chat.findViewById(R.id.nav_rightButton_layout).performClick();
		assertEquals("如果您的问题已解决请给律师的服务打分", dialogMessage());
		confirm();
		Intent rateIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		YWCommentAddActivity rate = open(rateIntent);
		rate.findViewById(R.id.ratingButton5).performClick();
		((EditText) rate.findViewById(R.id.descEditText)).setText("解答很清楚");
		rate.findViewById(R.id.submitButton).performClick();
		assertEquals("确认提交？", dialogMessage());
		confirm();
		await(() -> String.valueOf(dialogMessage()).startsWith("评价提交成功"));
		confirm();
		Intent giveIntent = shadowOf(rate).getNextStartedActivityForResult().intent;
		YWDoctorGiveActivity give = open(giveIntent);
		assertEquals("张明", ((TextView) give.findViewById(R.id.nameTextView)).getText().toString());
		give.findViewById(R.id.priceButton2).performClick();
		((EditText) give.findViewById(R.id.contentEditText)).setText("谢谢");
		give.findViewById(R.id.submitButton).performClick();
		confirm();
		await(() -> "打赏成功，感谢您对律师的支持！".equals(dialogMessage()));
		confirm();
		shadowOf(rate).receiveResult(giveIntent, shadowOf(give).getResultCode(), shadowOf(give).getResultIntent());
		assertTrue(rate.isFinishing());
		shadowOf(chat).receiveResult(rateIntent, shadowOf(rate).getResultCode(), shadowOf(rate).getResultIntent());
		// the chat is closed and now offers a tip
		assertEquals(View.GONE, chat.findViewById(R.id.bottomLayout).getVisibility());
		assertEquals("我要打赏", ((TextView) chat.findViewById(R.id.nav_rightButton)).getText().toString());
		chat.findViewById(R.id.nav_rightButton_layout).performClick();
		assertEquals(YWDoctorGiveActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		// the list shows it closed, and its chat hides the input bar
		YWHistoryListActivity list = list(0, false);
		await(() -> list(list).getCount() == 1 && "已关闭".equals(rowText(list, 0, R.id.flagTextView)));
		clickRow(list, 0);
		YWHistoryChatListActivity closed = open(shadowOf(list).getNextStartedActivityForResult().intent);
		assertEquals(View.GONE, closed.findViewById(R.id.bottomLayout).getVisibility());
		assertEquals(View.VISIBLE, closed.findViewById(R.id.closeLayout).getVisibility());
	}

	@Test
	public void expiredConsultationHidesInputBar() {
		String id = consult("1");
		post("consult/mupdate", "userId", "1001", "id", id, "isUsed", "2");
		signIn("13900000001");
		YWHistoryChatListActivity chat = chat(id, false);
		assertEquals(View.GONE, chat.findViewById(R.id.bottomLayout).getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.closeLayout).getVisibility());
	}

	@Test
	public void chatHeaderOpensLawyerProfileUnderLawyerName() {
		String id = consult("1");
		signIn("13900000001");
		YWHistoryChatListActivity chat = chat(id, false);
		chat.findViewById(R.id.photoImageView).performClick();
		YWDoctorDetailActivity profile = open(shadowOf(chat).getNextStartedActivity());
		assertEquals("张明的事务所", title(profile));
	}

	// ---- helpers ----

	/** A consultation of the asker 1001 with the lawyer 2001 (type 1 text, 0 phone), as the ask form posts it. */
	private static String consult(String type) {
		String json = post("consult/mcreate", "userId", "1001", "doctorId", "2001", "old", "30", "sex", "0", "content", "合同纠纷怎么处理",
				"type", type, "isUsed", "0", "phone", "13900000001", "conventionTime", "2026-12-20 10:00");
		Matcher m = Pattern.compile("\"obj\":\\{\"id\":\"(\\d+)\"").matcher(json);
		assertTrue(json, m.find());
		return m.group(1);
	}

	/** The history list as the asker's home (or, with isDoctor, a lawyer's workbench) opens it. */
	private static YWHistoryListActivity list(int type, boolean isDoctor) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YWHistoryListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("isDoctor", isDoctor);
		if (isDoctor) {
			intent.putExtra("roleType", 1);
		}
		YWHistoryListActivity list = open(intent);
		run(600);
		return list;
	}

	/** The chat, reached from the text list's first row showing this consultation. */
	private static YWHistoryChatListActivity chat(String id, boolean isDoctor) {
		YWHistoryListActivity list = list(0, isDoctor);
		await(() -> list(list).getCount() > 0);
		for (int i = 0; i < list(list).getCount(); i++) {
			if (id.equals(((AppsArticle) list(list).getAdapter().getItem(i)).getId())) {
				clickRow(list, i);
			}
		}
		return open(shadowOf(list).getNextStartedActivityForResult().intent);
	}

	private static void clickRow(Activity a, int position) {
		ListView lv = list(a);
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.rootLayout).performClick();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.nav_titleTextView)).getText().toString();
	}

	private static void touch(View v, int action) {
		touch(v, action, 5);
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, y, 0));
	}

	/** A gallery app's provider that, as on current Android, gives the picked image's name but no file path. */
	public static class NamesOnlyGallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { "_display_name" });
			c.addRow(new Object[] { "IMG_0007.jpg" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
