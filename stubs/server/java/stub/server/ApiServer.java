// Stand-in for the app's HTTP API server, which can't be had: a small in-memory server on the JDK's
// com.sun.net.httpserver, bound to 127.0.0.1, compiled with the tests. A POST (or GET) to any path
// is an API call, dispatched on the path's last segment (the "action"), with query params and a JSON
// or multipart body; it answers {code, msg, data}, code 9000 on success. It keeps users, sessions,
// addresses, bank cards, collections, appointments, reports, messages and uploads in memory; the
// product catalogue, carousel, notices and app info come from catalog.json beside this class. It
// also serves uploads, placeholder images, notice pages and each user's point shop page.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

	/** Keys of a product list item (get_*_product_list); the detail wraps the same keys as {value, text}. */
	private static final String[] ITEM_KEYS = {"productId", "productName", "productType", "expectYield", "investPeriod",
			"investPeriodUnit", "investmentDomain", "rebateRatio", "payRatio", "productImage", "status", "tags", "rebateRanks"};
	/** Product status meaning "stop appointing" (ProductStatus.StopAppoint); 1 is "appointing". */
	public static final int STATUS_STOP_APPOINT = 2;

	private static ApiServer shared;

	private final HttpServer http;
	private final JSONObject catalog;
	private final List<JSONObject> products = new ArrayList<>();
	// state; every record carries the userId of its owner
	private final Map<String, JSONObject> users = new HashMap<>();     // mobile -> user
	private final Map<String, JSONObject> tokens = new HashMap<>();    // token -> user
	private final Map<String, String> codes = new HashMap<>();         // "mobile/actionType" -> code still valid
	private final Map<String, String> issued = new HashMap<>();        // "mobile/actionType" -> last code issued
	private final List<JSONObject> addresses = new ArrayList<>(), banks = new ArrayList<>(), collects = new ArrayList<>(),
			appoints = new ArrayList<>(), reports = new ArrayList<>(), messages = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();
	private int nextId;
	private String lastMail;

	private ApiServer(int port) throws IOException, JSONException {
		try (InputStream in = ApiServer.class.getResourceAsStream("catalog.json")) {
			catalog = new JSONObject(new String(in.readAllBytes(), UTF_8));
		}
		JSONArray list = catalog.getJSONArray("products");
		for (int i = 0; i < list.length(); i++) {
			products.add(list.getJSONObject(i));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on the port (0 = a free one). */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("catalog.json", e);
		}
	}

	/** One server per JVM; the first call starts it and points System properties qihu.server.url and qihu.shop.url at it. */
	public static synchronized ApiServer shared() {
		if (shared == null) {
			shared = start(0);
			System.setProperty("qihu.server.url", shared.getUrl());
			System.setProperty("qihu.shop.url", shared.getUrl());
		}
		return shared;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT/" */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The last code get_verify_code issued for that mobile and actionType (1 register, 2 find password), or null. */
	public synchronized String verifyCode(String mobile, int actionType) {
		return issued.get(mobile + "/" + actionType);
	}

	/** The last mail get_product_attachment "sent" (as logged), or null. */
	public synchronized String lastMail() {
		return lastMail;
	}

	/** Forgets users and everything they did; the catalogue stays. */
	public synchronized void reset() {
		users.clear();
		tokens.clear();
		codes.clear();
		issued.clear();
		addresses.clear();
		banks.clear();
		collects.clear();
		appoints.clear();
		reports.clear();
		messages.clear();
		files.clear();
		lastMail = null;
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getUrl());
	}

	// ---------------------------------------------------------------- transport

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("GET".equals(ex.getRequestMethod()) && path.matches("/(files|images|notice)/.+|/user/myshop/point_shop")) {
				serve(ex, path);
				return;
			}
			String action = path.replaceAll("/+$", "");
			action = action.substring(action.lastIndexOf('/') + 1);
			JSONObject reply;
			try {
				reply = obj("code", 9000, "msg", "ok", "data", act(action, params(ex, body)));
			} catch (Fail f) {
				reply = obj("code", f.code, "msg", f.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				reply = obj("code", 4001, "msg", "请求参数错误：" + e);
			}
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	/**
	 * GET /files/<name> (uploads), /images/<name> (generated placeholder), /notice/<n> (notice page),
	 * /user/myshop/point_shop?userid=<id> (that user's point shop: name and points).
	 */
	private void serve(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.indexOf('/', 1) + 1);
		if (path.endsWith("/point_shop")) {
			Matcher id = Pattern.compile("(?:^|&)userid=([^&]*)").matcher(String.valueOf(ex.getRequestURI().getRawQuery()));
			String userId = id.find() ? id.group(1) : "";
			JSONObject owner = null;
			for (JSONObject u : users.values()) {
				owner = String.valueOf(u.optInt("userId")).equals(userId) ? u : owner;
			}
			if (owner == null) {
				send(ex, 404, "text/html; charset=utf-8", "<html><body><h3>店铺不存在</h3></body></html>".getBytes(UTF_8));
			} else {
				String shopper = owner.optString("nickName").isEmpty() ? owner.optString("name") : owner.optString("nickName");
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>" + shopper + "的积分商城</h3><p>当前积分："
						+ owner.optInt("score") + "</p></body></html>").getBytes(UTF_8));
			}
		} else if (path.startsWith("/files/") && files.containsKey(name)) {
			String type = URLConnection.guessContentTypeFromName(name);
			send(ex, 200, type == null ? "application/octet-stream" : type, files.get(name));
		} else if (path.startsWith("/images/")) {
			BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
			g.fillRect(0, 0, 64, 40);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			send(ex, 200, "image/png", png.toByteArray());
		} else {
			JSONObject notice = name.matches("\\d+") ? catalog.optJSONArray("notices").optJSONObject(Integer.parseInt(name) - 1) : null;
			if (notice == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>" + notice.optString("title") + "</h3><p>"
						+ notice.optString("content") + "</p></body></html>").getBytes(UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out);
		}
	}

	/**
	 * Query params, then the JSON body (or multipart text parts) on top; the token is the query's if it
	 * has one, else the body's. A multipart file part goes in as "_file" (byte[]) and "_fileName".
	 */
	private static JSONObject params(HttpExchange ex, byte[] body) throws Exception {
		JSONObject p = new JSONObject();
		String query = ex.getRequestURI().getRawQuery();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}
		boolean hasToken = !s(p, "token").isEmpty();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) {
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) {
					continue;
				}
				String head = part.substring(0, h), content = part.substring(h + 4).replaceAll("\r\n$", "");
				Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (file.find()) {
					p.put("_file", content.getBytes(ISO_8859_1));
					p.put("_fileName", file.group(1));
				} else if (name.find()) {
					p.put(name.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
				}
			}
		} else if (new String(body, UTF_8).trim().startsWith("{")) {
			JSONObject json = new JSONObject(new String(body, UTF_8));
			for (String k : json.keySet()) {
				if (!(k.equals("token") && hasToken)) {
					p.put(k, json.get(k));
				}
			}
		}
		return p;
	}

	// ---------------------------------------------------------------- actions

	private Object act(String action, JSONObject p) throws Exception {
		JSONObject me, rec;
		List<JSONObject> items = new ArrayList<>();
		switch (action) {
		// account
		case "get_verify_code": {
			String mobile = need(p, "mobile", "请输入手机号");
			int type = p.optInt("actionType", 1);
			if (type == 1 && users.containsKey(mobile)) {
				throw new Fail("该手机号已注册");
			}
			if (type == 2 && !users.containsKey(mobile)) {
				throw new Fail("该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile + "/" + type, code);
			issued.put(mobile + "/" + type, code);
			System.out.println("[ApiServer SMS] to " + mobile + " (actionType " + type + "): 您的验证码是" + code);
			return new JSONObject();
		}
		case "register": {
			String mobile = need(p, "mobile", "请输入手机号"), password = need(p, "password", "请输入密码");
			if (users.containsKey(mobile)) {
				throw new Fail("该手机号已注册");
			}
			String spreadCode = s(p, "spreadCode");
			JSONObject inviter = null;
			for (JSONObject u : users.values()) {
				inviter = u.optString("spreadCode").equals(spreadCode) ? u : inviter;
			}
			if (!spreadCode.isEmpty() && inviter == null) {
				throw new Fail("邀请码不存在");
			}
			useCode(mobile, 1, p);
			int id = ++nextId;
			me = obj("userId", id, "mobile", mobile, "password", password, "name", s(p, "realName"), "nickName", "",
					"avatarUri", "", "weixin", "", "signature", "", "score", 0, "spreadCode", "U" + (10000 + id),
					"hasCertificated", 0, "pushUserId", s(p, "pushUserId"), "inviterId", inviter == null ? 0 : inviter.getInt("userId"));
			users.put(mobile, me);
			message(me, "欢迎注册！您的邀请码是" + me.getString("spreadCode") + "。");
			return obj("user", session(me));
		}
		case "login": {
			me = users.get(need(p, "mobile", "请输入手机号"));
			if (me == null) {
				throw new Fail("该手机号未注册");
			}
			if (!me.getString("password").equals(s(p, "password"))) {
				throw new Fail("密码错误");
			}
			return obj("user", session(me));
		}
		case "find_password": {
			me = users.get(need(p, "mobile", "请输入手机号"));
			if (me == null) {
				throw new Fail("该手机号未注册");
			}
			String password = need(p, "password", "请输入新密码");
			useCode(me.getString("mobile"), 2, p);
			me.put("password", password);
			return new JSONObject();
		}
		case "modify_password":
			me = user(p);
			if (!me.getString("password").equals(s(p, "oldPassword"))) {
				throw new Fail("原密码错误");
			}
			me.put("password", need(p, "password", "请输入新密码"));
			return new JSONObject();
		case "get_user_info": {
			me = user(p);
			JSONObject u = pick(me, "userId", "name", "nickName", "avatarUri", "weixin", "signature", "score", "spreadCode", "hasCertificated");
			u.put("appointSum", mine(appoints, me).size());
			u.put("reportSum", mine(reports, me).size());
			u.put("manager", catalog.getJSONObject("manager"));
			return obj("user", u);
		}
		case "modify_user_info":
			me = user(p);
			for (String k : new String[] {"name", "nickName", "avatarUri", "weixin", "signature", "pushUserId"}) {
				if (p.has(k)) {
					me.put(k, s(p, k));
				}
			}
			return new JSONObject();
		case "get_app_info":
			return pick(catalog.getJSONObject("app"), "device", "versionCode", "versionName", "description");
		case "certify":
			me = user(p);
			me.put("realName", need(p, "realName", "请输入真实姓名"));
			me.put("realAttachment", need(p, "realAttachment", "请上传名片照片"));
			me.put("realDescription", s(p, "realDescription"));
			me.put("hasCertificated", 3);
			message(me, "您的认证申请已提交，请等待审核。");
			return new JSONObject();
		// addresses and bank cards
		case "get_address_list":
			for (JSONObject a : mine(addresses, me = user(p))) {
				items.add(pick(a, "addressId", "province", "city", "detailAddress", "isDefault")
						.put("addressDetail", a.getString("province") + a.getString("city") + a.getString("detailAddress")));
			}
			items.sort(Comparator.comparing(a -> !a.optBoolean("isDefault")));
			return new JSONArray(items);
		case "add_address_info":
			me = user(p);
			rec = obj("addressId", ++nextId, "userId", me.getInt("userId"), "province", s(p, "province"), "city", s(p, "city"),
					"detailAddress", need(p, "detailAddress", "请输入详细地址"), "isDefault", false);
			addresses.add(rec);
			setDefault(addresses, rec, p);
			return obj("addressId", rec.getInt("addressId"));
		case "modify_address_info":
			rec = own(addresses, user(p), "addressId", p, "地址不存在");
			for (String k : new String[] {"province", "city", "detailAddress"}) {
				if (p.has(k)) {
					rec.put(k, s(p, k));
				}
			}
			setDefault(addresses, rec, p);
			return new JSONObject();
		case "get_bank_list":
			for (JSONObject b : mine(banks, user(p))) {
				items.add(pick(b, "bankId", "bankName", "branchName", "bankNo", "userName", "address", "isDefault"));
			}
			return new JSONArray(items);
		case "add_bank_info":
			me = user(p);
			rec = obj("bankId", ++nextId, "userId", me.getInt("userId"), "bankName", need(p, "bankName", "请输入开户银行"),
					"branchName", need(p, "branchName", "请输入开户支行"), "bankNo", need(p, "bankNo", "请输入银行卡号"),
					"userName", need(p, "userName", "请输入开户名"), "address", s(p, "address"), "isDefault", false);
			banks.add(rec);
			setDefault(banks, rec, p);
			return obj("bankId", rec.getInt("bankId"));
		case "delete_bank_info":
			banks.remove(own(banks, user(p), "bankId", p, "银行卡不存在"));
			return new JSONObject();
		case "modify_bank_info":
			rec = own(banks, user(p), "bankId", p, "银行卡不存在");
			for (String k : new String[] {"bankName", "branchName", "bankNo", "userName", "address"}) {
				if (p.has(k)) {
					rec.put(k, s(p, k));
				}
			}
			setDefault(banks, rec, p);
			return new JSONObject();
		// products
		case "get_hot_product_list":
			for (JSONObject prod : products) {
				if (prod.optBoolean("hot")) {
					items.add(item(prod));
				}
			}
			return page(p, items);
		case "get_product_list": {
			int type = p.optInt("productType", 0);
			for (JSONObject prod : products) {
				double months = prod.getDouble("investPeriod") * new double[] {1, 1 / 30.0, 1, 12}[prod.getInt("investPeriodUnit")];
				double[] yield = range(prod.getString("expectYield")), rebate = range(prod.getString("rebateRatio"));
				if ((type == 0 || prod.getInt("productType") == type) && match(p, "investPeriod", months, months)
						&& match(p, "expectYield", yield[0], yield[1]) && match(p, "rebateRatio", rebate[0], rebate[1])) {
					items.add(item(prod));
				}
			}
			return page(p, items);
		}
		case "get_product_search_list":
			for (JSONObject prod : products) {
				if (prod.getString("productName").toLowerCase().contains(s(p, "productName").toLowerCase())) {
					items.add(item(prod));
				}
			}
			return page(p, items);
		case "get_carousel_image_list": {
			JSONArray images = catalog.getJSONArray("carousel");
			for (int i = 0; i < images.length(); i++) {
				JSONObject image = images.getJSONObject(i);
				items.add(obj("imageUri", getUrl() + image.getString("imageUri"), "productId", image.getInt("productId")));
			}
			return new JSONArray(items);
		}
		case "get_notice_list": {
			JSONArray notices = catalog.getJSONArray("notices");
			for (int i = 0; i < notices.length(); i++) {
				items.add(obj("title", notices.getJSONObject(i).getString("title"), "url", getUrl() + "notice/" + (i + 1)));
			}
			return obj("items", new JSONArray(items));
		}
		case "get_product_detail": {
			JSONObject prod = product(p.optInt("productId")), item = item(prod), detail = new JSONObject();
			JSONObject labels = catalog.getJSONObject("labels"), extra = prod.getJSONObject("detail");
			for (String k : ITEM_KEYS) {
				if (!k.equals("tags") && !k.equals("rebateRanks")) {
					detail.put(k, obj("value", item.get(k), "text", labels.optString(k, k)));
				}
			}
			for (String k : extra.keySet()) {
				detail.put(k, extra.get(k));
			}
			return detail.put("rebateRanks", prod.getJSONArray("rebateRanks"));
		}
		case "has_collect_product":
			return obj("flag", collected(user(p), p) == null ? 1 : 2);
		case "modify_collect_status": {
			me = user(p);
			rec = collected(me, p);
			int flag = p.optInt("flag");
			if (flag == 2 && rec == null) {
				if (p.optInt("objectType", 1) == 1) {
					product(p.optInt("objectId"));
				}
				collects.add(obj("userId", me.getInt("userId"), "objectType", p.optInt("objectType", 1), "objectId", p.optInt("objectId")));
			} else if (flag == 1) {
				collects.remove(rec);
			} else if (flag != 2) {
				throw new Fail("收藏状态错误");
			}
			return obj("flag", flag);
		}
		case "get_collect_product_list":
			for (JSONObject c : mine(collects, user(p))) {
				if (c.getInt("objectType") == 1) {
					items.add(item(product(c.getInt("objectId"))));
				}
			}
			return page(p, items);
		case "get_product_attachment": {
			me = user(p);
			JSONObject prod = product(p.optInt("productId"));
			String email = need(p, "email", "请输入邮箱");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Fail("邮箱格式不正确");
			}
			lastMail = "To: " + email + "\nSubject: 《" + prod.getString("productName") + "》产品资料\n\n"
					+ "您好，附件为《" + prod.getString("productName") + "》的产品资料：" + getUrl() + prod.getString("attachment");
			System.out.println("[ApiServer MAIL]\n" + lastMail);
			return new JSONObject();
		}
		// appointments and reports
		case "appoint_product": {
			me = user(p);
			JSONObject prod = product(p.optInt("productId"));
			if (prod.getInt("status") == STATUS_STOP_APPOINT) {
				throw new Fail("该产品已停止预约");
			}
			String customer = need(p, "customerName", "请输入客户名称");
			double amount = p.optDouble("appointAmount", 0);
			if (!(amount > 0)) {
				throw new Fail("请输入预约金额");
			}
			// no reviewer exists here: approved at once
			rec = obj("appointId", ++nextId, "userId", me.getInt("userId"), "productId", prod.getInt("productId"),
					"productName", prod.getString("productName"), "customerName", customer, "appointAmount", amount,
					"payTime", p.optLong("payTime"), "createAt", now(), "status", 1);
			appoints.add(rec);
			message(me, "您为客户" + customer + "预约的《" + prod.getString("productName") + "》（金额" + money(amount) + "）已审核通过，可以报单。");
			return obj("appointId", rec.getInt("appointId"), "status", 1);
		}
		case "get_appoint_list": {
			int productId = p.optInt("productId", 0);
			for (JSONObject a : mine(appoints, user(p))) {
				if (productId == 0 || a.getInt("productId") == productId) {
					items.add(pick(a, "appointId", "productId", "productName", "customerName", "appointAmount", "payTime", "createAt", "status"));
				}
			}
			return obj("items", page(p, items));
		}
		case "apply_contract": {
			rec = own(appoints, user(p), "appointId", p, "预约不存在");
			if (rec.getInt("status") != 1 && rec.getInt("status") != 3) {
				throw new Fail("预约未通过审核，不能申请合同");
			}
			String address = need(p, "mailingAddress", "请输入邮寄地址");
			if (!(p.optDouble("applyContractNumber", 0) > 0)) {
				throw new Fail("请输入合同份数");
			}
			rec.put("mailingAddress", address).put("applyContractNumber", p.optDouble("applyContractNumber"));
			return new JSONObject();
		}
		case "report_product": {
			me = user(p);
			rec = own(appoints, me, "appointId", p, "预约不存在");
			if (rec.getInt("status") == 3) {
				throw new Fail("该预约已报单");
			}
			if (rec.getInt("status") != 1) {
				throw new Fail("预约未通过审核，不能报单");
			}
			JSONObject report = obj("reportId", ++nextId, "appointId", rec.getInt("appointId"), "userId", me.getInt("userId"),
					"productName", rec.getString("productName"), "createAt", now());
			fillReport(report, p);
			reports.add(report);
			rec.put("status", 3);
			message(me, "您为客户" + report.getString("customerName") + "提交的《" + report.getString("productName") + "》报单（金额"
					+ money(report.getDouble("reportAmount")) + "）已受理。");
			return obj("reportId", report.getInt("reportId"));
		}
		case "get_report_list":
			for (JSONObject r : mine(reports, user(p))) {
				items.add(pick(r, "reportId", "appointId", "productName", "customerName", "reportAmount", "reportTime"));
			}
			return obj("items", page(p, items));
		case "get_report_info":
			for (JSONObject r : mine(reports, user(p))) {
				if (r.getInt("appointId") == p.optInt("appointId")) {
					return pick(r, "reportId", "appointId", "productName", "customerName", "reportAmount", "reportTime",
							"contractUri", "payReceiptUri", "bankCardUri", "idCardUri");
				}
			}
			throw new Fail("报单不存在");
		case "modify_report":
			fillReport(own(reports, user(p), "reportId", p, "报单不存在"), p);
			return new JSONObject();
		// messages
		case "get_message_list":
			for (JSONObject m : mine(messages, user(p))) {
				items.add(pick(m, "messageId", "content", "createAt", "hasRead"));
			}
			return page(p, items);
		case "read_message":
			own(messages, user(p), "messageId", p, "消息不存在").put("hasRead", true);
			return new JSONObject();
		// files
		case "upload_file": {
			byte[] bytes = (byte[]) p.opt("_file");
			if (bytes == null) {
				throw new Fail("没有上传文件");
			}
			String original = s(p, "file_name").isEmpty() ? s(p, "_fileName") : s(p, "file_name");
			String name = ++nextId + "-" + original.replaceAll("[^A-Za-z0-9._-]", "_");
			files.put(name, bytes);
			return obj("url", getUrl() + "files/" + name);
		}
		case "delete_file": {
			String url = need(p, "url", "缺少文件地址");
			if (files.remove(url.substring(url.lastIndexOf('/') + 1)) == null) {
				throw new Fail("文件不存在");
			}
			return new JSONObject();
		}
		default:
			throw new Fail(4004, "未知接口：" + action);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}

		Fail(String msg) {
			this(4001, msg);
		}
	}

	private static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				o.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static JSONObject pick(JSONObject from, String... keys) {
		Object[] keysAndValues = new Object[keys.length * 2];
		for (int i = 0; i < keys.length; i++) {
			keysAndValues[2 * i] = keys[i];
			keysAndValues[2 * i + 1] = from.opt(keys[i]);
		}
		return obj(keysAndValues);
	}

	/** The param as trimmed text; "" when absent or null. */
	private static String s(JSONObject p, String key) {
		Object v = p.opt(key);
		return v == null || v == JSONObject.NULL || "null".equals(v) ? "" : String.valueOf(v).trim();
	}

	private static String need(JSONObject p, String key, String msg) {
		if (s(p, key).isEmpty()) {
			throw new Fail(msg);
		}
		return s(p, key);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String money(double amount) {
		return (amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount));
	}

	private JSONObject user(JSONObject p) {
		JSONObject me = tokens.get(s(p, "token"));
		if (me == null) {
			throw new Fail(4003, "登录已失效，请重新登录");
		}
		return me;
	}

	private JSONObject session(JSONObject me) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, me);
		return obj("token", token, "userId", me.getInt("userId"));
	}

	private void useCode(String mobile, int actionType, JSONObject p) {
		if (!s(p, "verifyCode").equals(codes.get(mobile + "/" + actionType))) {
			throw new Fail("验证码错误");
		}
		codes.remove(mobile + "/" + actionType);
	}

	private void message(JSONObject me, String content) throws JSONException {
		messages.add(obj("messageId", ++nextId, "userId", me.getInt("userId"), "content", content, "createAt", now(), "hasRead", false));
	}

	/** The user's records, newest first. */
	private static List<JSONObject> mine(List<JSONObject> records, JSONObject me) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : records) {
			if (o.optInt("userId") == me.optInt("userId")) {
				r.add(0, o);
			}
		}
		return r;
	}

	/** The user's record whose idKey is the param idKey. */
	private static JSONObject own(List<JSONObject> records, JSONObject me, String idKey, JSONObject p, String notFound) {
		for (JSONObject o : mine(records, me)) {
			if (o.optInt(idKey) == p.optInt(idKey, -1)) {
				return o;
			}
		}
		throw new Fail(notFound);
	}

	/** isDefault "true"/true makes rec the user's only default; "false"/false clears it; absent leaves it. */
	private static void setDefault(List<JSONObject> records, JSONObject rec, JSONObject p) throws JSONException {
		if (s(p, "isDefault").equals("true")) {
			for (JSONObject o : records) {
				if (o.optInt("userId") == rec.optInt("userId")) {
					o.put("isDefault", false);
				}
			}
			rec.put("isDefault", true);
		} else if (s(p, "isDefault").equals("false")) {
			rec.put("isDefault", false);
		}
	}

	private JSONObject collected(JSONObject me, JSONObject p) {
		for (JSONObject c : mine(collects, me)) {
			if (c.optInt("objectType") == p.optInt("objectType", 1) && c.optInt("objectId") == p.optInt("objectId")) {
				return c;
			}
		}
		return null;
	}

	private static void fillReport(JSONObject report, JSONObject p) throws JSONException {
		report.put("customerName", need(p, "customerName", "请输入客户名称"));
		double amount = p.optDouble("payAmount", 0);
		if (!(amount > 0)) {
			throw new Fail("请输入打款金额");
		}
		report.put("reportAmount", amount).put("reportTime", p.optLong("reportTime"));
		report.put("payReceiptUri", need(p, "payReceiptUri", "请上传打款凭条"));
		for (String k : new String[] {"contractUri", "bankCardUri", "idCardUri"}) {
			report.put(k, s(p, k));
		}
	}

	private JSONObject product(int productId) {
		for (JSONObject prod : products) {
			if (prod.optInt("productId") == productId) {
				return prod;
			}
		}
		throw new Fail("产品不存在");
	}

	/** A list item: the ITEM_KEYS of the product, its image as an absolute url. */
	private JSONObject item(JSONObject prod) throws JSONException {
		return pick(prod, ITEM_KEYS).put("productImage", getUrl() + prod.getString("productImage"));
	}

	/** Lowest and highest number in a text such as "9.5%~10.5%". */
	private static double[] range(String text) {
		double[] r = {Double.MAX_VALUE, -Double.MAX_VALUE};
		for (Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(text); m.find();) {
			r[0] = Math.min(r[0], Double.parseDouble(m.group()));
			r[1] = Math.max(r[1], Double.parseDouble(m.group()));
		}
		return r;
	}

	/** Filter "low,high" (inclusive), "low" or "low,null" (at least low); absent or null: no filter. [lo, hi] must meet it. */
	private static boolean match(JSONObject p, String key, double lo, double hi) {
		if (s(p, key).isEmpty()) {
			return true;
		}
		String[] f = s(p, key).split(",");
		double low = Double.parseDouble(f[0].trim());
		double high = f.length < 2 || f[1].trim().isEmpty() || f[1].trim().equals("null") ? Double.MAX_VALUE : Double.parseDouble(f[1].trim());
		return hi >= low && lo <= high;
	}

	/** Page "page" (from 1, default 1) of "size" (default 10) items. */
	private static JSONArray page(JSONObject p, List<JSONObject> items) {
		int size = Math.max(1, p.optInt("size", 10)), from = (Math.max(1, p.optInt("page", 1)) - 1) * size;
		return new JSONArray(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())));
	}
}
