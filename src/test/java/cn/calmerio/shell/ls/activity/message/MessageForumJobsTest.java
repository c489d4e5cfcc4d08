package cn.calmerio.shell.ls.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apps.service.AppsUpdateService;

import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.YWMainDoctorMessageActivity;
import cn.calmerio.shell.ls.activity.YWMainSickerActivity;
import cn.calmerio.shell.ls.activity.YWMainSickerMessageActivity;
import cn.calmerio.shell.ls.activity.comment.YWCommentEditActivity;
import cn.calmerio.shell.ls.activity.usercenter.setting.YWUserCenterFeedbackActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** System messages (asker tab, lawyer list, detail, notification), their feedback entry, and the forum. */
public class MessageForumJobsTest extends AppTestCase {

	@Test
	public void askerMessagesTabOpensDetailAndFeedback() {
		signIn("13900000001");
		// the asker home's message tab, as its tab button shows it
		YWMainSickerActivity main = openHome(YWMainSickerActivity.class);
		main.findViewById(R.id.messageLayout).performClick();
		YWMainSickerMessageActivity tab = (YWMainSickerMessageActivity) main.getLocalActivityManager().getActivity("SickerMessage");
		await(() -> list(tab).getCount() == 2);
		assertEquals("注册成功", rowText(tab, 0, R.id.titleTextView));
		assertEquals("消息", rowText(tab, 0, R.id.typeTextView));
		assertEquals("公告", rowText(tab, 1, R.id.typeTextView));
		clickRow(list(tab), 0);
		YWMessageDetailActivity detail = open(shadowOf(tab).getNextStartedActivity());
		await(() -> "注册成功".equals(text(detail, R.id.titleTextView)));
		assertEquals("消息", text(detail, R.id.typeTextView));
		// "我要反馈" on the nav bar opens feedback
		assertEquals("我要反馈", text(tab, R.id.nav_rightButton));
		tab.findViewById(R.id.nav_rightButton_layout).performClick();
		assertEquals(YWUserCenterFeedbackActivity.class.getName(), nextStarted(tab));
	}

	@Test
	public void notificationOpensMessageDetailById() {
		signIn("13900000001");
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), 1, null);
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(info));
		ServiceController<AppsUpdateService> service = Robolectric.buildService(AppsUpdateService.class).create();
		try {
			service.get().doUpdate();
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			await(() -> shadowOf(nm).getAllNotifications().size() == 1);
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			Intent intent = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals("8501", intent.getStringExtra("id"));
			YWMessageDetailActivity detail = open(intent);
			await(() -> "平台公告".equals(text(detail, R.id.titleTextView)));
			assertEquals("公告", text(detail, R.id.typeTextView));
		} finally {
			service.destroy();
		}
	}

	@Test
	public void lawyerMessagesOpenForumDetailAndFeedback() {
		signIn("13800000001");
		YWMainDoctorMessageActivity messages = open(new Intent(RuntimeEnvironment.getApplication(), YWMainDoctorMessageActivity.class));
		await(() -> list(messages).getCount() == 3);
		assertEquals("执业规则", rowText(messages, 1, R.id.titleTextView));
		clickRow(list(messages), 1);
		YWMessageDetailActivity detail = open(shadowOf(messages).getNextStartedActivity());
		await(() -> "执业规则".equals(text(detail, R.id.titleTextView)));
		assertEquals("规则", text(detail, R.id.typeTextView));
		// row 0 opens the forum, which also has "我要反馈"
		clickRow(list(messages), 0);
		YWBBSChannelListActivity forum = open(shadowOf(messages).getNextStartedActivity());
		assertEquals("讨论区", text(forum, R.id.nav_titleTextView));
		await(() -> list(forum).getCount() == 2);
		assertEquals("借条怎么写才有效", rowText(forum, 0, R.id.titleTextView));
		assertEquals("我要反馈", text(forum, R.id.nav_rightButton));
		forum.findViewById(R.id.nav_rightButton_layout).performClick();
		assertEquals(YWUserCenterFeedbackActivity.class.getName(), nextStarted(forum));
	}

	@Test
	public void forumPostPagesCommentsAndTakesQuickComment() {
		for (int i = 1; i <= 11; i++) {
			post("comment/mcreate", "postId", "8001", "userId", "1001", "content", "评论" + i);
		}
		signIn("13800000001");
		YWBBSChannelListActivity forum = open(new Intent(RuntimeEnvironment.getApplication(), YWBBSChannelListActivity.class));
		await(() -> list(forum).getCount() == 2);
		clickRow(list(forum), 1);
		YWBBSChannelDetailActivity post = open(shadowOf(forum).getNextStartedActivity());
		await(() -> "劳动合同到期不续签有补偿吗".equals(text(post, R.id.titleTextView)));
		assertEquals("评论数：11    人气：1", text(post, R.id.countTextView));
		ListView comments = (ListView) post.findViewById(R.id.commentListView);
		await(() -> comments.getAdapter().getCount() == 10);
		assertEquals(View.VISIBLE, post.findViewById(R.id.moreButton).getVisibility());
		post.findViewById(R.id.moreButton).performClick();
		await(() -> comments.getAdapter().getCount() == 11);
		assertEquals("评论1", rowText(comments, 10, R.id.descTextView));
		assertEquals(View.GONE, post.findViewById(R.id.moreButton).getVisibility());
		// tapping a comment replies to its writer
		comments.getAdapter().getView(0, null, comments).performClick();
		Intent reply = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals("@小王 ", reply.getStringExtra("atSomeOne"));
		// quick comment: checks, then posted and shown first
		run(1100);
		post.findViewById(R.id.postButton).performClick();
		Intent edit = shadowOf(post).getNextStartedActivityForResult().intent;
		YWCommentEditActivity form = open(edit);
		TextView content = (TextView) form.findViewById(R.id.commentContentTextView);
		form.findViewById(R.id.commentSendButton).performClick();
		assertEquals("请填写评论内容", toastText());
		content.setText(new String(new char[101]).replace('\0', '长'));
		run(1100);
		form.findViewById(R.id.commentSendButton).performClick();
		assertEquals("评论内容不能超过100字哦", toastText());
		content.setText("同意楼上");
		run(1100);
		form.findViewById(R.id.commentSendButton).performClick();
		await(() -> "发表成功".equals(toastText()) && form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		shadowOf(post).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		await(() -> comments.getAdapter().getCount() == 10 && "同意楼上".equals(rowText(comments, 0, R.id.descTextView)));
		assertEquals("张明", rowText(comments, 0, R.id.nameTextView));
		await(() -> "评论数：12    人气：2".equals(text(post, R.id.countTextView)));
	}

	// ---- helpers ----

	private static String nextStarted(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue(i != null);
		return i.getComponent().getClassName();
	}
}
