// Stand-in for the app's backend (see StubServer): the lawyer's case assistant (archives/): cases,
// their payment records (costList), per-stage service records (litigationType 1-7) and case logs.
package stubserver;

import static stubserver.StubServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CaseActions {

	static void register() {
		ACTIONS.put("archives/mcreate", new Action() {
			public Reply run(Req r) {
				if (!r.has("userId")) {
					return fail(0, "请先登录");
				}
				Map<String, Object> c = insert("cases", r, "userId");
				for (String f : new String[] { "serverType", "busType1", "busType2", "partiesUserDetail", "partiesPic", "partiesUserInfo",
						"aboutUserInfo", "chargeContractDate", "contractDetail" }) {
					c.put(f, "");
				}
				for (int i = 1; i <= 7; i++) {
					c.put("costType" + i, "0");
				}
				c.put("useStatus", "1");
				c.put("total", "0");
				return ok().obj(c);
			}
		});
		ACTIONS.put("archives/mget", new Action() {
			public Reply run(Req r) {
				Map<String, Object> c = own(r, r.s("id"));
				if (c == null) {
					return fail(0, "案件不存在");
				}
				Map<String, Object> v = view(c);
				List<Object> costs = new ArrayList<Object>();
				for (Map<String, Object> k : where(table("costs"), "archivesId", r.s("id"))) {
					costs.add(view(k));
				}
				v.put("costList", costs);
				return ok().obj(v);
			}
		});
		ACTIONS.put("archives/mupdate", new Action() {
			public Reply run(Req r) {
				Map<String, Object> c = own(r, r.s("id"));
				if (c == null) {
					return fail(0, "案件不存在");
				}
				update(c, r, "costRecords", "total", "useStatus");
				if (r.p.containsKey("costRecords")) {
					Object parsed;
					try {
						parsed = Json.parse(r.s("costRecords").isEmpty() ? "[]" : r.s("costRecords"));
					} catch (RuntimeException e) {
						return fail(0, "costRecords格式不正确");
					}
					if (!(parsed instanceof List)) {
						return fail(0, "costRecords格式不正确");
					}
					removeWhere("costs", "archivesId", r.s("id"));
					for (Object o : (List<?>) parsed) {
						if (!(o instanceof Map)) {
							continue;
						}
						Map<?, ?> in = (Map<?, ?>) o;
						String id = str(in.get("id"));
						table("costs").add(row("id", id.isEmpty() ? newId() : id, "archivesId", r.s("id"), "contractDate", str(in.get("contractDate")),
								"price", str(in.get("price")), "costType", str(in.get("costType")), "detail", str(in.get("detail"))));
					}
					total(c);
				}
				return new Reply(1, "保存成功").obj(c);
			}
		});
		ACTIONS.put("archives/mlist", new Action() {
			public Reply run(Req r) {
				List<Map<String, Object>> rows = where(table("cases"), "userId", r.s("userId"));
				rows = where(rows, "useStatus", r.s("useStatus"));
				rows = where(rows, "busType1", r.s("busType1"));
				rows = where(rows, "busType2", r.s("busType2"));
				rows = search(rows, r.s("searchKey"), "partiesUserInfo", "aboutUserInfo", "partiesUserDetail");
				rows = between(rows, "createDate", r.s("createDate1"), r.s("createDate2"));
				if (r.has("chargeContractDate1") || r.has("chargeContractDate2")) {
					rows = between(rows, "chargeContractDate", r.s("chargeContractDate1"), r.s("chargeContractDate2"));
				}
				return ok().page(newestFirst(rows), r);
			}
		});
		ACTIONS.put("archives/delete", new Action() {
			public Reply run(Req r) {
				Map<String, Object> c = own(r, r.s("id"));
				if (c == null) {
					return fail(0, "案件不存在");
				}
				table("cases").remove(c);
				removeWhere("costs", "archivesId", r.s("id"));
				removeWhere("services", "archivesId", r.s("id"));
				removeWhere("notes", "archivesId", r.s("id"));
				return new Reply(1, "删除成功");
			}
		});
		ACTIONS.put("archives/mdeleteCost", new Action() {
			public Reply run(Req r) {
				Map<String, Object> k = byId("costs", r.s("id"));
				Map<String, Object> c = k == null ? null : own(r, str(k.get("archivesId")));
				if (c == null) {
					return fail(0, "记录不存在");
				}
				table("costs").remove(k);
				total(c);
				return new Reply(1, "删除成功");
			}
		});
		ACTIONS.put("archives/getLawyerService", new Action() {
			public Reply run(Req r) {
				if (own(r, r.s("archivesId")) == null) {
					return fail(0, "案件不存在");
				}
				return ok().obj(service(r.s("archivesId"), r.s("litigationType")));
			}
		});
		ACTIONS.put("archives/mcreateLawyerServer", new Action() {
			public Reply run(Req r) {
				Map<String, Object> c = own(r, r.s("archivesId"));
				String type = r.s("litigationType");
				if (c == null || r.i("litigationType", 0) < 1 || r.i("litigationType", 0) > 7) {
					return fail(0, "案件不存在");
				}
				Map<String, Object> s = service(r.s("archivesId"), type);
				if (s == null) {
					s = insert("services", r, "archivesId", "litigationType", "userId");
				}
				update(s, r, "costType1", "costType2", "costType3", "costType4", "costType5", "costType6", "costType7");
				String key = "costType" + type;
				c.put(key, r.p.containsKey(key) ? r.s(key) : "1");
				return new Reply(1, "保存成功").obj(s);
			}
		});
		ACTIONS.put("archives/mdeleteLawyerServiceByArchivesId", new Action() {
			public Reply run(Req r) {
				Map<String, Object> c = own(r, r.s("archivesId"));
				Map<String, Object> s = service(r.s("archivesId"), r.s("litigationType"));
				if (c == null || s == null) {
					return fail(0, "资料不存在");
				}
				table("services").remove(s);
				c.put("costType" + r.s("litigationType"), "0");
				return new Reply(1, "删除成功");
			}
		});
		ACTIONS.put("archives/notelist", new Action() {
			public Reply run(Req r) {
				return ok().page(newestFirst(where(table("notes"), "archivesId", r.s("archivesId"))), r);
			}
		});
		ACTIONS.put("archives/createNote", new Action() {
			public Reply run(Req r) {
				if (own(r, r.s("archivesId")) == null) {
					return fail(0, "案件不存在");
				}
				return new Reply(1, "保存成功").obj(insert("notes", r, "userId", "archivesId", "workDate", "title", "content"));
			}
		});
		ACTIONS.put("archives/updateNote", new Action() {
			public Reply run(Req r) {
				Map<String, Object> n = byId("notes", r.s("id"));
				if (n == null || !r.s("userId").equals(n.get("userId"))) {
					return fail(0, "日志不存在");
				}
				update(n, r, "archivesId");
				return new Reply(1, "保存成功").obj(n);
			}
		});
		ACTIONS.put("archives/deleteNote", new Action() {
			public Reply run(Req r) {
				Map<String, Object> n = byId("notes", r.s("id"));
				if (n == null || !r.s("userId").equals(n.get("userId"))) {
					return fail(0, "日志不存在");
				}
				table("notes").remove(n);
				return new Reply(1, "删除成功");
			}
		});
	}

	/** The case with this id if it belongs to the posting lawyer (userId). */
	static Map<String, Object> own(Req r, String id) {
		Map<String, Object> c = byId("cases", id);
		return c != null && r.s("userId").equals(c.get("userId")) ? c : null;
	}

	static Map<String, Object> service(String archivesId, String litigationType) {
		List<Map<String, Object>> rows = where(where(table("services"), "archivesId", archivesId), "litigationType", litigationType);
		return archivesId.isEmpty() || litigationType.isEmpty() || rows.isEmpty() ? null : rows.get(0);
	}

	/** The case's total: the sum of its payment records. */
	static void total(Map<String, Object> c) {
		double sum = 0;
		for (Map<String, Object> k : where(table("costs"), "archivesId", str(c.get("id")))) {
			sum += num(k.get("price"));
		}
		c.put("total", money(sum));
	}
}
