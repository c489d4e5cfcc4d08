// Stand-in for the app's backend server (http://api.example), which can't be had: a small in-memory
// server on the JDK's com.sun.net.httpserver that answers each xxx/yyy.action the app posts, in the
// wire format of CONVENTIONS.md, from data it keeps (seeded from stubs/server/seed.json).
// Also stands in for the SMS gateway: user/msendVailCode keeps a code per phone (see lastCode).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	/** One action of the server: reads the posted fields, answers a Reply. */
	public interface Action {
		Reply run(Req r);
	}

	static final Map<String, Action> ACTIONS = new HashMap<String, Action>();
	static final Object LOCK = new Object();

	/** Tables of rows (field -> String value, or a List for nested rows); fields starting with "_" are never sent. */
	static final Map<String, List<Map<String, Object>>> DB = new HashMap<String, List<Map<String, Object>>>();
	static final Map<String, Object> SETTINGS = new HashMap<String, Object>();
	static final Map<String, String> CODES = new HashMap<String, String>();
	static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();
	static long nextId = 10000;
	static final Random RANDOM = new Random();

	private static StubServer instance;
	private HttpServer http;
	private ExecutorService pool;

	static {
		UserActions.register();
		ConsultActions.register();
		RecordActions.register();
		CaseActions.register();
		ACTIONS.put("file/updateimg", new Action() {
			public Reply run(Req r) {
				return upload(r, ".jpg");
			}
		});
		ACTIONS.put("file/uploadvideo", new Action() {
			public Reply run(Req r) {
				return upload(r, ".mp3");
			}
		});
		reset();
	}

	/** Starts the server on 127.0.0.1:port once per JVM; later calls return the running one. */
	public static synchronized StubServer start(int port) {
		if (instance != null) {
			return instance;
		}
		try {
			StubServer s = new StubServer();
			s.http = HttpServer.create(new InetSocketAddress(System.getProperty("stubserver.host", "127.0.0.1"), port), 50);
			s.pool = Executors.newFixedThreadPool(4);
			s.http.setExecutor(s.pool);
			s.http.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
				}
			});
			s.http.start();
			WeChatService.start(System.getProperty("stubserver.host", "127.0.0.1"));
			instance = s;
			return s;
		} catch (IOException e) {
			throw new RuntimeException("stub server cannot bind 127.0.0.1:" + port, e);
		}
	}

	public synchronized void stop() {
		synchronized (StubServer.class) {
			http.stop(0);
			pool.shutdownNow();
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** Starts on port 80 (or the port given) and blocks. */
	public static void main(String[] a) throws InterruptedException {
		int port = a.length > 0 ? Integer.parseInt(a[0]) : 80;
		start(port);
		System.out.println("stub server on http://127.0.0.1:" + port + "/");
		Thread.currentThread().join();
	}

	/** Back to the seed data: drops everything stored since, the SMS codes and the uploads. */
	public static void reset() {
		synchronized (LOCK) {
			DB.clear();
			SETTINGS.clear();
			CODES.clear();
			FILES.clear();
			nextId = 10000;
			loadSeed();
		}
		WeChatService.reset();
	}

	/** Test hook: sets one of the seed's settings (e.g. the latest "version" offered) until the next reset. */
	public static void setting(String key, String value) {
		synchronized (LOCK) {
			SETTINGS.put(key, value);
		}
	}

	/** The last SMS code sent to a phone by user/msendVailCode, or null. */
	public static String lastCode(String phone) {
		synchronized (LOCK) {
			return CODES.get(phone);
		}
	}

	// ---------------------------------------------------------------- seed

	@SuppressWarnings("unchecked")
	private static void loadSeed() {
		String text;
		try {
			text = new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException("stub server: cannot read seed file", e);
		}
		Map<String, Object> seed = (Map<String, Object>) Json.parse(text);
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			if (e.getValue() instanceof List) {
				List<Map<String, Object>> rows = table(e.getKey());
				for (Object o : (List<Object>) e.getValue()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (Map.Entry<String, Object> f : ((Map<String, Object>) o).entrySet()) {
						row.put(f.getKey(), f.getValue() == null ? "" : str(f.getValue()));
					}
					rows.add(row);
				}
			} else {
				SETTINGS.put(e.getKey(), e.getValue());
			}
		}
		for (Map<String, Object> u : table("users")) {
			if ("1".equals(u.get("regType")) && !u.containsKey("_loginPhone")) {
				u.put("_loginPhone", u.get("phone"));
			}
		}
	}

	private static File seedFile() {
		String prop = System.getProperty("stubserver.seed");
		if (prop != null && new File(prop).isFile()) {
			return new File(prop);
		}
		File f = new File("stubs/server/seed.json");
		if (f.isFile()) {
			return f;
		}
		// started elsewhere: look upwards from the compiled classes for the project's stubs/server
		try {
			File d = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; d != null; d = d.getParentFile()) {
				File c = new File(d, "stubs/server/seed.json");
				if (c.isFile()) {
					return c;
				}
			}
		} catch (Exception ignored) {
		}
		return f;
	}

	// ---------------------------------------------------------------- http

	private static void serve(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json;charset=UTF-8";
		int code = 200;
		try {
			String path = ex.getRequestURI().getPath();
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("files/")) {
				byte[] f;
				synchronized (LOCK) {
					f = FILES.get(path.substring(6));
				}
				if (f == null) {
					code = 404;
					out = new byte[0];
				} else {
					out = f;
					type = path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".png") ? "image/png" : "image/jpeg";
				}
			} else {
				Req r = new Req();
				r.action = path.endsWith(".action") ? path.substring(0, path.length() - 7) : path;
				String host = ex.getRequestHeaders().getFirst("Host");
				r.base = "http://" + (host == null ? "api.example" : host);
				parseForm(ex.getRequestURI().getRawQuery(), r.p);
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
					parseMultipart(body, ct, r);
				} else {
					parseForm(new String(body, StandardCharsets.ISO_8859_1), r.p);
				}
				out = handle(r).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = Json.write(new Reply(0, "server error: " + e).toMap()).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** Runs one action (posted fields already in r) and answers the JSON text. */
	static String handle(Req r) {
		Action a = ACTIONS.get(r.action);
		Reply reply;
		if (a == null) {
			reply = new Reply(0, "unknown action");
		} else {
			synchronized (LOCK) {
				reply = a.run(r);
			}
		}
		return Json.write(reply.toMap());
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String ct, Req r) {
		int bi = ct.indexOf("boundary=");
		String boundary = ct.substring(bi + 9).split(";")[0].trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before the delimiter
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			if (filename != null) {
				r.files.put(name, data);
				r.fileNames.put(name, filename);
			} else if (name != null) {
				r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		for (String part : head.split(";|\r\n")) {
			part = part.trim();
			if (part.startsWith(key + "=")) {
				String v = part.substring(key.length() + 1);
				return v.startsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** file/updateimg, file/uploadvideo: keeps the "coverImg" part and answers its URL on this server. */
	static Reply upload(Req r, String defaultExt) {
		byte[] data = r.files.get("coverImg");
		if (data == null || data.length == 0) {
			return new Reply(0, "no file");
		}
		String fn = r.fileNames.get("coverImg");
		String ext = fn != null && fn.lastIndexOf('.') > 0 ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : defaultExt;
		String name = newId() + ext;
		FILES.put(name, data);
		String url = r.base + "/files/" + name;
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("uploadPath", url);
		return new Reply(1, "上传成功").top("uploadPath", url).obj(o);
	}

	// ---------------------------------------------------------------- request / reply

	/** The posted fields of one request. */
	public static class Req {
		String action = "";
		String base = "http://api.example";
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();

		/** The field, or "" when absent. */
		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		boolean has(String k) {
			return !s(k).isEmpty();
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** One answer: status, message, optional obj and list, plus extra top-level fields. */
	public static class Reply {
		int status;
		String message;
		Map<String, Object> obj;
		List<Map<String, Object>> rows;
		int pageNum = 1;
		int pageSize = 10;
		int total;
		final Map<String, Object> top = new LinkedHashMap<String, Object>();

		Reply(int status, String message) {
			this.status = status;
			this.message = message;
		}

		Reply obj(Map<String, Object> o) {
			this.obj = o;
			return this;
		}

		Reply top(String k, Object v) {
			top.put(k, v);
			return this;
		}

		/** One page of rows as the caller asked for it (pageNum, pageSize; default 1 and 10). */
		Reply page(List<Map<String, Object>> all, Req r) {
			pageNum = Math.max(1, r.i("pageNum", 1));
			pageSize = r.i("pageSize", 10) > 0 ? r.i("pageSize", 10) : 10;
			total = all.size();
			int from = Math.min(total, (pageNum - 1) * pageSize);
			int to = Math.min(total, from + pageSize);
			rows = new ArrayList<Map<String, Object>>(all.subList(from, to));
			return this;
		}

		/** Every row on one page. */
		Reply all(List<Map<String, Object>> all) {
			rows = all;
			total = all.size();
			pageNum = 1;
			pageSize = Math.max(10, total);
			return this;
		}

		Map<String, Object> toMap() {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("status", status);
			m.put("message", message);
			m.putAll(top);
			m.put("obj", obj == null ? new LinkedHashMap<String, Object>() : view(obj));
			if (rows != null) {
				List<Object> out = new ArrayList<Object>();
				for (Map<String, Object> row : rows) {
					out.add(view(row));
				}
				Map<String, Object> l = new LinkedHashMap<String, Object>();
				l.put("pageList", out);
				l.put("totalRecord", total);
				l.put("pageNum", pageNum);
				l.put("pageSize", pageSize);
				m.put("list", l);
			}
			return m;
		}
	}

	static Reply ok() {
		return new Reply(1, "操作成功");
	}

	static Reply fail(int status, String message) {
		return new Reply(status, message);
	}

	// ---------------------------------------------------------------- data helpers

	static List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = DB.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			DB.put(name, t);
		}
		return t;
	}

	/** A copy of a row without its hidden ("_") fields; nested row lists are copied the same way. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> view(Map<String, Object> row) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (e.getKey().startsWith("_")) {
				continue;
			}
			Object v = e.getValue();
			if (v instanceof List) {
				List<Object> l = new ArrayList<Object>();
				for (Object o : (List<Object>) v) {
					l.add(o instanceof Map ? view((Map<String, Object>) o) : o);
				}
				v = l;
			}
			m.put(e.getKey(), v);
		}
		return m;
	}

	static String newId() {
		return String.valueOf(++nextId);
	}

	/** A new row in a table with a fresh id and createDate, holding the given posted fields. */
	static Map<String, Object> insert(String table, Req r, String... fields) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", newId());
		for (String f : fields) {
			row.put(f, r.s(f));
		}
		row.put("createDate", now());
		table(table).add(row);
		return row;
	}

	static Map<String, Object> byId(String table, String id) {
		if (id == null || id.isEmpty()) {
			return null;
		}
		for (Map<String, Object> row : table(table)) {
			if (id.equals(row.get("id"))) {
				return row;
			}
		}
		return null;
	}

	static boolean remove(String table, String id) {
		Map<String, Object> row = byId(table, id);
		return row != null && table(table).remove(row);
	}

	/** Rows whose field equals the value; an empty value matches every row. */
	static List<Map<String, Object>> where(List<Map<String, Object>> rows, String field, String value) {
		if (value == null || value.isEmpty()) {
			return rows;
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			if (value.equals(str(row.get(field)))) {
				out.add(row);
			}
		}
		return out;
	}

	/** Rows where any of the fields contains the key; an empty key matches every row. */
	static List<Map<String, Object>> search(List<Map<String, Object>> rows, String key, String... fields) {
		if (key == null || key.isEmpty()) {
			return rows;
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			for (String f : fields) {
				if (str(row.get(f)).contains(key)) {
					out.add(row);
					break;
				}
			}
		}
		return out;
	}

	/** Rows whose date field (its yyyy-MM-dd part) lies within [from, to]; empty bounds are open. */
	static List<Map<String, Object>> between(List<Map<String, Object>> rows, String field, String from, String to) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			String d = day(str(row.get(field)));
			if (!from.isEmpty() && (d.isEmpty() || d.compareTo(day(from)) < 0)) {
				continue;
			}
			if (!to.isEmpty() && (d.isEmpty() || d.compareTo(day(to)) > 0)) {
				continue;
			}
			out.add(row);
		}
		return out;
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
		Collections.reverse(out);
		return out;
	}

	/** Copies the posted fields (all but id/userId and the names given) into the row. */
	static void update(Map<String, Object> row, Req r, String... skip) {
		outer:
		for (Map.Entry<String, String> e : r.p.entrySet()) {
			String k = e.getKey();
			if (k.equals("id") || k.equals("userId") || k.startsWith("_")) {
				continue;
			}
			for (String s : skip) {
				if (k.equals(s)) {
					continue outer;
				}
			}
			row.put(k, e.getValue());
		}
	}

	static void removeWhere(String table, String field, String value) {
		Iterator<Map<String, Object>> it = table(table).iterator();
		while (it.hasNext()) {
			if (value.equals(str(it.next().get(field)))) {
				it.remove();
			}
		}
	}

	static String str(Object o) {
		if (o == null) {
			return "";
		}
		if (o instanceof Double) {
			return money((Double) o);
		}
		return o.toString();
	}

	static double num(Object o) {
		try {
			return Double.parseDouble(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A number as text: "12" for whole numbers, "12.5" otherwise. */
	static String money(double d) {
		if (d == Math.rint(d)) {
			return String.valueOf((long) d);
		}
		return String.valueOf(Math.round(d * 100) / 100.0);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return now().substring(0, 10);
	}

	static String day(String date) {
		return date.length() >= 10 ? date.substring(0, 10) : date;
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
