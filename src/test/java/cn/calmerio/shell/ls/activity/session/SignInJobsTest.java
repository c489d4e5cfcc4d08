package cn.calmerio.shell.ls.activity.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import apps.share.AppsSinaWeiboEngine;
import apps.vo.AppsArticle;
import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.Server;
import cn.calmerio.shell.ls.activity.YWMainSickerMessageActivity;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;
import cn.calmerio.shell.ls.activity.usercenter.doctor.YWUserCenterEditApproveInfoActivity;
import cn.calmerio.shell.ls.activity.usercenter.doctor.YWUserCenterEditBasicInfoActivity;

import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in jobs: phone login, third-party login, registration, forgotten password, option picker. */
public class SignInJobsTest extends AppTestCase {

	private static final String DOCTOR_HOME = "cn.calmerio.shell.ls.activity.YWMainDoctorActivity";

	@After
	public void resetStandIns() {
		QQAuth.setSignInAnswer(null, null);
		AppsSinaWeiboEngine.setTestLogin(null, null);
		WXAPIFactory.setAuthAnswer(null, null);
		WXAPIFactory.setWXAppInstalled(true);
	}

	/** A gated screen of the asker's home (the message tab, whose "我要反馈" needs a login), logged out. */
	private YWMainSickerMessageActivity home() {
		// the home that holds this tab hands the app's context to the sender queue
		AppsSenderQueue.getInstance().setContext(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(YWMainSickerMessageActivity.class).setup().get();
	}

	/** Opens the third-party login as the message tab's "我要反馈" does for a logged-out user. */
	private YWSessionLoginActivity loginScreen() {
		YWMainSickerMessageActivity home = home();
		home.findViewById(R.id.nav_rightButton_layout).performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(YWSessionLoginActivity.class.getName(), it.getComponent().getClassName());
		return open(it);
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		return t.getView() == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) t.getView().findViewById(R.id.toast_text_view)).getText().toString();
	}

	/** Clicks and returns the toast it shows. */
	private static String click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return toast();
	}

	private static void awaitToast(String text) {
		await(() -> text.equals(toast()));
	}

	private YWSessionPhoneLoginActivity phoneLogin() {
		YWMainSickerMessageActivity home = home();
		assertFalse(AppsSessionCenter.checkDirectLogin(home));
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(YWSessionPhoneLoginActivity.class.getName(), it.getComponent().getClassName());
		return open(it);
	}

	/** Opens registration from phone login's "注册" and fills the phone, SMS code and password. */
	private YWSessionRegisterActivity registerFromLogin(String phone, String name) {
		YWSessionPhoneLoginActivity login = phoneLogin();
		login.findViewById(R.id.nav_rightButton_layout).performClick();
		Intent it = shadowOf(login).getNextStartedActivity();
		assertEquals("1", it.getStringExtra("loginType"));
		YWSessionRegisterActivity reg = open(it);
		set(reg, R.id.regPhoneEditText, phone);
		reg.findViewById(R.id.requestCodeButton).performClick();
		await(() -> Server.call("lastCode", phone) != null && ((TextView) reg.findViewById(R.id.requestCodeButton)).getText().toString().endsWith("s"));
		set(reg, R.id.codeEditText, (String) Server.call("lastCode", phone));
		set(reg, R.id.passwordEditText, "abc123");
		set(reg, R.id.nameEditText, name);
		return reg;
	}

	/** Answers a picker the register screen opened for a result, as that picker does. */
	private static void answer(Activity reg, int viewId, String key, String value) {
		reg.findViewById(viewId).performClick();
		Intent it = shadowOf(reg).getNextStartedActivity();
		shadowOf(reg).receiveResult(it, Activity.RESULT_OK, new Intent().putExtra(key, value).putExtra("value", "110100"));
	}

	private static void logIn(YWSessionPhoneLoginActivity login, String phone, String password) {
		set(login, R.id.phoneEditText, phone);
		set(login, R.id.passwordEditText, password);
		login.findViewById(R.id.loginButton).performClick();
	}

	@Test
	public void phoneLoginFromGatedScreenStoresSessionAndOpensHomeOfType() {
		YWSessionPhoneLoginActivity login = phoneLogin();
		logIn(login, "13800000001", "123456");
		Intent next = awaitStarted(login);
		assertEquals(DOCTOR_HOME, next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(AppsSessionCenter.isLogin(login));
		assertEquals("2001", AppsSessionCenter.getCurrentMemberId(login));
		assertEquals("1", AppsSessionCenter.getCurrentLoginType(login));
	}

	@Test
	public void phoneLoginChecksInputAndAnswers() {
		YWSessionPhoneLoginActivity login = phoneLogin();
		set(login, R.id.phoneEditText, "");
		assertEquals("请输入手机号码", click(login, R.id.loginButton));
		set(login, R.id.phoneEditText, "12345");
		assertEquals("手机号码格式不正确", click(login, R.id.loginButton));
		set(login, R.id.phoneEditText, "13900000001");
		set(login, R.id.passwordEditText, "");
		assertEquals("请输入密码", click(login, R.id.loginButton));
		set(login, R.id.passwordEditText, "12345");
		assertEquals("密码长度应为6~16位", click(login, R.id.loginButton));
		logIn(login, "13900000001", "1234567");
		awaitToast("用户名或密码不正确");
		assertFalse(AppsSessionCenter.isLogin(login));
		// an asker signs in and is back on the asker's home that gated the login
		logIn(login, "13900000001", "123456");
		await(login::isFinishing);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("1001", AppsSessionCenter.getCurrentMemberId(login));
	}

	@Test
	public void checkLoginOpensThirdPartyLoginWhosePhoneButtonLeadsToPhoneLogin() {
		YWSessionLoginActivity login = loginScreen();
		login.findViewById(R.id.phoneButton).performClick();
		assertEquals(YWSessionPhoneLoginActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void qqLoginOfUnknownUserRegistersWithProfileThenLogsIn() {
		QQAuth.setSignInAnswer("{\"openid\":\"QQ-77\",\"access_token\":\"tok\"}",
				"{\"nickname\":\"小企鹅\",\"gender\":\"女\",\"figureurl_qq_2\":\"http://img.example/q.png\"}");
		YWSessionLoginActivity login = loginScreen();
		login.findViewById(R.id.qqButton).performClick();
		Intent toReg = awaitStarted(login);
		assertEquals("4", toReg.getStringExtra("loginType"));
		YWSessionRegisterActivity reg = open(toReg);
		assertEquals("小企鹅", ((TextView) reg.findViewById(R.id.nameEditText)).getText().toString());
		assertEquals("女", ((TextView) reg.findViewById(R.id.sexTextView)).getText().toString());
		assertEquals(View.GONE, reg.findViewById(R.id.regPhoneLayout).getVisibility());
		reg.findViewById(R.id.registerButton).performClick();
		await(reg::isFinishing);
		assertTrue(shadowOf(reg).getResultIntent().getBooleanExtra("isRegisterDone", false));
		shadowOf(login).receiveResult(toReg, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertTrue(login.isFinishing());
		String newId = AppsSessionCenter.getCurrentMemberId(reg);

		// next time the same QQ account logs straight in
		AppsSessionCenter.logout(reg);
		YWSessionLoginActivity again = loginScreen();
		again.findViewById(R.id.qqButton).performClick();
		await(again::isFinishing);
		assertTrue(AppsSessionCenter.isLogin(again));
		assertEquals(newId, AppsSessionCenter.getCurrentMemberId(again));
		assertEquals("4", AppsSessionCenter.getCurrentLoginType(again));
	}

	/** WeChat not installed, or the user cancels in WeChat: no sign-in goes on (the sign-in itself: SignInWeChatJobsTest). */
	@Test
	public void weChatLoginNeedsWeChatAndStopsWhenCancelled() {
		WXAPIFactory.setWXAppInstalled(false);
		YWSessionLoginActivity login = loginScreen();
		ShadowToast.reset();
		login.findViewById(R.id.wechatButton).performClick();
		assertEquals("您尚未安装微信", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// the user cancels in WeChat: nothing goes on
		WXAPIFactory.setWXAppInstalled(true);
		login.findViewById(R.id.wechatButton).performClick();
		Intent entry = shadowOf(login).getNextStartedActivity();
		assertEquals("cn.calmerio.shell.ls.wxapi.WXEntryActivity", entry.getComponent().getClassName());
		assertTrue(((Activity) open(entry)).isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(login.isFinishing());
	}

	@Test
	public void weiboLoginOfUnknownUserOpensRegistrationWithItsProfile() {
		AppsSinaWeiboEngine.setTestLogin("WB-9", "{\"screen_name\":\"微博君\",\"gender\":\"m\",\"avatar_large\":\"http://img.example/w.png\"}");
		YWSessionLoginActivity login = loginScreen();
		login.findViewById(R.id.weiboButton).performClick();
		Intent toReg = awaitStarted(login);
		assertEquals("3", toReg.getStringExtra("loginType"));
		AppsArticle detail = (AppsArticle) toReg.getSerializableExtra("detail");
		assertEquals("WB-9", detail.getOpenid());
		YWSessionRegisterActivity reg = open(toReg);
		assertEquals("微博君", ((TextView) reg.findViewById(R.id.nameEditText)).getText().toString());
		assertEquals("男", ((TextView) reg.findViewById(R.id.sexTextView)).getText().toString());
	}

	@Test
	public void registerLawyerWithSmsCodeAwaitsReviewAndOpensLawyerHome() {
		YWSessionRegisterActivity reg = registerFromLogin("13700000011", "王律师");
		reg.findViewById(R.id.doctorButton).performClick();
		answer(reg, R.id.cityLayout, "valueStr", "北京");
		answer(reg, R.id.departmentLayout, "valueStr", "民事类");
		set(reg, R.id.idCardEditText, "110101199001011234");
		reg.findViewById(R.id.registerButton).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提交成功，请耐心等待我们的审核！"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(android.R.id.button1).performClick();
		assertEquals(DOCTOR_HOME, awaitStarted(reg).getComponent().getClassName());
		assertTrue(reg.isFinishing());
		// after a logout the login screen shows the registered phone, and the new lawyer can log in with it
		AppsSessionCenter.logout(reg);
		YWSessionPhoneLoginActivity login = phoneLogin();
		assertEquals("13700000011", text(login, R.id.phoneEditText));
		logIn(login, "13700000011", "abc123");
		assertEquals(DOCTOR_HOME, awaitStarted(login).getComponent().getClassName());
		assertEquals("1", AppsSessionCenter.getCurrentMemberType(login));
	}

	@Test
	public void registerDetectiveOpensLawyerHomeWithoutReview() {
		YWSessionRegisterActivity reg = registerFromLogin("13700000012", "福尔");
		reg.findViewById(R.id.detectiveButton).performClick();
		reg.findViewById(R.id.cityLayout).performClick();
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("valueStr", "北京市").putExtra("value", "10"));
		set(reg, R.id.idCardEditText, "110101199001011234");
		reg.findViewById(R.id.registerButton).performClick();
		assertEquals(DOCTOR_HOME, awaitStarted(reg).getComponent().getClassName());
		assertEquals("5", AppsSessionCenter.getCurrentMemberType(reg));
		assertFalse(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("审核"));
		// the city and ID card asked for are held by the server, as the detective's own screens show
		assertEquals("北京市", text(open(new Intent(reg, YWUserCenterEditBasicInfoActivity.class)), R.id.cityTextView));
		assertEquals("110101199001011234", text(open(new Intent(reg, YWUserCenterEditApproveInfoActivity.class)), R.id.idCardEditText));
	}

	@Test
	public void registerChecksInputAndServerAnswers() {
		YWSessionRegisterActivity reg = registerFromLogin("13900000001", "");
		set(reg, R.id.regPhoneEditText, "");
		assertEquals("请填写手机号码", click(reg, R.id.registerButton));
		set(reg, R.id.regPhoneEditText, "139");
		assertEquals("手机号码格式不正确", click(reg, R.id.registerButton));
		set(reg, R.id.regPhoneEditText, "13900000001");
		String code = ((TextView) reg.findViewById(R.id.codeEditText)).getText().toString();
		set(reg, R.id.codeEditText, "");
		assertEquals("请填写短信验证码", click(reg, R.id.registerButton));
		set(reg, R.id.codeEditText, code);
		set(reg, R.id.passwordEditText, "");
		assertEquals("请填写帐号密码", click(reg, R.id.registerButton));
		set(reg, R.id.passwordEditText, "abc123");
		assertEquals("请填写昵称", click(reg, R.id.registerButton));
		set(reg, R.id.nameEditText, "一二三四五六七");
		assertEquals("昵称不能超过6个字", click(reg, R.id.registerButton));
		set(reg, R.id.nameEditText, "a@b");
		assertEquals("昵称不能包含特殊字符", click(reg, R.id.registerButton));
		set(reg, R.id.nameEditText, "老王");
		reg.findViewById(R.id.tickButton).performClick();
		assertEquals("请先同意服务条款", click(reg, R.id.registerButton));
		reg.findViewById(R.id.tickButton).performClick();
		reg.findViewById(R.id.registerButton).performClick();
		awaitToast("用户已存在");
		// a lawyer's own checks
		reg.findViewById(R.id.doctorButton).performClick();
		assertEquals("请选择所在城市", click(reg, R.id.registerButton));
		answer(reg, R.id.cityLayout, "valueStr", "北京");
		assertEquals("请选择专长", click(reg, R.id.registerButton));
		answer(reg, R.id.departmentLayout, "valueStr", "经济类");
		assertEquals("请填写身份证号码", click(reg, R.id.registerButton));
		set(reg, R.id.idCardEditText, "1101011990");
		assertEquals("请输入正确的身份证号码", click(reg, R.id.registerButton));
		set(reg, R.id.idCardEditText, "110101900101123");
		set(reg, R.id.cardNoEditText, "62220000");
		assertEquals("请填写正确的银行卡号码", click(reg, R.id.registerButton));
		set(reg, R.id.cardNoEditText, "");
		// a new phone with a wrong code
		set(reg, R.id.regPhoneEditText, "13700000013");
		set(reg, R.id.codeEditText, "000000");
		ShadowToast.reset();
		reg.findViewById(R.id.registerButton).performClick();
		awaitToast("验证码不正确");
		assertFalse(reg.isFinishing());
	}

	@Test
	public void forgotPasswordSetsNewPasswordForPhoneLogin() {
		YWSessionPhoneLoginActivity login = phoneLogin();
		login.findViewById(R.id.forgetButton).performClick();
		YWSessionForgetPasswordStep1Activity step1 = open(shadowOf(login).getNextStartedActivity());
		set(step1, R.id.phoneEditText, "13900000001");
		step1.findViewById(R.id.submitButton).performClick();
		Intent toStep2 = awaitStarted(step1);
		assertEquals("13900000001", toStep2.getStringExtra("phone"));
		YWSessionForgetPasswordStep2Activity step2 = open(toStep2);
		set(step2, R.id.codeEditText, (String) Server.call("lastCode", "13900000001"));
		set(step2, R.id.newPasswordEditText, "newpass1");
		set(step2, R.id.confirmPasswordEditText, "newpass1");
		step2.findViewById(R.id.submitButton).performClick();
		awaitToast("新密码已生效\n请牢记！");
		await(step2::isFinishing);
		shadowOf(step1).receiveResult(toStep2, Activity.RESULT_OK, shadowOf(step2).getResultIntent());
		assertTrue(step1.isFinishing());

		logIn(login, "13900000001", "123456");
		awaitToast("用户名或密码不正确");
		logIn(login, "13900000001", "newpass1");
		await(login::isFinishing);
		assertEquals("1001", AppsSessionCenter.getCurrentMemberId(login));
	}

	@Test
	public void forgotPasswordChecksInputAndAnswers() {
		YWSessionForgetPasswordStep1Activity step1 = open(new Intent(RuntimeEnvironment.getApplication(),
				YWSessionForgetPasswordStep1Activity.class));
		assertEquals("请输入手机号码", click(step1, R.id.submitButton));
		set(step1, R.id.phoneEditText, "1390000");
		assertEquals("手机号码格式不正确", click(step1, R.id.submitButton));
		// a phone with no account gets a code, but step 2 says it is not registered
		set(step1, R.id.phoneEditText, "13711112222");
		step1.findViewById(R.id.submitButton).performClick();
		YWSessionForgetPasswordStep2Activity step2 = open(awaitStarted(step1));
		assertEquals("请输入验证码", click(step2, R.id.submitButton));
		set(step2, R.id.codeEditText, (String) Server.call("lastCode", "13711112222"));
		assertEquals("请输入新密码", click(step2, R.id.submitButton));
		set(step2, R.id.newPasswordEditText, "12345");
		assertEquals("新密码长度应为6~16位", click(step2, R.id.submitButton));
		set(step2, R.id.newPasswordEditText, "123456");
		assertEquals("请确认新密码", click(step2, R.id.submitButton));
		set(step2, R.id.confirmPasswordEditText, "1234567");
		assertEquals("两次密码输入不一致", click(step2, R.id.submitButton));
		set(step2, R.id.confirmPasswordEditText, "123456");
		step2.findViewById(R.id.submitButton).performClick();
		awaitToast("手机号码尚未注册");
		// a registered phone with a wrong code
		YWSessionForgetPasswordStep2Activity other = open(new Intent(step1, YWSessionForgetPasswordStep2Activity.class).putExtra("phone", "13800000001"));
		set(other, R.id.codeEditText, "000000");
		set(other, R.id.newPasswordEditText, "123456");
		set(other, R.id.confirmPasswordEditText, "123456");
		other.findViewById(R.id.submitButton).performClick();
		awaitToast("验证码不正确");
		assertFalse(other.isFinishing());
	}

	@Test
	public void optionPickerAnswersKeyAndIndexToRegisterSex() {
		YWSessionRegisterActivity reg = open(new Intent(RuntimeEnvironment.getApplication(),
				YWSessionRegisterActivity.class).putExtra("loginType", "1"));
		reg.findViewById(R.id.sexTextView).performClick();
		Intent it = shadowOf(reg).getNextStartedActivity();
		assertEquals(YWMenuActivity.class.getName(), it.getComponent().getClassName());
		YWMenuActivity menu = open(it);
		assertEquals("选择性别", ((TextView) menu.findViewById(R.id.titleTextView)).getText().toString());
		row(menu, "女").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		Intent result = shadowOf(menu).getResultIntent();
		assertEquals("女", result.getStringExtra("key"));
		assertEquals(1, result.getIntExtra("index", -1));
		shadowOf(reg).receiveResult(it, Activity.RESULT_OK, result);
		assertEquals("女", ((TextView) reg.findViewById(R.id.sexTextView)).getText().toString());
		// cancel answers nothing
		YWMenuActivity again = open(it);
		again.findViewById(R.id.cancelButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	private static View row(YWMenuActivity menu, String label) {
		ViewGroup content = menu.findViewById(R.id.contentLayout);
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no row " + label);
	}

	private static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(text(((ViewGroup) v).getChildAt(i))).append('\n');
			}
		}
		return b.toString();
	}
}
