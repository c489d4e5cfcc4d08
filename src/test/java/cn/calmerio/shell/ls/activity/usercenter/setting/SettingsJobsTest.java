package cn.calmerio.shell.ls.activity.usercenter.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apps.common.AppsSessionCenter;
import apps.utility.AppsLocalConfig;
import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.Server;
import cn.calmerio.shell.ls.activity.YWMainManagerActivity;
import cn.calmerio.shell.ls.activity.YWMainSickerActivity;
import cn.calmerio.shell.ls.activity.YWMainSickerUserCenterActivity;
import cn.calmerio.shell.ls.activity.session.YWSessionPhoneLoginActivity;

import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The settings screen, its help pages and the feedback form. */
public class SettingsJobsTest extends AppTestCase {

	/** The settings screen as the asker's user centre opens it. */
	private static YWUserCenterSettingActivity settings() {
		YWMainSickerUserCenterActivity tab = Robolectric.buildActivity(YWMainSickerUserCenterActivity.class).setup().get();
		tab.findViewById(R.id.settingLayout).performClick();
		return open(awaitStarted(tab));
	}

	/** Taps a row of the screen (rows block a second tap for 1 s) and answers what it started. */
	private static Intent tap(Activity a, int id) {
		run(1100);
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void settingsShowVersionAndOfferLogoutAndPasswordOnlyWhenSignedIn() {
		YWUserCenterSettingActivity out = settings();
		assertEquals("当前版本: V1.0", text(out, R.id.versionTextView));
		assertEquals(View.GONE, out.findViewById(R.id.logoutButton).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.changePasswordLayout).getVisibility());
		signIn("13900000001");
		YWUserCenterSettingActivity in = settings();
		assertEquals(View.VISIBLE, in.findViewById(R.id.logoutButton).getVisibility());
		assertEquals(View.VISIBLE, in.findViewById(R.id.changePasswordLayout).getVisibility());
	}

