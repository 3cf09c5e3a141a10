// Stands in for the platform's servers (GMC2 constants, auth, EveryZalvovan account, game log, attribution,
// latency, UI views, push, billing SKU catalogue): a plain com.sun.net.httpserver server on 127.0.0.1 that
// answers from what each request carries and what it stored before. HTTPS on 18443 (GMC2) and 443 (push and download hosts),
// HTTP on 18080 (every other URL). State lives in one map kept in the system properties, so every class loader's
// copy of this class (plain JVM, each Robolectric sandbox) sees the same server. Needs org.json (android-all) on
// the class path.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformServer {
	public static final String BASE = "http://127.0.0.1:18080";
	public static final int HTTP_PORT = 18080, HTTPS_PORT = 18443;
	/**
	 * The same server on hosts the SDK sets the player's cookies on: the notice and promotion pages on
	 * PORTAL, the coupon and free charge pages on WEB (the tests' hosts file maps them to 127.0.0.1).
	 */
	public static final String PORTAL = "http://portal-one.example:" + HTTP_PORT, WEB = "http://zalvovan.net:" + HTTP_PORT;
	/** AES-128 key and IV (the "security" constants) for the EveryZalvovan profile and buddy replies. */
	static final String KEY = "StandInAes128Key", IV = "StandInAes128IvX", SALT = "StandInSalt";
	/** Player JSON key of each channel's user ID, by channel code 0-8. */
	static final String[] ID_KEYS = {"everyZalvovanKey", "facebookKey", "appleGameCenterKey", "kakaoKey", "naverKey",
			"googlePlusKey", "qqKey", "weChatKey", "coKey"};
	/** Store package of each game, for the review and game-info replies. */
	static final Map<String, String> GAME_PACKAGES = Map.of("spartanwar", "com.minelor.spartanwar");
	/** The TP security tool's package served for download (plain bytes; the device stand-in does not parse it). */
	public static final byte[] TP_APK = "tpsafe.apk stand-in\n".repeat(2500).getBytes(StandardCharsets.UTF_8);
	static final String[][] URLS = {{"authUrl", "/auth"}, {"applicationSignUrl", "/member/applicationSign"},
			{"loginUrl", "/member"}, {"profileUrl", "/profile"}, {"communityUrl", "/community"},
			{"naverProfileUrl", "/naver/profile"}, {"logUrl", "/log"}, {"attributionUrl", "/attribution"},
			{"latencyUrl", "/latency"}, {"latencyUrlChance", "100"}, {"marblePopUrl", "/marblePop"},
			{"noticeUrl", PORTAL + "/mobileNotice"}, {"webviewUrl", "/webview"}, {"gameInfoUrl", "/gameInfo"},
			{"couponUrl", WEB + "/coupon"}, {"cafeUrl", "/cafe"}, {"freeChargeUrl", WEB + "/freeCharge"},
			{"freeChargeUrlChance", "100"}, {"consultUrl", "/consult"}, {"consultHomeUrl", "/consult/home"},
			{"reviewInfoUrl", "/reviewInfo"}, {"reviewUrl", "/review"}, {"achievementViewUrl", "/achievementView"},
			{"achievementUrl", "/achievement"}, {"imageUploadServerUrl", "/imageUpload"},
			{"taskStatementUrl", "/taskStatement"}, {"pushUrl", "/push"}};

	@SuppressWarnings("unchecked")
	private static final Map<String, Object> S = (Map<String, Object>) System.getProperties()
			.computeIfAbsent("standin.PlatformServer", k -> new ConcurrentHashMap<String, Object>());

	public static synchronized void start() {
		synchronized (S) {
			if (S.containsKey("started")) {
				return;
			}
			S.put("started", Boolean.TRUE);
		}
		try {
			InetAddress lo = InetAddress.getByName("127.0.0.1");
			HttpServer http = null;
			// A test JVM that just ended may still hold the ports for a moment.
			for (long end = System.currentTimeMillis() + 15000; http == null; Thread.sleep(100)) {
				try {
					http = HttpServer.create(new InetSocketAddress(lo, HTTP_PORT), 0);
				} catch (BindException e) {
					if (System.currentTimeMillis() > end) {
						throw e;
					}
				}
			}
			HttpsServer https = null, push = null;
			try {
				SSLContext ssl = sslContext();
				loadTls(ssl);
				https = HttpsServer.create(new InetSocketAddress(lo, HTTPS_PORT), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				// GcmServerUtils' push hosts (https://push.example, https://dev-push.example) and the TP tool's
				// download host (https://download.example), which the run maps to
				// 127.0.0.1 (the test JVM's jdk.net.hosts.file), are on port 443: only root may listen there.
				try {
					push = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
					push.setHttpsConfigurator(new HttpsConfigurator(ssl));
				} catch (Exception e) {
					System.err.println("PlatformServer: no HTTPS on 443: " + e);
				}
			} catch (Exception e) {
				System.err.println("PlatformServer: no HTTPS on " + HTTPS_PORT + ": " + e);
			}
			final HttpServer[] servers = {http, https, push};
			// The dispatcher threads take the daemon flag of the thread that starts them.
			Thread starter = new Thread(() -> {
				for (HttpServer server : servers) {
					if (server != null) {
						server.createContext("/", PlatformServer::handle);
						server.setExecutor(Executors.newCachedThreadPool(r -> {
							Thread t = new Thread(r, "standin-http");
							t.setDaemon(true);
							return t;
						}));
						server.start();
					}
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (BindException e) {
			System.err.println("PlatformServer: port " + HTTP_PORT + " already in use, using the server there");
		} catch (Exception e) {
			S.remove("started");
			throw new IllegalStateException(e);
		}
	}

	static SSLContext sslContext() throws Exception {
		char[] password = "standin".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/**
	 * Loads the JDK's TLS classes while only the JDK's providers are installed: their EC groups fail under
	 * Conscrypt, which Robolectric puts first.
	 */
	static void loadTls(SSLContext ssl) {
		Provider first = Security.getProviders()[0];
		boolean conscrypt = first.getName().equals("Conscrypt");
		if (conscrypt) {
			Security.removeProvider(first.getName());
		}
		try {
			ssl.createSSLEngine();
		} finally {
			if (conscrypt) {
				Security.insertProviderAt(first, 1);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("PlatformServer listening on " + BASE + " and https://127.0.0.1:" + HTTPS_PORT);
		Thread.currentThread().join();
	}

	// ---- test hooks ----

	/** Forgets every request, record, player, account and device, and restores the default settings. */
	public static void reset() {
		synchronized (S) {
			S.keySet().removeIf(k -> !k.equals("started"));
		}
	}

	/** Each request: method, path, query (raw), params (query + form), headers (case-insensitive keys), body. */
	public static List<Map<String, Object>> requests() {
		return copy("requests");
	}

	/** Game log records (JSON text of each I_LogDes entry) accepted with "OK". */
	public static List<String> logRecords() {
		return copy("logs");
	}

	/** Bodies (JSON text) of the in-game push messages sent to /v2/messages/ingame. */
	public static List<String> pushMessages() {
		return copy("pushMessages");
	}

	/** Body the log URL answers, verbatim; default "\"OK\"" (with quotes), e.g. "\"RETRY\"" or "". */
	public static void setLogReply(String body) {
		synchronized (S) {
			S.put("logReply", body);
		}
	}

	/** Entries (JSON text) of marble-pop webView.webViews; default one image page ("webViewTypeCd":"0"). */
	public static void setWebViews(String... entries) {
		synchronized (S) {
			S.put("webViews", new ArrayList<>(List.of(entries)));
		}
	}

	/** accessCount of the game review info reply (the review is asked every accessCount calls); default 3. */
	public static void setReviewAccessCount(int count) {
		synchronized (S) {
			S.put("reviewAccessCount", count);
		}
	}

	/** Titles of the notices that the notice count and list pages show; default one. */
	public static void setNotices(String... titles) {
		synchronized (S) {
			S.put("notices", new ArrayList<>(List.of(titles)));
		}
	}

	/**
	 * Products (JSON text with the SKU fields PRODUCT_NO, STORE_PRODUCT_NO, ...) of the SKU catalogue; its
	 * LASTUPDATE changes with each call. Default two products.
	 */
	public static void setSkus(String... products) {
		synchronized (S) {
			S.put("skus", new ArrayList<>(List.of(products)));
			S.put("skuUpdate", Long.toString(System.nanoTime()));
		}
	}

	private static <T> List<T> copy(String name) {
		synchronized (S) {
			return new ArrayList<T>(st(name));
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T st(String name) {
		return (T) S.computeIfAbsent(name, k -> {
			switch (k) {
			case "logReply":
				return "\"OK\"";
			case "webViews":
				return new ArrayList<>(List.of("{\"fileUrl\":\"" + PORTAL + "/promotion/promo1.html\",\"webViewTypeCd\":\"0\","
						+ "\"webViewLoc\":1,\"priority\":1,\"todayEnableFlag\":\"Y\",\"seq\":1,\"adKey\":0,\"targetGameCode\":\"\"}"));
			case "notices":
				return new ArrayList<>(List.of("Welcome"));
			case "skus":
				return new ArrayList<>(List.of(sku("1001", "gem_100", "100 Gems", "1.99", "gem"), sku("1002", "gem_550", "550 Gems", "9.99", "gem")));
			case "requests": case "logs": case "pushMessages":
				return new ArrayList<>();
			default:
				return new HashMap<>();
			}
		});
	}

	private static Map<String, Map<String, String>> table(String name) {
		return st(name);
	}

	private static Map<String, String> strings(String name) {
		return st(name);
	}

	// ---- dispatch ----

	static final class Reply {
		final int status;
		final String type;
		final byte[] data;
		final List<String> cookies = new ArrayList<>();

		Reply(int status, String type, byte[] data) {
			this.status = status;
			this.type = type;
			this.data = data;
		}
	}

	static void handle(HttpExchange x) {
		try {
			byte[] raw = x.getRequestBody().readAllBytes();
			if ("gzip".equalsIgnoreCase(x.getRequestHeaders().getFirst("Content-Encoding"))) {
				raw = new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
			}
			String body = new String(raw, StandardCharsets.UTF_8);
			String path = x.getRequestURI().getPath(), query = x.getRequestURI().getRawQuery();
			Map<String, String> params = new LinkedHashMap<>();
			parse(query, params);
			String contentType = x.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
				parse(body, params);
			}
			Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			x.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
			Map<String, Object> record = new LinkedHashMap<>();
			record.put("method", x.getRequestMethod());
			record.put("path", path);
			record.put("query", query == null ? "" : query);
			record.put("params", Collections.unmodifiableMap(params));
			record.put("headers", Collections.unmodifiableMap(headers));
			record.put("body", body);
			Reply reply;
			synchronized (S) {
				PlatformServer.<List<Object>>st("requests").add(Collections.unmodifiableMap(record));
				try {
					reply = route(x.getRequestMethod(), path, params, headers, body, x.getRemoteAddress().getAddress().getHostAddress());
				} catch (Exception e) {
					reply = new Reply(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			x.getResponseHeaders().set("Content-Type", reply.type);
			for (String cookie : reply.cookies) {
				x.getResponseHeaders().add("Set-Cookie", cookie);
			}
			x.sendResponseHeaders(reply.status, reply.data.length == 0 ? -1 : reply.data.length);
			x.getResponseBody().write(reply.data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			x.close();
		}
	}

	static Reply route(String method, String path, Map<String, String> q, Map<String, String> h, String body, String ip)
			throws Exception {
		Matcher m;
		if (path.endsWith("/v2/commonCs/getKey")) {
			return gmc2(q, ip);
		} else if (path.startsWith("/auth/")) {
			return json(auth(path.substring(5), q).toString());
		} else if (path.startsWith("/member/") || path.startsWith("/profile/") || path.startsWith("/community/")) {
			return account(path, q, h, body);
		} else if (path.equals("/log")) {
			String reply = st("logReply");
			if (reply.equals("\"OK\"")) {
				JSONArray records = new JSONObject(body.substring(body.indexOf('=') + 1)).getJSONArray("I_LogDes");
				for (int i = 0; i < records.length(); i++) {
					PlatformServer.<List<String>>st("logs").add(records.get(i).toString());
				}
			}
			return new Reply(200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/attribution/ver1/") || path.equals("/latency")) {
			return json("{\"errorCode\":0}");
		} else if (path.startsWith("/push/") || path.endsWith("/v1/push/allow")) {
			return push(method, path, q, h, body);
		} else if ((m = Pattern.compile("/webview/mobileNotice/([^/]+)/getNoticeCount").matcher(path)).matches()) {
			return json(new JSONObject().put("rtnCode", 0).put("totalCount", PlatformServer.<List<String>>st("notices").size()).toString());
		} else if ((m = Pattern.compile("/mobileNotice/([^/]+)/(list|\\d+)").matcher(path)).matches()) {
			List<String> notices = st("notices");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < notices.size(); i++) {
				if (m.group(2).equals("list") || m.group(2).equals(String.valueOf(i + 1))) {
					sb.append("<p><a href=\"" + PORTAL + "/mobileNotice/" + m.group(1) + "/" + (i + 1) + "\">" + notices.get(i) + "</a></p>");
				}
			}
			return html("Notice", sb.toString());
		} else if (path.equals("/marblePop")) {
			JSONArray webViews = new JSONArray();
			for (String entry : PlatformServer.<List<String>>st("webViews")) {
				webViews.put(new JSONObject(entry));
			}
			String gameCode = q.getOrDefault("gameCode", "");
			JSONObject game = new JSONObject().put("imgUrl", BASE + "/img/exit_" + gameCode + ".png")
					.put("link", BASE + "/gameInfo/extend?gameCode=" + gameCode).put("seq", 1);
			return json(new JSONObject().put("webView", new JSONObject().put("webViews", webViews))
					.put("exitView", new JSONObject().put("game", game)).toString());
		} else if ((m = Pattern.compile("/promotion/([^/]+)(\\.html|/link)").matcher(path)).matches()) {
			return html("Promotion", m.group(2).equals("/link") ? "Promotion " + m.group(1) : "<a href=\"" + PORTAL + "/promotion/"
					+ m.group(1) + "/link\"><img src=\"" + BASE + "/img/" + m.group(1) + ".png\"></a>");
		} else if (path.startsWith("/img/") && path.endsWith(".png")) {
			BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 32 * 32; i++) {
				image.setRGB(i % 32, i / 32, path.hashCode() & 0xffffff);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return new Reply(200, "image/png", out.toByteArray());
		} else if (path.equals("/reviewInfo/v2/goodReview")) {
			return json(review(method, q, h).toString());
		} else if ((m = Pattern.compile("/review/reply/([^/]+)/99(/result)?").matcher(path)).matches()) {
			return m.group(2) != null ? html("Review", "Thank you for your review.")
					: html("Review", "<form method=\"post\" action=\"" + BASE + path + "/result\"><textarea name=\"text\"></textarea>"
							+ "<input type=\"submit\"></form>");
		} else if (path.equals("/achievementView/reward/item/webview")) {
			JSONArray rewards = new JSONArray();
			for (String code : q.getOrDefault("rewardCode", "").split(",")) {
				if (!code.isEmpty()) {
					rewards.put(new JSONObject().put("rewardTitle", "Reward " + code).put("gameName", q.get("gameCode"))
							.put("rewardCode", code).put("rewardImageUrl", BASE + "/img/reward_" + code + ".png"));
				}
			}
			return json(new JSONObject().put("resultCode", rewards.length() == 0 ? 1 : 0).put("rewards", rewards).toString());
		} else if (path.equals("/freeCharge/v1/reward/apply")) {
			return json("{\"errorCode\":0,\"errorMessage\":\"\"}");
		} else if (path.equals("/sku/version") || path.equals("/sku/list")) {
			// The SKU server: the catalogue's version (LASTUPDATE), and with /list the catalogue itself.
			List<String> skus = st("skus");
			if (q.getOrDefault("gameCode", "").isEmpty()) {
				return json("{\"RESULTCODE\":\"1\",\"MESSAGE\":\"no gameCode\"}");
			}
			S.putIfAbsent("skuUpdate", Long.toString(System.nanoTime()));
			JSONObject reply = new JSONObject().put("RESULTCODE", "0").put("LASTUPDATE", S.get("skuUpdate"));
			if (path.endsWith("/list")) {
				JSONArray list = new JSONArray();
				for (String product : skus) {
					list.put(new JSONObject(product));
				}
				reply.put("SKULIST", list);
			}
			return json(reply.toString());
		} else if (path.equals("/gameInfo/extend")) {
			String gameCode = q.getOrDefault("gameCode", "");
			return json(new JSONObject().put("errorCode", 0).put("gameCode", gameCode)
					.put("packageName", GAME_PACKAGES.getOrDefault(gameCode, "")).toString());
		}
		switch (path) {
		case "/coupon": return html("Coupon", "Enter a coupon code.");
		case "/cafe/gateway/login": return html("Cafe", "Cafe " + q.getOrDefault("cafeId", ""));
		case "/freeCharge/v1/freecharge": return html("Free charge", "Free charge offers.");
		case "/consult": return html("Customer support", "<a href=\"" + BASE + "/consult/home\">Home</a>");
		case "/consult/home": return html("Customer support", "Customer support home.");
		// The TP security tool's download files (base.ini names the size of tpsafe.apk).
		case "/gamesafe/mobile/app/android/tpsafe.apk": return new Reply(200, "application/vnd.android.package-archive", TP_APK);
		case "/gamesafe/mobile/app/android/base.ini": return new Reply(200, "text/plain", ("[info]\nsize=" + TP_APK.length + "\n").getBytes(StandardCharsets.UTF_8));
		default: return new Reply(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- GMC2 ----

	static Reply gmc2(Map<String, String> q, String ip) throws Exception {
		JSONArray result = new JSONArray();
		String[][] entries = "security".equals(q.get("serviceCode")) ? new String[][] {{"key", KEY}, {"iv", IV}, {"salt", SALT}} : URLS;
		for (String[] entry : entries) {
			result.put(new JSONObject().put("key", entry[0]).put("value", entry[1].startsWith("/") ? BASE + entry[1] : entry[1]));
		}
		String text = result.toString();
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest((text + "CheckSumGenerate").getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		String head = "{\"geoLocation\":\"KR\",\"clientIp\":\"" + ip + "\",\"region\":\"KR\",\"resCode\":";
		// "result" is the last member, compact: the client caches the raw text after "result":.
		return json(hex.toString().equals(q.get("checksum")) ? head + "2}" : head + "0,\"result\":" + text + "}");
	}

	// ---- auth server ----

	static JSONObject auth(String op, Map<String, String> q) throws Exception {
		Map<String, Map<String, String>> players = table("players");
		Map<String, String> channels = strings("channels"), tokens = strings("tokens"), pending = strings("pending");
		String playerId = q.getOrDefault("playerId", ""), token = q.getOrDefault("gameToken", "");
		if (op.equals("/signin")) {
			// The client makes its player IDs; one is issued only when the request carries none.
			String id = playerId.isEmpty() ? newId() : playerId;
			Map<String, String> player = players.computeIfAbsent(id, k -> new HashMap<>(Map.of("playerId", k, "gameRegion", "",
					"rc4", newId().substring(0, 5), "aesKey", newId().substring(0, 16), "aesIv", newId().substring(16))));
			if (player.get("gameRegion").isEmpty()) {
				player.put("gameRegion", q.getOrDefault("gameRegion", ""));
			}
			String gameToken = newId();
			tokens.put(gameToken, id);
			JSONArray keyInfos = new JSONArray()
					.put(new JSONObject().put("cipherType", "RC4_40").put("secretKey", player.get("rc4")).put("aesInitVec", ""))
					.put(new JSONObject().put("cipherType", "AES_128_CBC").put("secretKey", player.get("aesKey"))
							.put("aesInitVec", player.get("aesIv")));
			return ok(new JSONObject().put("gameToken", gameToken).put("cipherKeyList", new JSONObject().put("keyInfos", keyInfos))
					.put("hmacInfoList", new JSONObject())).put("player", player(player));
		}
		if (!playerId.equals(tokens.get(token))) {
			return fail(401, "invalid gameToken");
		}
		String code = q.getOrDefault("channelCode", "");
		switch (op) {
		case "/refresh":
			return ok(new JSONObject().put("gameToken", token));
		case "/channel/get": {
			String channelId = q.getOrDefault("channelUserKey", "");
			pending.put(q.get("deviceKey") + ":" + code, channelId);
			JSONArray data = new JSONArray().put(new JSONObject().put("type", "playerId").put("player", player(players.get(playerId))));
			String owner = channels.get(code + ":" + channelId);
			if (owner != null) {
				data.put(new JSONObject().put("type", "channelUserKey").put("player", player(players.get(owner))));
			}
			return ok(data);
		}
		case "/channel/set": {
			if (!code.matches("[0-8]")) {
				return fail(400, "invalid channelCode");
			}
			// The channel user is known from the channel's own ID parameter, an EveryZalvovan public token this
			// server issued, or else the ID this device asked about last in /channel/get.
			String channelId = first(q.get("kakao_user_id"), q.get("qqOpenId"), q.get("wechatOpenId"), q.get("cosdkOpenId"),
					code.equals("0") ? find("accounts", "publicToken", q.get("channelAccessToken"), "cn") : null,
					pending.get(q.get("deviceKey") + ":" + code));
			Map<String, String> target = players.get(q.getOrDefault("targetPlayerId", playerId));
			if (channelId == null || target == null) {
				return fail(404, channelId == null ? "unknown channel user" : "unknown targetPlayerId");
			}
			String idKey = ID_KEYS[Integer.parseInt(code)];
			String previousOwner = channels.get(code + ":" + channelId);
			if (previousOwner != null && players.containsKey(previousOwner)) {
				players.get(previousOwner).remove(idKey);
			}
			if (target.containsKey(idKey)) {
				channels.remove(code + ":" + target.get(idKey));
			}
			target.put(idKey, channelId);
			channels.put(code + ":" + channelId, target.get("playerId"));
			return ok(new JSONObject().put("player", player(target)));
		}
		case "/profiles": {
			JSONArray found = new JSONArray();
			for (String key : q.getOrDefault("channelKeys", "").split(",")) {
				for (int c = 0; c < ID_KEYS.length; c++) {
					String owner = channels.get(c + ":" + key);
					if (owner != null && (code.isEmpty() || code.equals(String.valueOf(c)))) {
						found.put(player(players.get(owner)));
					}
				}
				// A key may also name a player who has the channel (Facebook's deleteInviters sends player IDs).
				if (!code.isEmpty() && players.containsKey(key) && players.get(key).containsKey(ID_KEYS[Integer.parseInt(code)])) {
					found.put(player(players.get(key)));
				}
			}
			return ok(new JSONObject().put("count", found.length()).put("players", found));
		}
		default:
			return fail(404, "unknown auth call " + op);
		}
	}

	static JSONObject player(Map<String, String> player) throws Exception {
		JSONObject json = new JSONObject().put("playerId", player.get("playerId")).put("gameRegion", player.get("gameRegion"));
		for (String idKey : ID_KEYS) {
			if (player.containsKey(idKey)) {
				json.put(idKey, player.get(idKey));
			}
		}
		return json;
	}

	static JSONObject ok(Object resultData) throws Exception {
		return new JSONObject().put("resultCode", 200).put("resultMessage", "Success").put("errorCode", 0).put("resultData", resultData);
	}

	static JSONObject fail(int code, String message) throws Exception {
		return new JSONObject().put("resultCode", code).put("resultMessage", message).put("errorCode", code);
	}

	// ---- EveryZalvovan account servers ----

	static Reply account(String path, Map<String, String> q, Map<String, String> h, String body) throws Exception {
		Map<String, Map<String, String>> accounts = table("accounts");
		if (path.equals("/member/login")) {
			return html("Login", "<form action=\"" + BASE + "/member/catchLogin\">User number <input name=\"userNumber\">"
					+ " Nickname <input name=\"nickname\"><input type=\"submit\"></form>");
		} else if (path.equals("/member/catchLogin")) {
			String cn = q.getOrDefault("userNumber", "");
			Map<String, String> account = accounts.computeIfAbsent(cn.isEmpty() ? newId().substring(0, 12) : cn,
					k -> new HashMap<>(Map.of("cn", k, "nickname", "user" + k)));
			if (!q.getOrDefault("nickname", "").isEmpty()) {
				account.put("nickname", q.get("nickname"));
			}
			// The public token is Base64 with its padding, as the account server's tokens are.
			account.put("publicToken", Base64.getEncoder().encodeToString(newId().getBytes(StandardCharsets.UTF_8)));
			account.put("persistentToken", newId());
			Reply reply = html("Login", "Signed in as " + account.get("nickname"));
			for (String[] cookie : new String[][] {{"UserNumber", "cn"}, {"PublicToken", "publicToken"}, {"PersistentToken", "persistentToken"}}) {
				reply.cookies.add(cookie[0] + "=" + account.get(cookie[1]) + "; Path=/");
			}
			return reply;
		} else if (path.equals("/member/applicationSign")) {
			String cn = find("accounts", "persistentToken", q.get("persistentSignToken"), "cn");
			if (cn == null) {
				return json("{\"response\":{\"errorCode\":401,\"errorMessage\":\"invalid persistentSignToken\"}}");
			}
			Map<String, String> account = accounts.get(cn);
			account.put("publicToken", newId());
			account.put("persistentToken", newId());
			JSONObject cookies = new JSONObject().put("PublicToken", account.get("publicToken"))
					.put("SecureToken", new JSONObject().put("$", newId()));
			JSONObject clients = new JSONObject().put("cn", cn).put("DisplayCn", account.get("nickname"))
					.put("MobileVerification", false).put("PersistentSignToken", account.get("persistentToken"));
			return json(new JSONObject().put("response", new JSONObject().put("errorCode", 0).put("errorMessage", "")
					.put("cookies", cookies).put("clients", clients)).toString());
		}
		String cookie = h.getOrDefault("Cookie", "");
		Matcher m = Pattern.compile("PublicToken=([^;]*)").matcher(cookie);
		String cn = m.find() ? find("accounts", "publicToken", m.group(1), "cn") : null;
		if (cn == null) {
			return new Reply(401, "text/plain", "invalid PublicToken".getBytes(StandardCharsets.UTF_8));
		}
		if (path.startsWith("/profile/v2-2/access/")) {
			accounts.get(cn).put("game:" + path.substring("/profile/v2-2/access/".length()), "accessed");
			return json("{}");
		}
		JSONArray list = new JSONArray();
		if (path.equals("/profile/v2-2/profiles")) {
			Map<String, String> account = accounts.get(aes(Cipher.DECRYPT_MODE, q.getOrDefault("cn", "")));
			if (account == null) {
				return new Reply(404, "text/plain", "unknown cn".getBytes(StandardCharsets.UTF_8));
			}
			list.put(profile(account));
			return new Reply(200, "text/plain", aes(Cipher.ENCRYPT_MODE, new JSONObject().put("profiles", list).toString())
					.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/community/v2-3/buddies")) {
			// Every other account of this server is a buddy.
			for (Map<String, String> account : accounts.values()) {
				if (!account.get("cn").equals(cn)) {
					list.put(profile(account));
				}
			}
			return new Reply(200, "text/plain", aes(Cipher.ENCRYPT_MODE, new JSONObject().put("buddies", list).toString())
					.getBytes(StandardCharsets.UTF_8));
		}
		return new Reply(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject profile(Map<String, String> account) throws Exception {
		String cn = account.get("cn");
		return new JSONObject().put("cn", cn).put("nickname", account.get("nickname")).put("introduceText", "")
				.put("profileImage", BASE + "/img/profile_" + cn + ".png").put("profileThumbnailImage", BASE + "/img/thumb_" + cn + ".png");
	}

	/** As the client's SimpleCrypto: AES/CBC with PKCS#5/7 padding, key/IV = UTF-8 bytes, Base64 cipher text. */
	static String aes(int mode, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		if (mode == Cipher.ENCRYPT_MODE) {
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	// ---- UI: game review ----

	static JSONObject review(String method, Map<String, String> q, Map<String, String> h) throws Exception {
		if (!strings("tokens").containsKey(h.getOrDefault("gameToken", ""))) {
			return new JSONObject().put("errorCode", 401).put("errorMessage", "invalid gameToken");
		}
		String gameCode = q.getOrDefault("serviceCode", ""), user = gameCode + ":" + q.getOrDefault("userKey", "");
		Map<String, String> rewarded = strings("reviewRewards");
		if (method.equals("POST")) {
			if (rewarded.containsKey(user)) {
				return new JSONObject().put("errorCode", 409).put("errorMessage", "already rewarded");
			}
			rewarded.put(user, "review_" + gameCode);
			return new JSONObject().put("errorCode", 0).put("errorMessage", "").put("rewardCode", rewarded.get(user));
		}
		return new JSONObject().put("errorCode", 0).put("errorMessage", "").put("title", "Enjoying " + gameCode + "?")
				.put("description", "Rate the game and get a reward.").put("buttonMarket", "Rate").put("buttonOpinion", "Opinion")
				.put("buttonLater1", "Later").put("buttonLater2", "Never").put("rewardTitle", "Reward")
				.put("rewardDesc", "Thank you for your review.").put("buttonClose", "Close")
				.put("marketUrl", new JSONObject().put("googlePackage", GAME_PACKAGES.getOrDefault(gameCode, "")))
				.put("accessCount", S.getOrDefault("reviewAccessCount", 3)).put("open", true).put("rewarded", rewarded.containsKey(user));
	}

	// ---- push ----

	static Reply push(String method, String path, Map<String, String> q, Map<String, String> h, String body) throws Exception {
		if (path.endsWith("/v1/push/allow")) {
			JSONObject request = new JSONObject(body.isEmpty() ? "{}" : body);
			if (request.optString("registrationId").isEmpty()) {
				return new Reply(400, "text/plain", "no registrationId".getBytes(StandardCharsets.UTF_8));
			} else if (request.has("userKey")) {
				strings("pushAllow").put(request.optString("registrationId"), body);
			} else {
				strings("pushAllow").remove(request.optString("registrationId"));
			}
			return json("{}");
		}
		Map<String, String> devices = strings("devices");
		JSONObject reply = new JSONObject().put("errorCode", 0).put("errorMessage", "");
		boolean tokenOk = strings("tokens").containsKey(h.getOrDefault("gameToken", ""));
		if (path.equals("/push/v3/devices") && method.equals("GET")) {
			String info = devices.get(q.getOrDefault("deviceKey", ""));
			if (info == null) {
				return json(reply.put("errorCode", 404).put("errorMessage", "unknown deviceKey").toString());
			}
			JSONObject device = new JSONObject(info);
			reply.put("device", new JSONObject().put("DeviceKey", device.opt("deviceKey")).put("ServiceCode", device.opt("serviceCode"))
					.put("PushAllowFlag", device.opt("pushAllowFlag")).put("PushRegistrationID", device.opt("pushRegistrationID"))
					.put("UserKey", device.opt("userKey")));
		} else if (path.equals("/push/v3/devices") && method.equals("DELETE")) {
			JSONObject info = new JSONObject(body.isEmpty() ? "{}" : body).optJSONObject("pushInformation");
			String key = info != null ? info.optString("deviceKey") : q.getOrDefault("deviceKey", "");
			if (devices.remove(key) == null) {
				reply.put("errorCode", 404).put("errorMessage", "unknown deviceKey");
			}
		} else if (!tokenOk) {
			reply.put("errorCode", 401).put("errorMessage", "invalid gameToken");
		} else if (path.equals("/push/v3/devices")) {
			JSONObject info = new JSONObject(body).getJSONObject("pushInformation");
			devices.put(info.getString("deviceKey"), info.toString());
		} else if (path.equals("/push/v2/messages/ingame")) {
			JSONArray targets = new JSONObject(body).optJSONArray("targetUserList");
			if (targets == null || targets.length() == 0) {
				reply.put("errorCode", 400).put("errorMessage", "no targetUserList");
			} else {
				PlatformServer.<List<String>>st("pushMessages").add(body);
			}
		} else {
			return new Reply(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
		}
		return json(reply.toString());
	}

	// ---- helpers ----

	static String sku(String no, String storeNo, String name, String amount, String reward) {
		try {
			return new JSONObject().put("PRODUCT_NO", no).put("STORE_PRODUCT_NO", storeNo).put("PRODUCT_NAME", name)
					.put("PRODUCT_NOTE", name + " for your army").put("AMOUNT", amount).put("CURRENCY_CD", "USD")
					.put("CURRENCY_SYMBOL", "$").put("DISCOUNT_RATE", "0").put("IMG_URL", BASE + "/img/" + storeNo + ".png")
					.put("REWARD_ITEM", new JSONArray().put(new JSONObject().put("ITEMID", reward).put("ITEMNAME", name))).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Value of field out of the first row of table whose field key equals value, or null. */
	static String find(String table, String key, String value, String out) {
		for (Map<String, String> row : table(table).values()) {
			if (value != null && value.equals(row.get(key))) {
				return row.get(out);
			}
		}
		return null;
	}

	static String first(String... values) {
		for (String value : values) {
			if (value != null && !value.isEmpty()) {
				return value;
			}
		}
		return null;
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	static void parse(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	static Reply json(String text) {
		return new Reply(200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static Reply html(String title, String content) {
		return new Reply(200, "text/html; charset=UTF-8", ("<html><head><title>" + title + "</title></head><body>" + content
				+ "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
