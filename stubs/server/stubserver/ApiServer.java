/*
 * Stands in for the app's server, which can't be had: the HTTP API at Urls.url_pre (form POSTs
 * with api, data, token, v, device_type, device_id, app_version, sign) and the picture upload at
 * Urls.api_uploadFile_logo (multipart, one part "file" per picture). Written from the app's
 * callers and the JsonUtils parsers; all state is kept in memory. SMS codes are written to
 * standard output, as a gateway would send them, and kept for smsCode(mobile).
 * Run alone: see README.md ("The server replacement").
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All request work runs under this object's monitor: reply wraps each call in synchronized(this),
 * and the /files branch and the two setters lock too. The maps and counters below therefore need
 * no other locking, and their contents last only as long as the JVM.
 */
public class ApiServer {
	private static final String REGISTRY = "stubserver.ApiServer.running";
	/**
	 * These are the retcode values put into the JSON answer: FAIL for rule and lookup failures,
	 * NO_USER when a non-public method has no known token, NO_API for an unknown method and ERROR
	 * when anything else throws. A retcode of 0 means success.
	 */
	private static final int FAIL = 1001, NO_USER = 1006, NO_API = 1004, ERROR = 9000;
	/**
	 * This many comments are embedded in each feed as a preview; cmt_infos.have_next is true only
	 * when a feed has more than this.
	 */
	private static final int PREVIEW_COMMENTS = 3;
	/** The methods that answer without a signed-in user. */
	private static final Set<String> PUBLIC = Set.of("GetSmsCodeService.getRegSmsCode",
			"GetSmsCodeService.getPwdSmsCode", "GetSmsCodeService.checkSmsCode", "GetSmsCodeService.checkMobile",
			"UserInfoService.register", "UserInfoService.login", "UserInfoService.forgetPwd",
			"SystemMsgService.checkAppVersion");
	/**
	 * Holds what shared() returns: either a server started here, or an object fronting the one
	 * another class loader registered.
	 */
	private static ApiServer shared;

	private final int wantedPort;
	private HttpServer http;
	/** Set when this object only fronts a server that another class loader started. */
	private Map<String, Object> remote;

	/**
	 * Used only to draw the six-digit SMS codes.
	 */
	private final Random random = new Random();
	/**
	 * Users are keyed by uin in registration order.
	 */
	private final Map<Integer, User> users = new LinkedHashMap<>();
	/**
	 * Maps token to uin. Every login or register adds a token and only logout removes one, so a
	 * user may hold several working tokens.
	 */
	private final Map<String, Integer> tokens = new HashMap<>();
	/**
	 * Keeps the last code sent per mobile. A new send overwrites it, and checking a code never
	 * removes it.
	 */
	private final Map<String, String> codes = new HashMap<>();
	/**
	 * Events and feeds are insertion-ordered by ascending id, so reversing their values gives
	 * newest first.
	 */
	private final Map<Integer, Event> events = new LinkedHashMap<>();
	private final Map<Integer, Feed> feeds = new LinkedHashMap<>();
	private final List<JSONObject> laughs = new ArrayList<>();
	private final List<JSONObject> reports = new ArrayList<>();
	/**
	 * Uploaded bytes, keyed by the generated name such as "1.jpg" that /files/ serves.
	 */
	private final Map<String, byte[]> files = new HashMap<>();
	/**
	 * Ids are never reused, even after a delete. A request that fails after taking an id leaves a
	 * gap, because the counter has already moved.
	 */
	private int nextUin = 10001, nextEvent = 1, nextFeed = 1, nextComment = 1;
	/**
	 * While newestVersion is null, checkAppVersion reports every client as newest.
	 */
	private String newestVersion, newestUrl = "";

	/**
	 * Carries a retcode and a message. reply turns it into a normal HTTP 200 answer without data,
	 * and changes made before the throw are kept.
	 */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/**
	 * j is the profile JSON that answers are built from. mobiles collects numbers sent through
	 * uploadMobile, and hiddenChats collects uins sent through deleteTempFd.
	 */
	static class User {
		int uin;
		String mobile, pwd;
		JSONObject j = new JSONObject();
		Set<String> mobiles = new LinkedHashSet<>();
		Set<Integer> hiddenChats = new HashSet<>();
	}

	/**
	 * contact is kept outside j, so it never appears in an answer. subs keeps subscription order.
	 */
	static class Event {
		JSONObject j = new JSONObject();
		String contact;
		LinkedHashSet<Integer> subs = new LinkedHashSet<>();
	}

	/**
	 * uin is the author. agrees is a set, so each user counts at most once, and cmts is in posting
	 * order.
	 */
	static class Feed {
		JSONObject j = new JSONObject();
		int uin;
		Set<Integer> agrees = new LinkedHashSet<>();
		List<JSONObject> cmts = new ArrayList<>();
	}

