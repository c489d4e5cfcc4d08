// Stand-in for the app's backend (see StubServer): accounts, SMS codes, areas, adverts, follows,
// sign-in, scores, gifts, coupons and withdrawals.
package stubserver;

import static stubserver.StubServer.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class UserActions {

	static void register() {
		ACTIONS.put("user/msendVailCode", new Action() {
			public Reply run(Req r) {
				if (!r.has("phone")) {
					return fail(0, "请填写手机号码");
				}
				String code = String.valueOf(100000 + RANDOM.nextInt(900000));
				CODES.put(r.s("phone"), code);
				return new Reply(1, "验证码已发送");
			}
		});
		ACTIONS.put("user/mcreate", new Action() {
			public Reply run(Req r) {
				return create(r);
			}
		});
		ACTIONS.put("user/mlogin", new Action() {
			public Reply run(Req r) {
				Map<String, Object> u = null;
				if (r.s("regType").equals("1") || r.s("regType").isEmpty()) {
					u = findUser("phone", r.s("phone"), "1");
					if (u != null && !r.s("password").equals(u.get("_password"))) {
						u = null;
					}
				} else if (r.has("openId")) {
					u = findUser("openId", r.s("openId"), r.s("regType"));
				}
				if (u == null) {
					return fail(0, "用户名或密码不正确");
				}
				return new Reply(1, "登录成功").obj(userView(u, ""));
			}
		});
		ACTIONS.put("user/mget", new Action() {
			public Reply run(Req r) {
				Map<String, Object> u = byId("users", r.s("id"));
				if (u == null) {
					return fail(0, "用户不存在");
				}
				return ok().obj(userView(u, r.s("userId")));
			}
		});
		ACTIONS.put("user/mlist", new Action() {
			public Reply run(Req r) {
				return list(r);
			}
		});
		ACTIONS.put("user/mupdate", new Action() {
			public Reply run(Req r) {
				Map<String, Object> u = byId("users", r.s("id"));
				if (u == null) {
					return fail(0, "用户不存在");
				}
				update(u, r, "password", "type", "ddMoney", "score", "certification", "regType", "openId");
				if (r.p.containsKey("name")) {
					u.put("userName", r.s("name"));
				}
				return ok().obj(userView(u, ""));
			}
		});
		ACTIONS.put("user/mupdatepwd", new Action() {
			public Reply run(Req r) {
				Map<String, Object> u = byId("users", r.s("userId"));
				if (u == null) {
					return fail(2, "用户不存在");
				}
				if (!r.s("oldPwd").equals(u.get("_password"))) {
					return fail(3, "密码不正确");
				}
				u.put("_password", r.s("pwd"));
				return ok();
			}
		});
		ACTIONS.put("user/mfindPwd", new Action() {
			public Reply run(Req r) {
				Map<String, Object> u = findUser("phone", r.s("phone"), "1");
				if (u == null) {
					return fail(2, "手机号码尚未注册");
				}
				if (!codeOk(r.s("phone"), r.s("vaildCode"))) {
					return fail(3, "验证码不正确");
				}
				CODES.remove(r.s("phone"));
				u.put("_password", r.s("password"));
				return ok();
			}
		});
		ACTIONS.put("area/mprovincelist", new Action() {
			public Reply run(Req r) {
				return ok().page(table("provinces"), r);
			}
		});
		ACTIONS.put("area/mcitylist", new Action() {
			public Reply run(Req r) {
				return ok().page(where(table("cities"), "proID", r.s("proID")), r);
			}
		});
		ACTIONS.put("advertis/mlist", new Action() {
			public Reply run(Req r) {
				return ok().page(table("adverts"), r);
			}
		});
		ACTIONS.put("fonuson/mcreate", new Action() {
			public Reply run(Req r) {
				if (byId("users", r.s("fonusUserId")) == null || !r.has("userId")) {
					return fail(0, "用户不存在");
				}
				if (follow(r.s("userId"), r.s("fonusUserId")) != null) {
					return fail(2, "您已关注此人");
				}
				Map<String, Object> f = insert("follows", r, "userId");
				f.put("fonusOnUserId", r.s("fonusUserId"));
				return ok().obj(f);
			}
		});
		ACTIONS.put("fonuson/mdelete", new Action() {
			public Reply run(Req r) {
				Map<String, Object> f = follow(r.s("userId"), r.s("fonusUserId"));
				if (f == null) {
					return fail(0, "未关注此人");
				}
				table("follows").remove(f);
				return ok();
			}
		});
		ACTIONS.put("fonuson/mlist", new Action() {
			public Reply run(Req r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : newestFirst(where(table("follows"), "userId", r.s("userId")))) {
					Map<String, Object> u = byId("users", str(f.get("fonusOnUserId")));
					Map<String, Object> row = view(f);
					if (u != null) {
						for (String k : new String[] { "userName", "departmentId", "pic", "job", "type", "star", "hospitaName" }) {
							row.put(k, str(u.get(k.equals("userName") ? "name" : k)));
						}
					}
					rows.add(row);
				}
				return ok().page(rows, r);
			}
		});
		ACTIONS.put("signin/msignin", new Action() {
			public Reply run(Req r) {
				Map<String, Object> u = byId("users", r.s("userId"));
				if (u == null) {
					return fail(0, "用户不存在");
				}
				for (Map<String, Object> s : where(table("signins"), "userId", r.s("userId"))) {
					if (day(str(s.get("createDate"))).equals(today())) {
						return fail(2, "您今天已签过到了");
					}
				}
				insert("signins", r, "userId");
				addScore(u, 6, 5);
				return new Reply(1, "签到成功");
			}
		});
		ACTIONS.put("score/mlist", new Action() {
			public Reply run(Req r) {
				Map<String, Object> u = byId("users", r.s("userId"));
				List<Map<String, Object>> rows = where(table("scores"), "userId", r.s("userId"));
				String st = r.s("statistical");
				if (!st.isEmpty()) {
					List<Map<String, Object>> in = new ArrayList<Map<String, Object>>();
					String from = st.equals("1") ? today().substring(0, 8) + "01"
							: new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 6L * 86400000L));
					in.addAll(between(rows, "createDate", from, ""));
					rows = in;
				}
				double total = 0;
				for (Map<String, Object> s : rows) {
					total += (str(s.get("useType")).equals("1") ? -1 : 1) * num(s.get("score"));
				}
				String totalCount = st.isEmpty() && u != null ? str(u.get("score")) : money(total);
				return ok().top("totalCount", totalCount).page(newestFirst(rows), r);
			}
		});
		ACTIONS.put("gift/mlist", new Action() {
			public Reply run(Req r) {
				return ok().page(table("gifts"), r);
			}
		});
		ACTIONS.put("exchange/mcreate", new Action() {
			public Reply run(Req r) {
				Map<String, Object> u = byId("users", r.s("userId"));
				Map<String, Object> g = byId("gifts", r.s("giftId"));
				if (u == null || g == null) {
					return fail(0, "提交失败");
				}
				double need = num(g.get("score"));
				if (num(u.get("score")) < need) {
					return fail(3, "您的积分不够");
				}
				Map<String, Object> e = insert("exchanges", r, "userId", "giftId", "userName", "phone", "address");
				e.put("score", money(need));
				e.put("title", str(g.get("title")));
				addScore(u, 5, -need);
				return ok().obj(e);
			}
		});
		ACTIONS.put("exvouchers/mlist", new Action() {
			public Reply run(Req r) {
				List<Map<String, Object>> rows = where(where(table("vouchers"), "userId", r.s("userId")), "used", r.s("used"));
				for (Map<String, Object> v : rows) {
					v.put("isFinish", str(v.get("endDate")).compareTo(today()) < 0 ? "1" : "0");
				}
				return ok().page(rows, r);
			}
		});
		ACTIONS.put("withdrawal/mcreate", new Action() {
			public Reply run(Req r) {
				Map<String, Object> u = byId("users", r.s("userId"));
				double money = num(r.s("money"));
				if (u == null || money <= 0 || money > num(u.get("ddMoney"))) {
					return fail(0, "提交失败");
				}
				Map<String, Object> w = insert("withdrawals", r, "userId", "money", "name", "phone", "content");
				w.put("status", "0");
				return ok().obj(w);
			}
		});
	}

	/** user/mcreate: 1 ok, 2 the user exists, 3 wrong SMS code. */
	static Reply create(Req r) {
		String regType = r.has("regType") ? r.s("regType") : "1";
		if (regType.equals("1")) {
			if (!r.has("phone") || !r.has("password")) {
				return fail(0, "请填写手机号码和密码");
			}
			if (findUser("phone", r.s("phone"), "1") != null) {
				return fail(2, "用户已存在");
			}
			if (!codeOk(r.s("phone"), r.s("vaildCode"))) {
				return fail(3, "验证码不正确");
			}
			CODES.remove(r.s("phone"));
		} else {
			if (!r.has("openId")) {
				return fail(0, "缺少openId");
			}
			if (findUser("openId", r.s("openId"), regType) != null) {
				return fail(2, "用户已存在");
			}
		}
		Map<String, Object> u = insert("users", r, "type", "regType", "openId", "phone", "sex", "pic", "inviteCode");
		update(u, r, "password", "vaildCode", "inviteCode", "ddMoney", "score", "certification");
		u.put("regType", regType);
		u.put("name", r.s("userName"));
		u.put("_password", r.s("password"));
		if (regType.equals("1")) {
			u.put("_loginPhone", r.s("phone"));
		}
		u.put("_invitedBy", r.s("inviteCode"));
		u.put("inviteCode", "YW" + u.get("id"));
		u.put("ddMoney", "0");
		u.put("score", "0");
		String type = r.s("type");
		u.put("certification", type.equals("1") || type.equals("5") ? "0" : "1");
		u.put("star", "0");
		addScore(u, 2, 10);
		return new Reply(1, "注册成功").obj(userView(u, ""));
	}

	static boolean codeOk(String phone, String code) {
		String sent = CODES.get(phone);
		return sent != null && sent.equals(code);
	}

	/** A user by phone (phone sign-ups) or by openId (regType 2/3/4). */
	static Map<String, Object> findUser(String field, String value, String regType) {
		if (value.isEmpty()) {
			return null;
		}
		for (Map<String, Object> u : table("users")) {
			Object have = field.equals("phone") && u.containsKey("_loginPhone") ? u.get("_loginPhone") : u.get(field);
			if (value.equals(str(have)) && regType.equals(str(u.get("regType")))) {
				return u;
			}
		}
		return null;
	}

	static Map<String, Object> follow(String userId, String fonusUserId) {
		for (Map<String, Object> f : where(table("follows"), "userId", userId)) {
			if (fonusUserId.equals(str(f.get("fonusOnUserId")))) {
				return f;
			}
		}
		return null;
	}

	/** Adds (or, negative, takes) score with a score record; type as the score list shows it. */
	static void addScore(Map<String, Object> u, int type, double score) {
		u.put("score", money(num(u.get("score")) + score));
		Map<String, Object> s = row("id", newId(), "userId", str(u.get("id")), "type", String.valueOf(type),
				"useType", score < 0 ? "1" : "0", "score", money(Math.abs(score)), "createDate", now());
		table("scores").add(s);
	}

	/** A user as the profile screens read it; for a lawyer also the asker's follow and package and the latest reviews. */
	static Map<String, Object> userView(Map<String, Object> u, String askerId) {
		Map<String, Object> v = view(u);
		v.put("memberName", str(u.get("name")));
		v.put("memberImg", str(u.get("pic")));
		v.put("userName", str(u.get("name")));
		Map<String, Object> city = byId("cities", str(u.get("cityId")));
		if (city != null) {
			v.put("cityName", str(city.get("name")));
			Map<String, Object> pro = byId("provinces", str(city.get("proID")));
			v.put("provinceName", pro == null ? "" : str(pro.get("name")));
		}
		if (!askerId.isEmpty()) {
			v.put("isFocus", follow(askerId, str(u.get("id"))) == null ? "0" : "1");
			Map<String, Object> pk = ConsultActions.activePackage(askerId, str(u.get("id")));
			v.put("isPackage", pk == null ? "0" : "1");
			if (pk != null) {
				v.put("packageType", str(pk.get("packageType")));
				v.put("packageUseCount", str(pk.get("packageUseCount")));
				v.put("packageOverTime", str(pk.get("packageOverTime")));
				v.put("orderId", str(pk.get("orderId")));
			}
			List<Object> comments = new ArrayList<Object>();
			for (Map<String, Object> c : newestFirst(where(table("comments"), "doctorUserId", str(u.get("id"))))) {
				if (comments.size() < 3) {
					comments.add(ConsultActions.commentView(c));
				}
			}
			v.put("commentList", comments);
		}
		return v;
	}

	/** user/mlist: lawyers/detectives by type, certification, city or nearby, specialty, keyword, recommendation, features. */
	static Reply list(Req r) {
		List<Map<String, Object>> rows = where(table("users"), "type", r.s("type"));
		rows = where(rows, "certification", r.s("certification"));
		rows = where(rows, "cityId", r.s("cityId"));
		rows = where(rows, "departmentId", r.s("departmentId"));
		rows = where(rows, "isRecommend", r.s("isRecommend"));
		rows = where(rows, "features", r.s("features"));
		if (!r.s("featuresType").equals("0")) {
			rows = where(rows, "featuresType", r.s("featuresType"));
		}
		rows = search(rows, r.s("searchKey"), "name", "goodAtDetail", "hospitaName", "job");
		if (!r.has("cityId") && r.has("lat") && r.has("log")) {
			final double lat = num(r.s("lat")), log = num(r.s("log"));
			List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : rows) {
				if (!str(u.get("lat")).isEmpty() && km(lat, log, num(u.get("lat")), num(u.get("log"))) <= 50) {
					near.add(u);
				}
			}
			Collections.sort(near, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Double.compare(km(lat, log, num(a.get("lat")), num(a.get("log"))), km(lat, log, num(b.get("lat")), num(b.get("log"))));
				}
			});
			rows = near;
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : rows) {
			out.add(userView(u, ""));
		}
		return r.s("all").equals("1") ? ok().all(out) : ok().page(out, r);
	}

	static double km(double lat1, double log1, double lat2, double log2) {
		double dLat = Math.toRadians(lat2 - lat1), dLog = Math.toRadians(log2 - log1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLog / 2) * Math.sin(dLog / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
