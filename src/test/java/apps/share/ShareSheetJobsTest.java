package apps.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The share sheet a caller opens with its extras: each target gets the share through its SDK or an intent. */
public class ShareSheetJobsTest extends AppTestCase {

	@Test
	public void eachTargetGetsTheShareAndTheSheetCloses() {
		WXAPIFactory.takeLastSent();
		QQShare.takeLastShared();

		// WeChat friend and Moments: a link card
		CMShareActivity sheet = tap(R.id.shareLayout1, "");
		SendMessageToWX.Req wx = WXAPIFactory.takeLastSent();
		assertEquals("案例分享", wx.message.title);
		assertEquals("合同纠纷胜诉", wx.message.description);
		assertEquals("http://www.share-site.example/case/1", ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
		closes(sheet);
		tap(R.id.shareLayout2, "");
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.takeLastSent().scene);

		// QQ friend and Qzone go to QQ with title, text, link and picture
		closes(tap(R.id.shareLayout6, ""));
		Bundle qq = awaitQQ();
		assertEquals("案例分享", qq.getString("title"));
		assertEquals("合同纠纷胜诉", qq.getString("summary"));
		assertEquals("http://www.share-site.example/case/1", qq.getString("targetUrl"));
		assertEquals("http://api.example/files/1.jpg", qq.getString("imageUrl"));
		tap(R.id.shareLayout5, "");
		assertEquals("http://api.example/files/1.jpg", awaitQQ().getStringArrayList("imageUrl").get(0));

		// Tencent and Sina Weibo open the Weibo editor with the text and its link
		Intent weibo = shadowOf(tap(R.id.shareLayout4, "")).getNextStartedActivity();
		assertEquals(AppsWeiboActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals(3, weibo.getIntExtra("shareType", 0));
		assertEquals("合同纠纷胜诉http://www.share-site.example/case/1", weibo.getStringExtra("shareContent"));
		assertEquals(2, shadowOf(tap(R.id.shareLayout3, "")).getNextStartedActivity().getIntExtra("shareType", 0));

		// e-mail and SMS through the device's apps
		Intent chooser = shadowOf(tap(R.id.shareLayout7, "快来看看")).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals("案例分享", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("快来看看", mail.getStringExtra(Intent.EXTRA_TEXT));
		Intent sms = shadowOf(tap(R.id.shareLayout8, "快来看看")).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("快来看看", sms.getStringExtra("sms_body"));
		// with no text of its own, the app's invitation carries the title
		String invitation = "我在用手机随时向律师咨询法律问题，注册时填写我的邀请码案例分享，一起来试试吧！";
		chooser = shadowOf(tap(R.id.shareLayout7, "")).getNextStartedActivity();
		assertEquals(invitation, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(invitation, shadowOf(tap(R.id.shareLayout8, "")).getNextStartedActivity().getStringExtra("sms_body"));
	}

	// ---- helpers ----

	/** Opens the sheet as a caller would and taps one target. */
	private static CMShareActivity tap(int target, String justShareContent) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CMShareActivity.class);
		intent.putExtra("shareTitle", "案例分享");
		intent.putExtra("shareContent", "合同纠纷胜诉");
		intent.putExtra("shareImage", "http://api.example/files/1.jpg");
		intent.putExtra("shareImageLink", "http://api.example/files/1.jpg");
		intent.putExtra("shareLink", "http://www.share-site.example/case/1");
		intent.putExtra("justShareContent", justShareContent);
		CMShareActivity sheet = open(intent);
		sheet.findViewById(target).performClick();
		return sheet;
	}

	private static void closes(CMShareActivity sheet) {
		run(300);
		assertTrue(sheet.isFinishing());
	}

	private static Bundle awaitQQ() {
		Bundle[] shared = new Bundle[1];
		await(() -> (shared[0] = QQShare.takeLastShared()) != null);
		return shared[0];
	}
}