	/**
	 * Port 0 lets the system pick a free port; after start, getPort reports the bound one.
	 */
	public ApiServer(int port) {
		wantedPort = port;
	}

	/**
	 * Used only by shared() for a front. start on such an object does nothing, and stop and the
	 * setters go through the registered functions.
	 */
	private ApiServer(Map<String, Object> remote) {
		this(0);
		this.remote = remote;
	}

	/**
	 * A second call, or a call on a front, returns at once. The server binds the loopback address
	 * only, and the "/" context takes every path.
	 */
	public void start() {
		if (remote != null || http != null) {
			return;
		}
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on 127.0.0.1:" + wantedPort, e);
		}
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		// On a front this runs the registered stop, which stops the real server and deletes the
		// registry entry.
		if (remote != null) {
			((Runnable) remote.get("stop")).run();
		} else if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public int getPort() {
		// A front reports the port stored in the registry. A started server reports its bound
		// port, and otherwise the port passed to the constructor is returned, which may be 0.
		return remote != null ? (Integer) remote.get("port") : http != null ? http.getAddress().getPort() : wantedPort;
	}

	public String apiUrl() {
		return "http://127.0.0.1:" + getPort() + "/1/rest";
	}

	public String uploadUrl() {
		return "http://127.0.0.1:" + getPort() + "/uploadFile/";
	}

	@SuppressWarnings("unchecked")
	public String smsCode(String mobile) {
		if (remote != null) {
			return ((Function<String, String>) remote.get("smsCode")).apply(mobile);
		}
		synchronized (this) {
			return codes.get(mobile);
		}
	}

	@SuppressWarnings("unchecked")
	public void setNewestVersion(String version, String url) {
		if (remote != null) {
			((BiConsumer<String, String>) remote.get("setNewestVersion")).accept(version, url);
			return;
		}
		synchronized (this) {
			newestVersion = version;
			// A null url is stored as "", so checkAppVersion never puts a null downurl.
			newestUrl = url == null ? "" : url;
		}
	}

	/**
	 * One server per JVM. Under Robolectric each sandbox loads this class anew, so the running
	 * server is also registered in the system properties (through JDK types only), and a later
	 * class loader gets an object that fronts it.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized ApiServer shared() {
		if (shared != null) {
			return shared;
		}
		// System properties are shared by every class loader in the JVM. The registry holds only
		// JDK types (Map, Integer, Function, BiConsumer, Runnable), so another loader can cast
		// them without this class.
		Properties props = System.getProperties();
		synchronized (props) {
			Object running = props.get(REGISTRY);
			if (running instanceof Map) {
				shared = new ApiServer((Map<String, Object>) running);
			} else {
				int port = Integer.getInteger("server.port", portOf(System.getProperty("dreamnauting.url_pre")));
				ApiServer s = new ApiServer(port);
				s.start();
				Map<String, Object> reg = new HashMap<>();
				reg.put("port", s.getPort());
				reg.put("smsCode", (Function<String, String>) s::smsCode);
				reg.put("setNewestVersion", (BiConsumer<String, String>) s::setNewestVersion);
				reg.put("stop", (Runnable) () -> {
					s.stop();
					props.remove(REGISTRY);
				});
				props.put(REGISTRY, reg);
				shared = s;
			}
		}
		// An existing url_pre is kept, since its port was already used above; only unset URLs
		// point at this server.
		if (System.getProperty("dreamnauting.url_pre") == null) {
			System.setProperty("dreamnauting.url_pre", shared.apiUrl());
		}
		if (System.getProperty("dreamnauting.upload_url") == null) {
			System.setProperty("dreamnauting.upload_url", shared.uploadUrl());
		}
		return shared;
	}

	private static int portOf(String url) {
		try {
			// URI.getPort gives -1 when the URL has no port, and Math.max turns that into 0. A
			// malformed URL also gives 0.
			return url == null ? 0 : Math.max(0, URI.create(url).getPort());
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	public static void main(String[] args) {
		// The arguments are [port] [version url]. The newest version is set only when both the
		// version and the url are given.
		ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length > 2) {
			s.setNewestVersion(args[1], args[2]);
		}
		s.start();
		System.out.println("api:    " + s.apiUrl());
		System.out.println("upload: " + s.uploadUrl());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			// substring(7) drops "/files/", leaving the stored name. The content type is guessed
			// from its extension and defaults to octet-stream; an unknown name gives 404.
			if ("GET".equals(method) && path.startsWith("/files/")) {
				byte[] b;
				synchronized (this) {
					b = files.get(path.substring(7));
				}
				String type = URLConnection.guessContentTypeFromName(path);
				send(ex, b == null ? 404 : 200, type == null ? "application/octet-stream" : type,
						b == null ? "not found".getBytes(StandardCharsets.UTF_8) : b);
			} else if ("POST".equals(method) && path.startsWith("/uploadFile")) {
				// The body is read before reply takes the lock, so network reads never hold it.
				byte[] body = readAll(ex.getRequestBody());
				reply(ex, () -> upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
			} else if (path.equals("/1/rest")) {
				// Query parameters are read first; form fields in the body with the same key
				// overwrite them.
				Map<String, String> p = form(ex.getRequestURI().getRawQuery());
				p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
				reply(ex, () -> api(p));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			// Closing in finally ends the exchange even when writing the answer throws.
			ex.close();
		}
	}

	/**
	 * The answer is always HTTP 200. Success gives retcode 0, msg "" and data; a Fail gives its
	 * code and message; any other exception gives a fixed ERROR body without server_time.
	 */
	private void reply(HttpExchange ex, Callable<JSONObject> call) throws IOException {
		String body;
		try {
			JSONObject out = new JSONObject();
			try {
				JSONObject data;
				synchronized (this) {
					data = call.call();
				}
				out.put("retcode", 0).put("msg", "").put("data", data);
			} catch (Fail f) {
				out.put("retcode", f.code).put("msg", f.getMessage());
			}
			body = out.put("server_time", System.currentTimeMillis()).toString();
		} catch (Exception e) {
			e.printStackTrace();
			body = "{\"retcode\":" + ERROR + ",\"msg\":\"服务器错误\"}";
		}
		send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		in.transferTo(bo);
		return bo.toByteArray();
	}