	private static void logIn(String phone, String password) {
		YWSessionPhoneLoginActivity login = Robolectric.buildActivity(YWSessionPhoneLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phoneEditText)).setText(phone);
		((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		run(1500);
	}

	@Test
	public void changePasswordChecksTheFormAndTheOldPassword() {
		signIn("13900000001");
		YWUserCenterChangePasswordActivity change = open(tap(settings(), R.id.changePasswordLayout));
		String[][] cases = { { "", "", "", "请输入旧密码" }, { "123456", "", "", "请输入新密码" }, { "123456", "12345", "", "新密码应为6~16位" },
				{ "123456", "654321", "", "请确认新密码" }, { "123456", "654321", "654322", "两次密码输入不一致" } };
		for (String[] c : cases) {
			fill(change, c[0], c[1], c[2]);
			assertEquals(c[3], toastText());
		}
		fill(change, "111111", "654321", "654321");
		await(() -> "密码不正确".equals(toastText()));
		// an account the server no longer knows
		AppsLocalConfig.saveConfig(change, "cmke.data", "currentMemberId", "9999", 5, true);
		fill(change, "123456", "654321", "654321");
		await(() -> "用户不存在".equals(toastText()));
		AppsLocalConfig.saveConfig(change, "cmke.data", "currentMemberId", "1001", 5, true);
		fill(change, "123456", "654321", "654321");
		await(() -> "修改成功".equals(toastText()));
		await(change::isFinishing);

		AppsSessionCenter.logout(change);
		logIn("13900000001", "123456");
		assertFalse(AppsSessionCenter.isLogin(change));
		logIn("13900000001", "654321");
		assertTrue(AppsSessionCenter.isLogin(change));
	}

	private static void fill(YWUserCenterChangePasswordActivity a, String old, String pwd, String again) {
		((EditText) a.findViewById(R.id.oldPasswordEditText)).setText(old);
		((EditText) a.findViewById(R.id.newPasswordEditText)).setText(pwd);
		((EditText) a.findViewById(R.id.confirmPasswordEditText)).setText(again);
		run(1100);
		a.findViewById(R.id.submitButton).performClick();
	}

	@Test
	public void clearCacheAsksThenClears() {
		YWUserCenterSettingActivity s = settings();
		tap(s, R.id.clearCacheLayout);
		assertEquals("清空缓存？", alert());
		confirmAlert();
		run(600);
		assertEquals("清除完毕", toastText());
	}

	@Test
	public void termsPagesComeFromTheAssets() {
		YWUserCenterStatementActivity asker = open(tap(settings(), R.id.statementLayout));
		WebView page = asker.findViewById(R.id.adv_detail_web_view);
		assertEquals("file:///android_asset/xieyi2.htm", shadowOf(page).getLastLoadedUrl());
		assertEquals("服务条款", text(asker, R.id.nav_titleTextView));
		signIn("13800000001");
		YWUserCenterStatementActivity lawyer = open(tap(settings(), R.id.statementLayout));
		assertEquals("file:///android_asset/xieyi1.htm",
				shadowOf((WebView) lawyer.findViewById(R.id.adv_detail_web_view)).getLastLoadedUrl());
	}

	@Test
	public void callCustomerServiceAfterConfirming() {
		YWUserCenterSettingActivity s = settings();
		tap(s, R.id.serviceLayout);
		assertEquals("是否拨打电话：02000000000？", alert());
		confirmAlert();
		Intent call = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02000000000", call.getDataString());
	}

	@Test
	public void checkForUpdateOffersTheNewVersionOrSaysItIsTheLatest() {
		YWUserCenterSettingActivity s = settings();
		tap(s, R.id.versionLayout);
		await(() -> "检测到新版本,是否更新版本？".equals(alert()));
		assertEquals("检测到最新版本: V9.9", text(s, R.id.versionTextView));
		confirmAlert();
		Intent view = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.example/download", view.getDataString());

		Server.call("setting", "version", "1.0");
		YWUserCenterSettingActivity latest = settings();
		tap(latest, R.id.versionLayout);
		await(() -> "您当前已是最新版本".equals(alert()));
		assertEquals("当前版本: V1.0", text(latest, R.id.versionTextView));
	}

	@Test
	public void logoutClosesTheAgentHomeAndOpensTheAskersHome() {
		signIn("13800000004");
		YWMainManagerActivity home = Robolectric.buildActivity(YWMainManagerActivity.class).setup().get();
		YWUserCenterSettingActivity s = open(new Intent(home, YWUserCenterSettingActivity.class));
		tap(s, R.id.logoutButton);
		assertEquals("确认注销登录？", alert());
		confirmAlert();
		assertFalse(AppsSessionCenter.isLogin(s));
		assertTrue(home.isFinishing());
		assertTrue(s.isFinishing());
		assertEquals(YWMainSickerActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		boolean told = false;
		for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told |= "RECEIVE_LOGOUT_NOTIFICATION".equals(i.getAction());
		}
		assertTrue(told);
	}

	@Test
	public void helpListOpensTheArticle() {
		YWUserCenterHelpActivity help = open(tap(settings(), R.id.helpLayout));
		ListView list = ((PullToRefreshListView) help.findViewById(R.id.project_list_view)).getRefreshableView();
		await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("如何充值律币", ((TextView) row.findViewById(R.id.project_list_title_text_view)).getText().toString());
		list.performItemClick(row, 1, 1);
		Intent next = shadowOf(help).getNextStartedActivity();
		assertEquals("如何充值律币", next.getStringExtra("title"));
		YWUserCenterHelpDetailActivity article = open(next);
		assertEquals("如何充值律币", text(article, R.id.nav_titleTextView));
		await(() -> "如何充值律币".equals(text(article, R.id.detail_title_text_view)));
		assertEquals("2026-01-01", text(article, R.id.detail_time_text_view));
	}

	@Test
	public void feedbackChecksPhoneAndContentThenThanks() {
		signIn("13900000001");
		YWUserCenterFeedbackActivity form = open(tap(settings(), R.id.feedbackLayout));
		EditText phone = form.findViewById(R.id.phoneEditText);
		EditText content = form.findViewById(R.id.contentEditText);
		form.findViewById(R.id.submitButton).performClick();
		assertEquals("请填写联系电话", alert());
		shownDialog().dismiss();
		phone.setText("13900000001");
		run(1100);
		form.findViewById(R.id.submitButton).performClick();
		assertEquals("请填写您的意见或建议", alert());
		shownDialog().dismiss();

		// typing past 200 characters is cut back to 200
		content.setText(new String(new char[200]).replace('\0', '字'));
		content.setSelection(200);
		content.getText().insert(200, "多");
		assertEquals(200, content.getText().length());
		assertEquals("已输入200字", text(form, R.id.countTextView));

		content.setText("希望增加夜间咨询");
		run(1100);
		form.findViewById(R.id.submitButton).performClick();
		await(() -> "提交成功，感谢您的反馈！".equals(alert()));
		confirmAlert();
		assertTrue(form.isFinishing());
	}
}
