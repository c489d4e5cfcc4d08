// Stand-in for the WeChat sign-in service (https://api.weixin.qq.com), which can't be had: the two
// calls the app's WeChat engine makes after the WeChat app answered a sign-in with a code.
// sns/oauth2/access_token {code, grant_type} gives an access token and the openid of the WeChat
// user a test bound to that code (user(code, openid, unionid, profileJson)); sns/userinfo
// {access_token, openid} gives that user's profile (nickname, sex, headimgurl, ...) with openid and
// unionid, and only for the openid the token was issued to. Errors answer {"errcode","errmsg"}.
// It serves HTTPS on <stubserver.host>:443 with stubs/server/wechat-service.p12 (a self-signed
// certificate for api.weixin.qq.com, password "changeit"); the test JVM trusts it through
// -Djavax.net.ssl.trustStore=stubs/server/wechat-trust.p12 (pom.xml) and finds the name in the hosts file.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeChatService {
	/** Users by the sign-in code that names them, and by the access token issued for them. */
	private static final Map<String, Map<String, Object>> BY_CODE = new HashMap<String, Map<String, Object>>();
	private static final Map<String, Map<String, Object>> BY_TOKEN = new HashMap<String, Map<String, Object>>();
	private static HttpsServer server;

	/** A WeChat user who answers a sign-in with this code; profileJson holds nickname, sex, headimgurl. */
	@SuppressWarnings("unchecked")
	public static synchronized void user(String code, String openid, String unionid, String profileJson) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("openid", openid);
		u.putAll((Map<String, Object>) Json.parse(profileJson));
		u.put("unionid", unionid);
		BY_CODE.put(code, u);
	}

	static synchronized void reset() {
		BY_CODE.clear();
		BY_TOKEN.clear();
	}

	static synchronized void start(String host) {
		if (server != null) {
			return;
		}
		try {
			char[] pass = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("stubserver.wechatKeystore", "stubs/server/wechat-service.p12"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer s = HttpsServer.create(new InetSocketAddress(host, 443), 20);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.createContext("/sns/", WeChatService::serve);
			s.start();
			server = s;
		} catch (Exception e) {
			// the app's own backend stand-in still runs; only WeChat sign-in can't go on
			System.err.println("WeChat stand-in cannot start on " + host + ":443: " + e);
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(body);
		}
		form(body.toString("UTF-8"), p);
		Object answer;
		synchronized (WeChatService.class) {
			answer = answer(ex.getRequestURI().getPath(), p);
		}
		byte[] out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Object answer(String path, Map<String, String> p) {
		if (path.equals("/sns/oauth2/access_token")) {
			Map<String, Object> u = BY_CODE.remove(String.valueOf(p.get("code")));
			if (u == null || !"authorization_code".equals(p.get("grant_type"))) {
				return error(40029, "invalid code");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			BY_TOKEN.put(token, u);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("access_token", token);
			m.put("expires_in", 7200);
			m.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
			m.put("openid", u.get("openid"));
			m.put("scope", "snsapi_userinfo");
			m.put("unionid", u.get("unionid"));
			return m;
		}
		if (path.equals("/sns/userinfo")) {
			Map<String, Object> u = BY_TOKEN.get(String.valueOf(p.get("access_token")));
			if (u == null) {
				return error(40001, "invalid credential, access_token is invalid or not latest");
			}
			if (!String.valueOf(u.get("openid")).equals(p.get("openid"))) {
				return error(40003, "invalid openid");
			}
			return u;
		}
		return error(40066, "invalid url");
	}

	private static Map<String, Object> error(int code, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("errcode", code);
		m.put("errmsg", msg);
		return m;
	}

	private static void form(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}
}