	/**
	 * Splits on '&'. A key without '=' maps to "", a repeated key keeps its last value, and
	 * URLDecoder turns '+' into a space. For example, "a=1&b" gives {a:"1", b:""}.
	 */
	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i);
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	/** Stores each multipart part that carries a filename and answers the URLs it is served at. */
	private JSONObject upload(String contentType, byte[] body) throws JSONException {
		// For "multipart/form-data; boundary=XyZ" this captures XyZ; surrounding quotes are not
		// included. With no boundary, the answer is the same Fail as for no picture.
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!bm.find()) {
			throw new Fail(FAIL, "请选择图片");
		}
		// ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets and part
		// data can be copied straight from body.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + bm.group(1);
		JSONArray urls = new JSONArray();
		int at = text.indexOf(delim);
		while (at >= 0) {
			int head = at + delim.length();
			// next points at the CRLF before the following delimiter; that CRLF belongs to the
			// delimiter, not the data. sep ends the part's headers. Scanning stops when either is
			// missing or the headers run past next.
			int next = text.indexOf("\r\n" + delim, head);
			int sep = text.indexOf("\r\n\r\n", head);
			if (next < 0 || sep < 0 || sep > next) {
				break;
			}
			Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(head, sep));
			if (fm.find()) {
				String fn = fm.group(1);
				int dot = fn.lastIndexOf('.');
				// Only letters, digits and dots are kept from the extension. "photo.PNG" gives
				// ".PNG", while "a." gives ".", which is too short and becomes ".jpg".
				String ext = dot >= 0 ? fn.substring(dot).replaceAll("[^A-Za-z0-9.]", "") : "";
				// The name comes from the count of stored files plus one, so the first upload is
				// "1.jpg". Files are never removed, so names stay distinct.
				String name = (files.size() + 1) + (ext.length() > 1 ? ext : ".jpg");
				// The data runs from just after the blank line up to next. For example, sep 100
				// and next 200 give 96 bytes.
				byte[] b = new byte[next - sep - 4];
				System.arraycopy(body, sep + 4, b, 0, b.length);
				files.put(name, b);
				String url = "http://127.0.0.1:" + getPort() + "/files/" + name;
				urls.put(new JSONObject().put("url", url).put("blur_url", url));
			}
			// Adding 2 skips the CRLF, so at lands on the next delimiter. The closing
			// "--boundary--" has no delimiter after it, so the loop then breaks.
			at = next + 2;
		}
		// Parts without a filename are skipped; if none had one, the upload fails.
		if (urls.length() == 0) {
			throw new Fail(FAIL, "请选择图片");
		}
		return new JSONObject().put("urls", urls);
	}

	// ---- API ----

	private JSONObject api(Map<String, String> p) throws JSONException {
		String raw = p.get("data");
		JSONObject d;
		try {
			// An absent or blank data, or the literal text "null", becomes an empty object;
			// anything else must parse as a JSON object.
			d = raw == null || raw.isBlank() || raw.equals("null") ? new JSONObject() : new JSONObject(raw);
		} catch (JSONException e) {
			throw new Fail(FAIL, "参数错误");
		}
		// An unknown or logged-out token leaves me null, which only the PUBLIC methods accept.
		Integer uin = p.get("token") == null ? null : tokens.get(p.get("token"));
		User me = uin == null ? null : users.get(uin);
		String api = String.valueOf(p.get("api"));
		// "api.UserInfoService.login" becomes "UserInfoService.login". A missing api becomes
		// "null", which fails with NO_USER when there is no user and with NO_API otherwise.
		String name = api.startsWith("api.") ? api.substring(4) : api;
		if (me == null && !PUBLIC.contains(name)) {
			throw new Fail(NO_USER, "请重新登录");
		}
		JSONObject out = new JSONObject();
		switch (name) {
		case "GetSmsCodeService.getRegSmsCode":
			// need rejects a missing mobile before the lookup, and sendCode replaces any earlier
			// code for that number.
			if (byMobile(need(d, "mobile")) != null) {
				throw new Fail(FAIL, "该手机号已注册");
			}
			sendCode(d.getString("mobile"));
			break;
		case "GetSmsCodeService.getPwdSmsCode":
			if (byMobile(need(d, "mobile")) == null) {
				throw new Fail(FAIL, "该手机号未注册");
			}
			sendCode(d.getString("mobile"));
			break;
		case "GetSmsCodeService.checkSmsCode":
			// status is 1 only when the code equals the last one sent. The code stays valid
			// afterwards.
			out.put("status", codeOk(d) ? 1 : 0);
			break;
		case "GetSmsCodeService.checkMobile":
			out.put("status", byMobile(need(d, "mobile")) != null ? 1 : 0);
			break;
		case "UserInfoService.register":
			out.put("token", register(d));
			break;
		case "UserInfoService.login": {
			// str gives null for a missing mobile; no stored mobile equals null, so this fails
			// like a wrong password. Each success adds a new token.
			User u = byMobile(str(d, "mobile"));
			if (u == null || !u.pwd.equals(str(d, "pwd"))) {
				throw new Fail(FAIL, "手机号或密码错误");
			}
			out.put("token", newToken(u));
			break;
		}
		case "UserInfoService.getMyself": {
			// Subscribed events are listed oldest first here, unlike homeList.
			JSONArray subs = new JSONArray();
			for (Event e : events.values()) {
				if (e.subs.contains(me.uin)) {
					subs.put(event(e));
				}
			}
			out.put("user_infos", user(me, true)).put("sub_event_list", subs);
			break;
		}
		case "UserInfoService.getUserInfo":
			// The profile itself is the data. It is built with self false, so mobile is absent and
			// settings and clock are removed, even when fuin is the caller.
			return user(other(d.optInt("fuin")), false);
		case "UserInfoService.modify":
			modify(me, d);
			out.put("user_infos", user(me, true));
			break;
		case "UserInfoService.setting": {
			JSONObject s = me.j.getJSONObject("setting_infos");
			// Only keys present in data change, and a value that is not a number is stored as 0.
			for (String k : new String[] {"follow", "mute", "shake", "theme"}) {
				if (d.has(k)) {
					s.put(k, d.optInt(k));
				}
			}
			break;
		}
		case "UserInfoService.forgetPwd": {
			User u = byMobile(need(d, "mobile"));
			if (u == null) {
				throw new Fail(FAIL, "该手机号未注册");
			}
			// The mobile must belong to a user and the code must match before pwd is required; the
			// code is not used up.
			if (!codeOk(d)) {
				throw new Fail(FAIL, "验证码错误");
			}
			u.pwd = need(d, "pwd");
			break;
		}
		case "UserInfoService.logout":
			// Only the token of this request is removed; the user's other tokens keep working.
			tokens.remove(p.get("token"));
			break;
		case "SystemMsgService.checkAppVersion": {
			String v = str(d, "app_version");
			// Versions are compared by their number runs. For example, app_version "1.2" against
			// newest "1.10" compares 2 with 10, so newest is false and downurl is sent.
			boolean newest = newestVersion == null || compareVersions(v, newestVersion) >= 0;
			out.put("newest", newest).put("version", newestVersion == null ? v : newestVersion)
					.put("downurl", newest ? "" : newestUrl).put("is_update", 0)
					.put("msg", newest ? "已是最新版本" : "发现新版本" + newestVersion);
			break;
		}
		case "SystemMsgService.uploadMobile": {
			int found = 0;
			// Numbers are split on commas, semicolons or whitespace. num counts listed numbers
			// owned by registered users other than the caller, once per listing: "138,139" with
			// only 138 registered gives 1.
			for (String m : String.valueOf(str(d, "mobiles")).split("[,;\\s]+")) {
				if (!m.isEmpty()) {
					me.mobiles.add(m);
					found += byMobile(m) != null && !m.equals(me.mobile) ? 1 : 0;
				}
			}
			out.put("num", found);
			break;
		}
		case "SystemMsgService.deleteTempFd":
			// The uin must belong to a user; otherwise the request fails.
			me.hiddenChats.add(other(d.optInt("fuin")).uin);
			break;
		case "EventService.homeList": {
			// Events are listed newest first, split by whether the caller subscribed.
			JSONArray sub = new JSONArray(), unsub = new JSONArray();
			List<Event> all = new ArrayList<>(events.values());
			Collections.reverse(all);
			for (Event e : all) {
				(e.subs.contains(me.uin) ? sub : unsub).put(event(e));
			}
			out.put("subList", sub).put("unsubList", unsub);
			break;
		}
		case "EventService.publish":
			out.put("event_id", publishEvent(me, d));
			break;
		case "EventService.subscribe":
			// Subscribing twice, or unsubscribing when not subscribed, changes nothing and still
			// succeeds.
			event(d).subs.add(me.uin);
			break;
		case "EventService.unsubscribe":
			event(d).subs.remove(me.uin);
			break;
		case "FeedsService.publish":
			// publishFeed has already added 1 to feeds_num, so candy with 0 only reads the new
			// count.
			out.put("feed_id", publishFeed(me, d)).put("num", candy(me, "feeds_num", 0));
			break;
		case "FeedsService.eventFeedsList": {
			Event e = event(d);
			List<JSONObject> l = new ArrayList<>();
			// Matching feeds are collected newest first and then paged; event_infos is added after
			// the page fields.
			for (Feed f : newestFirst()) {
				if (f.j.getInt("event_id") == e.j.getInt("id")) {
					l.add(feed(f, me));
				}
			}
			page(out, "feed_list", l, d).put("event_infos", event(e));
			break;
		}
		case "FeedsService.userFeedsList": {
			User u = other(d.optInt("fuin"));
			List<JSONObject> l = new ArrayList<>();
			for (Feed f : newestFirst()) {
				if (f.uin == u.uin) {
					l.add(feed(f, me));
				}
			}
			// Passing u == me lets the caller's own list include mobile and settings.
			page(out, "feed_list", l, d).put("user_infos", user(u, u == me));
			break;
		}
		case "FeedsService.getFeedsByIds": {
			JSONArray ids = d.optJSONArray("ids"), items = new JSONArray();
			if (ids == null) {
				// When ids is not a JSON array, a string such as "[3,5]" or "3,5" has its brackets
				// stripped and is parsed as [3,5]. Unknown ids are left out.
				ids = new JSONArray("[" + String.valueOf(str(d, "ids")).replaceAll("[\\[\\]]", "") + "]");
			}
			for (int i = 0; i < ids.length(); i++) {
				Feed f = feeds.get(ids.optInt(i));
				if (f != null) {
					items.put(feed(f, me));
				}
			}
			out.put("items", items);
			break;
		}
		case "FeedsService.delete": {
			Feed f = feed(d);
			if (f.uin != me.uin) {
				throw new Fail(FAIL, "只能删除自己的动态");
			}
			// Removing the feed drops its comments and agrees with it, but the author's candy
			// feeds_num is not lowered.
			feeds.remove(f.j.getInt("feed_id"));
			break;
		}
		case "CommentService.comment":
			out.put("cmt_id", comment(me, feed(d), d));
			break;
		case "CommentService.commentList":
			page(out, "items", feed(d).cmts, d);
			break;
		case "CommentService.delete": {
			Feed f = feed(d);
			JSONObject c = null;
			for (JSONObject x : f.cmts) {
				if (x.getInt("cmt_id") == d.optInt("cmt_id")) {
					c = x;
				}
			}
			if (c == null) {
				throw new Fail(FAIL, "评论不存在");
			}
			// Either the comment's author or the feed's author may delete it.
			if (c.getInt("uin") != me.uin && f.uin != me.uin) {
				throw new Fail(FAIL, "只能删除自己的评论");
			}
			f.cmts.remove(c);
			break;
		}
		case "AgreeService.agree": {
			Feed f = feed(d);
			// Set.add returns false on a repeat, so each user can agree only once. num is the new
			// total.
			if (!f.agrees.add(me.uin)) {
				throw new Fail(FAIL, "已经赞过了");
			}
			out.put("num", f.agrees.size());
			break;
		}
		case "ReportService.report":
			reports.add(new JSONObject().put("uin", me.uin).put("fuin", other(d.optInt("fuin")).uin)
					.put("type", d.optInt("type")).put("create_time", System.currentTimeMillis()));
			break;
		case "HomeService.signIn":
			signIn(me, out);
			break;
		case "HomeService.signFdRankList":
			rankList(me, d, out);
			break;
		case "HomeService.fun": {
			User to = other(d.optInt("fuin"));
			if (to.uin == me.uin) {
				throw new Fail(FAIL, "不能嘲笑自己");
			}
			// The content is required; each record keeps its time for funList and rankList.
			laughs.add(new JSONObject().put("from", me.uin).put("to", to.uin).put("content", need(d, "content"))
					.put("create_time", System.currentTimeMillis()));
			break;
		}
		case "HomeService.funList": {
			List<JSONObject> l = new ArrayList<>();
			// Walking backwards lists the laughs aimed at the caller newest first.
			for (int i = laughs.size() - 1; i >= 0; i--) {
				JSONObject f = laughs.get(i);
				if (f.getInt("to") == me.uin) {
					l.add(new JSONObject().put("uin", f.getInt("from"))
							.put("nick_name", users.get(f.getInt("from")).j.optString("nick_name"))
							.put("create_time", f.getLong("create_time")).put("content", f.getString("content")));
				}
			}
			page(out, "items", l, d);
			break;
		}
		case "HomeService.setClock": {
			JSONObject c = new JSONObject();
			for (String k : new String[] {"declaration", "lingNumber", "volumePercent", "isShake"}) {
				// Absent keys give null from opt, and org.json's put with null leaves the key out.
				// The timestamp is stored as a string, "0" when absent.
				c.put(k, d.opt(k));
			}
			c.put("timestamp", String.valueOf(d.optLong("timestamp")));
			JSONArray rep = d.optJSONArray("repeat"), ints = new JSONArray();
			for (int i = 0; rep != null && i < rep.length(); i++) {
				ints.put(rep.optInt(i));
			}
			// This replaces any earlier clock; user() strips it from profiles shown to others.
			me.j.put("clock_infos", c.put("listRepeat", ints));
			break;
		}
		case "ShareService.share":
			out.put("num", candy(me, "share_num", 1));
			break;
		default:
			throw new Fail(NO_API, "未知接口" + api);
		}
		return out;
	}

	private static String str(JSONObject d, String k) {
		// Gives null for an absent key or a JSON null; any other value comes back as text, so 5
		// gives "5".
		return d.isNull(k) ? null : d.optString(k);
	}

	private static String need(JSONObject d, String k) {
		String s = str(d, k);
		if (s == null || s.trim().isEmpty()) {
			throw new Fail(FAIL, "缺少参数" + k);
		}
		return s;
	}

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private User other(int uin) throws JSONException {
		User u = users.get(uin);
		if (u == null) {
			throw new Fail(FAIL, "用户不存在");
		}
		return u;
	}

	private Event event(JSONObject d) throws JSONException {
		// optInt gives 0 for a missing id, and ids start at 1, so a missing id fails as not found.
		Event e = events.get(d.optInt("event_id"));
		if (e == null) {
			throw new Fail(FAIL, "活动不存在");
		}
		return e;
	}

	private Feed feed(JSONObject d) throws JSONException {
		Feed f = feeds.get(d.optInt("feed_id"));
		if (f == null) {
			throw new Fail(FAIL, "动态不存在");
		}
		return f;
	}

	private void sendCode(String mobile) throws JSONException {
		// The code is zero-padded to six digits, so 4217 gives "004217".
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[SMS to " + mobile + "] 验证码 " + code);
	}

	private boolean codeOk(JSONObject d) throws JSONException {
		String code = codes.get(str(d, "mobile"));
		return code != null && code.equals(str(d, "code"));
	}

	private String newToken(User u) throws JSONException {
		// A random UUID without dashes gives 32 hex characters.
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.uin);
		return t;
	}

	private String register(JSONObject d) throws JSONException {
		String mobile = need(d, "mobile");
		if (byMobile(mobile) != null) {
			throw new Fail(FAIL, "该手机号已注册");
		}
		if (!codeOk(d)) {
			throw new Fail(FAIL, "验证码错误");
		}
		User u = new User();
		// The uin is taken before pwd and nick_name are checked, so a failure there skips a uin.
		// The user is stored only after everything succeeds.
		u.uin = nextUin++;
		u.mobile = mobile;
		u.pwd = need(d, "pwd");
		u.j.put("nick_name", need(d, "nick_name")).put("gender", d.optInt("gender")).put("logo_url", "")
				.put("declaration", "").put("infos", new JSONObject().put("school", "").put("college", "").put("e_date", ""))
				.put("setting_infos", new JSONObject().put("shake", 1).put("mute", 0).put("theme", 1).put("follow", 1))
				.put("candy_infos", new JSONObject().put("feeds_num", 0).put("sign_num", 0).put("share_num", 0))
				.put("sign_infos", new JSONObject().put("cont_num", 0).put("cumu_num", 0).put("recnt_rank", 0).put("recnt_time", 0));
		modify(u, d);
		users.put(u.uin, u);
		return newToken(u);
	}

	/** Applies the profile fields the request carries; absent or null ones stay as they were. */
	private static void modify(User u, JSONObject d) throws JSONException {
		for (String k : new String[] {"nick_name", "logo_url", "declaration", "school", "college", "e_date"}) {
			String v = str(d, k);
			// A blank nick_name is ignored, while other fields may be set to "". school, college
			// and e_date go into the nested infos object.
			if (v != null && !(k.equals("nick_name") && v.trim().isEmpty())) {
				(k.equals("school") || k.equals("college") || k.equals("e_date") ? u.j.getJSONObject("infos") : u.j).put(k, v);
			}
		}
		if (d.has("gender")) {
			u.j.put("gender", d.optInt("gender"));
		}
	}

	private int candy(User u, String k, int add) throws JSONException {
		JSONObject c = u.j.getJSONObject("candy_infos");
		c.put(k, c.getInt(k) + add);
		return c.getInt(k);
	}

	private JSONObject user(User u, boolean self) throws JSONException {
		// Copying through toString keeps changes to the answer out of the stored profile.
		JSONObject o = new JSONObject(u.j.toString());
		int n = 0;
		for (Feed f : feeds.values()) {
			n += f.uin == u.uin ? 1 : 0;
		}
		o.put("uin", u.uin).put("feeds_num", n)
				.put("level", 1 + (u.j.getJSONObject("sign_infos").getInt("cumu_num") + n) / 10);
		if (self) {
			o.put("mobile", u.mobile);
		} else {
			o.remove("setting_infos");
			o.remove("clock_infos");
		}
		return o;
	}

	private int publishEvent(User me, JSONObject d) throws JSONException {
		Event e = new Event();
		int id = nextEvent++;
		String content = need(d, "content");
		// Reads the first hour and minute pair in time, written with ':' or a full-width colon
		// among other separators; "19：30" gives 19:30 today in the system zone. Without a valid
		// pair, the time is now.
		Matcher m = Pattern.compile("(\\d{1,2})\\s*[:：点]\\s*(\\d{1,2})").matcher(need(d, "time"));
		long ts = System.currentTimeMillis();
		// The bounds check keeps LocalTime.of from throwing on values such as 25:70.
		if (m.find() && Integer.parseInt(m.group(1)) < 24 && Integer.parseInt(m.group(2)) < 60) {
			ts = LocalDate.now().atTime(LocalTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))))
					.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		}
		e.j.put("id", id).put("title", need(d, "title")).put("abstract", content).put("details", content)
				.put("author", me.j.optString("nick_name")).put("logo_url", "").put("encourage", "")
				.put("timestamp", ts).put("time_type", 1).put("repeats", new JSONArray()).put("order_num", id)
				.put("create_time", System.currentTimeMillis());
		e.contact = need(d, "contact");
		events.put(id, e);
		return id;
	}

	private JSONObject event(Event e) throws JSONException {
		JSONObject o = new JSONObject(e.j.toString());
		int feedNum = 0, cmtNum = 0;
		for (Feed f : feeds.values()) {
			if (f.j.getInt("event_id") == e.j.getInt("id")) {
				feedNum++;
				cmtNum += f.cmts.size();
			}
		}
		JSONArray subs = new JSONArray();
		List<Integer> uins = new ArrayList<>(e.subs);
		// Subscribers are listed newest first, each as a public profile.
		Collections.reverse(uins);
		for (int uin : uins) {
			subs.put(user(users.get(uin), false));
		}
		return o.put("subscribe_num", e.subs.size()).put("feed_num", feedNum).put("comment_num", cmtNum)
				.put("sub_list", subs);
	}

	private int publishFeed(User me, JSONObject d) throws JSONException {
		Event e = event(d);
		String content = str(d, "content"), url = str(d, "url");
		// A feed needs either non-blank content or a non-empty url; missing content, url and place
		// are stored as "".
		if ((content == null || content.trim().isEmpty()) && (url == null || url.isEmpty())) {
			throw new Fail(FAIL, "请填写内容");
		}
		Feed f = new Feed();
		int id = nextFeed++;
		f.uin = me.uin;
		f.j.put("feed_id", id).put("event_id", e.j.getInt("id")).put("content", content == null ? "" : content)
				.put("url", url == null ? "" : url).put("place", str(d, "place") == null ? "" : str(d, "place"))
				.put("lng", d.optDouble("lng", 0)).put("lat", d.optDouble("lat", 0))
				.put("create_time", System.currentTimeMillis());
		feeds.put(id, f);
		candy(me, "feeds_num", 1);
		return id;
	}

	private List<Feed> newestFirst() {
		List<Feed> l = new ArrayList<>(feeds.values());
		Collections.reverse(l);
		return l;
	}

	private JSONObject feed(Feed f, User me) throws JSONException {
		JSONObject o = new JSONObject(f.j.toString());
		JSONArray preview = new JSONArray();
		// The preview holds the first three comments, oldest first. next_start equals the preview
		// size, so commentList can continue from there.
		for (int i = 0; i < Math.min(PREVIEW_COMMENTS, f.cmts.size()); i++) {
			preview.put(f.cmts.get(i));
		}
		return o.put("agree_num", f.agrees.size()).put("cmt_num", f.cmts.size())
				.put("is_agree", f.agrees.contains(me.uin) ? 1 : 0).put("user_infos", user(users.get(f.uin), false))
				.put("cmt_infos", new JSONObject().put("items", preview).put("next_start", preview.length())
						.put("have_next", f.cmts.size() > PREVIEW_COMMENTS));
	}

	private int comment(User me, Feed f, JSONObject d) throws JSONException {
		JSONObject c = new JSONObject().put("cmt_id", nextComment++).put("feed_id", f.j.getInt("feed_id"))
				.put("content", need(d, "content")).put("uin", me.uin).put("nick_name", me.j.optString("nick_name"))
				.put("create_time", System.currentTimeMillis());
		if (d.optInt("reply_uin") > 0) {
			User r = other(d.optInt("reply_uin"));
			c.put("reply_uin", r.uin).put("reply_nick_name", r.j.optString("nick_name"));
		}
		f.cmts.add(c);
		return c.getInt("cmt_id");
	}

	private static JSONObject page(JSONObject out, String key, List<JSONObject> all, JSONObject d) throws JSONException {
		// A negative start becomes 0, and a missing or non-positive offset becomes 10. With 25
		// items, start 20 and offset 10, items 20 to 24 are returned, next_start is 25 and
		// have_next is false.
		int start = Math.max(0, d.optInt("start")), n = d.optInt("offset", 10);
		n = n > 0 ? n : 10;
		JSONArray a = new JSONArray();
		for (int i = start; i < Math.min(all.size(), start + n); i++) {
			a.put(all.get(i));
		}
		return out.put(key, a).put("next_start", start + a.length()).put("have_next", start + n < all.size());
	}

	private static boolean today(long millis) {
		// A recnt_time of 0 means the user has never signed in, so it is never today.
		return millis > 0 && java.time.Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate()
				.equals(LocalDate.now());
	}

	/** Today's sign-ins, earliest first. */
	private List<User> signedToday() throws JSONException {
		List<User> l = new ArrayList<>();
		for (User u : users.values()) {
			if (today(u.j.getJSONObject("sign_infos").getLong("recnt_time"))) {
				l.add(u);
			}
		}
		l.sort((a, b) -> Long.compare(a.j.optJSONObject("sign_infos").optLong("recnt_time"),
				b.j.optJSONObject("sign_infos").optLong("recnt_time")));
		return l;
	}

	private void signIn(User me, JSONObject out) throws JSONException {
		JSONObject s = me.j.getJSONObject("sign_infos");
		long last = s.getLong("recnt_time"), now = System.currentTimeMillis();
		if (today(last)) {
			throw new Fail(FAIL, "今天已经签到过了");
		}
		// The streak grows only when the last sign-in was yesterday; otherwise cont_num starts
		// again at 1.
		boolean yesterday = last > 0 && java.time.Instant.ofEpochMilli(last).atZone(ZoneId.systemDefault())
				.toLocalDate().equals(LocalDate.now().minusDays(1));
		s.put("cont_num", yesterday ? s.getInt("cont_num") + 1 : 1).put("cumu_num", s.getInt("cumu_num") + 1)
				.put("recnt_rank", signedToday().size() + 1).put("recnt_time", now);
		candy(me, "sign_num", 1);
		JSONObject c = me.j.getJSONObject("candy_infos");
		for (String k : new String[] {"cont_num", "cumu_num", "recnt_rank", "recnt_time"}) {
			out.put(k, s.get(k));
		}
		// candy_num is the sum of the three counters.
		out.put("candy_num", c.getInt("feeds_num") + c.getInt("sign_num") + c.getInt("share_num"));
	}

	/** Type 1: who signed in before me today; type 2: who signed in after me today. */
	private void rankList(User me, JSONObject d, JSONObject out) throws JSONException {
		List<User> day = signedToday();
		// mine is -1 when the caller has not signed in today: type 1 then lists everyone signed in
		// today, and type 2 lists no one.
		int mine = day.indexOf(me);
		boolean earlier = d.optInt("type", 1) == 1;
		List<User> sel = earlier ? day.subList(0, mine < 0 ? day.size() : mine)
				: mine < 0 ? new ArrayList<>() : day.subList(mine + 1, day.size());
		List<JSONObject> items = new ArrayList<>();
		for (User u : sel) {
			String fun = "";
			for (JSONObject f : laughs) {
				// Type 1 shows laughs the earlier user sent the caller today; type 2 shows those
				// the caller sent the later user. The last match wins.
				if (today(f.getLong("create_time")) && f.getInt("from") == (earlier ? u.uin : me.uin)
						&& f.getInt("to") == (earlier ? me.uin : u.uin)) {
					fun = f.getString("content");
				}
			}
			items.add(new JSONObject().put("user_infos", user(u, false).put("fun_content", fun)));
		}
		page(out, "items", items, d);
	}

	private static int compareVersions(String a, String b) {
		// Versions are split on runs of non-digits, and missing parts count as 0, so "1.2" equals
		// "1.2.0".
		String[] x = String.valueOf(a).split("\\D+"), y = String.valueOf(b).split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return Long.compare(p, q);
			}
		}
		return 0;
	}
}
