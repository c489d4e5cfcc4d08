package cn.calmerio.shell.ls.activity.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDetailActivity;

import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;

/** Reviews of a lawyer written from the lawyer's profile, and the list of all reviews. */
public class ReviewJobsTest extends AppTestCase {

	@Test
	public void reviewFromProfileLandsOnThatLawyer() {
		signIn("13900000001");
		YWDoctorDetailActivity profile = profile("2001", "张明", 1);
		profile.findViewById(R.id.commentButton).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
		YWCommentAddActivity form = open(intent);
		form.findViewById(R.id.ratingButton4).performClick();
		((EditText) form.findViewById(R.id.descEditText)).setText("回复及时，很专业");
		form.findViewById(R.id.submitButton).performClick();
		confirm();
		await(() -> "提交成功".equals(dialogMessage()));
		confirm();
		shadowOf(profile).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// the profile reloads with the review under that lawyer
		ListView comments = (ListView) profile.findViewById(R.id.commentListView);
		await(() -> comments.getAdapter().getCount() == 1);
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("小王评论：", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("回复及时，很专业", ((TextView) row.findViewById(R.id.descTextView)).getText().toString());
	}

	@Test
	public void reviewFormChecksInputAndRefusesSecondReview() {
		signIn("13900000001");
		YWDoctorDetailActivity profile = profile("2001", "张明", 1);
		profile.findViewById(R.id.commentButton).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
		YWCommentAddActivity form = open(intent);
		EditText text = (EditText) form.findViewById(R.id.descEditText);
		form.findViewById(R.id.submitButton).performClick();
		assertEquals("请给律师评价一下吧", toastText());
		text.setText(new String(new char[201]).replace('\0', '好'));
		run(1100);
		form.findViewById(R.id.submitButton).performClick();
		assertEquals("评论内容不能超过200个字哦", toastText());
		text.setText(new String(new char[200]).replace('\0', '好'));
		run(1100);
		form.findViewById(R.id.submitButton).performClick();
		confirm();
		await(() -> "提交成功".equals(dialogMessage()));
		// a second review of the same lawyer is refused
		YWCommentAddActivity again = open(intent);
		((EditText) again.findViewById(R.id.descEditText)).setText("再评一次");
		again.findViewById(R.id.submitButton).performClick();
		confirm();
		await(() -> "您已对律师评论过了，感谢您的支持！".equals(dialogMessage()));
	}

	@Test
	public void allReviewsListFromProfile() {
		signIn("13900000001");
		YWDoctorDetailActivity profile = profile("2001", "张明", 1);
		profile.findViewById(R.id.commentButton).performClick();
		YWCommentAddActivity form = open(shadowOf(profile).getNextStartedActivityForResult().intent);
		((EditText) form.findViewById(R.id.descEditText)).setText("很耐心");
		form.findViewById(R.id.submitButton).performClick();
		confirm();
		await(() -> "提交成功".equals(dialogMessage()));
		run(1100);
		profile.findViewById(R.id.moreCommentButton).performClick();
		YWCommentListActivity all = open(shadowOf(profile).getNextStartedActivity());
		ListView rows = ((PullToRefreshListView) all.findViewById(R.id.project_list_view)).getRefreshableView();
		await(() -> rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("小王评论：", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("很耐心", ((TextView) row.findViewById(R.id.descTextView)).getText().toString());
	}

	// ---- helpers ----
}
