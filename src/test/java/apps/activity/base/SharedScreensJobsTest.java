package apps.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import apps.utility.AppsImageLoader;
import apps.views.AppsCacheImageView;
import apps.views.AppsFileView;
import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.Server;
import cn.calmerio.shell.ls.activity.usercenter.doctor.YWUserCenterSickerDatabaseListAddOrEditActivity;
import cn.calmerio.shell.ls.activity.usercenter.doctor.assistance.YWLawyerCaseAddActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Screens and work the other screens share: image upload, the photo viewer, the single-image viewer. */
public class SharedScreensJobsTest extends AppTestCase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pickedPhotoIsUploadedShownAndSavedFromTheViewer() throws IOException {
		signIn("13800000001");
		YWUserCenterSickerDatabaseListAddOrEditActivity add = open(new Intent(app, YWUserCenterSickerDatabaseListAddOrEditActivity.class));
		pickPhoto(add);
		// the form shows the photo as the server hands it back
		await(() -> photoShown(add));
		String link = shownPhoto(add);
		assertTrue(link, link.matches("http://api\\.example/files/\\d+\\.jpg"));
		assertTrue(new File(AppsImageLoader.getLocalPath(app, link)).length() > 0);

		// the viewer saves it to the album
		Activity viewer = open(awaitStarted(add));
		viewer.findViewById(R.id.moreLayout).performClick();
		confirm();
		assertEquals("\u6dc7\u6fc6\u74e8\u93b4\u612c\u59db", toastText());
	}

	@Test
	public void failedUploadOffersToSubmitAgain() throws IOException {
		signIn("13800000001");
		YWUserCenterSickerDatabaseListAddOrEditActivity add = open(new Intent(app, YWUserCenterSickerDatabaseListAddOrEditActivity.class));
		Object server = Server.call("start", 80);
		try {
			server.getClass().getMethod("stop").invoke(server);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		pickPhoto(add);
		await(() -> "上传失败，重新提交？".equals(dialogMessage()));
		// back on the network, 提交 sends it again
		Server.call("start", 80);
		confirm();
		await(() -> photoShown(add));
		assertTrue(shownPhoto(add).startsWith("http://api.example/files/"));
	}

	@Test
	public void photoPickedInACasePageIsUploadedIntoItsFiles() throws IOException {
		signIn("13800000001");
		YWLawyerCaseAddActivity caseScreen = open(new Intent(app, YWLawyerCaseAddActivity.class));
		await(() -> caseScreen.findViewById(R.id.addPartyPicButton) != null);
		caseScreen.findViewById(R.id.addPartyPicButton).performClick();
		pickFromAlbum(caseScreen);
		AppsFileView files = (AppsFileView) caseScreen.findViewById(R.id.fileView);
		await(() -> files.getPics().startsWith("http://api.example/files/"));
	}

	@Test
	public void photoViewerPagesToTheChosenImageAndClosesOnTap() {
		Intent intent = new Intent(app, AppsBrowsePhotoActivity.class);
		intent.putExtra("urls", "http://api.example/files/a.jpg,,http://api.example/files/b.jpg");
		intent.putExtra("currentImageUrl", "http://api.example/files/b.jpg");
		AppsBrowsePhotoActivity viewer = open(intent);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewer);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// an image never loaded can't be saved
		viewer.findViewById(R.id.moreLayout).performClick();
		confirm();
		assertEquals("\u6dc7\u6fc6\u74e8\u6fb6\u8fab\u89e6\u951b\u5c7d\u6d58\u9417\u56e7\u76bb\u93c8\ue044\u59de\u675e\ufffd", toastText());
		pager.getChildAt(0).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void singleImageViewerShowsTheImageOrSaysItFailed() throws IOException {
		Intent intent = new Intent(app, AppsBrowserActivity.class);
		intent.putExtra("imagePath", photoFile("one.jpg"));
		AppsBrowserActivity viewer = open(intent);
		ImageView image = (ImageView) viewer.findViewById(R.id.imageView);
		await(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);

		Intent missing = new Intent(app, AppsBrowserActivity.class);
		missing.putExtra("imagePath", "http://api.example/files/none.jpg");
		AppsBrowserActivity failed = open(missing);
		await(() -> ShadowToast.getLatestToast() != null && "\u6d93\u5b2d\u6d47\u9365\u5267\u5896\u6fb6\u8fab\u89e6".equals(toastText()));
		assertEquals(View.GONE, failed.findViewById(R.id.imageView).getVisibility());
	}

	// ---- helpers ----

	/** Taps the photo row of the customer record and picks a photo from the album. */
	private void pickPhoto(Activity add) throws IOException {
		add.findViewById(R.id.uploadLayout).performClick();
		pickFromAlbum(add);
	}

	/** Chooses the album in the menu the screen opened and picks a photo there. */
	private void pickFromAlbum(Activity add) throws IOException {
		pick(add, awaitStarted(add), 1);
		Intent album = awaitStarted(add);
		shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("url", photoFile("album.jpg")));
	}

	private static boolean photoShown(Activity add) {
		return ((AppsCacheImageView) add.findViewById(R.id.uploadImageView)).imageView.getDrawable() != null;
	}

	/** Taps the uploaded photo; the viewer it opens names the photo's address. */
	private static String shownPhoto(Activity add) {
		add.findViewById(R.id.uploadImageView).performClick();
		Intent viewer = shadowOf(add).peekNextStartedActivity();
		assertNotNull(viewer);
		assertEquals(AppsBrowsePhotoActivity.class.getName(), viewer.getComponent().getClassName());
		return viewer.getStringExtra("urls");
	}

	/** A photo on the device. */
	private String photoFile(String name) throws IOException {
		File f = new File(app.getExternalFilesDir(null), name);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}
}
