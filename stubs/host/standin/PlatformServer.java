package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the servers the client talks to, on 127.0.0.1: the account and payment platform at
 * XDCore.HOST, the game's login-check server (/game/login_check) and its order-id server
 * (/game/order_id). start() points the standard http.proxyHost / http.proxyPort settings at it, so
 * requests for those hosts reach it; it tells them apart by path. Accounts, sessions (the XDSESSION
 * cookie), access tokens, roles, vouchers and orders live in memory, and every answer is computed
 * from the request and that state. A refusal is {"error": ...}.
 */
public class PlatformServer {
	public static final String APP = "jsandroid";
	private static final String APP_KEY = "jsandroid-app-key";
	// the key XDServerService signs a recharge order with
	private static final String RECHARGE_SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
	/**
	 * Each run of the JVM draws a new random secret. A pay string signed in one run therefore
	 * never passes checkSign in a later run, unlike a platform that keeps its signing key.
	 */
	private static final String PAY_SECRET = UUID.randomUUID().toString();
	private static final String SESSION = "XDSESSION";
	private static final String[] SERVER_NAMES = { "龙腾", "虎跃", "凤鸣", "麟起", "星河", "云海", "天启", "战神" };

	private static HttpServer http;
	private static int nextId;
	private static boolean expireNext;
	private static Map<String, Account> accounts;
	private static Map<String, String> sessions; // session -> access token
	private static Map<String, Account> tokens;
	private static Map<String, JSONObject> orders;
	private static Map<String, String> servers; // sid -> name, s1 oldest

	static class Account {
		String name, password, uid;
		List<String> history = new ArrayList<String>(); // sids, last played first
		List<String> roles = new ArrayList<String>();
		List<JSONObject> vouchers = new ArrayList<JSONObject>();
		List<JSONObject> orders = new ArrayList<JSONObject>();
	}

	static class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	/** Starts the server once and points the proxy settings at it; every call starts from empty state. */
	public static synchronized void start() throws IOException {
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			http.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		reset();
	}

	private static synchronized void reset() {
		// Account uids, "P" payment ids and "G" order ids all come from this one counter. Each
		// start() sets it back to 1000, so ids repeat across runs, unlike a real platform whose
		// ids persist.
		nextId = 1000;
		expireNext = false;
		accounts = new HashMap<String, Account>();
		sessions = new HashMap<String, String>();
		tokens = new HashMap<String, Account>();
		orders = new HashMap<String, JSONObject>();
		servers = new LinkedHashMap<String, String>();
		for (int i = 0; i < SERVER_NAMES.length; i++) {
			servers.put("s" + (i + 1), (i + 1) + "服 " + SERVER_NAMES[i]);
		}
	}

	public static synchronized void addAccount(String name, String password) {
		Account account = new Account();
		account.name = name;
		account.password = password;
		account.uid = String.valueOf(nextId++);
		accounts.put(name, account);
	}

	/** What the game server does when the player creates a character on a server. */
	public static synchronized void addRole(String name, String sid) {
		accounts.get(name).roles.add(sid);
	}

	/** The account entered the game on that server (its history, last played first). */
	public static synchronized void addPlayed(String name, String sid) {
		accounts.get(name).history.add(0, sid);
	}

	public static synchronized void addVoucher(String name, String code, String value, String label) throws JSONException {
		accounts.get(name).vouchers.add(new JSONObject().put("liquan_code", code).put("par_value", value)
				.put("liquan_name", label));
	}

	/** The next session's access token expires at once: the platform issues it but no longer holds it. */
	public static synchronized void expireNextToken() {
		expireNext = true;
	}

