// Stands in for the app's REST server (Constants.BASE_URL), which cannot be reached here.
package com.caltetor.yb.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The app's REST server under /yobook/v1/ on 127.0.0.1, with all data in memory. Accounts, contacts,
 * files, rooms, messages, praises and devices are made through the endpoints; the rules page, programs,
 * assets and system messages come from seed/seed.json and the images beside it (directory overridable with
 * -Dyb.server.seed). Verification codes are printed on the console, since no SMS can go out.
 */
public class YbServer implements HttpHandler {
	static final String ROOT = "/yobook/v1/";
	static final int PAGE = 20;
	static final ObjectMapper JSON = new ObjectMapper();
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC);
	static final Pattern WHEN = Pattern.compile("(\\d{4})-(\\d\\d)-(\\d\\d)[T ](\\d\\d):(\\d\\d):(\\d\\d)(?:\\.(\\d{1,3})\\d*)?\\s*(?:GMT|UTC)?\\s*(Z|[+-]\\d\\d(?::?\\d\\d)?)?");
	static final Pattern NAME = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"");
	static final Pattern TYPE = Pattern.compile("(?i)content-type:\\s*([^\r\n;]+)");

	static class User { int id; String mobile, password, code, nickname, gender, signature, email, birthday, yuid, channelId; Long avatarId; long created, modified; }
	static class Contact { String addedFrom; long created, modified; Contact(String a, long t) { addedFrom = a; created = modified = t; } }
	static class Room { long id, created, modified; int ownerId, type, status; String name, description; Long avatarId, bgImageId, previewId; final Map<Integer, Member> members = new LinkedHashMap<>(); }
	static class Member { int status, unread; Long lastRead; long created, modified; Member(int s, long t) { status = s; created = modified = t; } }
	static class SysMsg { long id, created; int userId, status = 1; String title, contentUrl; Long iconId; }
	record Stored(byte[] bytes, String mediaType, String type, int owner, long created) {}
	record Msg(long id, long roomId, int userId, int type, Long fileId, Long previewId, long created) {}
	record Asset(long id, String type, String name, Long previewId, List<Long> items) {}
	record Part(String type, byte[] data) {}

	static class Fail extends RuntimeException {
		final int status, code;
		Fail(int status, int code, String msg) { super(msg); this.status = status; this.code = code; }
	}

	private final HttpServer http;
	private final String base;
	private final SecureRandom random = new SecureRandom();
	private long clock, seq;
	private int nextUser = 1;
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<String, Integer> byMobile = new HashMap<>();
	private final Map<String, String> pending = new HashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final Map<Integer, Map<Integer, Contact>> contacts = new LinkedHashMap<>();
	private final Map<Long, Stored> files = new HashMap<>();
	private final Map<Long, Room> rooms = new LinkedHashMap<>();
	private final List<Msg> msgs = new ArrayList<>();
	private final Map<Long, Set<Integer>> praises = new HashMap<>();
	private final List<SysMsg> sysMsgs = new ArrayList<>(), sysSeed = new ArrayList<>();
	private final List<Map<String, Object>> programs = new ArrayList<>();
	private final List<Asset> assets = new ArrayList<>();
	private final Map<Integer, Set<String>> devices = new HashMap<>();
	private Long rules;

	/** Starts a server on 127.0.0.1; port 0 picks a free one. */
	public static YbServer start(int port) throws IOException {
		return new YbServer(port);
	}

	private YbServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
		seed(Path.of(System.getProperty("yb.server.seed", "stubs/server/com/caltetor/yb/server/seed")));
		http.createContext("/", this);
		http.start();
	}

	/** The value to give the app as yb.base_url. */
	public String baseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	/** The code last sent to this mobile: the pending registration code, else the latest login code. */
	public synchronized String code(String mobile) {
		String m = norm(mobile);
		User u = user(m);
		return pending.containsKey(m) ? pending.get(m) : u == null ? null : u.code;
	}

	/** The push device ids registered for a user. */
	public synchronized Set<String> devices(int userId) {
		return Set.copyOf(devices.getOrDefault(userId, Set.of()));
	}

	public static void main(String[] args) throws Exception {
		YbServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("YbServer running: run the app with -Dyb.base_url=" + s.baseUrl());
		Thread.currentThread().join();
	}

	private void seed(Path dir) throws IOException {
		JsonNode s = JSON.readTree(dir.resolve("seed.json").toFile());
		Map<String, Long> named = new HashMap<>();
		rules = seedFile(dir, txt(s, "rules"), named);
		for (JsonNode p : s.path("programs")) {
			Long avatar = seedFile(dir, txt(p, "avatar"), named);
			String page = url(seedFile(dir, txt(p, "content"), named));
			programs.add(map("avatarId", avatar, "title", txt(p, "title"), "description", url(avatar) + "#" + txt(p, "shareText"),
					"contentUrl", page, "shareUrl", page));
		}
		for (JsonNode a : s.path("assets")) {
			List<Long> items = new ArrayList<>();
			for (JsonNode i : a.path("items")) items.add(seedFile(dir, i.asText(), named));
			assets.add(new Asset(++seq, txt(a, "type"), txt(a, "name"), seedFile(dir, txt(a, "preview"), named), items));
		}
		for (JsonNode m : s.path("sysMsgs")) {
			SysMsg t = new SysMsg();
			t.title = txt(m, "title");
			t.iconId = seedFile(dir, txt(m, "icon"), named);
			t.contentUrl = url(seedFile(dir, txt(m, "content"), named));
			sysSeed.add(t);
		}
	}

	private Long seedFile(Path dir, String name, Map<String, Long> named) {
		return name == null ? null : named.computeIfAbsent(name, n -> {
			try {
				String type = n.endsWith(".png") ? "image/png" : n.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
				return store(Files.readAllBytes(dir.resolve(n)), type, "seed", 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			Object out;
			int status = 200;
			try {
				out = route(ex);
			} catch (Fail f) {
				status = f.status;
				out = map("err", map("code", f.code, "msg", f.getMessage()));
			} catch (Exception e) {
				status = 500;
				out = map("err", map("code", 50000, "msg", String.valueOf(e)));
			}
			if (out == null) {
				ex.sendResponseHeaders(204, -1);
			} else if (out instanceof Stored f) {
				ex.getResponseHeaders().set("Content-Type", f.mediaType());
				send(ex, 200, f.bytes());
			} else {
				ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
				send(ex, status, JSON.writeValueAsBytes(out));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private Object route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath(), method = ex.getRequestMethod();
		if (!path.startsWith(ROOT)) throw new Fail(404, 40400, "not found");
		String[] seg = path.substring(ROOT.length()).split("/", -1);
		StringBuilder key = new StringBuilder(method).append(' ');
		for (int i = 0; i < seg.length; i++) {
			seg[i] = dec(seg[i]);
			key.append(i > 0 ? "/" : "").append(seg[i].matches("-?\\d+") ? "*" : seg[i]);
		}
		long id = seg.length > 1 && seg[1].matches("-?\\d+") ? Long.parseLong(seg[1]) : 0;
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		byte[] raw = ex.getRequestBody().readAllBytes();
		String ctype = ex.getRequestHeaders().getFirst("Content-Type");
		boolean multipart = ctype != null && ctype.toLowerCase().startsWith("multipart/");
		JsonNode b = raw.length > 0 && !multipart ? JSON.readTree(raw) : JSON.createObjectNode();
		return switch (key.toString()) {
			case "GET rules" -> storedOr404(rules);
			case "POST login" -> login(txt(b, "mobile"), txt(b, "code"));
			case "POST reg" -> register(b);
			case "GET user/*/profile" -> {
				auth(q);
				yield profile(userOr404((int) id), true);
			}
			case "PUT user/*" -> updateUser(self(auth(b), id), b);
			case "POST user/pwd_modify" -> changePassword(auth(b), txt(b, "newPwd"));
			case "POST user/*/contacts/batch_add" -> addContacts(self(auth(b), id), b);
			case "GET user/*/contacts" -> contacts(q, id);
			case "POST search_users" -> search(auth(b), b);
			case "POST recommend_contacts" -> recommend(auth(b));
			case "POST file" -> upload(ctype, raw);
			case "GET file/*" -> {
				auth(q);
				storedOr404(id);
				yield fileDto(id);
			}
			case "GET file/*/raw" -> storedOr404(id);
			case "GET files/batch_get" -> {
				auth(q);
				yield batchGet(q.getOrDefault("fileIds", ""));
			}
			case "GET rooms" -> rooms(auth(q), q);
			case "POST room" -> buildRoom(auth(b), b);
			case "GET room/*" -> {
				int me = auth(q);
				yield room(visible(me, id), me);
			}
			case "POST room/*" -> updateRoom(auth(b), roomOr404(id), b);
			case "GET room/*/users" -> usersInRoom(visible(auth(q), id), num(q.get("page")));
			case "POST room/*/add_user" -> addUsers(auth(b), roomOr404(id), b);
			case "POST room/*/remove_user" -> removeUsers(auth(b), roomOr404(id), b);
			case "GET room/*/msgs" -> messages(visible(auth(q), id), num(q.get("page")));
			case "POST room/*/msg" -> sendMessage(auth(b), roomOr404(id), b);
			case "POST room/*/read" -> {
				int me = auth(b);
				yield read(me, visible(me, id));
			}
			case "GET user/*/sys_msgs" -> sysMessages(self(auth(q), id), num(q.get("page")));
			case "DELETE user/*/sys_msgs/*" -> sysMessage(self(auth(q), id), Long.parseLong(seg[3]), true);
			case "POST user/*/sys_msgs/*/read" -> sysMessage(self(auth(b), id), Long.parseLong(seg[3]), false);
			case "GET programs" -> {
				auth(q);
				yield map("programs", programs, "paging", paging(1, 1));
			}
			case "GET assets" -> {
				auth(q);
				yield assets(q.get("type"), num(q.get("page")));
			}
			case "GET assets/*/items" -> {
				auth(q);
				yield assetItems(id, num(q.get("page")));
			}
			case "POST user/msg_praise" -> praise(auth(b), b.hasNonNull("msgId") ? b.get("msgId").asLong() : null);
			case "GET user/msg_praise" -> praiseCount(auth(q), num(q.get("msgId")));
			case "POST notify/add_device" -> addDevice(auth(b), txt(b, "deviceId"));
			case "POST notify/remove_device" -> removeDevice(num(txt(b, "userId")), txt(b, "deviceId"));
			default -> throw new Fail(404, 40400, "no such endpoint: " + method + " " + path);
		};
	}

	// ---- accounts

	private Object login(String mobile, String code) {
		User u = user(norm(mobile));
		if (u == null) throw new Fail(403, 10007, "该手机号尚未注册");
		if (code == null || code.isEmpty()) {
			u.code = newCode(u.mobile, "login");
			return null;
		}
		if (!code.equals(u.password) && !code.equals(u.code)) throw new Fail(403, 10019, "密码错误");
		return session(u);
	}

	private Object register(JsonNode b) {
		String mobile = norm(txt(b, "mobile")), code = txt(b, "code");
		if (mobile == null) throw new Fail(422, 40000, "手机号无效");
		if (byMobile.containsKey(mobile)) throw new Fail(409, 10006, "该手机号已注册");
		if (code == null || code.isEmpty()) {
			pending.put(mobile, newCode(mobile, "registration"));
			return null;
		}
		if (!code.equals(pending.get(mobile))) throw new Fail(403, 10008, "验证码错误");
		pending.remove(mobile);
		User u = new User();
		u.id = nextUser++;
		u.mobile = mobile;
		u.password = code;
		u.yuid = txt(b, "yuid");
		u.channelId = txt(b, "channelId");
		u.created = u.modified = now();
		users.put(u.id, u);
		byMobile.put(mobile, u.id);
		for (SysMsg t : sysSeed) {
			SysMsg m = new SysMsg();
			m.id = ++seq;
			m.userId = u.id;
			m.title = t.title;
			m.contentUrl = t.contentUrl;
			m.iconId = t.iconId;
			m.created = now();
			sysMsgs.add(m);
		}
		return session(u);
	}

	private String newCode(String mobile, String purpose) {
		String code = String.format("%06d", random.nextInt(1_000_000));
		System.out.println("[YbServer] " + purpose + " code for " + mobile + ": " + code);
		return code;
	}

	private Map<String, Object> session(User u) {
		byte[] t = new byte[16];
		random.nextBytes(t);
		String token = HexFormat.of().formatHex(t);
		tokens.put(token, u.id);
		return map("userId", u.id, "token", token);
	}

	private int auth(Map<String, String> q) {
		return auth(q.get("userId"), q.get("token"));
	}

	private int auth(JsonNode b) {
		return auth(txt(b, "userId"), txt(b, "token"));
	}

	private int auth(String userId, String token) {
		Integer u = token == null ? null : tokens.get(token);
		if (u == null || !u.toString().equals(userId)) throw new Fail(403, 50002, "token expired");
		return u;
	}

	private static int self(int me, long pathUserId) {
		if (pathUserId != me) throw forbidden();
		return me;
	}

	private static Fail forbidden() {
		return new Fail(403, 40300, "forbidden");
	}

	private User user(String mobile) {
		Integer id = mobile == null ? null : byMobile.get(mobile);
		return id == null ? null : users.get(id);
	}

	private User userOr404(int id) {
		User u = users.get(id);
		if (u == null) throw new Fail(404, 40400, "no such user");
		return u;
	}

	private Map<String, Object> profile(User u, boolean stats) {
		Map<String, Object> r = map("userId", u.id, "nickname", u.nickname, "gender", u.gender, "signature", u.signature,
				"avatarId", u.avatarId, "mobile", u.mobile);
		if (stats) {
			long fans = contacts.values().stream().filter(c -> c.containsKey(u.id)).count();
			r.put("stats", map("fansCount", fans, "contactsCount", contacts.getOrDefault(u.id, Map.of()).size()));
		}
		return r;
	}

	private Object updateUser(int me, JsonNode b) {
		User u = users.get(me);
		if (b.hasNonNull("nickname")) u.nickname = txt(b, "nickname");
		if (b.hasNonNull("email")) u.email = txt(b, "email");
		if (b.hasNonNull("avatarId")) u.avatarId = b.get("avatarId").asLong();
		if (b.hasNonNull("gender")) u.gender = txt(b, "gender");
		if (b.hasNonNull("signature")) u.signature = txt(b, "signature");
		u.modified = now();
		return profile(u, true);
	}

	private Object changePassword(int me, String pwd) {
		if (pwd == null || pwd.isEmpty()) throw new Fail(422, 40000, "新密码不能为空");
		users.get(me).password = pwd;
		users.get(me).modified = now();
		return map();
	}

	// ---- contacts

	private Contact edge(int owner, int user) {
		return contacts.getOrDefault(owner, Map.of()).get(user);
	}

	private static Map<String, Object> base(User u) {
		return map("userId", u.id, "nickname", u.nickname, "avatarId", u.avatarId, "email", u.email, "gender", u.gender,
				"birthday", u.birthday, "mobile", u.mobile, "signature", u.signature);
	}

	private static Map<String, Object> dated(User u, Contact c) {
		Map<String, Object> r = base(u);
		r.put("userCreated", date(u.created));
		r.put("userModified", date(u.modified));
		r.put("contactCreated", c == null ? null : date(c.created));
		r.put("contactModified", c == null ? null : date(c.modified));
		return r;
	}

	private static Map<String, Object> contact(User u, Contact c) {
		Map<String, Object> r = dated(u, c);
		r.put("addedFrom", c.addedFrom);
		return r;
	}

	private Object addContacts(int me, JsonNode b) {
		Map<Integer, Contact> mine = contacts.computeIfAbsent(me, k -> new LinkedHashMap<>());
		List<Object> out = new ArrayList<>();
		Set<Integer> seen = new HashSet<>();
		for (JsonNode n : b.path("mobiles")) {
			User u = user(norm(n.asText()));
			if (u == null || u.id == me || !seen.add(u.id)) continue;
			out.add(contact(u, mine.computeIfAbsent(u.id, k -> new Contact(txt(b, "addedFrom"), now()))));
		}
		return map("contacts", out, "paging", paging(1, 1));
	}

	private Object contacts(Map<String, String> q, long owner) {
		String mobiles = q.get("mobiles");
		int me;
		try {
			me = self(auth(q), owner);
		} catch (Fail f) {
			if (mobiles == null) return map("contacts", List.of(), "paging", paging(1, 1));
			throw f;
		}
		Set<String> only = new HashSet<>();
		if (mobiles != null) for (String m : mobiles.split(",")) if (norm(m) != null) only.add(norm(m));
		List<Object> all = new ArrayList<>();
		contacts.getOrDefault(me, Map.of()).forEach((id, c) -> {
			User u = users.get(id);
			if (only.isEmpty() || only.contains(u.mobile)) all.add(contact(u, c));
		});
		return mobiles == null || mobiles.isEmpty() ? paged("contacts", all, num(q.get("page")), PAGE) : map("contacts", all, "paging", paging(1, 1));
	}

	private Object search(int me, JsonNode b) {
		List<Object> out = new ArrayList<>();
		Set<Integer> seen = new HashSet<>();
		for (JsonNode n : b.path("mobiles")) {
			User u = user(norm(n.asText()));
			if (u == null || !seen.add(u.id)) continue;
			Map<String, Object> r = dated(u, edge(me, u.id));
			r.put("isContact", edge(me, u.id) != null);
			r.put("isContactOf", edge(u.id, me) != null);
			r.put("isRegistedUser", true);
			out.add(r);
		}
		return map("users", out);
	}

	private Object recommend(int me) {
		List<Object> out = new ArrayList<>();
		contacts.forEach((owner, cs) -> {
			Contact c = cs.get(me);
			if (owner != me && c != null && edge(me, owner) == null) {
				Map<String, Object> r = dated(users.get(owner), c);
				r.put("isContactOf", true);
				r.put("beingAddedFrom", c.addedFrom);
				r.put("isMyContact", false);
				out.add(r);
			}
		});
		return map("users", out, "paging", paging(1, 1));
	}

	// ---- files

	private long store(byte[] bytes, String mediaType, String type, int owner) {
		files.put(++seq, new Stored(bytes, mediaType, type, owner, now()));
		return seq;
	}

	private String url(Long fileId) {
		return fileId == null ? null : base + "file/" + fileId + "/raw";
	}

	private Map<String, Object> fileDto(long id) {
		return map("fileId", id, "url", url(id));
	}

	private Stored storedOr404(long id) {
		Stored f = files.get(id);
		if (f == null) throw new Fail(404, 40400, "no such file");
		return f;
	}

	private Object upload(String ctype, byte[] body) throws IOException {
		Map<String, Part> parts = multipart(ctype, body);
		Part meta = parts.get("metadata"), file = parts.get("file");
		if (meta == null || file == null) throw new Fail(422, 40000, "parts metadata and file are required");
		JsonNode m = JSON.readTree(meta.data());
		int me = auth(m);
		String type = txt(m, "mediaType");
		if (type == null || type.isEmpty()) type = file.type() != null ? file.type() : "application/octet-stream";
		return fileDto(store(file.data(), type, txt(m, "type"), me));
	}

	private Object batchGet(String ids) {
		List<Object> out = new ArrayList<>();
		for (String s : ids.split(",")) {
			s = s.trim();
			if (s.matches("\\d{1,18}") && files.containsKey(Long.parseLong(s))) out.add(fileDto(Long.parseLong(s)));
		}
		return map("files", out);
	}

	static Map<String, Part> multipart(String ctype, byte[] body) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";,]+)").matcher(ctype == null ? "" : ctype);
		if (!bm.find()) throw new Fail(422, 40000, "multipart/form-data expected");
		byte[] dash = ("--" + bm.group(1)).getBytes(ISO_8859_1), delim = ("\r\n--" + bm.group(1)).getBytes(ISO_8859_1);
		Map<String, Part> parts = new HashMap<>();
		for (int p = indexOf(body, dash, 0); p >= 0; ) {
			int s = p + dash.length;
			if (s + 1 < body.length && body[s] == '-' && body[s + 1] == '-') break;
			int h = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), s), e = h < 0 ? -1 : indexOf(body, delim, h + 4);
			if (e < 0) break;
			String head = new String(body, s, h - s, UTF_8);
			Matcher n = NAME.matcher(head), t = TYPE.matcher(head);
			if (n.find()) parts.put(n.group(1), new Part(t.find() ? t.group(1).trim() : null, Arrays.copyOfRange(body, h + 4, e)));
			p = e + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- rooms and messages

	private Room roomOr404(long id) {
		Room r = rooms.get(id);
		if (r == null) throw new Fail(404, 40400, "no such room");
		return r;
	}

	private Room visible(int me, long id) {
		Room r = roomOr404(id);
		if (r.type != 1 && !r.members.containsKey(me)) throw forbidden();
		return r;
	}

	private static boolean joined(Room r, int userId) {
		Member m = r.members.get(userId);
		return m != null && m.status == 0;
	}

	private static Map<String, Object> member(Room r, int userId) {
		Member m = r.members.get(userId);
		return m == null ? null : map("userId", userId, "roomId", r.id, "lastRead", date(m.lastRead), "unreadCount", m.unread,
				"status", m.status, "created", date(m.created), "modified", date(m.modified));
	}

	private static Map<String, Object> room(Room r, int me) {
		return map("roomId", r.id, "name", r.name, "description", r.description, "type", r.type, "status", r.status,
				"ownerId", r.ownerId, "avatarId", r.avatarId, "bgImageId", r.bgImageId, "previewId", r.previewId,
				"created", date(r.created), "modified", date(r.modified), "user", member(r, me));
	}

	private Map<String, Object> inRoom(User u, Room r) {
		Map<String, Object> p = profile(u, false);
		p.put("roomUser", member(r, u.id));
		return p;
	}

	private Object rooms(int me, Map<String, String> q) {
		int type = num(q.get("type")), page = num(q.get("page")), size = num(q.get("pageSize"));
		String from = q.getOrDefault("from", ""), to = q.getOrDefault("to", "");
		List<Room> sel = rooms.values().stream().filter(r -> r.type == type && (r.type == 1 || r.members.containsKey(me)))
				.sorted(Comparator.comparingLong((Room r) -> r.modified).reversed()).toList();
		if (from.isEmpty() && page != Integer.MIN_VALUE) return paged("rooms", sel.stream().map(r -> room(r, me)).toList(), page, size);
		Long lo = from.isEmpty() ? Long.valueOf(Long.MIN_VALUE) : parseDate(from), hi = to.isEmpty() ? Long.valueOf(Long.MAX_VALUE) : parseDate(to);
		List<Object> out = new ArrayList<>();
		if (lo != null && hi != null) for (Room r : sel) if (r.modified > lo && r.modified <= hi) out.add(room(r, me));
		// the batch is the changes that follow the cursor, newest first, so its first room is the next cursor
		return map("rooms", out.subList(Math.max(0, out.size() - (size > 0 ? size : PAGE)), out.size()), "paging", paging(1, 1));
	}

	private Object buildRoom(int me, JsonNode b) {
		Room r = new Room();
		r.id = ++seq;
		r.ownerId = me;
		r.name = txt(b, "name");
		r.description = txt(b, "description");
		r.avatarId = lng(b, "avatarId");
		r.bgImageId = lng(b, "bgImageId");
		r.type = b.path("type").asInt();
		r.created = r.modified = now();
		r.members.put(me, new Member(0, r.created));
		rooms.put(r.id, r);
		return room(r, me);
	}

	private Object updateRoom(int me, Room r, JsonNode b) {
		if (r.ownerId != me && !joined(r, me)) throw forbidden();
		if (b.hasNonNull("name")) r.name = txt(b, "name");
		if (b.hasNonNull("description")) r.description = txt(b, "description");
		if (b.hasNonNull("avatarId")) r.avatarId = lng(b, "avatarId");
		if (b.hasNonNull("bgImageId")) r.bgImageId = lng(b, "bgImageId");
		r.modified = now();
		return room(r, me);
	}

	private Object usersInRoom(Room r, int page) {
		List<Object> all = new ArrayList<>();
		r.members.forEach((id, m) -> { if (m.status == 0) all.add(inRoom(users.get(id), r)); });
		return paged("users", all, page, PAGE);
	}

	private static List<Integer> ids(JsonNode a) {
		List<Integer> ids = new ArrayList<>();
		for (JsonNode n : a) ids.add(n.asInt());
		return ids;
	}

	private Object addUsers(int me, Room r, JsonNode b) {
		List<Integer> ids = ids(b.path("contactIds"));
		boolean self = ids.isEmpty() || ids.equals(List.of(me));
		if (self ? r.type != 1 && !r.members.containsKey(me) : !joined(r, me)) throw forbidden();
		if (ids.isEmpty()) ids = List.of(me);
		int status = b.path("status").asInt();
		long t = now();
		List<Object> out = new ArrayList<>();
		for (int id : ids) {
			User u = users.get(id);
			if (u == null) continue;
			Member m = r.members.get(id);
			if (m == null) {
				r.members.put(id, new Member(status, t));
			} else if (status == 0 && m.status != 0) {
				m.status = 0;
				m.modified = t;
			}
			out.add(inRoom(u, r));
		}
		r.modified = t;
		return map("users", out, "paging", paging(1, 1));
	}

	private Object removeUsers(int me, Room r, JsonNode b) {
		List<Integer> ids = ids(b.path("contactIds"));
		if (ids.isEmpty()) ids = List.of(me);
		if (!ids.equals(List.of(me)) && r.ownerId != me) throw forbidden();
		ids.forEach(r.members::remove);
		r.modified = now();
		return map();
	}

	private Object messages(Room r, int page) {
		List<Object> all = new ArrayList<>();
		for (int i = msgs.size() - 1; i >= 0; i--) {
			Msg m = msgs.get(i);
			if (m.roomId() == r.id) all.add(map("msgId", m.id(), "roomId", m.roomId(), "userId", m.userId(), "type", m.type(),
					"fileId", m.fileId(), "previewId", m.previewId(), "content", null, "created", date(m.created())));
		}
		return paged("msgs", all, page, PAGE);
	}

	private Object sendMessage(int me, Room r, JsonNode b) {
		if (!joined(r, me)) throw forbidden();
		long t = now();
		Msg m = new Msg(++seq, r.id, me, b.path("type").asInt(), lng(b, "fileId"), lng(b, "previewId"), t);
		msgs.add(m);
		if (m.previewId() != null) r.previewId = m.previewId();
		r.modified = t;
		r.members.forEach((id, x) -> {
			if (id != me && x.status == 0) {
				x.unread++;
				x.modified = t;
			}
		});
		return map();
	}

	private Object read(int me, Room r) {
		Member m = r.members.get(me);
		if (m != null) {
			m.unread = 0;
			m.lastRead = m.modified = r.modified = now();
		}
		return room(r, me);
	}

	// ---- system messages, programs, assets, praises, devices

	private Object sysMessages(int me, int page) {
		List<Object> all = new ArrayList<>();
		for (int i = sysMsgs.size() - 1; i >= 0; i--) {
			SysMsg m = sysMsgs.get(i);
			if (m.userId == me) all.add(map("sysMsgId", m.id, "title", m.title, "contentUrl", m.contentUrl, "iconId", m.iconId, "status", m.status));
		}
		return paged("sysMsgs", all, page, PAGE);
	}

	private Object sysMessage(int me, long id, boolean delete) {
		SysMsg m = sysMsgs.stream().filter(s -> s.id == id && s.userId == me).findFirst().orElseThrow(() -> new Fail(404, 40400, "no such message"));
		if (delete) sysMsgs.remove(m);
		else m.status = 0;
		return map();
	}

	private Object assets(String type, int page) {
		List<Object> all = new ArrayList<>();
		for (Asset a : assets) if (a.type().equals(type)) all.add(map("assetId", a.id(), "previewId", a.previewId(), "name", a.name(), "type", a.type()));
		return paged("assets", all, page, PAGE);
	}

	private Object assetItems(long assetId, int page) {
		Asset a = assets.stream().filter(x -> x.id() == assetId).findFirst().orElseThrow(() -> new Fail(404, 40400, "no such asset"));
		List<Object> all = new ArrayList<>();
		for (Long f : a.items()) all.add(map("fileId", f, "assetId", a.id()));
		return paged("items", all, page, PAGE);
	}

	private Object praise(int me, Long msgId) {
		if (msgId == null || msgs.stream().noneMatch(m -> m.id() == msgId)) throw new Fail(404, 40400, "no such message");
		praises.computeIfAbsent(msgId, k -> new HashSet<>()).add(me);
		return praiseCount(me, msgId);
	}

	private Object praiseCount(int me, long msgId) {
		Set<Integer> s = praises.getOrDefault(msgId, Set.of());
		return map("msgId", msgId, "praiseNum", s.size(), "isPraised", s.contains(me));
	}

	private Object addDevice(int me, String deviceId) {
		if (deviceId != null && !deviceId.isEmpty()) {
			devices.values().forEach(s -> s.remove(deviceId));
			devices.computeIfAbsent(me, k -> new HashSet<>()).add(deviceId);
		}
		return map();
	}

	private Object removeDevice(int userId, String deviceId) {
		devices.getOrDefault(userId, new HashSet<>()).remove(deviceId);
		return map();
	}

	// ---- helpers

	private long now() {
		return clock = Math.max(clock + 1, System.currentTimeMillis());
	}

	static String norm(String mobile) {
		if (mobile == null) return null;
		String d = mobile.replaceAll("[^0-9+]", "");
		if (d.startsWith("00")) d = "+" + d.substring(2);
		if (!d.startsWith("+")) d = (d.startsWith("86") && d.length() == 13 ? "+" : "+86") + d.replaceFirst("^0", "");
		d = "+" + d.substring(1).replace("+", "");
		return d.length() > 4 ? d : null;
	}

	static Long parseDate(String s) {
		s = s.trim();
		if (s.matches("\\d+")) return Long.parseLong(s);
		Matcher m = WHEN.matcher(s);
		if (!m.lookingAt()) return null;
		int[] f = new int[6];
		for (int i = 0; i < 6; i++) f[i] = Integer.parseInt(m.group(i + 1));
		int ms = m.group(7) == null ? 0 : Integer.parseInt((m.group(7) + "00").substring(0, 3));
		return LocalDateTime.of(f[0], f[1], f[2], f[3], f[4], f[5], ms * 1_000_000)
				.toInstant(m.group(8) == null ? ZoneOffset.UTC : ZoneOffset.of(m.group(8))).toEpochMilli();
	}

	static String date(Long millis) {
		return millis == null ? null : DATE.format(Instant.ofEpochMilli(millis));
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
		return q;
	}

	static String dec(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), UTF_8);
	}

	static String txt(JsonNode b, String key) {
		JsonNode n = b.get(key);
		return n == null || n.isNull() ? null : n.asText();
	}

	static Long lng(JsonNode b, String key) {
		return b.hasNonNull(key) ? b.get(key).asLong() : null;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> paging(int page, int totalPage) {
		return map("page", page, "totalPage", totalPage);
	}

	static Map<String, Object> paged(String key, List<?> all, int page, int size) {
		page = Math.max(page, 1);
		size = size > 0 ? size : PAGE;
		int total = Math.max(1, (all.size() + size - 1) / size), from = (int) Math.min((long) (page - 1) * size, all.size());
		return map(key, all.subList(from, Math.min(from + size, all.size())), "paging", paging(page, total));
	}
}
