// Stand-in for the app's backend (see StubServer): the record books kept per user: family members
// (family/), their diary (flog/, by familyId) and a lawyer's client files (patients/).
package stubserver;

import static stubserver.StubServer.*;

import java.util.List;
import java.util.Map;

class RecordActions {

	static void register() {
		crud("family", "families");
		crud("flog", "flogs");
		crud("patients", "patients");
	}

	/** mcreate / mupdate / mdelete / mget / mlist over one table of rows owned by userId. */
	static void crud(final String prefix, final String table) {
		ACTIONS.put(prefix + "/mcreate", new Action() {
			public Reply run(Req r) {
				if (!r.has("userId")) {
					return fail(0, "请先登录");
				}
				Map<String, Object> row = insert(table, r, "userId");
				update(row, r);
				return new Reply(1, "添加成功").obj(row);
			}
		});
		ACTIONS.put(prefix + "/mupdate", new Action() {
			public Reply run(Req r) {
				Map<String, Object> row = byId(table, r.s("id"));
				if (row == null || r.has("userId") && !r.s("userId").equals(row.get("userId"))) {
					return fail(0, "记录不存在");
				}
				update(row, r);
				return new Reply(1, "保存成功").obj(row);
			}
		});
		ACTIONS.put(prefix + "/mdelete", new Action() {
			public Reply run(Req r) {
				Map<String, Object> row = byId(table, r.s("id"));
				if (row == null || r.has("userId") && !r.s("userId").equals(row.get("userId"))) {
					return fail(0, "记录不存在");
				}
				table(table).remove(row);
				if (table.equals("families")) {
					removeWhere("flogs", "familyId", r.s("id"));
				}
				return new Reply(1, "删除成功");
			}
		});
		ACTIONS.put(prefix + "/mget", new Action() {
			public Reply run(Req r) {
				Map<String, Object> row = byId(table, r.s("id"));
				return row == null ? fail(0, "记录不存在") : ok().obj(row);
			}
		});
		ACTIONS.put(prefix + "/mlist", new Action() {
			public Reply run(Req r) {
				List<Map<String, Object>> rows = where(table(table), "userId", r.s("userId"));
				rows = where(rows, "familyId", r.s("familyId"));
				rows = where(rows, "sex", r.s("sex"));
				rows = search(rows, r.s("searchKey"), "name", "phone", "note", "detail");
				rows = between(rows, "createDate", r.s("startdate"), "");
				return ok().page(newestFirst(rows), r);
			}
		});
	}
}
