// Stand-in for the app's backend (see StubServer): consultations, chat, orders and tips, reviews,
// forum, system messages, notices, version check, feedback and the help pages (the root action).
package stubserver;

import static stubserver.StubServer.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

class ConsultActions {

	static void register() {
		ACTIONS.put("consult/mcreate", new Action() {
			public Reply run(Req r) {
				return createConsult(r);
			}
		});
		ACTIONS.put("consult/mlist", new Action() {
			public Reply run(Req r) {
				boolean doctor = r.has("doctorId");
				List<Map<String, Object>> rows = doctor ? consultsOf(r.s("doctorId"))
						: where(table("consults"), "userId", r.s("userId"));
				rows = where(rows, "type", r.s("type"));
				rows = where(rows, "isUsed", r.s("isUsed"));
				rows = r.has("date") ? between(rows, "createDate", r.s("date"), r.s("date")) : between(rows, "createDate", "", r.s("toDate"));
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : newestFirst(rows)) {
					if (r.has("type") && r.i("pageNum", 1) == 1) {
						c.put(doctor ? "_unreadDoctor" : "_unreadUser", "0");
					}
					out.add(consultView(c));
				}
				return ok().page(out, r);
			}
		});
		ACTIONS.put("consult/mupdate", new Action() {
			public Reply run(Req r) {
				Map<String, Object> c = byId("consults", r.s("id"));
				if (c == null || !r.s("userId").equals(c.get("doctorId")) && !r.s("userId").equals(c.get("userId"))) {
					return fail(0, "咨询不存在");
				}
				if (!str(c.get("isUsed")).equals("0")) {
					return fail(3, "咨询已结束");
				}
				c.put("isUsed", r.has("isUsed") ? r.s("isUsed") : "1");
				return ok().obj(consultView(c));
			}
		});
		ACTIONS.put("consult/mcheck", new Action() {
			public Reply run(Req r) {
				return ok().obj(counts(consultsOf(r.s("doctorId")), "_unreadDoctor", r.s("doctorId")));
			}
		});
		ACTIONS.put("consult/mcheckChat", new Action() {
			public Reply run(Req r) {
				return ok().obj(counts(where(table("consults"), "userId", r.s("userId")), "_unreadUser", r.s("userId")));
			}
		});
		ACTIONS.put("chat/send", new Action() {
			public Reply run(Req r) {
				Map<String, Object> c = byId("consults", r.s("consultId"));
				String from = r.s("sendUserId");
				boolean doctor = c != null && from.equals(c.get("doctorId"));
				if (c == null || !doctor && !from.equals(c.get("userId"))) {
					return fail(0, "咨询不存在");
				}
				if (!str(c.get("isUsed")).equals("0")) {
					return fail(0, "咨询已结束");
				}
				Map<String, Object> m = insert("chats", r, "consultId", "sendUserId", "receiveUserId", "type", "txt", "pic", "picWH", "video", "videoPlayTime");
				Map<String, Object> u = byId("users", from);
				m.put("sendUserPic", u == null ? "" : str(u.get("pic")));
				m.put("sendUserName", u == null ? "" : str(u.get("name")));
				String key = doctor ? "_unreadUser" : "_unreadDoctor";
				c.put(key, String.valueOf((int) num(c.get(key)) + 1));
				if (doctor) {
					c.put("isDoctorReply", "1");
				}
				return ok().obj(m);
			}
		});
		ACTIONS.put("chat/list", new Action() {
			public Reply run(Req r) {
				Map<String, Object> c = byId("consults", r.s("consultId"));
				if (c == null) {
					return fail(0, "咨询不存在");
				}
				List<Map<String, Object>> all = where(table("chats"), "consultId", r.s("consultId"));
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				long bound = (long) num(r.s("boundId"));
				boolean older = r.s("readType").equals("1");
				for (Map<String, Object> m : all) {
					long id = (long) num(m.get("id"));
					if (!r.has("boundId") || (older ? id < bound : id > bound)) {
						out.add(m);
					}
				}
				if (older || !r.has("boundId")) {
					out = new ArrayList<Map<String, Object>>(out.subList(Math.max(0, out.size() - 10), out.size()));
				}
				if (r.s("readUserId").equals(c.get("doctorId"))) {
					c.put("_unreadDoctor", "0");
				} else if (r.s("readUserId").equals(c.get("userId"))) {
					c.put("_unreadUser", "0");
				}
				return ok().all(out);
			}
		});
		ACTIONS.put("order/mcreate", new Action() {
			public Reply run(Req r) {
				return createOrder(r);
			}
		});
		ACTIONS.put("order/mlist", new Action() {
			public Reply run(Req r) {
				return ok().page(newestFirst(where(table("orders"), "userId", r.s("userId"))), r);
			}
		});
		ACTIONS.put("order/calculate", new Action() {
			public Reply run(Req r) {
				return calculate(r);
			}
		});
		ACTIONS.put("order/exceptional", new Action() {
			public Reply run(Req r) {
				Map<String, Object> u = byId("users", r.s("userId"));
				Map<String, Object> d = byId("users", r.s("doctorUserId"));
				double money = num(r.s("money"));
				if (u == null || d == null || money <= 0) {
					return fail(0, "提交失败");
				}
				if (num(u.get("ddMoney")) < money) {
					return fail(2, "您的律币不够");
				}
				u.put("ddMoney", money(num(u.get("ddMoney")) - money));
				d.put("ddMoney", money(num(d.get("ddMoney")) + money));
				Map<String, Object> t = insert("tips", r, "userId", "doctorUserId", "content");
				t.put("money", money(money));
				t.put("payStatus", "1");
				t.put("orderNo", orderNo(t));
				t.put("orderId", t.get("id"));
				return ok().obj(t);
			}
		});
		ACTIONS.put("order/getExceptional", new Action() {
			public Reply run(Req r) {
				List<Map<String, Object>> rows = where(table("tips"), "doctorUserId", r.s("userId"));
				rows = between(rows, "createDate", r.s("date"), r.s("date"));
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				double total = 0;
				for (Map<String, Object> t : newestFirst(rows)) {
					Map<String, Object> v = view(t);
					Map<String, Object> u = byId("users", str(t.get("userId")));
					v.put("userName", u == null ? "" : str(u.get("name")));
					v.put("userPic", u == null ? "" : str(u.get("pic")));
					// the income list's tip rows show the amount as orderPayMoney
					v.put("orderPayMoney", str(t.get("money")));
					total += num(t.get("money"));
					out.add(v);
				}
				return ok().top("totalMoney", money(total)).page(out, r);
			}
		});
		ACTIONS.put("comment/mcreate", new Action() {
			public Reply run(Req r) {
				return createComment(r);
			}
		});
		ACTIONS.put("comment/mlist", new Action() {
			public Reply run(Req r) {
				List<Map<String, Object>> rows = r.has("postId") ? where(table("comments"), "postId", r.s("postId"))
						: where(table("comments"), "doctorUserId", r.s("doctorUserId"));
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : newestFirst(rows)) {
					if (r.has("postId") || !str(c.get("doctorUserId")).isEmpty()) {
						out.add(commentView(c));
					}
				}
				return ok().page(out, r);
			}
		});
		ACTIONS.put("post/mlist", new Action() {
			public Reply run(Req r) {
				return ok().page(newestFirst(table("posts")), r);
			}
		});
		ACTIONS.put("post/mget", new Action() {
			public Reply run(Req r) {
				Map<String, Object> p = byId("posts", r.s("id"));
				if (p == null) {
					return fail(0, "帖子不存在");
				}
				p.put("readCount", String.valueOf((int) num(p.get("readCount")) + 1));
				return ok().obj(p);
			}
		});
		ACTIONS.put("message/mlist", new Action() {
			public Reply run(Req r) {
				return ok().page(messagesFor(r.s("userId")), r);
			}
		});
		ACTIONS.put("message/mget", new Action() {
			public Reply run(Req r) {
				Map<String, Object> m = byId("messages", r.s("id"));
				if (m == null) {
					return fail(0, "消息不存在");
				}
				m.put("_read", str(m.get("_read")) + "," + r.s("userId") + ",");
				return ok().obj(m);
			}
		});
		ACTIONS.put("base/msgBox", new Action() {
			public Reply run(Req r) {
				return msgBox(r);
			}
		});
		ACTIONS.put("base/mcheckversion", new Action() {
			public Reply run(Req r) {
				String latest = str(SETTINGS.get("version"));
				if (newer(latest, r.s("version"))) {
					return ok().obj(row("version", latest, "url", str(SETTINGS.get("url"))));
				}
				return new Reply(1, "已是最新版本");
			}
		});
		ACTIONS.put("feedback/mcreate", new Action() {
			public Reply run(Req r) {
				if (!r.has("content")) {
					return fail(0, "请填写内容");
				}
				return ok().obj(insert("feedbacks", r, "userId", "doctorId", "phone", "content"));
			}
		});
		ACTIONS.put("feedback/mlist", new Action() {
			public Reply run(Req r) {
				return ok().page(newestFirst(where(table("feedbacks"), "userId", r.s("userId"))), r);
			}
		});
		// the help screens post to the server root: a column's articles (columnId) or one article (id)
		ACTIONS.put("", new Action() {
			public Reply run(Req r) {
				if (r.has("columnId")) {
					return ok().page(where(table("helps"), "columnId", r.s("columnId")), r);
				}
				Map<String, Object> h = byId("helps", r.s("id"));
				if (h == null) {
					return fail(0, "文章不存在");
				}
				Reply reply = ok().obj(h);
				for (Map.Entry<String, Object> e : view(h).entrySet()) {
					reply.top(e.getKey(), e.getValue());
				}
				return reply;
			}
		});
	}

	// ---------------------------------------------------------------- consultations

	/** consult/mcreate: 1 ok, 3 this order was already used for a question (a package counts down instead). */
	static Reply createConsult(Req r) {
		Map<String, Object> u = byId("users", r.s("userId"));
		Map<String, Object> d = byId("users", r.s("doctorId"));
		if (u == null || d == null) {
			return fail(0, "用户不存在");
		}
		Map<String, Object> order = byId("orders", r.s("orderId"));
		Map<String, Object> pk = activePackage(r.s("userId"), r.s("doctorId"));
		List<Map<String, Object>> bought = where(table("packages"), "orderId", r.s("orderId"));
		if (order != null && !bought.isEmpty()) {
			// the first question right after buying a package is asked on the package's own order
			pk = bought.get(0);
		}
		boolean usePackage = pk != null && (r.s("isPackage").equals("1") || !bought.isEmpty() && order != null);
		if (usePackage) {
			int left = (int) num(pk.get("packageUseCount"));
			if (left <= 0) {
				return fail(3, "您已提问，请勿重复提问");
			}
			pk.put("packageUseCount", String.valueOf(left - 1));
		} else if (order != null && !where(table("consults"), "orderId", r.s("orderId")).isEmpty()) {
			return fail(3, "您已提问，请勿重复提问");
		}
		Map<String, Object> c = insert("consults", r, "userId", "doctorId", "old", "sex", "content", "pic", "orderId", "type", "phone", "conventionTime");
		c.put("isUsed", "0");
		c.put("isPackage", usePackage ? "1" : "0");
		c.put("packageType", usePackage ? str(pk.get("packageType")) : "");
		c.put("orderPayMoney", order == null || usePackage ? "0" : str(order.get("payMoney")));
		c.put("isDoctorReply", "0");
		c.put("_unreadDoctor", "1");
		c.put("_unreadUser", "0");
		return new Reply(1, "提交成功").obj(consultView(c));
	}

	static Map<String, Object> consultView(Map<String, Object> c) {
		Map<String, Object> v = view(c);
		Map<String, Object> u = byId("users", str(c.get("userId")));
		Map<String, Object> d = byId("users", str(c.get("doctorId")));
		v.put("userName", u == null ? "" : str(u.get("name")));
		v.put("userPic", u == null ? "" : str(u.get("pic")));
		v.put("doctorName", d == null ? "" : str(d.get("name")));
		v.put("doctorPic", d == null ? "" : str(d.get("pic")));
		v.put("doctorDepartmentId", d == null ? "" : str(d.get("departmentId")));
		v.put("doctorJob", d == null ? "" : str(d.get("job")));
		v.put("doctorHospitaName", d == null ? "" : str(d.get("hospitaName")));
		v.put("doctorType", d == null ? "" : str(d.get("type")));
		v.put("noReply", str(c.get("isDoctorReply")).equals("1") ? "0" : "1");
		return v;
	}

	/** A lawyer's consultations; an agent (type 4) sees every one, as in order/calculate. */
	static List<Map<String, Object>> consultsOf(String doctorId) {
		Map<String, Object> me = byId("users", doctorId);
		return me != null && str(me.get("type")).equals("4") ? table("consults") : where(table("consults"), "doctorId", doctorId);
	}

	/** Unread counts: tc text, pc phone, tm in-person consultations; allCount adds the unread system messages. */
	static Map<String, Object> counts(List<Map<String, Object>> consults, String key, String userId) {
		int tc = 0, pc = 0, tm = 0;
		for (Map<String, Object> c : consults) {
			int n = (int) num(c.get(key));
			String type = str(c.get("type"));
			if (type.equals("1")) {
				tc += n;
			} else if (type.equals("0")) {
				pc += n;
			} else {
				tm += n;
			}
		}
		int unreadMessages = 0;
		for (Map<String, Object> m : messagesFor(userId)) {
			if (!str(m.get("_read")).contains("," + userId + ",")) {
				unreadMessages++;
			}
		}
		return row("tc", String.valueOf(tc), "pc", String.valueOf(pc), "tm", String.valueOf(tm), "allCount", String.valueOf(tc + pc + tm + unreadMessages));
	}

	/** The asker's package with a lawyer still running, or null. */
	static Map<String, Object> activePackage(String userId, String doctorId) {
		for (Map<String, Object> p : where(where(table("packages"), "userId", userId), "doctorId", doctorId)) {
			if (str(p.get("packageOverTime")).compareTo(now()) > 0 && num(p.get("packageUseCount")) > 0) {
				return p;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- orders

	/** order/mcreate: a balance payment (payMethod 1) takes payMoney from ddMoney (3 when short); other methods leave an unpaid order. */
	static Reply createOrder(Req r) {
		Map<String, Object> u = byId("users", r.s("userId"));
		double pay = num(r.s("payMoney"));
		if (u == null || pay < 0) {
			return fail(0, "提交失败");
		}
		Map<String, Object> v = byId("vouchers", r.s("exVoucherId"));
		if (r.has("exVoucherId") && (v == null || !r.s("userId").equals(v.get("userId")) || str(v.get("used")).equals("1")
				|| str(v.get("endDate")).compareTo(today()) < 0)) {
			return fail(0, "代金券不可用");
		}
		boolean balance = r.s("payMethod").equals("1");
		if (balance && num(u.get("ddMoney")) < pay) {
			return fail(3, "您的律币不够");
		}
		Map<String, Object> o = insert("orders", r, "userId", "doctorId", "payMoney", "npayMoney", "payType", "payMethod", "exVoucherId",
				"packageType", "isPackage", "callPhone", "selectTime");
		o.put("orderNo", orderNo(o));
		o.put("payStatus", "0");
		if (balance) {
			u.put("ddMoney", money(num(u.get("ddMoney")) - pay));
			o.put("payStatus", "1");
			if (v != null) {
				v.put("used", "1");
			}
			if (r.s("isPackage").equals("1")) {
				Map<String, Object> d = byId("users", r.s("doctorId"));
				int type = r.i("packageType", 0);
				String[] counts = { "packageMonth", "packageSeason", "packageYear" };
				int[] months = { 1, 3, 12 };
				type = Math.max(0, Math.min(2, type));
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MONTH, months[type]);
				table("packages").add(row("id", newId(), "userId", r.s("userId"), "doctorId", r.s("doctorId"), "orderId", o.get("id"),
						"packageType", String.valueOf(type), "packageUseCount", d == null ? "0" : str(d.get(counts[type])),
						"packageOverTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime())));
			}
		}
		return new Reply(1, "下单成功").obj(o);
	}

	static String orderNo(Map<String, Object> o) {
		return now().replaceAll("[^0-9]", "") + o.get("id");
	}

	/** order/calculate: a lawyer's totals for a day (date), up to a day (toDate) or all time. */
	static Reply calculate(Req r) {
		Map<String, Object> me = byId("users", r.s("userId"));
		boolean agent = me != null && str(me.get("type")).equals("4");
		String from = r.s("date"), to = r.has("date") ? r.s("date") : r.s("toDate");
		List<Map<String, Object>> consults = between(agent ? table("consults") : where(table("consults"), "doctorId", r.s("userId")), "createDate", from, to);
		List<Map<String, Object>> orders = between(agent ? table("orders") : where(table("orders"), "doctorId", r.s("userId")), "createDate", from, to);
		List<Map<String, Object>> tips = between(agent ? table("tips") : where(table("tips"), "doctorUserId", r.s("userId")), "createDate", from, to);
		double money = 0, tipMoney = 0;
		for (Map<String, Object> o : orders) {
			if (str(o.get("payStatus")).equals("1") && !str(o.get("payType")).equals("2")) {
				money += num(o.get("payMoney"));
			}
		}
		for (Map<String, Object> t : tips) {
			tipMoney += num(t.get("money"));
		}
		int resolved = 0, notSolved = 0;
		int[] done = new int[3], open = new int[3];
		double[] typeMoney = new double[3];
		for (Map<String, Object> c : consults) {
			int type = Math.max(0, Math.min(2, (int) num(c.get("type"))));
			if (str(c.get("isUsed")).equals("1")) {
				resolved++;
				done[type]++;
			} else {
				notSolved++;
				open[type]++;
			}
			typeMoney[type] += num(c.get("orderPayMoney"));
		}
		return ok().obj(row("totalMoney", money(money), "totalDdMoney", money(tipMoney), "totalOrder", String.valueOf(consults.size()),
				"totalResolved", String.valueOf(resolved), "totalNotSolved", String.valueOf(notSolved),
				"totalPhoneResolve", String.valueOf(done[0]), "totalPhoneNotSolved", String.valueOf(open[0]), "totalPhoneMoney", money(typeMoney[0]),
				"totalTalkResolve", String.valueOf(done[1]), "totalTalkNotSolved", String.valueOf(open[1]), "totalTalkMoney", money(typeMoney[1])));
	}

	// ---------------------------------------------------------------- reviews, forum, messages

	/** comment/mcreate: a forum comment (postId) or a review of a lawyer (doctorUserId), from a consultation or a profile (1 ok, 2 already reviewed). */
	static Reply createComment(Req r) {
		if (!r.has("content") && !r.has("star")) {
			return fail(0, "请填写评论内容");
		}
		if (r.has("postId")) {
			Map<String, Object> p = byId("posts", r.s("postId"));
			if (p == null) {
				return fail(0, "帖子不存在");
			}
			p.put("commentCount", String.valueOf((int) num(p.get("commentCount")) + 1));
			return new Reply(1, "发表成功").obj(commentView(insert("comments", r, "postId", "userId", "content")));
		}
		// a review from the chat names its consultation; one from a profile has no consultId
		String doctorId = r.s("doctorUserId"), consultId = r.s("consultId");
		Map<String, Object> consult = byId("consults", consultId);
		Map<String, Object> d = byId("users", doctorId);
		if (d == null) {
			return fail(0, "律师不存在");
		}
		for (Map<String, Object> c : where(where(table("comments"), "doctorUserId", doctorId), "userId", r.s("userId"))) {
			if (consultId.equals(str(c.get("consultId")))) {
				return fail(2, "您已评论过了");
			}
		}
		Map<String, Object> c = insert("comments", r, "userId", "star", "content");
		c.put("doctorUserId", doctorId);
		c.put("consultId", consultId);
		if (c.get("star").equals("")) {
			c.put("star", "3");
		}
		double sum = 0;
		List<Map<String, Object>> all = where(table("comments"), "doctorUserId", doctorId);
		for (Map<String, Object> x : all) {
			sum += num(x.get("star"));
		}
		d.put("star", String.valueOf(Math.round(sum / all.size())));
		if (consult != null) {
			consult.put("isUsed", "1");
		}
		return new Reply(1, "提交成功").obj(commentView(c));
	}

	static Map<String, Object> commentView(Map<String, Object> c) {
		Map<String, Object> v = view(c);
		Map<String, Object> u = byId("users", str(c.get("userId")));
		v.put("userName", u == null ? "" : str(u.get("name")));
		v.put("pic", u == null ? "" : str(u.get("pic")));
		v.put("regType", u == null ? "" : str(u.get("regType")));
		return v;
	}

	/** System messages for everyone (no userId) and for this user, newest first. */
	static List<Map<String, Object>> messagesFor(String userId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : newestFirst(table("messages"))) {
			String to = str(m.get("userId"));
			if (to.isEmpty() || to.equals(userId)) {
				out.add(m);
			}
		}
		return out;
	}

	/** base/msgBox: what would be pushed: unread replies, new consultations, notices (type 5) and feedback answers (type 1). */
	static Reply msgBox(Req r) {
		String userId = r.s("userId");
		int chat = 0, consult = 0;
		for (Map<String, Object> c : table("consults")) {
			if (userId.equals(c.get("userId"))) {
				chat += (int) num(c.get("_unreadUser"));
			} else if (userId.equals(c.get("doctorId"))) {
				int n = (int) num(c.get("_unreadDoctor"));
				if (where(table("chats"), "consultId", str(c.get("id"))).isEmpty()) {
					consult += n > 0 ? 1 : 0;
				} else {
					chat += n;
				}
			}
		}
		List<Object> adverts = new ArrayList<Object>(), feedback = new ArrayList<Object>();
		for (Map<String, Object> m : messagesFor(userId)) {
			if (str(m.get("_read")).contains("," + userId + ",")) {
				continue;
			}
			if (str(m.get("type")).equals("5")) {
				adverts.add(view(m));
			} else if (str(m.get("type")).equals("1")) {
				feedback.add(view(m));
			}
		}
		return ok().obj(row("chatCount", String.valueOf(chat), "consultCount", String.valueOf(consult), "advertCount", String.valueOf(adverts.size()),
				"feedbackCount", String.valueOf(feedback.size()))).top("list", adverts.isEmpty() ? feedback : adverts);
	}

	/** True when version a is newer than b (dotted numbers). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? (int) num(x[i]) : 0, q = i < y.length ? (int) num(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}
}
