package cn.calmerio.shell.ls.activity.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import apps.vo.AppsArticle;
import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.YWMainSickerMessageActivity;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * WeChat login through the WeChat sign-in stand-in (stubserver.WeChatService, HTTPS). android-all
 * carries a few legacy org.apache.http classes of its own (conn.ssl.SSLSocketFactory among them) that
 * the sandbox takes before the build's HttpClient and that break its HTTPS scheme; this runner has
 * the sandbox take org.apache.http from the class path, where pom.xml puts HttpClient first.
 */
@RunWith(SignInWeChatJobsTest.Runner.class)
public class SignInWeChatJobsTest extends AppTestCase {

	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> c) throws InitializationError {
			super(c);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// the class entry also keeps this sandbox apart from the default one (packages are not
			// part of the configuration's identity)
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.")
					.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
		}
	}

	@After
	public void resetStandIn() {
		WXAPIFactory.setAuthAnswer(null, null);
	}

	/** The WeChat sign-in stand-in answers this code with this WeChat user. */
	private static void weChatUser(String code, String openid, String unionid, String profile) throws Exception {
		Class.forName("stubserver.WeChatService", true, ClassLoader.getSystemClassLoader())
				.getMethod("user", String.class, String.class, String.class, String.class).invoke(null, code, openid, unionid, profile);
	}

	/** WeChat answers the sign-in with this code through the app's entry activity. */
	private YWSessionLoginActivity signInWithWeChat(String code) {
		WXAPIFactory.setAuthAnswer(code, null);
		AppsSenderQueue.getInstance().setContext(RuntimeEnvironment.getApplication());
		YWMainSickerMessageActivity home = Robolectric.buildActivity(YWMainSickerMessageActivity.class).setup().get();
		home.findViewById(R.id.nav_rightButton_layout).performClick();
		YWSessionLoginActivity login = open(shadowOf(home).getNextStartedActivity());
		login.findViewById(R.id.wechatButton).performClick();
		Intent entry = shadowOf(login).getNextStartedActivity();
		assertEquals("cn.calmerio.shell.ls.wxapi.WXEntryActivity", entry.getComponent().getClassName());
		open(entry);
		return login;
	}

	@Test
	public void weChatLoginOfUnknownUserRegistersWithProfileThenLogsIn() throws Exception {
		weChatUser("wx-code-1", "o-open-1", "u-union-1", "{\"nickname\":\"微信友\",\"sex\":1,\"headimgurl\":\"http://img.example/x.png\"}");
		YWSessionLoginActivity login = signInWithWeChat("wx-code-1");
		Intent toReg = awaitStarted(login);
		assertEquals("2", toReg.getStringExtra("loginType"));
		assertEquals("u-union-1", ((AppsArticle) toReg.getSerializableExtra("detail")).getOpenid());
		YWSessionRegisterActivity reg = open(toReg);
		assertEquals("微信友", ((TextView) reg.findViewById(R.id.nameEditText)).getText().toString());
		assertEquals("男", ((TextView) reg.findViewById(R.id.sexTextView)).getText().toString());
		reg.findViewById(R.id.registerButton).performClick();
		await(reg::isFinishing);
		String newId = AppsSessionCenter.getCurrentMemberId(reg);

		// next time the same WeChat user logs straight in
		AppsSessionCenter.logout(reg);
		weChatUser("wx-code-2", "o-open-1", "u-union-1", "{\"nickname\":\"微信友\",\"sex\":1}");
		YWSessionLoginActivity again = signInWithWeChat("wx-code-2");
		await(again::isFinishing);
		assertEquals(newId, AppsSessionCenter.getCurrentMemberId(again));
		assertEquals("2", AppsSessionCenter.getCurrentLoginType(again));
	}
}
