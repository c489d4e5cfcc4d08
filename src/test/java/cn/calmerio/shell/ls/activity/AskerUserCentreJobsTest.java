package cn.calmerio.shell.ls.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;

import apps.base.third.photoalbum.PhotoAlbumActivity;
import apps.common.AppsSenderQueue;
import apps.vo.AppsArticle;
import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.usercenter.YWUserCenterModifyActivity;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The asker's user-centre tab: profile, nickname and photo, invite sharing. */
public class AskerUserCentreJobsTest extends AppTestCase {

	/** The home's fourth tab, as the home starts it (a plain intent). */
	private YWMainSickerUserCenterActivity openTab() {
		return Robolectric.buildActivity(YWMainSickerUserCenterActivity.class).setup().get();
	}

	/** The home's fourth tab, as its tab button shows it. */
	private YWMainSickerUserCenterActivity homeTab() {
		YWMainSickerActivity main = openHome(YWMainSickerActivity.class);
		main.findViewById(R.id.sickerUserCenterLayout).performClick();
		return (YWMainSickerUserCenterActivity) main.getLocalActivityManager().getActivity("SickerUserCenter");
	}

	private static AppsArticle profile() {
		return AppsSenderQueue.getInstance().getUserInfo("1001");
	}

	@Test
	public void tabShowsProfileBalanceAndScoreOrClickToLogIn() {
		YWMainSickerUserCenterActivity out = homeTab();
		assertEquals("点击登录", text(out, R.id.nameTextView));
		assertEquals("0", text(out, R.id.moneyTextView));
		out.findViewById(R.id.chongzhiLayout).performClick();
		assertTrue(awaitStarted(out).getComponent().getClassName().endsWith("LoginActivity"));

		signIn("13900000001");
		YWMainSickerUserCenterActivity tab = homeTab();
		await(() -> "小王".equals(text(tab, R.id.nameTextView)));
		assertEquals("200", text(tab, R.id.moneyTextView));
		assertEquals("100", text(tab, R.id.scoreTextView));
		assertEquals("推荐编码：YW1001", text(tab, R.id.phoneTextView));
	}

	@Test
	public void editNicknameSavesItAndChecksTheName() {
		signIn("13900000001");
		YWMainSickerUserCenterActivity tab = openTab();
		await(() -> profile() != null);
		tab.findViewById(R.id.userLayout).performClick();
		Intent menu = awaitStarted(tab);
		pick(tab, menu, 0);
		Intent edit = awaitStarted(tab);
		assertEquals(YWUserCenterModifyActivity.class.getName(), edit.getComponent().getClassName());
		YWUserCenterModifyActivity modify = open(edit);
		EditText name = modify.findViewById(R.id.contentTextView);
		assertEquals("小王", name.getText().toString());

		name.setText("");
		modify.findViewById(R.id.okButton).performClick();
		assertEquals("请填写昵称", toastText());
		name.setText("abcdefghijklm");
		run(1100);
		modify.findViewById(R.id.okButton).performClick();
		assertEquals("昵称不能超过6个汉字或12个英文字母", toastText());
		assertFalse(modify.isFinishing());

		name.setText("王小明");
		run(1100);
		modify.findViewById(R.id.okButton).performClick();
		assertTrue(modify.isFinishing());
		shadowOf(tab).receiveResult(edit, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
		await(() -> "王小明".equals(text(tab, R.id.nameTextView)));
		assertEquals("王小明", profile().getName());
	}

	@Test
	public void changePhotoUploadsThePickedImageAndSavesIt() throws Exception {
		signIn("13900000001");
		YWMainSickerUserCenterActivity tab = openTab();
		await(() -> profile() != null);
		tab.findViewById(R.id.userLayout).performClick();
		pick(tab, awaitStarted(tab), 1);
		Intent photoMenu = awaitStarted(tab);
		assertEquals(2, photoMenu.getIntExtra("type", 0));
		pick(tab, photoMenu, 1);
		Intent album = awaitStarted(tab);
		assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());

		// the album answers a picture's path; the cropper writes the cut to the app's temp file
		File dir = new File(Environment.getExternalStorageDirectory(), "cn.calmerio.shell.ls");
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		for (File f : new File[] { new File(dir, "picked.jpg"), new File(dir, "temp.jpg") }) {
			try (FileOutputStream out = new FileOutputStream(f)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		shadowOf(tab).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("url", new File(dir, "picked.jpg").getPath()));
		Intent crop = awaitStarted(tab);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(tab).receiveResult(crop, Activity.RESULT_OK, new Intent());
		await(() -> profile().getPic() != null && profile().getPic().contains("/files/"));
	}

	@Test
	public void shareInviteCodeThroughQqAndWeChat() {
		signIn("13900000001");
		YWMainSickerUserCenterActivity tab = openTab();
		await(() -> profile() != null);
		QQShare.takeLastShared();
		WXAPIFactory.takeLastSent();

		String[] scenes = { "qq", "qzone", "wechat", "moments" };
		for (int i = 0; i < 4; i++) {
			run(1100);
			tab.findViewById(R.id.userLayout).performClick();
			pick(tab, awaitStarted(tab), 2);
			Intent shareMenu = awaitStarted(tab);
			assertEquals(12, shareMenu.getIntExtra("type", 0));
			pick(tab, shareMenu, i);
			String content;
			if (i < 2) {
				Bundle[] shared = new Bundle[1];
				await(() -> (shared[0] = QQShare.takeLastShared()) != null);
				content = shared[0].getString("summary");
			} else {
				SendMessageToWX.Req sent = WXAPIFactory.takeLastSent();
				assertNotNull(scenes[i], sent);
				assertEquals(i - 2, sent.scene);
				content = sent.message.description;
			}
			assertTrue(scenes[i] + ": " + content, content.contains("邀请码YW1001"));
			assertFalse(content.contains("XXXXX"));
		}
	}
}