	private static synchronized void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> q = params(exchange);
			Object answer = answer(exchange, exchange.getRequestURI().getPath(), q);
			if (answer == null) {
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
				return;
			}
			body = answer.toString();
		} catch (Refused e) {
			status = 400;
			body = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
		} catch (JSONException e) {
			status = 500;
			body = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Object answer(HttpExchange ex, String path, Map<String, String> q) throws Refused, JSONException {
		if (path.equals("/sdk/get_user")) {
			String session = session(ex);
			return session == null ? error("未登录") : user(tokens.get(sessions.get(session)), sessions.get(session));
		} else if (path.equals("/sdk/login")) {
			Account account = accounts.get(q.get("username"));
			if (account == null || !account.password.equals(q.get("password"))) {
				return error("用户名或密码错误");
			}
			return login(ex, account);
		} else if (path.equals("/sdk/register")) {
			String name = value(q, "username");
			String password = value(q, "password");
			if (name.length() == 0 || accounts.containsKey(name)) {
				return error(name.length() == 0 ? "用户名不能为空" : "用户名已存在");
			} else if (password.length() < 6 || !password.equals(q.get("password_confirm"))) {
				return error(password.length() < 6 ? "密码至少6位" : "确认密码不相同");
			}
			addAccount(name, password);
			return login(ex, accounts.get(name));
		} else if (path.equals("/sdk/logout")) {
			String session = session(ex);
			if (session != null) {
				tokens.remove(sessions.remove(session));
			}
			return new JSONObject().put("res", true);
		} else if (path.equals("/sdk/auto_login_url")) {
			Account account = account(ex);
			String token = UUID.randomUUID().toString().replace("-", "");
			return new JSONObject().put("url", "https://www.sdkportal.example/users/auto_login?uid=" + account.uid
					+ "&token=" + token);
		} else if (path.startsWith("/oauth/qqwrap") || path.startsWith("/oauth/vcwrap")) {
			// the provider's page signs the player in and sends the browser back with a session
			String name = path.startsWith("/oauth/qq") ? "qq_player" : "vc_player";
			if (!accounts.containsKey(name)) {
				addAccount(name, UUID.randomUUID().toString());
			}
			login(ex, accounts.get(name));
			ex.getResponseHeaders().set("Location", "https://www.sdkportal.example/m/oauth_callback");
			return null;
		} else if (path.equals("/users/get_user_history/" + APP)) {
			JSONArray played = new JSONArray();
			String session = session(ex);
			if (session != null) {
				for (String sid : tokens.get(sessions.get(session)).history) {
					played.put(server(sid));
				}
			}
			return played;
		} else if (path.equals("/games/getservers/" + APP)) {
			return new JSONObject(servers);
		} else if (path.equals("/games/getservers_withtime/" + APP)) {
			JSONArray all = new JSONArray();
			int day = 0;
			for (String sid : servers.keySet()) {
				// Open times are not stored per server; they are made up from each server's
				// position in the list, one day apart. With eight servers, s1 gets the earliest
				// day and s8 the day seven later.
				all.put(server(sid).put("time", "2026-01-" + (10 + day++) + " 10:00"));
			}
			return all;
		} else if (path.equals("/m/updatehistory/")) {
			Account account = account(ex);
			String sid = q.get("sid");
			if (servers.containsKey(sid)) {
				account.history.remove(sid);
				account.history.add(0, sid);
			}
			return new JSONObject().put("res", servers.containsKey(sid));
		} else if (path.equals("/sdk/create_order")) {
			return createOrder(ex, q);
		} else if (path.equals("/sdk/alipay_sign")) {
			return signOrder(q);
		} else if (path.equals("/sdk/alipay_check_sign")) {
			return checkSign(q.get("sign_string"));
		} else if (path.equals("/liquan/getLiquanByUserId")) {
			JSONArray vouchers = new JSONArray();
			for (JSONObject voucher : byUid(q.get("userid")).vouchers) {
				vouchers.put(new JSONObject().put("Liquan", voucher));
			}
			return vouchers;
		} else if (path.equals("/games/checkUserPlayed_by_mobile")) {
			return new JSONObject().put("res", String.valueOf(byUid(q.get("user_id")).roles.contains(q.get("sid"))));
		} else if (path.equals("/orders/m_order_submit")) {
			return payWithVoucher(q);
		} else if (path.equals("/orders/history_mobile_client")) {
			return new JSONArray(byUid(q.get("user_id")).orders);
		} else if (path.equals("/game/login_check")) {
			Account account = tokens.get(q.get("access_token"));
			if (account == null) {
				return new JSONObject().put("status", "fail").put("error_no", "1001").put("error", "invalid access_token");
			}
			return new JSONObject().put("status", "ok").put("common", new JSONObject().put("uid", account.uid)
					.put("channel", q.get("channel"))).put("ext", account.name);
		} else if (path.equals("/game/order_id")) {
			Account account = byUidOrNull(q.get("user_id"));
			if (account == null || !(Double.parseDouble(value(q, "money")) > 0)) {
				return new JSONObject().put("status", "fail").put("error", "bad order");
			}
			return new JSONObject().put("status", "ok").put("data", new JSONObject().put("order_id", "G" + nextId++));
		}
		throw new Refused("no such page: " + path);
	}

	private static JSONObject login(HttpExchange ex, Account account) throws JSONException {
		String session = UUID.randomUUID().toString().replace("-", "");
		String token = UUID.randomUUID().toString().replace("-", "");
		// With expireNext set, the cookie and token are still sent to the client but never stored.
		// The next get_user, history or login_check with them then fails as if the platform had
		// dropped the token.
		if (!expireNext) {
			sessions.put(session, token);
			tokens.put(token, account);
		}
		expireNext = false;
		ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + session + "; Path=/");
		return user(account, token);
	}

	private static JSONObject user(Account account, String token) throws JSONException {
		String newsid = "s" + servers.size();
		JSONObject data = new JSONObject().put("access_token", token).put("user_id", account.uid)
				.put("name", account.name).put("start_params", new JSONObject().put("userid", account.uid))
				.put("newsid", newsid).put("newserver", servers.get(newsid));
		if (!account.history.isEmpty()) {
			data.put("lastsid", account.history.get(0)).put("lastserver", servers.get(account.history.get(0)));
		}
		return data;
	}

	private static JSONObject server(String sid) throws JSONException {
		return new JSONObject().put("sid", sid).put("sname", servers.get(sid)).put("app", APP);
	}

	/** POST: the game's order, paid by the session's token; GET: a recharge on a server, signed. */
	private static JSONObject createOrder(HttpExchange ex, Map<String, String> q) throws Refused, JSONException {
		Account account;
		String sid;
		if (ex.getRequestMethod().equals("POST")) {
			account = tokens.get(q.get("access_token"));
			sid = q.get("sid");
			if (account == null || !APP.equals(q.get("client_id"))) {
				throw new Refused("invalid access_token");
			}
		} else {
			account = byUid(q.get("user_id"));
			sid = q.get("appId");
			String presign = q.get("app") + "_" + sid + "_" + q.get("paymentType") + "_" + q.get("amount") + "_"
					+ q.get("user_id") + "_" + RECHARGE_SIGN_KEY;
			if (!DigestUtils.md5Hex(presign).equals(q.get("sign"))) {
				throw new Refused("bad sign");
			}
		}
		JSONObject order = order(account, sid, value(q, "amount"), "支付宝");
		return new JSONObject().put("id", order.getString("id")).put("appid", APP).put("appkey", APP_KEY)
				.put("appAmount", order.getString("appAmount"));
	}

	private static JSONObject order(Account account, String sid, String amount, String payment) throws JSONException {
		String id = "P" + nextId++;
		String name = servers.containsKey(sid) ? servers.get(sid) : String.valueOf(sid);
		JSONObject order = new JSONObject().put("id", id).put("serverName", name).put("appAmount", amount)
				.put("paymentName", payment).put("chargeTime", "0").put("userChargeTime", "").put("statusCN", "未支付");
		account.orders.add(order);
		orders.put(id, order);
		return order;
	}

	private static void paid(JSONObject order) throws JSONException {
		Date now = new Date();
		order.put("chargeTime", String.valueOf(now.getTime() / 1000))
				.put("userChargeTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)).put("statusCN", "已支付");
	}

	/** Checks the client's sign over the sorted fields, the title URL-encoded, then signs the pay string. */
	private static JSONObject signOrder(Map<String, String> q) throws Refused, JSONException {
		Map<String, String> fields = new TreeMap<String, String>(q);
		String sign = fields.remove("sign");
		String presign = "";
		for (Map.Entry<String, String> field : fields.entrySet()) {
			presign += field.getKey() + "=" + (field.getKey().equals("title") ? encode(field.getValue()) : field.getValue()) + "&";
		}
		if (!APP.equals(q.get("client_id")) || !orders.containsKey(q.get("id")) || presign.length() == 0
				|| !DigestUtils.md5Hex(presign.substring(0, presign.length() - 1) + APP_KEY).equals(sign)) {
			throw new Refused("bad sign");
		}
		String pay = "partner=\"" + APP + "\"&out_trade_no=\"" + q.get("id") + "\"&subject=\"" + q.get("title")
				+ "\"&total_fee=\"" + q.get("amount") + "\"&notify_url=\"" + q.get("notify_url") + "\"";
		return new JSONObject().put("res", pay + "&sign=\"" + DigestUtils.md5Hex(pay + PAY_SECRET) + "\"");
	}

	/** A paid result holds the pay string with its sign; a good sign marks the order paid. */
	private static JSONObject checkSign(String result) throws JSONException {
		int at = result == null ? -1 : result.indexOf("&sign=\"");
		boolean good = false;
		if (at > 0) {
			String pay = result.substring(0, at);
			String sign = result.substring(at + 7, result.indexOf('"', at + 7));
			int id = pay.indexOf("out_trade_no=\"") + 14;
			JSONObject order = orders.get(pay.substring(id, pay.indexOf('"', id)));
			good = DigestUtils.md5Hex(pay + PAY_SECRET).equals(sign) && order != null;
			if (good) {
				paid(order);
			}
		}
		return new JSONObject().put("res", good);
	}

	private static JSONObject payWithVoucher(Map<String, String> q) throws Refused, JSONException {
		Account account = byUid(q.get("xdid"));
		for (JSONObject voucher : account.vouchers) {
			if (voucher.getString("liquan_code").equals(q.get("code")) && voucher.getString("par_value").equals(q.get("amount"))
					&& account.roles.contains(q.get("sid"))) {
				account.vouchers.remove(voucher);
				paid(order(account, q.get("sid"), q.get("amount"), "礼券"));
				return new JSONObject().put("res", true);
			}
		}
		return error("礼券不可用");
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("error", message);
	}

	private static Account byUidOrNull(String uid) {
		for (Account account : accounts.values()) {
			if (account.uid.equals(uid)) {
				return account;
			}
		}
		return null;
	}

	private static Account byUid(String uid) throws Refused {
		Account account = byUidOrNull(uid);
		if (account == null) {
			throw new Refused("no such user");
		}
		return account;
	}

	private static Account account(HttpExchange ex) throws Refused {
		String session = session(ex);
		if (session == null) {
			throw new Refused("未登录");
		}
		return tokens.get(sessions.get(session));
	}

	/** The first XDSESSION cookie whose session and token the platform still holds. */
	private static String session(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		for (String header : headers == null ? new ArrayList<String>() : headers) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair[0].equals(SESSION) && pair.length == 2 && tokens.containsKey(sessions.get(pair[1]))) {
					return pair[1];
				}
			}
		}
		return null;
	}

	/** Query and form fields; a repeated name keeps its last value. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		String all = (query == null ? "" : query) + "&" + body.toString("UTF-8");
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : all.split("&")) {
			if (pair.length() > 0) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return params;
	}

	private static String value(Map<String, String> q, String name) {
		return q.get(name) == null ? "" : q.get(name);
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "utf-8");
		} catch (IOException e) {
			return text;
		}
	}
}
