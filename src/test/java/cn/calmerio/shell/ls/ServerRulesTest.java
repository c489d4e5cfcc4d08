package cn.calmerio.shell.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apps.activity.base.AppsRootActivity;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.vo.AppsArticle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The server's rules the jobs rest on (codes and passwords, balance and score, paging and filters),
 * reached as the screens reach them: AppsHttpRequest.post, then AppsArticle.toPageList on the answer.
 */
public class ServerRulesTest extends AppTestCase {

	/** Posts the fields as a screen does and returns the parsed answer. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> ask(String action, String... kv) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		final String[] answer = new String[1];
		new AppsHttpRequest(RuntimeEnvironment.getApplication()).post(new AppsHttpRequest.AppsHttpRequestListener() {
			public void httpRequestDidFinish(AppsHttpRequest request, String a, String result, String key) {
				answer[0] = result;
			}

			public void httpRequestDidFail(AppsHttpRequest request, String a, String key) {
				answer[0] = "";
			}
		}, action + ".action", params, action + ".action");
		await(() -> answer[0] != null);
		return AppsArticle.toPageList(answer[0]);
	}

	private static int status(Map<String, Object> answer) {
		return AppsCommonUtil.objToInt(((AppsArticle) answer.get("article")).getStatus());
	}

	@SuppressWarnings("unchecked")
	private static AppsArticle obj(Map<String, Object> answer) {
		return (AppsArticle) ((Map<String, Object>) answer.get("obj")).get("article");
	}

	@SuppressWarnings("unchecked")
	private static List<String> ids(Map<String, Object> answer) {
		List<String> ids = new ArrayList<String>();
		for (AppsArticle a : (List<AppsArticle>) ((Map<String, Object>) answer.get("list")).get("pageList")) {
			ids.add(a.getId());
		}
		return ids;
	}

	@SuppressWarnings("unchecked")
	private static Object page(Map<String, Object> answer, String key) {
		return ((Map<String, Object>) answer.get("list")).get(key);
	}

	private static int login(String phone, String password) {
		return status(ask("user/mlogin", "regType", "1", "userName", "", "openId", "", "phone", phone, "password", password));
	}

	private static String sendCode(String phone) {
		assertEquals(1, status(ask("user/msendVailCode", "phone", phone)));
		return (String) Server.call("lastCode", phone);
	}

	@Test
	public void signUpLoginAndPasswordResetCheckCodesAndPasswords() {
		assertEquals(0, login("13900000001", "654321"));
		assertEquals(1, login("13900000001", "123456"));

		String phone = "13900000077";
		String code = sendCode(phone);
		String[] signUp = { "regType", "1", "userName", "新人", "openId", "", "sex", "0", "pic", "", "type", "2", "inviteCode", "",
				"phone", phone, "password", "abcdef", "vaildCode", "000000" };
		assertEquals(3, status(ask("user/mcreate", signUp)));
		signUp[signUp.length - 1] = code;
		Map<String, Object> created = ask("user/mcreate", signUp);
		assertEquals(1, status(created));
		assertEquals("2", obj(created).getType());
		signUp[signUp.length - 1] = sendCode(phone);
		assertEquals(2, status(ask("user/mcreate", signUp)));
		assertEquals(1, login(phone, "abcdef"));

		assertEquals(2, status(ask("user/mfindPwd", "phone", "13900000088", "vaildCode", "123456", "password", "newpass")));
		code = sendCode(phone);
		assertEquals(3, status(ask("user/mfindPwd", "phone", phone, "vaildCode", code + "9", "password", "newpass")));
		assertEquals(1, status(ask("user/mfindPwd", "phone", phone, "vaildCode", code, "password", "newpass")));
		assertEquals(0, login(phone, "abcdef"));
		assertEquals(1, login(phone, "newpass"));

		String id = obj(created).getId();
		assertEquals(2, status(ask("user/mupdatepwd", "oldPwd", "newpass", "pwd", "third1", "userId", "99999")));
		assertEquals(3, status(ask("user/mupdatepwd", "oldPwd", "abcdef", "pwd", "third1", "userId", id)));
		assertEquals(1, status(ask("user/mupdatepwd", "oldPwd", "newpass", "pwd", "third1", "userId", id)));
		assertEquals(1, login(phone, "third1"));

		// QQ/WeChat/Weibo sign-ins go by openId: unknown 0, then known 1
		String[] byOpenId = { "regType", "3", "userName", "", "openId", "wx-77", "phone", "", "password", "" };
		assertEquals(0, status(ask("user/mlogin", byOpenId)));
		assertEquals(1, status(ask("user/mcreate", "regType", "3", "openId", "wx-77", "userName", "微信用户", "type", "2")));
		assertEquals(1, status(ask("user/mlogin", byOpenId)));
	}

	@Test
	public void balanceAndScoreArithmetic() {
		// asker 1001 holds 200 in balance and 100 in score
		String[] order = { "userId", "1001", "doctorId", "2001", "payMoney", "150", "npayMoney", "150", "payType", "1", "payStatus", "0",
				"payMethod", "1" };
		assertEquals(1, status(ask("order/mcreate", order)));
		assertEquals("50", obj(ask("user/mget", "id", "1001")).getDdMoney());
		assertEquals(3, status(ask("order/mcreate", order)));
		assertEquals("50", obj(ask("user/mget", "id", "1001")).getDdMoney());
		order[order.length - 1] = "0";
		Map<String, Object> unpaid = ask("order/mcreate", order);
		assertEquals(1, status(unpaid));
		assertFalse(AppsCommonUtil.stringIsEmpty(obj(unpaid).getOrderNo()));
		assertEquals("50", obj(ask("user/mget", "id", "1001")).getDdMoney());

		assertEquals(1, status(ask("signin/msignin", "userId", "1001")));
		assertEquals(2, status(ask("signin/msignin", "userId", "1001")));
		assertEquals("105", obj(ask("user/mget", "id", "1001")).getScore());
		assertEquals(3, status(ask("exchange/mcreate", "userId", "1001", "giftId", "6002", "userName", "小王", "phone", "13900000001",
				"address", "广州")));
		assertEquals(1, status(ask("exchange/mcreate", "userId", "1001", "giftId", "6001", "userName", "小王", "phone", "13900000001",
				"address", "广州")));
		assertEquals("55", obj(ask("user/mget", "id", "1001")).getScore());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void lawyerListFiltersAndPages() {
		assertEquals(Arrays.asList("2001", "2002"), ids(ask("user/mlist", "type", "1", "pageNum", "1")));
		assertEquals(Arrays.asList("2001"), ids(ask("user/mlist", "type", "1", "cityId", "190", "pageNum", "1")));
		assertEquals(Arrays.asList("2002"), ids(ask("user/mlist", "type", "1", "departmentId", "2", "pageNum", "1")));
		assertEquals(Arrays.asList("2001"), ids(ask("user/mlist", "type", "1", "searchKey", "合同", "pageNum", "1")));
		assertEquals(Arrays.asList("5002"), ids(ask("user/mlist", "type", "5", "searchKey", "婚姻", "pageNum", "1")));

		// ten sign-ups by openId make eleven askers: a full first page and one on the second
		for (int i = 0; i < 10; i++) {
			assertEquals(1, status(ask("user/mcreate", "regType", "2", "openId", "qq-" + i, "userName", "q" + i, "type", "2")));
		}
		// the lists' "more" rests on the page info, read by the screens' base
		AppsRootActivity screen = Robolectric.buildActivity(AppsRootActivity.class).get();
		Map<String, Object> first = ask("user/mlist", "type", "2", "pageNum", "1");
		assertEquals(10, ids(first).size());
		assertEquals("1001", ids(first).get(0));
		screen.filterPageInfo((Map<String, Object>) first.get("list"));
		assertFalse(screen.isLastPage());
		Map<String, Object> second = ask("user/mlist", "type", "2", "pageNum", "2");
		assertEquals(1, ids(second).size());
		assertEquals(11, AppsCommonUtil.objToInt(page(second, "totalRecord"), -1));
		screen.filterPageInfo((Map<String, Object>) second.get("list"));
		assertTrue(screen.isLastPage());
		assertEquals(0, ids(ask("user/mlist", "type", "2", "pageNum", "3")).size());
	}
}
