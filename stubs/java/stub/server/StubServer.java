/*
 * Stand-in for the servers that the code calls: the account, gift and portal servers
 * (www.gamesdk.example, www.sdkhost.example, www.gameportal.example) and the crash agent's
 * (www.crashagent.example). The code keeps its URLs; the JVM settings http.proxyHost and
 * http.proxyPort point its plain HTTP at this one server, which answers by path. It keeps accounts,
 * phone bindings, messages, sessions, a small gift catalogue and crash uploads in memory, and logs
 * each request and what it changed. Start: StubServer.main [port], or start(port) from a test.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Runs a local HTTP server whose handle method takes one request at a time, merges query and
 * form-body fields into one map (a crash upload's body is instead parsed as JSON) and picks a
 * reply by the last path segment; paths under /pic/ get a PNG, or 404 for an unknown game.
 * Registration, login, role callbacks, gift listing and claiming, and crash uploads are answered
 * first. All other pages need the account named by the code field. Phone binding needs
 * getVerifyCode.html or continueBind.html first, then bind.html with that code and the password's
 * MD5 hex digest.
 */
public class StubServer {
	public static class Account {
		public String password;
		public String token;
		public String registTime;
		public String phone;
		public String pendingPhone;
		public String pendingCode; // the verify code that an SMS would carry
		public final List<String> events = new CopyOnWriteArrayList<String>(); // sessions and role reports
		public final JSONArray messages = new JSONArray();
		public int unread;
	}

	static class GiftType {
		final String id, name;
		final List<String> servers; // null: the gift holds on every server
		final ArrayDeque<String> codes = new ArrayDeque<String>();
		final Set<String> claimedBy = new HashSet<String>();

		GiftType(String id, String name, List<String> servers, int stock) {
			this.id = id;
			this.name = name;
			this.servers = servers;
			for (int i = 1; i <= stock; i++) {
				codes.add("G" + id + "-" + (1000 + i));
			}
		}
	}

	static class Game {
		final String id, name, time;
		final Map<String, GiftType> types = new LinkedHashMap<String, GiftType>();

		Game(String id, String name, String time, GiftType... giftTypes) {
			this.id = id;
			this.name = name;
			this.time = time;
			for (GiftType type : giftTypes) {
				types.put(type.id, type);
			}
		}
	}

