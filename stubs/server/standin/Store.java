// Stand-in for the app's API server, which can't be reached from here (this is not the real server):
// the in-memory state, loaded from seed.json, and the lookups that fill derived fields.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {

	static final String[] USER_FIELDS = ("uid uname state reject_reason percent ctime phone qq alipay intro realname education"
			+ " mayear maschid maschname maspeid maspename maexams maexam1 maexam2 bsyear bsschid bsschname bsspeid bsspename"
			+ " schid schname speids spenames pay_percent v_intro isavatar isauthpic1 isauthpic2 istim showname").split(" ");
	static final List<String> ZERO_FIELDS = Arrays.asList("state", "percent", "education", "mayear", "maexams", "maexam1",
			"maexam2", "bsyear", "isavatar", "isauthpic1", "isauthpic2", "istim");

	final List<JsonObject> users, students, schools, majors, courseTypes, courses, tasks, schemes, orders, fees, comments, news, apps;
	final List<JsonObject> feedback = new ArrayList<>(), colls = new ArrayList<>(), pushes = new ArrayList<>(), hits = new ArrayList<>();
	final JsonObject texts;
	final Map<String, String> sessions = new HashMap<>();
	final Map<String, byte[]> pics = new HashMap<>();
	/** chat username -> {password, nickname} */
	final Map<String, String[]> chat = new LinkedHashMap<>();
	final Map<String, List<JsonObject>> inbox = new HashMap<>();
	/** chat token -> chat username; chat username -> its latest token (an older one is superseded) */
	final Map<String, String> chatSessions = new HashMap<>(), chatTokens = new HashMap<>();
	final Map<String, String> binds = new HashMap<>();
	final Map<String, Integer> seen = new HashMap<>();
	int nextId = 1000;

	Store() {
		JsonObject seed = JsonParser.parseString(readSeed()).getAsJsonObject();
		users = list(seed, "users");
		students = list(seed, "students");
		schools = list(seed, "schools");
		majors = list(seed, "majors");
		courseTypes = list(seed, "courseTypes");
		courses = list(seed, "courses");
		tasks = list(seed, "tasks");
		schemes = list(seed, "schemes");
		orders = list(seed, "orders");
		fees = list(seed, "fees");
		comments = list(seed, "comments");
		news = list(seed, "news");
		apps = list(seed, "apps");
		texts = seed.getAsJsonObject("texts");
		for (JsonObject u : users) {
			fillUser(u);
			if ("1".equals(s(u, "istim"))) {
				addChat(u, "t");
			}
		}
		for (JsonObject u : students) {
			addChat(u, "s");
		}
		for (JsonObject c : list(seed, "chat")) {
			addChat(c, s(c, "type"));
		}
		LocalDate now = LocalDate.now();
		for (JsonObject o : orders) {
			JsonObject t = user(s(o, "tuid"));
			for (JsonElement e : o.getAsJsonArray("list")) {
				JsonObject l = e.getAsJsonObject();
				l.addProperty("uid", s(o, "uid"));
				l.addProperty("uname", name(s(o, "uid")));
				l.addProperty("tuid", Integer.parseInt(s(o, "tuid")));
				l.addProperty("tname", t == null ? "" : s(t, "uname"));
				l.addProperty("course", s(o, "title"));
				if (l.has("monthOffset")) {
					LocalDate d = now.plusMonths(l.remove("monthOffset").getAsInt());
					l.addProperty("year", d.getYear());
					l.addProperty("month", d.getMonthValue());
				}
				for (String k : new String[] { "area", "title", "intro", "stime" }) {
					if (!l.has(k)) {
						l.addProperty(k, "");
					}
				}
			}
		}
		for (JsonObject c : comments) {
			c.addProperty("uname", name(s(c, "uid")));
		}
		for (JsonObject a : apps) {
			if (!a.has("url")) {
				a.addProperty("url", "http://mapi.studyportal.example/down/app" + s(a, "id") + ".apk");
			}
		}
		for (JsonObject n : news) {
			for (String k : "sid target content url title intro hits ctime onpic copyfrom comments cname".split(" ")) {
				if (!n.has(k)) {
					n.addProperty(k, k.equals("hits") || k.equals("comments") || k.equals("sid") ? "0" : "");
				}
			}
			if (!n.has("coll_state")) {
				n.addProperty("coll_state", 0);
			}
		}
	}

	private static String readSeed() {
		List<Path> paths = new ArrayList<>();
		if (System.getProperty("standin.seed") != null) {
			paths.add(Paths.get(System.getProperty("standin.seed")));
		}
		paths.add(Paths.get("stubs/server/seed.json"));
		paths.add(Paths.get("seed.json"));
		try {
			Path code = Paths.get(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			paths.add(code.resolve("../../stubs/server/seed.json").normalize());
		} catch (Exception e) {
			// no code source: only the paths above
		}
		for (Path p : paths) {
			if (Files.isRegularFile(p)) {
				try {
					return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
				} catch (Exception e) {
					throw new IllegalStateException("standin: can't read " + p, e);
				}
			}
		}
		throw new IllegalStateException("standin: seed.json not found (tried " + paths + "); set -Dstandin.seed=<path>");
	}

	private static List<JsonObject> list(JsonObject seed, String key) {
		List<JsonObject> result = new ArrayList<>();
		if (seed.has(key)) {
			for (JsonElement e : seed.getAsJsonArray(key)) {
				result.add(e.getAsJsonObject());
			}
		}
		return result;
	}

	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static JsonObject find(List<JsonObject> list, String key, String value) {
		for (JsonObject o : list) {
			if (s(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	int newId() {
		return nextId++;
	}

	JsonObject user(String uid) {
		return find(users, "uid", uid);
	}

	/** user name of a teacher or a student */
	String name(String uid) {
		JsonObject u = user(uid);
		return s(u != null ? u : find(students, "uid", uid), "uname");
	}

	String schoolName(String id) {
		return s(find(schools, "id", id), "name");
	}

	String majorName(String id) {
		return s(find(majors, "id", id), "name");
	}

	/** "12,7,9," -> [12, 7, 9] */
	static List<String> ids(String list) {
		List<String> result = new ArrayList<>();
		for (String id : list.split(",")) {
			if (!id.trim().isEmpty()) {
				result.add(id.trim());
			}
		}
		return result;
	}

	/** every field non-null, names aligned with the ids, percent from the state */
	void fillUser(JsonObject u) {
		for (String k : USER_FIELDS) {
			if (!u.has(k) || u.get(k).isJsonNull()) {
				u.addProperty(k, k.equals("pay_percent") ? "80" : ZERO_FIELDS.contains(k) ? "0" : "");
			}
		}
		u.addProperty("maschname", schoolName(s(u, "maschid")));
		u.addProperty("bsschname", schoolName(s(u, "bsschid")));
		u.addProperty("maspename", majorName(s(u, "maspeid")));
		List<String> schIds = ids(s(u, "schid")), schNames = new ArrayList<>();
		for (String id : schIds) {
			String n = schoolName(id);
			schNames.add(n.isEmpty() ? id : n);
		}
		u.addProperty("schid", String.join(",", schIds));
		u.addProperty("schname", String.join(",", schNames));
		List<String> speIds = ids(s(u, "speids")), speNames = new ArrayList<>();
		for (String id : speIds) {
			String n = majorName(id);
			speNames.add(n.isEmpty() ? id : n);
		}
		u.addProperty("speids", String.join(",", speIds));
		u.addProperty("spenames", String.join(",", speNames));
		String state = s(u, "state");
		u.addProperty("percent", state.equals("0") ? "0" : state.equals("2") ? "40" : state.equals("3") ? "80" : "100");
		if (s(u, "showname").isEmpty()) {
			u.addProperty("showname", s(u, "uname"));
		}
	}

	/** the user as the app reads it: without password and e-mail */
	JsonObject userOut(JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("passwd");
		o.remove("email");
		return o;
	}

	String login(String uid) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, uid);
		return token;
	}

	String chatLogin(String user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		chatSessions.put(token, user);
		chatTokens.put(user, token);
		return token;
	}

	JsonObject session(String token) {
		return token == null ? null : user(sessions.get(token));
	}

	void addChat(JsonObject u, String type) {
		String uid = s(u, "uid");
		String nick = u.has("nickname") ? s(u, "nickname") : s(u, "uname");
		chat.put(chatUser(uid, type), new String[] { chatPass(uid), nick });
	}

	/** DemoHXSDKHelper.calculateOurMD5UserId */
	static String chatUser(String uid, String type) {
		String tail = md5(uid.substring(uid.length() - 2));
		return "t".equals(type) ? md5("t" + uid + tail) : md5(uid + tail);
	}

	/** DemoHXSDKHelper.calculateOurPass, the chat password the app logs in with */
	static String chatPass(String uid) {
		return md5(uid + md5(uid.substring(0, 2)));
	}

	static String md5(String value) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** a task as the given teacher sees it: names, number of schemes and the id of his own */
	JsonObject taskOut(JsonObject t, String me) {
		JsonObject o = t.deepCopy();
		o.addProperty("uname", name(s(t, "uid")));
		o.addProperty("schname", schoolName(s(t, "schid")));
		o.addProperty("spename", majorName(s(t, "speid")));
		int total = 0;
		String reply = "0";
		for (JsonObject sc : schemes) {
			if (s(sc, "tid").equals(s(t, "id"))) {
				total++;
				if (s(sc, "tuid").equals(me)) {
					reply = s(sc, "id");
				}
			}
		}
		o.addProperty("total", String.valueOf(total));
		o.addProperty("replyid", reply);
		return o;
	}

	List<JsonObject> mySchemes(String tid, String me) {
		List<JsonObject> result = new ArrayList<>();
		for (JsonObject sc : schemes) {
			if (s(sc, "tid").equals(tid) && s(sc, "tuid").equals(me)) {
				JsonObject o = sc.deepCopy();
				o.addProperty("tname", name(me));
				result.add(o);
			}
		}
		return result;
	}

	/** an order with shour (lessons given a time) and ohour (lessons finished) counted from its lessons */
	JsonObject orderOut(JsonObject order, boolean withLessons) {
		JsonObject o = order.deepCopy();
		JsonArray lessons = o.has("list") ? o.getAsJsonArray("list") : new JsonArray();
		int sent = 0, done = 0;
		for (JsonElement e : lessons) {
			JsonObject l = e.getAsJsonObject();
			sent += l.get("year").getAsInt() != 0 ? 1 : 0;
			done += l.get("state").getAsInt() == 3 ? 1 : 0;
		}
		o.addProperty("uname", name(s(order, "uid")));
		o.addProperty("shour", String.valueOf(sent));
		o.addProperty("ohour", String.valueOf(done));
		if (withLessons) {
			o.add("list", lessons);
		} else {
			o.remove("list");
		}
		return o;
	}

	/** a lesson of one of the teacher's orders */
	JsonObject lesson(String id, String me) {
		for (JsonObject o : orders) {
			if (s(o, "tuid").equals(me)) {
				for (JsonElement e : o.getAsJsonArray("list")) {
					if (s(e.getAsJsonObject(), "id").equals(id)) {
						return e.getAsJsonObject();
					}
				}
			}
		}
		return null;
	}

	static List<JsonObject> newestFirst(List<JsonObject> list) {
		List<JsonObject> result = new ArrayList<>(list);
		result.sort((a, b) -> Long.compare(num(s(b, "ctime")), num(s(a, "ctime"))));
		return result;
	}

	static long num(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
