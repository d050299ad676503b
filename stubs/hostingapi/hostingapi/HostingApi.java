/*
 * HostingApi: a stand-in for the hosting and domain reseller service that the client's
 * com.fenlevo.client.network.NetworkJob talks to. The real service cannot be had here, so this one
 * was written from the client's code (NetworkJob, ParseXml2Json, XMLHandler*, their callers) and
 * notes/server-api.md alone. Plain Java 8 on com.sun.net.httpserver, all state in memory.
 *
 * One process on 127.0.0.1 and a free port serves both bases NetworkJob uses: agentserver/user/,
 * agentserver/product/, agentserver/assist/ (and assist/index.asp), and the domain panel's
 * zgsjapi/, from one shared state. Every request's checkSum is checked as the client computes it
 * (schemes A-E of server-api.md §2.2) with the app account NetworkJob names. Replies are GBK XML
 * of the shape ParseXml2Json, XMLHandler and XMLHandlerLunbo read. The catalogue, domain suffixes
 * and other data come from catalogue.txt beside this file. Nothing in the app pays: only a test's
 * credit() tops up a balance, and the Alipay acts always answer unpaid. Codes that a real user
 * would get by SMS or e-mail are returned in returninfo (the client expects that) and kept in an
 * outbox that tests read with lastCode() / outbox().
 *
 * Tests: HostingApi api = HostingApi.shared(); (starts once per class loader and sets the system
 * properties fenlevo.server / fenlevo.domain that NetworkJob reads when its class loads).
 */
package hostingapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class HostingApi {
	/** The app account NetworkJob signs with before login and for schemes B and E. */
	public static final String AGENT = "YOUR_APP_ACCOUNT";
	public static final String AGENT_PASSWORD = "YOUR_APP_PASSWORD";
	/** Where the data file is looked for, relative to the working directory (the project root). */
	public static final String CATALOGUE_PATH = "stubs/hostingapi/hostingapi/catalogue.txt";

	static final Charset GBK = Charset.forName("GBK");
	static final String[] LISTS = { "domain", "vhost", "vps", "znjz", "bzjz", "db", "mail", "sms", "cloud" };
	static final String[] RESOLVE_TYPES = { "A", "CNAME", "MX", "TXT", "NS" };
	static final int[] DOMAIN_YEARS = { 1, 2, 3, 5, 10 };
	static final String USER_ACTS = " checkbind userauth checkcode userreg userlogin userinfo usermodpass forgetauth forgetnew forgetpass ";
	static final String PRODUCT_ACTS = " vhostbuy vpsbuy dbbuy mailbuy smsbuy cloudbuy domainbuy vhostrenew vpsrenew dbrenew mailrenew cloudrenew smsrecharge domainrenew ";
	static final String ASSIST_ACTS = " productlist managerproductlist managerproductsearch vhostcheck domainbatchcheck domaingetbuyprice vhostinfo vpsinfo dbinfo mailinfo cloudinfo domaininfo newsinfo lunboinfo getappversion getalipayorderno alipayordernocheck ";
	static final String PANEL_ACTS = " domainlogincp domaingetresolve domainaddresolve domainmodresolve domaindelresolve domainmoddns domainmodpass ";
	/** Acts the app account may call; every other non-panel act needs a logged-in user. */
	static final String PUBLIC_ACTS = " checkbind userauth checkcode userreg userlogin forgetauth forgetnew forgetpass productlist vhostcheck domainbatchcheck domaingetbuyprice newsinfo lunboinfo getappversion downloadcount ";
	// The client's own input rules (Util/CheckInputValue.java).
	static final Pattern MOBILE = Pattern.compile("1[3-9][0-9]{9}");
	static final Pattern EMAIL = Pattern.compile("([a-zA-Z0-9_.+-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+");
	static final Pattern USER_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9]{2,19}");
	static final Pattern SITE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9]{2,14}");
	static final Pattern IPV4 = Pattern.compile("(([1-9])|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))"
			+ "(\\.((\\d)|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))){3}");
	static final Pattern LABEL = Pattern.compile("[a-z0-9\u4e00-\u9fa5]([a-z0-9\u4e00-\u9fa5-]{0,61}[a-z0-9\u4e00-\u9fa5])?");
	static final Pattern HOST_NAME = Pattern.compile("([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?\\.?");
	static final Pattern RESOLVE_HOST = Pattern.compile("@|(\\*\\.)?\\*|(\\*\\.)?[a-z0-9_]([a-z0-9_-]{0,62})(\\.[a-z0-9_-]{1,63})*");

	static class User {
		String name, password, contact, mobile, qq, email;
		long cents;
	}

	static class Product {
		String owner, kind, name, password, ip, room, os, size, sqltype;
		Map<String, String> entry;
		Date buy, expire;
		int sms;
	}

	static class Domain {
		String name, owner, password;
		String[] dns;
		Map<String, String> contact = new HashMap<String, String>();
		Date reg, expire;
		List<String[]> records = new ArrayList<String[]>(); // {type, host, netid, dest, priority}
	}

	private static HostingApi shared;

	// data from catalogue.txt
	final Map<String, List<Map<String, String>>> catalogue = new LinkedHashMap<String, List<Map<String, String>>>();
	final Map<String, String[]> suffixes = new LinkedHashMap<String, String[]>(); // {price per year, name, renewable}
	final Set<String> taken = new HashSet<String>(), reserved = new HashSet<String>();
	final List<String[]> news = new ArrayList<String[]>(), lunbo = new ArrayList<String[]>();
	final Map<String, String> config = new HashMap<String, String>();
	// state
	final Map<String, User> users = new LinkedHashMap<String, User>(); // by lower-case name
	final List<Product> products = new ArrayList<Product>();
	final Map<String, Domain> domains = new LinkedHashMap<String, Domain>(); // by lower-case name
	final Map<String, String[]> codes = new HashMap<String, String[]>(); // key -> {code, expiry millis, user}
	final List<String[]> outbox = new ArrayList<String[]>(); // {channel, to, purpose, secret}
	final Map<String, String> orders = new HashMap<String, String>(); // order no -> owner
	final Random random = new Random();
	int serial, downloads;
	// the request being answered (all under the lock of this)
	private Map<String, String> in;
	private String etag;

	private final HttpServer server;
	private final ExecutorService executor;

	/** Starts a stand-in on 127.0.0.1 and a free port. */
	public static HostingApi start() throws IOException {
		return new HostingApi(0);
	}

	/**
	 * One stand-in per loaded copy of this class (each Robolectric sandbox loads its own copy of
	 * the app and of this class), started on first use. It also sets fenlevo.server and
	 * fenlevo.domain, which must happen before NetworkJob's class is loaded in that class loader.
	 */
	public static synchronized HostingApi shared() throws IOException {
		if (shared == null) {
			shared = start();
		}
		return shared.setClientProperties();
	}

	public HostingApi(int port) throws IOException {
		load();
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "hostingapi");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(executor);
		server.start();
	}

	/** The base NetworkJob's sServerUrl stands for, ending in "/" ("agentserver/user/" follows). */
	public String serverUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The domain panel base NetworkJob's sDomainUrl stands for, ending in "zgsjapi/". */
	public String domainUrl() {
		return serverUrl() + "zgsjapi/";
	}

	/** Sets the system properties NetworkJob reads its two base URLs from. */
	public HostingApi setClientProperties() {
		System.setProperty("fenlevo.server", serverUrl());
		System.setProperty("fenlevo.domain", domainUrl());
		return this;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		synchronized (HostingApi.class) {
			if (shared == this) {
				shared = null;
			}
		}
	}

	/** Test only: tops up a user's balance (nothing in the app does: topping up is billing). */
	public synchronized void credit(String userName, double amount) {
		user(userName).cents += Math.round(amount * 100);
	}

	public synchronized double balance(String userName) {
		return user(userName).cents / 100.0;
	}

	/** Test only: adds a user as registration would, without codes. */
	public synchronized void addUser(String name, String password, String mobile, String email) {
		User u = new User();
		u.name = name;
		u.password = password;
		u.mobile = mobile == null ? "" : mobile;
		u.email = email == null ? "" : email;
		u.contact = u.qq = "";
		u.cents = 100L * Integer.parseInt(cfg("initialbalance", "0"));
		users.put(lower(name), u);
	}

	/** Test only: registers a domain for a user, as a paid domainbuy would. */
	public synchronized void addDomain(String owner, String name, String password) {
		if (suffixOf(lower(name)) == null) {
			throw new IllegalArgumentException("no catalogue suffix for " + name);
		}
		Domain d = new Domain();
		d.name = lower(name);
		d.owner = user(owner).name;
		d.password = password;
		d.dns = new String[] { "ns1.hostingapi.example", "ns2.hostingapi.example", "", "", "", "" };
		d.reg = new Date();
		d.expire = add(d.reg, Calendar.YEAR, 1);
		domains.put(d.name, d);
	}

	/**
	 * The last code (or, for forgetpass, the new password) "sent" by SMS or e-mail to a mobile
	 * number or e-mail address; null if none.
	 */
	public synchronized String lastCode(String to) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i)[1].equalsIgnoreCase(to)) {
				return outbox.get(i)[3];
			}
		}
		return null;
	}

	/** Everything "sent", oldest first, as "sms to=... purpose=reg code=...". */
	public synchronized List<String> outbox() {
		List<String> list = new ArrayList<String>();
		for (String[] m : outbox) {
			list.add(m[0] + " to=" + m[1] + " purpose=" + m[2] + ("forgetpass".equals(m[2]) ? " newpass=" : " code=") + m[3]);
		}
		return list;
	}

	/** Forgets users, codes, products, domains, orders and the outbox; the catalogue stays. */
	public synchronized void reset() {
		users.clear();
		codes.clear();
		products.clear();
		domains.clear();
		orders.clear();
		outbox.clear();
		downloads = 0;
	}

	/** Runs a stand-in until killed; optional argument: the port. */
	public static void main(String[] args) throws Exception {
		HostingApi api = new HostingApi(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("hostingapi: -Dfenlevo.server=" + api.serverUrl() + " -Dfenlevo.domain=" + api.domainUrl());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/stubs/")) {
				servePage(ex, path);
				return;
			}
			String route = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
			if (!Arrays.asList("/agentserver/user", "/agentserver/product", "/agentserver/assist",
					"/agentserver/assist/index.asp", "/zgsjapi").contains(route)) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			Map<String, String> form = parseForm(new String(body, StandardCharsets.ISO_8859_1));
			String reply, tag;
			synchronized (this) {
				in = form;
				etag = null;
				reply = answer(route);
				tag = etag;
			}
			if (tag != null) {
				// Only successful list replies carry an ETag (the client stores any it sees).
				ex.getResponseHeaders().set("ETag", tag);
				if (tag.equals(ex.getRequestHeaders().getFirst("ETag")) || tag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
					ex.sendResponseHeaders(304, -1);
					ex.close();
					return;
				}
			}
			send(ex, 200, "text/xml; charset=GBK", reply.getBytes(GBK));
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, 200, "text/xml; charset=GBK", msg(false, "server-error", "").getBytes(GBK));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** Carousel images (solid-colour PNGs) and news pages, to GET and POST alike. */
	private void servePage(HttpExchange ex, String path) throws IOException {
		Matcher img = Pattern.compile("/stubs/img/(\\d+)\\.png").matcher(path);
		Matcher page = Pattern.compile("/stubs/news/(lunbo)?(\\d+)\\.html").matcher(path);
		String[] item = null;
		if (img.matches()) {
			item = nth(lunbo, img.group(1));
		} else if (page.matches()) {
			item = nth(page.group(1) != null ? lunbo : news, page.group(2));
		}
		if (item == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
		} else if (img.matches()) {
			BufferedImage image = new BufferedImage(480, 200, BufferedImage.TYPE_INT_RGB);
			Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), Integer.parseInt(item[1], 16));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			send(ex, 200, "image/png", out.toByteArray());
		} else {
			String html = "<html><head><meta charset=\"UTF-8\"><title>" + esc(item[0]) + "</title></head><body><h1>"
					+ esc(item[0]) + "</h1></body></html>";
			send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String[] nth(List<String[]> list, String index) {
		int i = Integer.parseInt(index);
		return i >= 1 && i <= list.size() ? list.get(i - 1) : null;
	}

	static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The client posts a GBK form; a null value arrives as a bare name and counts as "". */
	static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String part : body.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "GBK");
			if (!m.containsKey(k)) {
				m.put(k, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "GBK"));
			}
		}
		return m;
	}

	// ---------------------------------------------------------------- dispatch and auth

	private String p(String key) {
		String v = in.get(key);
		return v == null ? "" : v;
	}

	private String answer(String route) {
		String act = p("act");
		if (act.isEmpty() || !in.containsKey("u_name") || !in.containsKey("checkTime") || !in.containsKey("checkSum")) {
			return fail("param-error");
		}
		String acts = route.equals("/agentserver/user") ? USER_ACTS : route.equals("/agentserver/product") ? PRODUCT_ACTS
				: route.equals("/zgsjapi") ? PANEL_ACTS : route.endsWith(".asp") ? " downloadcount " : ASSIST_ACTS;
		if (!acts.contains(" " + act + " ")) {
			return fail("unknown-act");
		}
		String agent16 = md5_16(AGENT_PASSWORD), sum = p("checkSum"), time = p("checkTime"), name = p("u_name");
		if (route.equals("/zgsjapi")) {
			// scheme E: the app account wrapped around the panel domain's password
			Domain d = domains.get(lower(p("d_name").trim()));
			if (d == null) {
				return fail("domain-not-found");
			}
			if (!AGENT.equals(name) || !sum.equalsIgnoreCase(md5(AGENT + agent16 + act + time + md5_16(d.password)))) {
				return fail(act.equals("domainlogincp") ? "password-error" : "checksum-fail");
			}
			return panel(act, d);
		}
		User u = null;
		String pw16;
		if (act.equals("userreg")) {
			pw16 = md5_16(p("u_password")); // scheme C: signed with the new account's password
		} else if (AGENT.equals(name)) {
			if (act.equals("userlogin")) {
				return fail("password-error");
			}
			pw16 = agent16;
		} else {
			// schemes A and D; the name may be a user name, e-mail or mobile (first userinfo after login)
			u = find(name);
			if (u == null) {
				return fail(act.equals("userlogin") ? "password-error" : "checksum-fail");
			}
			pw16 = md5_16(u.password);
		}
		if (!sum.equalsIgnoreCase(md5(name + pw16 + act + time))) {
			return fail(act.equals("userlogin") ? "password-error" : "checksum-fail");
		}
		if (u == null && !PUBLIC_ACTS.contains(" " + act + " ")) {
			return fail("not-login");
		}
		switch (act) {
		case "checkbind":
			return checkBind();
		case "userauth":
			return sendRegisterCode();
		case "checkcode":
			return code("reg", p("authtype"), p("authstr"), "", p("authcode")) != null ? ok("ok") : fail("code-error");
		case "userreg":
			return register();
		case "userlogin":
			return ok(u.name);
		case "userinfo":
			return msg(true, u.name, leaf("username", u.name) + leaf("balance", money(u.cents)) + leaf("contact", u.contact)
					+ leaf("mobile", u.mobile) + leaf("email", u.email) + leaf("qq", u.qq));
		case "usermodpass":
			if (!goodPassword(p("u_newpass"))) {
				return fail("param-error");
			}
			u.password = p("u_newpass");
			return ok("ok");
		case "forgetauth":
			return sendForgetCode();
		case "forgetnew":
			return setForgottenPassword();
		case "forgetpass":
			return resetPassword();
		case "productlist":
			return productList();
		case "managerproductlist": {
			StringBuilder b = new StringBuilder();
			for (String kind : LISTS) {
				b.append(ownedList(u, kind, "", null, null));
			}
			String body = msg(true, "ok", b.toString());
			etag = "\"" + md5(u.name + "\n" + body) + "\"";
			return body;
		}
		case "managerproductsearch":
			return search(u);
		case "vhostcheck":
			if (!SITE_NAME.matcher(p("siteName")).matches()) {
				return fail("name-invalid");
			}
			return siteTaken(p("siteName")) ? fail("name-taken") : ok("ok");
		case "domainbatchcheck":
			return batchCheck();
		case "domaingetbuyprice": {
			String sfx = suffixOf(lower(p("d_name").trim()));
			return sfx == null ? fail("domain-invalid") : ok(priceTable(sfx));
		}
		case "vhostinfo":
			return info(owned(u, p("sitename"), "vhost", "znjz", "bzjz"));
		case "vpsinfo":
			return info(owned(u, p("ip"), "vps"));
		case "dbinfo":
			return info(owned(u, p("dbname"), "db"));
		case "mailinfo":
			return info(owned(u, p("maildomain"), "mail"));
		case "cloudinfo":
			return info(owned(u, p("ip"), "cloud"));
		case "domaininfo": {
			Domain d = domains.get(lower(p("domain").trim()));
			if (d == null || !d.owner.equals(u.name)) {
				return fail("product-not-found");
			}
			return msg(true, "", leaf("buydate", fmt(d.reg)) + leaf("expiredate", fmt(d.expire))
					+ leaf("renewinfo", renewable(d) ? priceTable(suffixOf(d.name)) : ""));
		}
		case "newsinfo":
		case "lunboinfo":
			return newsList(act);
		case "getappversion":
			return msg(true, cfg("version", "1.0"), leaf("versioncode", cfg("versioncode", "1")) + leaf("versionname", cfg("version", "1.0"))
					+ leaf("downloadurl", serverUrl() + "stubs/app.apk") + leaf("content", cfg("content", "")));
		case "downloadcount":
			downloads++;
			return msg(true, String.valueOf(downloads), leaf("count", downloads));
		case "getalipayorderno":
			return newOrder(u);
		case "alipayordernocheck":
			// No payment provider here: an order is never paid.
			return u.name.equals(orders.get(p("orderNo"))) ? msg(false, "unpaid", leaf("status", "unpaid")) : fail("order-not-found");
		case "domainbuy":
			return domainBuy(u);
		case "domainrenew":
			return domainRenew(u);
		default:
			return act.endsWith("buy") ? buy(u, act.substring(0, act.length() - 3)) : renew(u, act);
		}
	}

	// ---------------------------------------------------------------- users

	private User byName(String s) {
		return users.get(lower(s));
	}

	private User byMobile(String s) {
		for (User u : users.values()) {
			if (!s.isEmpty() && s.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	private User byEmail(String s) {
		for (User u : users.values()) {
			if (!s.isEmpty() && s.equalsIgnoreCase(u.email)) {
				return u;
			}
		}
		return null;
	}

	/** By user name, then e-mail, then mobile: the client logs in with any of the three. */
	private User find(String s) {
		User u = byName(s);
		if (u == null) {
			u = byEmail(s);
		}
		return u != null ? u : byMobile(s);
	}

	private User user(String name) {
		User u = find(name);
		if (u == null) {
			throw new IllegalArgumentException("no user " + name);
		}
		return u;
	}

	static boolean goodPassword(String pw) {
		return pw.length() >= 6 && pw.length() <= 20 && pw.matches(".*[A-Za-z].*") && pw.matches(".*[0-9].*");
	}

	private String checkBind() {
		String t = p("authtype"), s = p("authstr");
		if (t.equals("1") && MOBILE.matcher(s).matches()) {
			return ok(byMobile(s) != null ? "200" : "201");
		}
		if (t.equals("2") && EMAIL.matcher(s).matches()) {
			return ok(byEmail(s) != null ? "202" : "203");
		}
		return fail("param-error");
	}

	private String sendRegisterCode() {
		String t = p("authtype"), s = p("authstr");
		if (!(t.equals("1") && MOBILE.matcher(s).matches() || t.equals("2") && EMAIL.matcher(s).matches())) {
			return fail("param-error");
		}
		if (t.equals("1") ? byMobile(s) != null : byEmail(s) != null) {
			return fail(t.equals("1") ? "mobile-bound" : "email-bound");
		}
		return ok(newCode("reg", t, s, "", ""));
	}

	private static String codeKey(String purpose, String t, String s, String userName) {
		return purpose + "|" + t + "|" + lower(s) + "|" + lower(userName);
	}

	/** A 6-digit code valid for 10 minutes, "sent" to s by SMS (types 1, 3) or e-mail (2, 4). */
	private String newCode(String purpose, String t, String s, String userName, String owner) {
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		codes.put(codeKey(purpose, t, s, userName), new String[] { code, String.valueOf(System.currentTimeMillis() + 600000L), owner });
		deliver(t.equals("1") || t.equals("3") ? "sms" : "email", s, purpose, code);
		return code;
	}

	private String[] code(String purpose, String t, String s, String userName, String given) {
		String[] c = codes.get(codeKey(purpose, t, s, userName));
		return c != null && c[0].equals(given) && Long.parseLong(c[1]) > System.currentTimeMillis() ? c : null;
	}

	private void deliver(String channel, String to, String purpose, String secret) {
		outbox.add(new String[] { channel, to, purpose, secret });
		System.out.println("[outbox] " + channel + " to=" + to + " purpose=" + purpose + ("forgetpass".equals(purpose) ? " newpass=" : " code=") + secret);
	}

	private String register() {
		String type = p("u_regtype"), pw = p("u_password"), mobile = p("u_mobile").trim(), email = p("u_email").trim();
		// The user name is the one typed (normal form), or the mobile / e-mail the code went to.
		String name = type.isEmpty() ? p("u_name") : type.equals("1") ? mobile : type.equals("2") ? email : null;
		if (name == null || (type.isEmpty() ? !USER_NAME.matcher(name).matches() : name.isEmpty())
				|| !mobile.isEmpty() && !MOBILE.matcher(mobile).matches() || !email.isEmpty() && !EMAIL.matcher(email).matches()
				|| !goodPassword(pw)) {
			return fail("param-error");
		}
		if (!type.isEmpty() && code("reg", type, name, "", p("u_code")) == null) {
			return fail("code-error");
		}
		if (find(name) != null || AGENT.equalsIgnoreCase(name)) {
			return fail("user-exists");
		}
		if (!mobile.isEmpty() && byMobile(mobile) != null) {
			return fail("mobile-bound");
		}
		if (!email.isEmpty() && byEmail(email) != null) {
			return fail("email-bound");
		}
		codes.remove(codeKey("reg", type, name, ""));
		addUser(name, pw, mobile, email);
		User u = byName(name);
		u.contact = p("u_contact");
		u.qq = p("u_qq");
		return ok(name);
	}

	/** Types: 1 mobile, 2 e-mail, 3 user name + mobile, 4 user name + e-mail. */
	private User forgetUser(String t, String s, String userName) {
		User u = t.equals("1") ? byMobile(s) : t.equals("2") ? byEmail(s) : byName(userName);
		if (u == null || s.isEmpty()) {
			return null;
		}
		if (t.equals("1") || t.equals("3")) {
			return MOBILE.matcher(s).matches() && s.equals(u.mobile) ? u : null;
		}
		return (t.equals("2") || t.equals("4")) && s.equalsIgnoreCase(u.email) ? u : null;
	}

	private String sendForgetCode() {
		User u = forgetUser(p("authtype"), p("authstr"), p("username"));
		return u == null ? fail("user-not-found") : ok(newCode("forget", p("authtype"), p("authstr"), p("username"), u.name));
	}

	private String setForgottenPassword() {
		String[] c = code("forget", p("authtype"), p("authstr"), p("username"), p("authcode"));
		if (c == null) {
			return fail("code-error");
		}
		if (!goodPassword(p("newpass"))) {
			return fail("param-error");
		}
		byName(c[2]).password = p("newpass");
		codes.remove(codeKey("forget", p("authtype"), p("authstr"), p("username")));
		return ok("ok");
	}

	/** Old style: a random new password "sent by SMS" to the user's mobile. */
	private String resetPassword() {
		User u = byName(p("username"));
		if (u == null || u.mobile.isEmpty() || !u.mobile.equals(p("usermobile"))) {
			return fail("user-not-found");
		}
		StringBuilder pw = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			pw.append(i < 5 ? (char) ('a' + random.nextInt(26)) : (char) ('0' + random.nextInt(10)));
		}
		u.password = pw.toString();
		deliver("sms", u.mobile, "forgetpass", u.password);
		return ok("ok");
	}

	// ---------------------------------------------------------------- lists

	private String productList() {
		String type = p("protype");
		List<Map<String, String>> list = catalogue.get(type);
		if (list == null) {
			return fail("param-error");
		}
		StringBuilder b = new StringBuilder("<" + type + ">");
		for (Map<String, String> e : list) {
			b.append("<").append(type).append("info>");
			for (Map.Entry<String, String> f : e.entrySet()) {
				if (!f.getKey().startsWith("_")) {
					b.append(leaf(f.getKey(), f.getValue()));
				}
			}
			b.append("</").append(type).append("info>");
		}
		String body = msg(true, "", b.append("</").append(type).append(">").toString());
		etag = "\"" + md5(type + body) + "\"";
		return body;
	}

	/** One owned-products list; an empty domain list is written as <domain></domain>. */
	private String ownedList(User u, String kind, String q, String from, String to) {
		StringBuilder b = new StringBuilder("<" + kind + ">");
		if (kind.equals("domain")) {
			for (Domain d : domains.values()) {
				if (d.owner.equals(u.name) && matches(q, from, to, d.expire, d.name)) {
					b.append("<domaininfo>").append(leaf("dname", d.name)).append(leaf("proname", suffixes.get(suffixOf(d.name))[1]))
							.append(leaf("dexpiredate", fmt(d.expire))).append(leaf("renewstatus", renewable(d) ? "1" : "0")).append("</domaininfo>");
				}
			}
		} else {
			for (Product p : products) {
				if (p.owner.equals(u.name) && p.kind.equals(kind) && matches(q, from, to, p.expire != null ? p.expire : p.buy, p.name, proname(p))) {
					b.append(productXml(p));
				}
			}
		}
		return b.append("</").append(kind).append(">").toString();
	}

	private static boolean matches(String q, String from, String to, Date date, String... names) {
		boolean hit = q.isEmpty();
		for (String n : names) {
			hit |= lower(n).contains(lower(q));
		}
		String day = day(date);
		return hit && (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0);
	}

	private String productXml(Product p) {
		String k = p.kind, e = p.expire == null ? "" : fmt(p.expire), x;
		if (k.equals("vhost")) {
			x = leaf("vhname", p.name) + leaf("vhexpiredate", e);
		} else if (k.equals("vps")) {
			x = leaf("vpsip", p.name) + leaf("vpsexpiredate", e);
		} else if (k.equals("db")) {
			x = leaf("dbuser", p.name) + leaf("dbproid", p.entry.get("dbproid")) + leaf("dbsize", p.size) + leaf("dbexpiredate", e);
		} else if (k.equals("mail")) {
			x = leaf("maildomain", p.name) + leaf("mailexpiredate", e);
		} else if (k.equals("sms")) {
			x = leaf("smsuser", p.name) + leaf("smsbalance", p.sms);
		} else if (k.equals("cloud")) {
			x = leaf("jifang", p.room) + leaf("IP", p.name) + leaf("expiredate", e); // jifang is "code,label"
		} else {
			x = leaf(k + "name", p.name) + leaf(k + "expiredate", e); // znjz, bzjz
		}
		return "<" + k + "info>" + x + leaf("proname", proname(p)) + "</" + k + "info>";
	}

	private String search(User u) {
		String kind = p("stype"), from = p("sbegintime").trim(), to = p("sendtime").trim();
		if (!Arrays.asList(LISTS).contains(kind)) {
			return fail("param-error");
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d", Locale.ROOT);
			from = from.isEmpty() ? null : day(f.parse(from));
			to = to.isEmpty() ? null : day(f.parse(to));
		} catch (ParseException e) {
			return fail("param-error");
		}
		return msg(true, "ok", ownedList(u, kind, p("sproduct").trim(), from, to));
	}

	private String newsList(String act) {
		boolean isNews = act.equals("newsinfo");
		List<String[]> list = isNews ? news : lunbo;
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= list.size(); i++) {
			String[] n = list.get(i - 1);
			// One line, no empty values and no < > (the client turns the news' &lt; and &gt; into other text).
			if (isNews) {
				b.append("<newsinfo>").append(leaf("newstitle", n[0])).append(leaf("newstime", n[1]))
						.append(leaf("newsurl", serverUrl() + "stubs/news/" + i + ".html")).append("</newsinfo>");
			} else {
				b.append("<lunboinfo>").append(leaf("lunboTitle", n[0])).append(leaf("lunboImgUrl", serverUrl() + "stubs/img/" + i + ".png"))
						.append(leaf("lunboUrl", serverUrl() + "stubs/news/lunbo" + i + ".html")).append("</lunboinfo>");
			}
		}
		return msg(true, String.valueOf(list.size()), b.toString());
	}

	private String newOrder(User u) {
		double money;
		try {
			money = Double.parseDouble(p("money"));
		} catch (NumberFormatException e) {
			money = 0;
		}
		if (!(money > 0)) {
			return fail("param-error");
		}
		String no = "ORD" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + (++serial);
		orders.put(no, u.name);
		return msg(true, no, leaf("orderno", no) + leaf("money", p("money")));
	}

	// ---------------------------------------------------------------- products

	private static String prefix(String kind) {
		return kind.equals("vhost") ? "vh" : kind;
	}

	private static String proname(Product p) {
		return p.entry.get(p.kind.equals("cloud") ? "cloudtype" : prefix(p.kind) + "name");
	}

	private Map<String, String> entry(String proid, String... kinds) {
		for (String k : kinds) {
			for (Map<String, String> e : catalogue.containsKey(k) ? catalogue.get(k) : Collections.<Map<String, String>>emptyList()) {
				if (proid.equals(e.get(prefix(k) + "proid"))) {
					return e;
				}
			}
		}
		return null;
	}

	/** The user's product (any owner's when u is null) of one of the kinds, by its name. */
	private Product owned(User u, String name, String... kinds) {
		for (Product p : products) {
			if ((u == null || p.owner.equals(u.name)) && Arrays.asList(kinds).contains(p.kind) && p.name.equalsIgnoreCase(name.trim())) {
				return p;
			}
		}
		return null;
	}

	/** The price for a duration in a "duration,price;..." table, or null if it is not offered. */
	static Integer price(String table, String duration) {
		for (String pair : (table == null ? "" : table).split(";")) {
			String[] f = pair.split(",");
			if (f.length == 2 && f[0].trim().equals(duration.trim()) && !duration.trim().isEmpty()) {
				return Integer.valueOf(f[1].trim());
			}
		}
		return null;
	}

	private static boolean charge(User u, int price) {
		if (u.cents < price * 100L) {
			return false;
		}
		u.cents -= price * 100L;
		return true;
	}

	private boolean siteTaken(String name) {
		return reserved.contains(lower(name)) || owned(null, name, "vhost", "znjz", "bzjz") != null;
	}

	private String nextIp() {
		return cfg("ippool", "192.0.2.") + (10 + serial++ % 240);
	}

	/** vhostbuy (vhost, znjz and bzjz), vpsbuy, dbbuy, mailbuy, smsbuy, cloudbuy. */
	private String buy(User u, String kind) {
		boolean site = kind.equals("vhost"), months = kind.equals("vps") || kind.equals("cloud"), sms = kind.equals("sms");
		String proid = p(site ? "productid" : kind.equals("db") || kind.equals("mail") ? "productId" : sms ? "s_productid" : "v_proid");
		Map<String, String> e = site ? entry(proid, "vhost", "znjz", "bzjz") : entry(proid, kind);
		if (e == null) {
			return fail("product-not-found");
		}
		String k = e.get("_kind"), period = sms ? "" : p(months ? "v_years" : "years");
		Integer price = sms ? Integer.valueOf(e.get("smsbuy").trim()) : price(e.get(prefix(k) + "buy"), period);
		if (price == null) {
			return fail("period-invalid");
		}
		String pw = p(site ? "ftppassword" : kind.equals("db") ? "dbpass" : kind.equals("mail") ? "password" : sms ? "s_password" : "v_password");
		String name = p(site ? "siteName" : kind.equals("db") ? "dbname" : sms ? "s_username" : "domain").trim(), room = "";
		if (pw.isEmpty()) {
			return fail("param-error");
		}
		if (site || kind.equals("db") || sms) {
			if (!SITE_NAME.matcher(name).matches()) {
				return fail("name-invalid");
			}
			if (site ? siteTaken(name) : owned(null, name, kind) != null) {
				return fail("name-taken");
			}
		} else if (kind.equals("mail")) {
			name = lower(name);
			if (!HOST_NAME.matcher(name).matches()) {
				return fail("name-invalid");
			}
			if (owned(null, name, "mail") != null) {
				return fail("name-taken");
			}
		} else {
			name = nextIp();
		}
		if (kind.equals("cloud")) {
			// buy sends the room label (or nothing), renew the code; stored as "code,label"
			String v = p("v_jifang").trim();
			room = v.isEmpty() ? e.get("cloudname") : null;
			for (Map<String, String> c : catalogue.get("cloud")) {
				String[] r = c.get("cloudname").split(",", 2);
				if (room == null && (v.equals(r[0]) || v.equals(r[1]))) {
					room = c.get("cloudname");
				}
			}
			if (room == null) {
				return fail("param-error");
			}
		} else if (site || kind.equals("db")) {
			room = p(site ? "groupid" : "groupId");
		}
		if (!charge(u, price)) {
			return fail("credit-fail");
		}
		Product p = new Product();
		p.owner = u.name;
		p.kind = k;
		p.entry = e;
		p.name = name;
		p.password = pw;
		p.ip = months ? name : kind.equals("mail") || sms ? "" : nextIp();
		p.room = room;
		p.os = p("v_os");
		p.size = p("dbsize").isEmpty() ? "100" : p("dbsize");
		p.sqltype = p("sqltype");
		p.buy = new Date();
		p.expire = sms ? null : add(p.buy, months ? Calendar.MONTH : Calendar.YEAR, Integer.parseInt(period.trim()));
		p.sms = sms ? Integer.parseInt(e.get("smsno").trim()) : 0;
		products.add(p);
		if (site) {
			String free = p("freedomainsuffix").isEmpty() ? cfg("freesuffix", ".free.hostingapi.example") : p("freedomainsuffix");
			return msg(true, "ok", leaf("ip", p.ip) + leaf("domain", lower(name) + cfg("tempsuffix", ".tmp.hostingapi.example"))
					+ leaf("freedomain", lower(name) + free));
		}
		return kind.equals("db") ? msg(true, "ok", leaf("ip", p.ip)) : ok("ok");
	}

	private static boolean renewable(Product p) {
		return !p.kind.equals("sms") && !"freemysql".equals(p.entry.get("dbproid"));
	}

	/** Detail for the renew screens: dates, sizes and renewinfo (the catalogue's buy table). */
	private String info(Product p) {
		if (p == null) {
			return fail("product-not-found");
		}
		String k = p.kind, x = leaf("buydate", fmt(p.buy)) + leaf("expiredate", p.expire == null ? "" : fmt(p.expire));
		if (k.equals("vps")) {
			x += leaf("ip", p.ip) + leaf("memorysize", p.entry.get("_memory")) + leaf("disksize", p.entry.get("_disk"));
		} else if (k.equals("cloud")) {
			x += leaf("ip", p.ip) + leaf("memorysize", p.entry.get("cloudmemorysize")) + leaf("hardwaresize", p.entry.get("_disk"));
		} else if (k.equals("db")) {
			x += leaf("ip", p.ip) + leaf("s_size", p.size + "M");
		} else {
			x += (k.equals("mail") ? "" : leaf("ip", p.ip)) + leaf("s_size", p.entry.get("_size"));
		}
		return msg(true, "", x + leaf("renewinfo", renewable(p) ? p.entry.get(prefix(k) + "buy") : ""));
	}

	/** vhostrenew (vhost, znjz, bzjz), vpsrenew, dbrenew, mailrenew, cloudrenew, smsrecharge. */
	private String renew(User u, String act) {
		String kind = act.equals("smsrecharge") ? "sms" : act.substring(0, act.length() - 5);
		boolean months = kind.equals("vps") || kind.equals("cloud");
		String name = p(kind.equals("vhost") ? "sitename" : kind.equals("vps") ? "v_vpsip" : kind.equals("db") ? "dbname"
				: kind.equals("mail") ? "maildomain" : kind.equals("cloud") ? "v_cloudIp" : "s_username");
		Product p = kind.equals("vhost") ? owned(u, name, "vhost", "znjz", "bzjz") : owned(u, name, kind);
		if (p == null) {
			return fail("product-not-found");
		}
		if (kind.equals("sms")) {
			Map<String, String> e = entry(p("s_productid"), "sms");
			if (e == null) {
				return fail("product-not-found");
			}
			if (!charge(u, Integer.parseInt(e.get("smsbuy").trim()))) {
				return fail("credit-fail");
			}
			p.sms += Integer.parseInt(e.get("smsno").trim());
			return ok("ok");
		}
		if (!renewable(p)) {
			return fail("not-renewable");
		}
		String period = p(months ? "v_years" : "years");
		Integer price = price(p.entry.get(prefix(p.kind) + "buy"), period);
		if (price == null) {
			return fail("period-invalid");
		}
		if (!charge(u, price)) {
			return fail("credit-fail");
		}
		Date now = new Date();
		p.expire = add(p.expire.after(now) ? p.expire : now, months ? Calendar.MONTH : Calendar.YEAR, Integer.parseInt(period.trim()));
		return ok("ok");
	}

	// ---------------------------------------------------------------- domains

	/** The catalogue suffix a name is registrable under (one label before it), or null. */
	private String suffixOf(String name) {
		for (String sfx : suffixes.keySet()) {
			if (name.endsWith(sfx) && LABEL.matcher(name.substring(0, name.length() - sfx.length())).matches()) {
				return sfx;
			}
		}
		return null;
	}

	private boolean registered(String name) {
		return domains.containsKey(name) || taken.contains(name);
	}

	private boolean renewable(Domain d) {
		return "1".equals(suffixes.get(suffixOf(d.name))[2]);
	}

	private String priceTable(String sfx) {
		StringBuilder b = new StringBuilder();
		for (int y : DOMAIN_YEARS) {
			b.append(b.length() > 0 ? ";" : "").append(y).append(",").append(y * Integer.parseInt(suffixes.get(sfx)[0]));
		}
		return b.toString();
	}

	private String batchCheck() {
		String list = p("domainlist");
		String[] names = list.split(",");
		if (list.trim().isEmpty() || names.length > 200) {
			return fail("param-error");
		}
		StringBuilder b = new StringBuilder();
		for (String n : names) {
			String d = lower(n.trim());
			b.append(b.length() > 0 ? ";" : "").append(d).append(",").append(suffixOf(d) == null ? "err" : registered(d) ? "reg" : "no");
		}
		return ok(b.toString());
	}

	private String domainBuy(User u) {
		String name = lower(p("d_name").trim()), sfx = suffixOf(name), pw = p("d_password");
		if (sfx == null) {
			return fail("domain-invalid");
		}
		if (registered(name)) {
			return fail("domain-taken");
		}
		Integer price = price(priceTable(sfx), p("d_period"));
		if (price == null) {
			return fail("period-invalid");
		}
		if (pw.isEmpty() || pw.length() >= 64 || p("d_dns1").trim().isEmpty() || p("d_dns2").trim().isEmpty()) {
			return fail("param-error");
		}
		if (!charge(u, price)) {
			return fail("credit-fail");
		}
		addDomain(u.name, name, pw);
		Domain d = domains.get(name);
		d.dns = new String[] { p("d_dns1").trim(), p("d_dns2").trim(), "", "", "", "" };
		d.expire = add(d.reg, Calendar.YEAR, Integer.parseInt(p("d_period").trim()));
		for (Map.Entry<String, String> f : in.entrySet()) {
			if (f.getKey().startsWith("d_owner")) {
				d.contact.put(f.getKey(), f.getValue());
			}
		}
		return ok("ok");
	}

	private String domainRenew(User u) {
		Domain d = domains.get(lower(p("d_name").trim()));
		if (d == null || !d.owner.equals(u.name)) {
			return fail("product-not-found");
		}
		if (!renewable(d)) {
			return fail("not-renewable");
		}
		if (!p("d_deaddate").trim().equals(day(d.expire))) {
			return fail("param-error"); // a stale screen
		}
		Integer price = price(priceTable(suffixOf(d.name)), p("d_period"));
		if (price == null) {
			return fail("period-invalid");
		}
		Date until = add(d.expire, Calendar.YEAR, Integer.parseInt(p("d_period").trim()));
		if (until.after(add(new Date(), Calendar.YEAR, 10))) {
			return fail("renew-limit");
		}
		if (!charge(u, price)) {
			return fail("credit-fail");
		}
		d.expire = until;
		return ok("ok");
	}

	// ---------------------------------------------------------------- domain panel (scheme E)

	private String panel(String act, Domain d) {
		if (act.equals("domainlogincp")) {
			return ok(d.name);
		}
		if (act.equals("domaingetresolve")) {
			// scalars and dnsrecord first, then all five resolve lists (the parser's order rules)
			StringBuilder b = new StringBuilder(leaf("domain", d.name)).append("<dnsrecord>");
			for (int i = 0; i < 6; i++) {
				b.append(leaf("dns" + (i + 1), d.dns[i]));
			}
			b.append("</dnsrecord>");
			for (String t : RESOLVE_TYPES) {
				String l = lower(t) + "record";
				b.append("<").append(l).append(">");
				for (String[] r : d.records) {
					if (r[0].equals(t)) {
						b.append("<").append(l).append("info>").append(leaf("dtype", r[0])).append(leaf("dname", r[1])).append(leaf("dnetid", r[2]))
								.append(leaf("ddest", r[3])).append(leaf("dpriority", r[4])).append("</").append(l).append("info>");
					}
				}
				b.append("</").append(l).append(">");
			}
			return msg(true, d.name, b.toString());
		}
		if (act.equals("domainmoddns")) {
			String[] dns = new String[6];
			for (int i = 0; i < 6; i++) {
				dns[i] = lower(p("d_dns" + (i + 1)).trim());
				if (dns[i].isEmpty() ? i < 2 : !HOST_NAME.matcher(dns[i]).matches()) {
					return fail("param-error");
				}
			}
			d.dns = dns;
			return ok("ok");
		}
		if (act.equals("domainmodpass")) {
			if (!goodPassword(p("d_password"))) {
				return fail("param-error");
			}
			d.password = p("d_password");
			return ok("ok");
		}
		String t = p("d_type").trim().toUpperCase(Locale.ROOT), host = lower(p("d_hostname").trim()), net = p("d_netid").trim();
		String dest = dest(t, p("d_dest")), prio = p("d_priority").trim();
		if (!Arrays.asList(RESOLVE_TYPES).contains(t) || !RESOLVE_HOST.matcher(host).matches() || !net.matches("[0-9]")) {
			return fail("param-error");
		}
		String[] r = null;
		for (String[] o : d.records) {
			if (o[0].equals(t) && o[1].equals(host) && o[2].equals(net) && o[3].equals(dest)) {
				r = o;
			}
		}
		if (act.equals("domaindelresolve")) {
			if (r == null) {
				return fail("record-not-found");
			}
			d.records.remove(r);
			return ok("ok");
		}
		if (act.equals("domainmodresolve")) {
			String newDest = dest(t, p("d_newDest"));
			if (r == null) {
				return fail("record-not-found");
			}
			if (!validDest(t, newDest)) {
				return fail("param-error");
			}
			r[3] = newDest;
			return ok("ok");
		}
		if (!validDest(t, dest) || t.equals("MX") && !(prio.matches("[0-9]{1,5}") && Integer.parseInt(prio) <= 65535)) {
			return fail("param-error");
		}
		if (r != null) {
			return fail("record-exists");
		}
		for (String[] o : d.records) {
			if (o[1].equals(host) && o[2].equals(net) && (t.equals("CNAME") || o[0].equals("CNAME"))) {
				return fail("record-exists"); // a CNAME shares its host with nothing else
			}
		}
		d.records.add(new String[] { t, host, net, dest, t.equals("MX") ? String.valueOf(Integer.parseInt(prio)) : "" });
		return ok("ok");
	}

	private static String dest(String type, String v) {
		return type.equals("TXT") ? v : lower(v.trim());
	}

	private static boolean validDest(String type, String v) {
		return type.equals("A") ? IPV4.matcher(v).matches() : type.equals("TXT") ? !v.trim().isEmpty() && v.length() <= 255 : HOST_NAME.matcher(v).matches();
	}

	// ---------------------------------------------------------------- data file

	private void load() throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(openCatalogue(), StandardCharsets.UTF_8));
		try {
			for (String line; (line = r.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|");
				if (f[0].equals("suffix")) {
					suffixes.put(f[1], new String[] { f[2], f[3], f[4] });
				} else if (f[0].equals("taken") || f[0].equals("reserved")) {
					(f[0].equals("taken") ? taken : reserved).add(lower(f[1]));
				} else if (f[0].equals("news") || f[0].equals("lunbo")) {
					(f[0].equals("news") ? news : lunbo).add(new String[] { f[1], f[2] });
				} else {
					Map<String, String> m = new LinkedHashMap<String, String>();
					for (int i = 1; i < f.length; i++) {
						int eq = f[i].indexOf('=');
						m.put(f[i].substring(0, eq), f[i].substring(eq + 1));
					}
					if (f[0].equals("config")) {
						config.putAll(m);
					} else if (Arrays.asList(LISTS).contains(f[0]) && !f[0].equals("domain")) {
						m.put("_kind", f[0]);
						if (!catalogue.containsKey(f[0])) {
							catalogue.put(f[0], new ArrayList<Map<String, String>>());
						}
						catalogue.get(f[0]).add(m);
					} else {
						throw new IOException("catalogue.txt: unknown line " + line);
					}
				}
			}
		} finally {
			r.close();
		}
		// The list screen groups consecutive rows of one type, so each catalogue is sorted by it.
		for (final Map.Entry<String, List<Map<String, String>>> c : catalogue.entrySet()) {
			Collections.sort(c.getValue(), new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> a, Map<String, String> b) {
					String key = prefix(c.getKey()) + "type";
					return String.valueOf(a.get(key)).compareTo(String.valueOf(b.get(key)));
				}
			});
		}
	}

	/** System property hostingapi.catalogue, else CATALOGUE_PATH under the working directory, else the class path. */
	static InputStream openCatalogue() throws IOException {
		File f = new File(System.getProperty("hostingapi.catalogue", CATALOGUE_PATH));
		if (f.isFile()) {
			return new FileInputStream(f);
		}
		InputStream is = HostingApi.class.getResourceAsStream("catalogue.txt");
		if (is == null) {
			throw new FileNotFoundException(f.getAbsolutePath() + " (nor hostingapi/catalogue.txt on the class path)");
		}
		return is;
	}

	private String cfg(String key, String def) {
		return config.containsKey(key) ? config.get(key) : def;
	}

	// ---------------------------------------------------------------- small helpers

	static String lower(String s) {
		return s == null ? "" : s.toLowerCase(Locale.ROOT);
	}

	static String fmt(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(d);
	}

	static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(d);
	}

	static Date add(Date d, int field, int n) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(field, n);
		return c.getTime();
	}

	static String money(long cents) {
		return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String leaf(String tag, Object value) {
		return "<" + tag + ">" + esc(value == null ? "" : String.valueOf(value)) + "</" + tag + ">";
	}

	/** A reply: one line, returnvalue and returninfo first (the client's parsers need both). */
	static String msg(boolean ok, String info, String rest) {
		return "<?xml version=\"1.0\" encoding=\"GBK\"?><xmlmsg>" + leaf("returnvalue", ok) + leaf("returninfo", info) + rest + "</xmlmsg>";
	}

	static String ok(String info) {
		return msg(true, info, "");
	}

	static String fail(String info) {
		return msg(false, info, "");
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5_16(String s) {
		return md5(s).substring(8, 24);
	}
}