	private static final Map<String, String> SERVER_NAMES = new LinkedHashMap<String, String>();
	static {
		SERVER_NAMES.put("1", "一区 风起");
		SERVER_NAMES.put("2", "二区 云涌");
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public final List<Object> crashUploads = new CopyOnWriteArrayList<Object>();
	private final Map<String, Game> games = new LinkedHashMap<String, Game>();
	private final Random random = new Random();
	private int nextAccount = 100000;
	private HttpServer http;

	public StubServer() {
		addGame(new Game("1001", "诸神黄昏", "2026-12-01T10:00:00", new GiftType("1", "新手礼包", null, 5),
				new GiftType("2", "至尊礼包", Arrays.asList("1", "2"), 3)));
		addGame(new Game("1002", "仙侠传说", "2026-12-05T09:30:00", new GiftType("3", "节日礼包", Arrays.asList("2"), 0)));
	}

	private void addGame(Game game) {
		games.put(game.id, game);
	}

	public static StubServer start(int port) throws IOException {
		final StubServer server = new StubServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", exchange -> server.handle(exchange));
		server.http.start();
		server.log("stub server on 127.0.0.1:" + server.port());
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(path + "?" + query + (body.isEmpty() ? "" : " " + body));
		Map<String, String> p = parse(query);
		byte[] reply;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("/pic/")) {
			reply = picture(path);
			type = "image/png";
		} else {
			if (!path.equals("/cpi/crash")) {
				p.putAll(parse(body));
			}
			JSONObject json = answer(path.substring(path.lastIndexOf('/') + 1), p, body);
			reply = json.toJSONString().getBytes(StandardCharsets.UTF_8);
		}
		log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body)
				+ " -> " + (type.startsWith("image") ? type : new String(reply, StandardCharsets.UTF_8)));
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (reply != null) {
				out.write(reply);
			}
		}
	}

	private JSONObject answer(String page, Map<String, String> p, String body) {
		String code = p.get("code");
		Account account = code == null ? null : accounts.get(code);
		switch (page) {
		case "register.html":
			if (code == null) { // auto register: the server picks the account and its password
				do {
					code = "u" + nextAccount++;
				} while (accounts.containsKey(code));
				p.put("password", String.valueOf(100000 + random.nextInt(900000)));
			} else if (account != null) {
				return fail("账号已存在");
			}
			account = new Account();
			account.password = p.get("password");
			account.registTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			accounts.put(code, account);
			message(account, "欢迎来到游戏, 您的账号是 " + code);
			log("account " + code + " registered");
			return ok().fluentPut("code", code).fluentPut("password", account.password);
		case "login.html":
			if (account == null || !account.password.equals(p.get("password"))) {
				return fail("账号或密码错误");
			}
			account.token = UUID.randomUUID().toString();
			log("account " + code + " logged in");
			return ok().fluentPut("code", code).fluentPut("password", account.password)
					.fluentPut("token", account.token).fluentPut("channelId", p.get("channel"))
					.fluentPut("registTime", account.registTime);
		case "callback.html":
			JSONObject role = JSON.parseObject(p.get("notifyData"));
			account = accounts.get(role.getString("code"));
			return account == null ? fail("账号不存在")
					: record(account, "role " + role.getString("roleName") + " level " + role.getString("level")
							+ " server " + role.getString("serverId"));
		case "getGiftList.html":
			JSONArray list = new JSONArray();
			int size = Integer.parseInt(p.getOrDefault("pageSize", String.valueOf(games.size())));
			int from = (Integer.parseInt(p.getOrDefault("pageIndex", "1")) - 1) * size;
			for (Game game : games.values()) {
				if (from-- <= 0 && list.size() < size) {
					list.add(Arrays.asList(game.name, game.id, game.time, "/pic/" + game.id + ".png"));
				}
			}
			return ok().fluentPut("giftList", list);
		case "getGiftDetail.html":
			Game game = games.get(p.get("id"));
			if (game == null) {
				return fail("没有这个礼包");
			}
			JSONArray types = new JSONArray();
			for (GiftType type : game.types.values()) {
				types.add(new JSONObject().fluentPut("id", type.id).fluentPut("name", type.name));
			}
			return ok().fluentPut("giftTypeList", types);
		case "getServers.html":
		case "getNewServers.html":
			GiftType type = giftType(p);
			if (type == null || type.codes.isEmpty()) {
				return fail("没有对应的礼包");
			}
			JSONArray servers = new JSONArray();
			for (String id : type.servers == null ? Arrays.asList((String) null) : type.servers) {
				servers.add(id == null ? null : new JSONObject().fluentPut("id", id).fluentPut("name", SERVER_NAMES.get(id)));
			}
			return ok().fluentPut("gameServers", servers);
		case "doGetGift.html":
			type = giftType(p);
			String serverId = p.getOrDefault("serverId", "");
			if (account == null) {
				return fail("请先登录");
			} else if (type == null || (type.servers == null ? !serverId.isEmpty() : !type.servers.contains(serverId))) {
				return fail("没有对应的礼包");
			} else if (type.claimedBy.contains(code)) {
				return fail("您已经领取过这个礼包了");
			} else if (type.codes.isEmpty()) {
				return fail("礼包已经领完了");
			}
			type.claimedBy.add(code);
			String giftCode = type.codes.poll();
			log("gift " + giftCode + " claimed by " + code);
			return ok().fluentPut("msg", "领取成功, 礼包码:" + giftCode);
		case "crash":
			try {
				crashUploads.add(JSON.parse(body));
				log("crash upload stored (" + p.get("type") + ")");
				return new JSONObject().fluentPut("en", 0);
			} catch (RuntimeException e) {
				return new JSONObject().fluentPut("en", 1).fluentPut("msg", e.getMessage());
			}
		}
		if (account == null) {
			return fail(code == null ? "没有这个服务" : "账号不存在");
		}
		switch (page) {
		case "changePassword.html":
			account.password = p.get("password");
			return record(account, "password changed");
		case "verifyToken.html":
			return account.token != null && account.token.equals(p.get("verifyToken")) ? ok() : fail("token 无效");
		case "inServer.html":
			return record(account, "in server " + p.get("serverId"));
		case "inGame.html":
			return record(account, "in game " + p.get("serverId"));
		case "logout.html":
			account.token = null;
			return record(account, "logout server " + p.get("serverId"));
		case "getVerifyCode.html":
		case "continueBind.html":
			account.pendingPhone = p.get("phoneNum");
			account.pendingCode = String.valueOf(100000 + random.nextInt(900000));
			log("SMS to " + account.pendingPhone + ": verify code " + account.pendingCode);
			return ok();
		case "bind.html":
			if (!md5(account.password).equals(p.get("password"))) {
				return fail("密码错误");
			} else if (account.pendingCode == null || !account.pendingCode.equals(p.get("verifyCode"))
					|| !p.get("phoneNum").equals(account.pendingPhone)) {
				return fail("验证码错误");
			}
			account.phone = account.pendingPhone;
			account.pendingCode = null;
			message(account, "手机 " + account.phone + " 绑定成功");
			return record(account, "phone bound " + account.phone);
		case "isBindPhone.html":
			return ok().fluentPut("bind", account.phone != null).fluentPut("phoneNum", account.phone);
		case "unBindPhone.html":
			if (account.phone == null || !account.phone.equals(p.get("phoneNum"))) {
				return fail("手机号不符");
			}
			account.phone = null;
			return record(account, "phone unbound");
		case "getMsgNum.html":
			return ok().fluentPut("num", account.unread);
		case "getMsgList.html":
			account.unread = 0;
			return ok().fluentPut("msgList", account.messages);
		}
		return fail("没有这个服务");
	}

	private GiftType giftType(Map<String, String> p) {
		Game game = games.get(p.get("id"));
		return game == null ? null : game.types.get(p.get("typeId"));
	}

	private JSONObject record(Account account, String event) {
		account.events.add(event);
		log("recorded: " + event);
		return ok();
	}

	private void message(Account account, String text) {
		account.messages.add(new JSONObject().fluentPut("content", text).fluentPut("time", System.currentTimeMillis()));
		account.unread++;
	}

	private static JSONObject ok() {
		return new JSONObject(true).fluentPut("success", true);
	}

	private static JSONObject fail(String msg) {
		return ok().fluentPut("success", false).fluentPut("msg", msg);
	}

	/** A game's picture: a square in a colour of its own. */
	private byte[] picture(String path) throws IOException {
		String id = path.substring(5, path.length() - 4);
		if (!games.containsKey(id)) {
			return null;
		}
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((id.hashCode() % 12) / 12f, 0.7f, 0.8f);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> map = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] keyValue = pair.split("=", 2);
				map.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
						keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	private static String md5(String text) {
		try {
			return String.format("%032x",
					new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void log(String line) {
		System.out.println("[stub] " + line);
	}
}
