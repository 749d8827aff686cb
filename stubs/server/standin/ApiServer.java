// Stand-in for the app's API server, which can't be reached from here (this is not the real server):
// the JDK's HttpServer answering the app's endpoints from the in-memory Store, plus the
// chat relay used by the EaseMob SDK stand-in and the hooks the tests use.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static standin.Store.find;
import static standin.Store.ids;
import static standin.Store.newestFirst;
import static standin.Store.s;

public class ApiServer {

	private static final Object LOCK = new Object();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Map<String, byte[]> PNGS = new HashMap<>();
	private static HttpServer sServer;
	private static Store sStore;
	private static String sKey;
	private static int sOfferCode;
	private static String sOfferUrl;
	private static String sEnvelopeVersion = "0";
	private static int sMsgId;
	private static final Map<String, String> ANSWERS = new HashMap<>();

	// ---- lifecycle and test hooks ----

	public static synchronized void ensureStarted() {
		if (sServer != null) {
			return;
		}
		synchronized (LOCK) {
			if (sStore == null) {
				sStore = new Store();
			}
		}
		int port = Integer.getInteger("standin.port", 80);
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", ApiServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}));
			// started from a daemon thread, so its dispatcher thread is a daemon too and a test JVM can end
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			sServer = server;
		} catch (IOException e) {
			throw new UncheckedIOException("standin: can't listen on port " + port, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** seed state again; no sessions, chat sessions (their tokens answer errcode 4), chat messages, key override, offered version */
	public static synchronized void reset() {
		Store store = new Store();
		synchronized (LOCK) {
			sStore = store;
			sKey = null;
			sOfferCode = 0;
			sOfferUrl = null;
			sEnvelopeVersion = "0";
			ANSWERS.clear();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		System.err.println("standin: listening on " + sServer.getAddress());
		Thread.currentThread().join();
	}

	/** KY-UKEY key; overrides KYB_ENCRYPT_KEY until reset(); "" = no check */
	public static void setKey(String key) {
		synchronized (LOCK) {
			sKey = key;
		}
	}

	/** /misc/version offers this versionCode and APK (null = the stand-in's own download); 0 = no update */
	public static void offerVersion(int versionCode, String apkUrl) {
		synchronized (LOCK) {
			sOfferCode = versionCode;
			sOfferUrl = apkUrl != null ? apkUrl : "http://mapi.appportal.example/down/kaoyanpro-" + versionCode + ".apk";
		}
	}

	/** the "version" every envelope carries ("0" until reset); higher than 7 makes the app ask for an update */
	public static void setEnvelopeVersion(String version) {
		synchronized (LOCK) {
			sEnvelopeVersion = version;
		}
	}

	/** requests to this path get this body as it is (a server that answers badly) and change nothing, until it is set to null */
	public static void answer(String path, String body) {
		synchronized (LOCK) {
			ANSWERS.put(path, body);
		}
	}

	/** back office: certification result for a teacher ("1" passed, "5" rejected with a reason) */
	public static void setAuthState(String uid, String state, String reason) {
		synchronized (LOCK) {
			JsonObject u = sStore.user(uid);
			if (u == null) {
				throw new IllegalArgumentException("standin: no teacher " + uid);
			}
			u.addProperty("state", state);
			u.addProperty("reject_reason", reason == null ? "" : reason);
			sStore.fillUser(u);
		}
	}

	/** back office: the reply to a feedback */
	public static void replyFeedback(String id, String reply) {
		synchronized (LOCK) {
			JsonObject f = find(sStore.feedback, "id", id);
			if (f == null) {
				throw new IllegalArgumentException("standin: no feedback " + id);
			}
			f.addProperty("reply", reply);
		}
	}

	/** a chat message from another account; returns its msgid */
	public static String sendChat(String from, String to, String body) {
		return sendChat(from, to, body, null);
	}

	public static String sendChat(String from, String to, String body, Map<String, String> attrs) {
		JsonObject a = new JsonObject();
		if (attrs != null) {
			attrs.forEach(a::addProperty);
		}
		synchronized (LOCK) {
			return deliver(from, to, null, body, String.valueOf(System.currentTimeMillis()), a);
		}
	}

	/** the chat account logs in on another device: the app's session of it gets the conflict */
	public static void loginChatElsewhere(String user) {
		synchronized (LOCK) {
			sStore.chatLogin(user);
		}
	}

	/** the devices registered for push (/misc/push/add), or with hits the push hits (/misc/push/hits), as sent */
	public static List<Map<String, String>> pushRecords(boolean hits) {
		List<Map<String, String>> result = new ArrayList<>();
		synchronized (LOCK) {
			for (JsonObject r : hits ? sStore.hits : sStore.pushes) {
				Map<String, String> row = new LinkedHashMap<>();
				r.keySet().forEach(k -> row.put(k, s(r, k)));
				result.add(row);
			}
		}
		return result;
	}

	/** what waits for a chat account (not removed): msgid, from, to, body, time, attrs (JSON) */
	public static List<Map<String, String>> inbox(String user) {
		List<Map<String, String>> result = new ArrayList<>();
		synchronized (LOCK) {
			for (JsonObject m : sStore.inbox.getOrDefault(user, new ArrayList<>())) {
				Map<String, String> row = new LinkedHashMap<>();
				for (String k : new String[] { "msgid", "from", "to", "body", "time" }) {
					row.put(k, s(m, k));
				}
				row.put("attrs", m.get("attrs").toString());
				result.add(row);
			}
		}
		return result;
	}

	/** back office: a teacher's course with that title, as stored (null when there is none) */
	public static Map<String, String> course(String uid, String title) {
		synchronized (LOCK) {
			for (JsonObject c : sStore.courses) {
				if (s(c, "tuid").equals(uid) && s(c, "title").equals(title)) {
					Map<String, String> row = new LinkedHashMap<>();
					for (String k : c.keySet()) {
						row.put(k, s(c, k));
					}
					return row;
				}
			}
		}
		return null;
	}

	private static String deliver(String from, String to, String msgid, String body, String time, JsonObject attrs) {
		JsonObject m = new JsonObject();
		m.addProperty("msgid", msgid == null || msgid.isEmpty() ? "standin-" + (++sMsgId) : msgid);
		m.addProperty("from", from);
		m.addProperty("to", to);
		m.addProperty("body", body);
		m.addProperty("time", time);
		m.add("attrs", attrs);
		sStore.inbox.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
		return s(m, "msgid");
	}

	// ---- HTTP ----

	private static class Req {
		String method, path, token, setCookie;
		Map<String, String> p = new HashMap<>();
		List<String[]> form = new ArrayList<>();
		Map<String, byte[]> files = new HashMap<>();
		HttpExchange ex;

		String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}

		boolean has(String key) {
			return p.containsKey(key);
		}
	}

	private static class Raw {
		int code;
		String type, location;
		byte[] body;

		Raw(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			if (Boolean.getBoolean("standin.log")) {
				System.err.println("standin: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
			}
			Req q = parse(ex);
			Object out;
			synchronized (LOCK) {
				String answer = ANSWERS.get(q.path);
				out = answer != null ? new Raw(200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8)) : route(q);
			}
			if (q.setCookie != null) {
				ex.getResponseHeaders().add("Set-Cookie", q.setCookie);
			}
			Raw raw = out instanceof Raw ? (Raw) out
					: out == null ? new Raw(404, "text/plain", "not found".getBytes())
					: new Raw(200, "application/json; charset=utf-8", GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8));
			ex.getResponseHeaders().set("Content-Type", raw.type);
			if (raw.location != null) {
				ex.getResponseHeaders().set("Location", raw.location);
			}
			ex.sendResponseHeaders(raw.code, raw.body.length == 0 ? -1 : raw.body.length);
			ex.getResponseBody().write(raw.body);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req q = new Req();
		q.ex = ex;
		q.method = ex.getRequestMethod();
		q.path = ex.getRequestURI().getPath();
		for (String[] kv : pairs(ex.getRequestURI().getRawQuery())) {
			q.p.put(kv[0], kv[1]);
		}
		for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String c : cookies.split(";")) {
				if (c.trim().startsWith("FDX_auth=")) {
					q.token = c.trim().substring("FDX_auth=".length()).replace("\"", "");
				}
			}
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(q, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else if (body.length > 0) {
			q.form = pairs(new String(body, StandardCharsets.UTF_8));
		}
		for (String[] kv : q.form) {
			q.p.put(kv[0], kv[1]);
		}
		return q;
	}

	private static List<String[]> pairs(String raw) {
		List<String[]> result = new ArrayList<>();
		if (raw != null) {
			for (String part : raw.split("&")) {
				if (!part.isEmpty()) {
					int eq = part.indexOf('=');
					result.add(new String[] { decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)) });
				}
			}
		}
		return result;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void multipart(Req q, byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (head.contains("filename=")) {
					q.files.put(name.group(1), content);
				} else {
					q.form.add(new String[] { name.group(1), new String(content, StandardCharsets.UTF_8) });
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** md5(KY-UUID + "," + md5(encoded string values sorted by name, joined by ",") + "," + key) */
	private static boolean ukeyOk(Req q) {
		String key = sKey != null ? sKey : System.getenv("KYB_ENCRYPT_KEY");
		if (key == null || key.isEmpty()) {
			return true;
		}
		String ukey = q.ex.getRequestHeaders().getFirst("KY-UKEY");
		String uuid = q.ex.getRequestHeaders().getFirst("KY-UUID");
		if (ukey == null) {
			return false;
		}
		List<String[]> sorted = new ArrayList<>(q.form);
		sorted.sort((a, b) -> a[0].compareTo(b[0]));
		List<String> values = new ArrayList<>();
		for (String[] kv : sorted) {
			values.add(URLEncoder.encode(kv[1], StandardCharsets.UTF_8));
		}
		String inner = Store.md5(String.join(",", values));
		for (String in : new String[] { inner, inner.toUpperCase() }) {
			if (Store.md5((uuid == null ? "" : uuid) + "," + in + "," + key).equalsIgnoreCase(ukey.trim())) {
				return true;
			}
		}
		return false;
	}

	// ---- envelopes ----

	private static JsonObject env(String errcode, String errmsg, String state, JsonElement res) {
		JsonObject o = new JsonObject();
		o.addProperty("errcode", errcode);
		o.addProperty("errmsg", errmsg);
		o.addProperty("version", sEnvelopeVersion);
		o.addProperty("state", state);
		if (res != null) {
			o.add("res", res);
		}
		return o;
	}

	private static JsonObject ok(JsonElement res) {
		return env("0", "", "1", res);
	}

	private static JsonObject err(String msg) {
		return env("1", msg, "0", null);
	}

	private static JsonObject page(List<JsonObject> all, Req q, int psize) {
		int skip = (int) Store.num(q.get("skip"));
		if (q.has("psize")) {
			psize = (int) Math.min(Integer.MAX_VALUE, Store.num(q.get("psize")));
		}
		JsonArray list = new JsonArray();
		for (int i = Math.max(0, skip); i < all.size() && list.size() < psize; i++) {
			list.add(all.get(i));
		}
		JsonObject res = new JsonObject();
		res.add("list", list);
		res.addProperty("skip", String.valueOf(skip));
		res.addProperty("total", String.valueOf(all.size()));
		res.addProperty("psize", String.valueOf(list.size()));
		return res;
	}

	private static JsonArray array(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		list.forEach(a::add);
		return a;
	}

	private static JsonObject login(Store st, Req q, JsonObject u) {
		q.setCookie = "FDX_auth=" + st.login(s(u, "uid")) + "; Path=/";
		return ok(st.userOut(u));
	}

	private static void bind(Store st, Req q, String uid) {
		if ("1".equals(q.get("isbind")) && !q.get("openid").isEmpty()) {
			st.binds.put(q.get("opentype") + ":" + q.get("openid"), uid);
		}
	}

	/** a chat token that is not its account's latest login: errcode 2 (logged in elsewhere), 4 (unknown, e.g. before reset) */
	private static JsonObject chatRefused(Store st, Req q) {
		String user = st.chatSessions.get(q.get("token"));
		if (user == null) {
			return env("4", "聊天会话无效", "0", null);
		}
		return q.get("token").equals(st.chatTokens.get(user)) ? null : env("2", "账号在别的地方登录", "0", null);
	}

	// ---- routes ----

	private static Object route(Req q) {
		Store st = sStore;
		String path = q.path;
		if ("POST".equals(q.method) && !path.startsWith("/chat/") && !ukeyOk(q)) {
			return err("KY-UKEY refused");
		}
		if (path.startsWith("/atth/") || path.startsWith("/style/")) {
			return image(st, path);
		}
		if (path.startsWith("/down/") && path.endsWith(".apk")) {
			return new Raw(200, "application/vnd.android.package-archive", apk());
		}
		switch (path) {
		case "/":
			return html("考研帮", "<h1>考研帮</h1><p>考研路上，有帮就有希望。</p>");
		case "/member.php":
			return html("找回密码", "<h1>找回密码</h1><form method=\"get\"><input name=\"email\" placeholder=\"注册邮箱\"/>"
					+ "<button type=\"submit\">发送重置邮件</button></form>");
		case "/misc/version": {
			JsonObject r = new JsonObject();
			boolean offer = sOfferCode > 0;
			r.addProperty("url", offer ? sOfferUrl : "");
			r.addProperty("version", offer ? sOfferCode : 7);
			r.addProperty("minversion", 0);
			r.addProperty("verdesc", offer ? "发现新版本，请下载更新。" : "");
			r.addProperty("domain", "");
			return ok(r);
		}
		case "/teacher/user/login": {
			String name = q.get("uname");
			JsonObject u = find(st.users, "uname", name);
			if (u == null && !name.isEmpty()) {
				u = find(st.users, "email", name);
			}
			if (u == null) {
				return err("用户不存在");
			}
			if (!s(u, "passwd").equals(q.get("passwd"))) {
				return err("密码错误");
			}
			bind(st, q, s(u, "uid"));
			return login(st, q, u);
		}
		case "/user/login/isbind": {
			if (q.get("openid").isEmpty()) {
				return env("1", "缺少openid", "-1", null);
			}
			JsonObject u = st.user(st.binds.getOrDefault(q.get("type") + ":" + q.get("openid"), ""));
			return u == null ? env("0", "", "0", null) : login(st, q, u);
		}
		case "/user/register/add": {
			String name = q.get("uname"), email = q.get("email");
			if (name.isEmpty() || q.get("passwd").isEmpty()) {
				return err("请填写用户名和密码");
			}
			for (JsonObject u : st.users) {
				if (s(u, "uname").equalsIgnoreCase(name)) {
					return err("用户名已存在");
				}
				if (!email.isEmpty() && s(u, "email").equalsIgnoreCase(email)) {
					return err("邮箱已被注册");
				}
			}
			if (find(st.students, "uname", name) != null) {
				return err("用户名已存在");
			}
			long uid = 10000;
			for (JsonObject u : st.users) {
				uid = Math.max(uid, Store.num(s(u, "uid")));
			}
			JsonObject u = new JsonObject();
			u.addProperty("uid", String.valueOf(uid + 1));
			u.addProperty("uname", name);
			u.addProperty("passwd", q.get("passwd"));
			u.addProperty("email", email);
			u.addProperty("ctime", String.valueOf(System.currentTimeMillis() / 1000));
			st.fillUser(u);
			st.users.add(u);
			bind(st, q, s(u, "uid"));
			return login(st, q, u);
		}
		case "/user/logout":
			st.sessions.remove(q.token);
			q.setCookie = "FDX_auth=deleted; Path=/; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT";
			return ok(null);
		case "/misc/school/list": {
			List<JsonObject> all = new ArrayList<>();
			String wd = q.get("wd").trim();
			for (JsonObject sc : st.schools) {
				if (sc.getAsJsonArray("types").toString().contains("\"" + q.get("type") + "\"") && s(sc, "name").contains(wd)) {
					JsonObject o = sc.deepCopy();
					o.remove("types");
					all.add(o);
				}
			}
			return ok(page(all, q, 20));
		}
		case "/misc/major/list": {
			List<JsonObject> all = new ArrayList<>();
			String pid = q.get("pid"), wd = q.get("wd").trim();
			for (JsonObject m : st.majors) {
				boolean category = s(m, "pid").equals("1000") || s(m, "pid").equals("2000");
				if (q.has("wd") ? !category && s(m, "name").contains(wd)
						: pid.equals("0") ? category : s(m, "pid").equals(pid)) {
					all.add(m);
				}
			}
			return ok(page(all, q, 100000));
		}
		case "/fudao/task/types": {
			JsonObject res = new JsonObject();
			res.add("list", array(st.courseTypes));
			return ok(res);
		}
		case "/misc/feedback/add": {
			if (q.get("content").trim().isEmpty()) {
				return err("请填写反馈内容");
			}
			JsonObject f = new JsonObject();
			f.addProperty("id", String.valueOf(st.newId()));
			f.addProperty("content", q.get("content"));
			f.addProperty("contact", q.get("contact"));
			f.addProperty("reply", "");
			f.addProperty("ctime", System.currentTimeMillis() / 1000);
			st.feedback.add(f);
			return env("0", "提交成功", s(f, "id"), null);
		}
		case "/misc/feedback/list": {
			List<String> wanted = ids(q.get("ids"));
			List<JsonObject> all = new ArrayList<>();
			for (int i = st.feedback.size() - 1; i >= 0; i--) {
				if (wanted.contains(s(st.feedback.get(i), "id"))) {
					all.add(st.feedback.get(i));
				}
			}
			return ok(page(all, q, 20));
		}
		case "/misc/siteinfo/about":
		case "/misc/siteinfo/clause": {
			JsonObject res = new JsonObject();
			res.addProperty("content", s(st.texts, path.endsWith("about") ? "about" : "clause"));
			return ok(res);
		}
		case "/misc/app/list":
			return ok(page(st.apps, q, 10));
		case "/misc/app/down": {
			JsonObject app = find(st.apps, "id", q.get("id"));
			if (app == null) {
				return null;
			}
			Raw r = new Raw(302, "text/plain", new byte[0]);
			r.location = s(app, "url");
			return r;
		}
		case "/news/article/list": {
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject n : st.news) {
				if (s(n, "cid").equals(q.get("cid"))) {
					all.add(n);
				}
			}
			JsonObject res = page(all, q, 100000);
			return env("0", "", "0", res);
		}
		case "/news/article/get": {
			JsonObject n = find(st.news, "id", q.get("id"));
			return n == null ? err("文章不存在") : ok(n);
		}
		case "/misc/push/add": {
			JsonObject me = st.session(q.token);
			JsonObject rec = new JsonObject();
			for (String[] kv : q.form) {
				rec.addProperty(kv[0], kv[1]);
			}
			if (me != null) {
				rec.addProperty("uid", s(me, "uid"));
			}
			st.pushes.add(rec);
			return ok(null);
		}
		case "/misc/push/hits": {
			JsonObject rec = new JsonObject();
			q.p.forEach(rec::addProperty);
			st.hits.add(rec);
			return ok(null);
		}
		case "/fudao/message/register": {
			String name = q.get("username"), pass = q.get("password");
			if (name.isEmpty() || pass.isEmpty()) {
				return err("缺少用户名或密码");
			}
			String[] old = st.chat.get(name);
			if (old != null && !old[0].equals(pass)) {
				return err("用户名已存在");
			}
			st.chat.put(name, new String[] { pass, q.get("nickname") });
			JsonObject me = st.session(q.token);
			if (me != null) {
				me.addProperty("istim", "1");
			}
			return ok(null);
		}
		case "/chat/login": {
			String[] acc = st.chat.get(q.get("username"));
			if (acc == null || !acc[0].equals(q.get("password"))) {
				return err("用户名或密码错误");
			}
			JsonObject res = new JsonObject();
			res.addProperty("username", q.get("username"));
			res.addProperty("nickname", acc[1]);
			res.addProperty("token", st.chatLogin(q.get("username")));
			return ok(res);
		}
		case "/chat/send": {
			JsonObject refused = chatRefused(st, q);
			if (refused != null) {
				return refused;
			}
			q.p.put("from", st.chatSessions.get(q.get("token")));
			if (q.get("to").isEmpty()) {
				return err("缺少接收方");
			}
			JsonObject attrs = new JsonObject();
			try {
				if (!q.get("attrs").isEmpty()) {
					attrs = JsonParser.parseString(q.get("attrs")).getAsJsonObject();
				}
			} catch (Exception e) {
				return err("attrs不是JSON对象");
			}
			String time = q.get("time").isEmpty() ? String.valueOf(System.currentTimeMillis()) : q.get("time");
			JsonObject res = new JsonObject();
			res.addProperty("msgid", deliver(q.get("from"), q.get("to"), q.get("msgid"), q.get("body"), time, attrs));
			return ok(res);
		}
		case "/chat/fetch": {
			JsonObject refused = chatRefused(st, q);
			if (refused != null) {
				return refused;
			}
			List<JsonObject> waiting = st.inbox.remove(st.chatSessions.get(q.get("token")));
			JsonObject res = new JsonObject();
			res.add("list", array(waiting == null ? new ArrayList<>() : waiting));
			return ok(res);
		}
		default:
			break;
		}
		JsonObject me = st.session(q.token);
		if (path.startsWith("/teacher/user/pic/")) {
			byte[] pic = me == null ? null : st.pics.get(path.substring(18, 19) + ":" + s(me, "uid"));
			return pic == null ? null : new Raw(200, imageType(pic), pic);
		}
		if (me == null) {
			if (path.equals("/user/remind")) {
				return env("1", "请先登录", "0", remind(st, null));
			}
			return path.startsWith("/teacher/") || path.startsWith("/user/") ? err("请先登录") : null;
		}
		return mine(st, q, me, path);
	}

	/** the endpoints that answer for the logged-in teacher */
	private static Object mine(Store st, Req q, JsonObject me, String path) {
		String uid = s(me, "uid");
		switch (path) {
		case "/teacher/user/get":
			return ok(st.userOut(me));
		case "/teacher/user/add": {
			String state = q.get("state");
			if (state.equals("4") && !("1".equals(s(me, "isauthpic1")) && "1".equals(s(me, "isauthpic2")))) {
				return err("请先上传证件照片");
			}
			for (String k : ("realname education mayear maschid maspeid bsyear bsschid bsspename maexams maexam1 maexam2"
					+ " schid speids phone qq alipay intro v_intro").split(" ")) {
				if (q.has(k)) {
					me.addProperty(k, q.get(k));
				}
			}
			if (state.equals("2") || state.equals("3") || state.equals("4")) {
				me.addProperty("state", state);
			}
			st.fillUser(me);
			return ok(st.userOut(me));
		}
		case "/user/avatar/add":
		case "/teacher/user/addpic": {
			byte[] file = q.files.get("fileData");
			String type = path.equals("/user/avatar/add") ? "3" : q.get("type");
			if (file == null || file.length == 0) {
				return err("没有收到图片");
			}
			if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
				return err("图片类型错误");
			}
			st.pics.put((type.equals("3") ? "a" : type) + ":" + uid, file);
			me.addProperty(type.equals("3") ? "isavatar" : "isauthpic" + type, "1");
			return ok(null);
		}
		case "/teacher/course/list": {
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject c : newestFirst(st.courses)) {
				if (s(c, "tuid").equals(uid) && s(c, "state").equals(q.get("type"))) {
					all.add(c);
				}
			}
			return ok(page(all, q, 20));
		}
		case "/teacher/course/add": {
			JsonObject c;
			if (!q.get("id").isEmpty()) {
				c = find(st.courses, "id", q.get("id"));
				if (c == null || !s(c, "tuid").equals(uid)) {
					return err("课程不存在");
				}
			} else {
				if (q.get("title").isEmpty() || q.get("cname").isEmpty()) {
					return err("请填写课程信息");
				}
				c = new JsonObject();
				c.addProperty("id", String.valueOf(st.newId()));
				c.addProperty("tuid", uid);
				c.addProperty("ctime", String.valueOf(System.currentTimeMillis() / 1000));
				for (String k : "cid cname title scname speids content hour price note demographic hourgoal".split(" ")) {
					c.addProperty(k, "");
				}
				c.addProperty("state", "1");
				st.courses.add(c);
			}
			for (String k : "cname title scname content hour price note demographic hourgoal state".split(" ")) {
				if (q.has(k)) {
					c.addProperty(k, q.get(k));
				}
			}
			if (q.has("speids")) {
				c.addProperty("speids", String.join(",", ids(q.get("speids"))));
			}
			if (q.has("cid") || q.has("cname")) {
				c.addProperty("cid", q.has("cid") ? q.get("cid") : "-1");
			}
			return env("0", "保存成功", "1", null);
		}
		case "/teacher/course/state": {
			JsonObject c = find(st.courses, "id", q.get("id"));
			if (c == null || !s(c, "tuid").equals(uid)) {
				return err("课程不存在");
			}
			if (!q.get("state").equals("0") && !q.get("state").equals("1")) {
				return err("状态错误");
			}
			c.addProperty("state", q.get("state"));
			return ok(null);
		}
		case "/teacher/schedule/list": {
			JsonArray res = new JsonArray();
			String month = q.get("month");
			for (JsonObject o : st.orders) {
				if (s(o, "tuid").equals(uid)) {
					for (JsonElement e : o.getAsJsonArray("list")) {
						JsonObject l = e.getAsJsonObject();
						if (month.equals(String.format("%04d%02d", l.get("year").getAsInt(), l.get("month").getAsInt()))) {
							res.add(l);
						}
					}
				}
			}
			return ok(res);
		}
		case "/teacher/schedule/get": {
			JsonObject l = st.lesson(q.get("id"), uid);
			return l == null ? err("课程不存在") : ok(l);
		}
		case "/teacher/schedule/add": {
			JsonObject l = st.lesson(q.get("id"), uid);
			if (l == null) {
				return err("课程不存在");
			}
			if (l.get("state").getAsInt() > 1) {
				return err("该课程已开始或已取消，不能修改");
			}
			String h = q.get("hour");
			if (q.has("hour")) {
				if (!h.matches("\\d{10}")) {
					return err("时间格式错误");
				}
				l.addProperty("year", Integer.parseInt(h.substring(0, 4)));
				l.addProperty("month", Integer.parseInt(h.substring(4, 6)));
				l.addProperty("day", Integer.parseInt(h.substring(6, 8)));
				l.addProperty("hour", Integer.parseInt(h.substring(8, 10)));
			}
			for (String k : new String[] { "area", "title", "intro" }) {
				if (q.has(k)) {
					l.addProperty(k, q.get(k));
				}
			}
			if (l.get("state").getAsInt() == 0 && l.get("year").getAsInt() != 0) {
				l.addProperty("state", 1);
			}
			return env("0", "保存成功", "1", null);
		}
		case "/teacher/task/list": {
			List<String> schools = ids(s(me, "maschid") + "," + s(me, "schid"));
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject t : newestFirst(st.tasks)) {
				JsonObject o = st.taskOut(t, uid);
				boolean hall = s(t, "touid").isEmpty() && s(t, "state").equals("0");
				String type = q.get("type");
				if (type.equals("2") ? !s(o, "replyid").equals("0")
						: hall && (!type.equals("1") || schools.contains(s(t, "schid")))) {
					all.add(o);
				}
			}
			return ok(page(all, q, 20));
		}
		case "/teacher/task/get": {
			JsonObject t = find(st.tasks, "id", q.get("tid"));
			if (t == null || !(s(t, "touid").isEmpty() || s(t, "touid").equals(uid))) {
				return err("任务不存在");
			}
			JsonObject o = st.taskOut(t, uid);
			o.add("list", array(st.mySchemes(s(t, "id"), uid)));
			return ok(o);
		}
		case "/teacher/task/add": {
			if (!"1".equals(s(me, "state"))) {
				return err("认证通过后才能提供方案");
			}
			boolean edit = !q.get("id").isEmpty();
			JsonObject sc = edit ? find(st.schemes, "id", q.get("id")) : null;
			if (edit && (sc == null || !s(sc, "tuid").equals(uid))) {
				return err("方案不存在");
			}
			JsonObject t = find(st.tasks, "id", sc != null ? s(sc, "tid") : q.get("tid"));
			if (t == null || !(s(t, "touid").isEmpty() || s(t, "touid").equals(uid))) {
				return err("任务不存在");
			}
			if (s(t, "state").equals("2")) {
				return err("任务已拒绝");
			}
			if (q.get("content").trim().isEmpty() || q.get("hour").trim().isEmpty() || q.get("price").trim().isEmpty()) {
				return err("请填写方案内容、课时和价格");
			}
			if (sc == null) {
				List<JsonObject> old = st.mySchemes(s(t, "id"), uid);
				sc = old.isEmpty() ? null : find(st.schemes, "id", s(old.get(0), "id"));
			}
			if (sc == null) {
				sc = new JsonObject();
				sc.addProperty("id", String.valueOf(st.newId()));
				sc.addProperty("tid", s(t, "id"));
				sc.addProperty("tuid", uid);
				sc.addProperty("ctime", String.valueOf(System.currentTimeMillis() / 1000));
				sc.addProperty("state", "0");
				st.schemes.add(sc);
			} else if (s(sc, "state").equals("1")) {
				return err("方案已被购买，不能修改");
			}
			sc.addProperty("content", q.get("content"));
			sc.addProperty("hour", q.get("hour").trim());
			sc.addProperty("price", q.get("price").trim());
			return env("0", "提交成功", "1", null);
		}
		case "/teacher/task/my": {
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject t : newestFirst(st.tasks)) {
				if (s(t, "touid").equals(uid)) {
					all.add(st.taskOut(t, uid));
				}
			}
			return ok(page(all, q, 20));
		}
		case "/teacher/task/reject": {
			JsonObject t = find(st.tasks, "id", q.get("tid"));
			if (t == null || !s(t, "touid").equals(uid)) {
				return err("任务不存在");
			}
			if (!s(t, "state").equals("0")) {
				return err("任务已处理");
			}
			t.addProperty("state", "2");
			return env("0", "已拒绝", "1", null);
		}
		case "/teacher/order/list": {
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject o : newestFirst(st.orders)) {
				if (s(o, "tuid").equals(uid) && (q.get("type").equals("0") || s(o, "state").equals(q.get("type")))) {
					all.add(st.orderOut(o, false));
				}
			}
			return ok(page(all, q, 20));
		}
		case "/teacher/order/get": {
			JsonObject o = find(st.orders, "ordersn", q.get("ordersn"));
			return o == null || !s(o, "tuid").equals(uid) ? err("订单不存在") : ok(st.orderOut(o, true));
		}
		case "/teacher/user/fee": {
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject f : newestFirst(st.fees)) {
				if (s(f, "tuid").equals(uid)) {
					all.add(f);
				}
			}
			JsonObject res = page(all, q, 20);
			res.addProperty("balance", all.isEmpty() ? "0.00" : s(all.get(0), "balance"));
			st.seen.put(uid + ":pays", all.size());
			return ok(res);
		}
		case "/teacher/comment/list": {
			List<JsonObject> all = new ArrayList<>();
			int stars = 0;
			for (JsonObject c : newestFirst(st.comments)) {
				if (s(c, "tuid").equals(uid)) {
					all.add(c);
					stars += (int) Store.num(s(c, "star"));
				}
			}
			JsonObject res = page(all, q, 20);
			res.addProperty("score", String.valueOf(all.isEmpty() ? 0 : Math.round(stars * 2.0 / all.size())));
			st.seen.put(uid + ":talk", all.size());
			return ok(res);
		}
		case "/user/remind":
			return ok(remind(st, me));
		case "/user/coll/add": {
			if (q.get("id").isEmpty()) {
				return err("收藏失败");
			}
			for (JsonObject c : st.colls) {
				if (s(c, "uid").equals(uid) && s(c, "id").equals(q.get("id"))) {
					return err("已经收藏过了");
				}
			}
			JsonObject c = new JsonObject();
			c.addProperty("collid", String.valueOf(st.newId()));
			c.addProperty("uid", uid);
			c.addProperty("id", q.get("id"));
			c.addProperty("idtype", q.get("idtype"));
			c.addProperty("title", q.get("title"));
			st.colls.add(c);
			return env("0", "收藏成功", "1", null);
		}
		default:
			return null;
		}
	}

	/** red dots: open tasks without my scheme, tasks sent to me unanswered, paid orders with lessons to schedule, unseen wallet entries and reviews */
	private static JsonObject remind(Store st, JsonObject me) {
		String uid = s(me, "uid");
		int hall = 0, task = 0, order = 0, pays = 0, talk = 0;
		if (me != null) {
			for (JsonObject t : st.tasks) {
				boolean open = s(t, "state").equals("0") && s(st.taskOut(t, uid), "replyid").equals("0");
				hall += open && s(t, "touid").isEmpty() ? 1 : 0;
				task += open && s(t, "touid").equals(uid) ? 1 : 0;
			}
			for (JsonObject o : st.orders) {
				if (s(o, "tuid").equals(uid) && s(o, "state").equals("1") && o.getAsJsonArray("list").toString().contains("\"state\":0")) {
					order++;
				}
			}
			for (JsonObject f : st.fees) {
				pays += s(f, "tuid").equals(uid) ? 1 : 0;
			}
			for (JsonObject c : st.comments) {
				talk += s(c, "tuid").equals(uid) ? 1 : 0;
			}
			pays = Math.max(0, pays - st.seen.getOrDefault(uid + ":pays", 0));
			talk = Math.max(0, talk - st.seen.getOrDefault(uid + ":talk", 0));
		}
		JsonObject r = new JsonObject();
		r.addProperty("hall", hall);
		r.addProperty("order", order);
		r.addProperty("pays", pays);
		r.addProperty("talk", talk);
		r.addProperty("task", task);
		r.addProperty("sum", hall + order + pays + talk + task);
		return r;
	}

	// ---- images, pages, files ----

	private static Object image(Store st, String path) {
		String file = path.substring(path.lastIndexOf('/') + 1);
		String id = file.replaceAll("[_.].*", "");
		int size = file.matches(".*_\\d+\\.png") ? Integer.parseInt(file.replaceAll(".*_(\\d+)\\.png", "$1")) : 120;
		if (path.startsWith("/atth/u/") || path.startsWith("/atth/tch/")) {
			byte[] pic = st.pics.get("a:" + id);
			if (pic != null) {
				return new Raw(200, imageType(pic), pic);
			}
			return st.name(id).isEmpty() ? null : new Raw(200, "image/png", png(size, 0x3080c0 + id.hashCode() % 64));
		}
		if (path.startsWith("/atth/p/")) {
			return find(st.apps, "id", id) == null ? null : new Raw(200, "image/png", png(size, 0x40a040 + (int) Store.num(id) * 8));
		}
		if (path.equals("/atth/qr/12.png")) {
			return new Raw(200, "image/png", png(200, 0x202020));
		}
		if (path.equals("/style/img/bang/icon_192.png")) {
			return new Raw(200, "image/png", png(192, 0xe05030));
		}
		return null;
	}

	private static String imageType(byte[] data) {
		return data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png";
	}

	/** a plain square of one colour */
	private static byte[] png(int size, int rgb) {
		return PNGS.computeIfAbsent(size + ":" + rgb, k -> {
			BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			int[] pixels = new int[size * size];
			Arrays.fill(pixels, rgb);
			img.setRGB(0, 0, size, size, pixels, 0, size);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return out.toByteArray();
		});
	}

	private static Raw html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
		return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** a small zip shaped like an APK */
	private static byte[] apk() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write("<manifest package=\"com.garrora.kaoyanpro\"/>".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
