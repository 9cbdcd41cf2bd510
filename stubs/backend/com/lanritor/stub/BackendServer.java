package com.lanritor.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (not the real backend), for tests and local runs. It listens on
 * 127.0.0.1 at the port and path that base_url in src/main/res/values/strings.xml names, starts
 * from stubs/backend/seed.json and keeps its state in memory (see BackendState).
 *
 * Requests: POST bodies are application/x-www-form-urlencoded, GET paths may carry a query; both
 * are read into one map of params. Answers are {"code":"1","msg":"...","data":...}; a failure has
 * another code and a msg that the app shows. SMS and mail that a real server would send are printed
 * to System.out.
 *
 * Files are found relative to the working directory, the project root.
 *
 * To add a path, add one route in addRoutes(); the paths of each area of the app stand in a class
 * of their own (InstructionRoutes, ...) whose addTo(routes, state) addRoutes() calls at its end.
 */
public class BackendServer {

	/** One path's answer: gets the request's params and returns the whole JSON reply. */
	interface Route {
		JsonObject answer(Map<String, String> params);
	}

	private static BackendServer instance;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final BackendState state;
	private final String contextPath;
	/** Where paths put files for the app to download, served under "files/"; see filesDir(). */
	private static File filesDir;
	private static String filesUrl;

	/**
	 * Starts the server once per JVM and returns the running instance.
	 */
	public static synchronized BackendServer start() {
		if (instance == null) {
			try {
				instance = new BackendServer();
			} catch (IOException e) {
				throw new RuntimeException("backend stand-in could not start", e);
			}
		}
		return instance;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		// Serve until the process is stopped.
		Thread.currentThread().join();
	}

	private BackendServer() throws IOException {
		URI baseUrl = URI.create(readBaseUrl(new File("src/main/res/values/strings.xml")));
		contextPath = baseUrl.getPath();
		filesUrl = baseUrl + "files/";
		state = new BackendState(new File("stubs/backend/seed.json"));
		addRoutes();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", baseUrl.getPort()), 0);
		server.createContext(contextPath, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		System.out.println("[backend] listening on " + baseUrl);
	}

	/** The in-memory data, for tests that must do what an admin would. */
	public BackendState getState() {
		return state;
	}

	// ---------------------------------------------------------------- paths

	private void addRoutes() {
		// Auto-login on launch: user and password still valid, plus the version verdict.
		routes.put("check", new Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject user = state.findUser("nickName", p.get("userName"));
				if (user == null || isEmpty(p.get("pwd")) || !str(user, "pwd").equals(p.get("pwd"))) {
					return fail("用户名或密码错误");
				}
				String version = p.get("version");
				int verControl = 0;
				if (compareVersions(version, state.getMinVersion()) < 0) {
					verControl = 2;
				} else if (compareVersions(version, state.getLatestVersion()) < 0) {
					verControl = 1;
				}
				JsonObject data = new JsonObject();
				data.addProperty("lastVersion", state.getLatestVersion());
				data.addProperty("verControl", verControl);
				data.addProperty("verMsg", state.getVerMsg());
				data.addProperty("downloadURL", state.getDownloadURL());
				data.addProperty("pwd", str(user, "pwd"));
				data.addProperty("userID", str(user, "userID"));
				return ok(data);
			}
		});

		routes.put("login", new Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject user = state.findUser("nickName", p.get("nickName"));
				if (user == null || isEmpty(p.get("pwd")) || !str(user, "pwd").equals(p.get("pwd"))) {
					return fail("用户名或密码错误");
				}
				return ok(loginData(user));
			}
		});

		// Sign-in through WeChat (1), Weibo (2) or QQ (3): the account is found or made by
		// (nSource, openID).
		routes.put("thirdLogin", new Route() {
			public JsonObject answer(Map<String, String> p) {
				String nSource = p.get("nSource");
				String openID = p.get("openID");
				if (isEmpty(nSource) || isEmpty(openID)) {
					return fail("第三方登录信息不完整");
				}
				JsonObject user = state.findUser("nSource", nSource, "openID", openID);
				if (user == null) {
					user = new JsonObject();
					user.addProperty("nSource", nSource);
					user.addProperty("openID", openID);
					user.addProperty("unionid", p.get("unionid"));
					user.addProperty("nickName", p.get("nickName"));
					user.addProperty("iconName", p.get("iconName"));
					user.addProperty("pwd", "");
					state.addUser(user);
				}
				return ok(loginData(user));
			}
		});

		routes.put("im/addUser", new Route() {
			public JsonObject answer(Map<String, String> p) {
				if (state.findUser("userID", p.get("userID")) == null) {
					return fail("用户不存在");
				}
				return ok(null);
			}
		});

		// Register step 1: are the name and the address still free?
		routes.put("verifyUser", new Route() {
			public JsonObject answer(Map<String, String> p) {
				if (state.findUser("nickName", p.get("nickName")) != null) {
					return fail("该用户名已被注册");
				}
				if (state.findUser("eMail", p.get("eMail")) != null) {
					return fail("该邮箱已被注册");
				}
				return ok(null);
			}
		});

		routes.put("register", new Route() {
			public JsonObject answer(Map<String, String> p) {
				if (isEmpty(p.get("nickName")) || isEmpty(p.get("pwd"))) {
					return fail("用户名和密码不能为空");
				}
				if (state.findUser("nickName", p.get("nickName")) != null) {
					return fail("该用户名已被注册");
				}
				if (state.findUser("eMail", p.get("eMail")) != null) {
					return fail("该邮箱已被注册");
				}
				if (state.findUser("telNo", p.get("telNo")) != null) {
					return fail("该手机号已被注册");
				}
				JsonObject user = new JsonObject();
				String[] fields = {"nickName", "eMail", "pwd", "provinceID", "cityID", "collegeID",
						"labName", "majorID", "educationID", "titleID", "telNo"};
				for (String field : fields) {
					user.addProperty(field, p.get(field));
				}
				user.addProperty("nSource", "0");
				state.addUser(user);
				System.out.println("[backend] registered " + user.get("nickName").getAsString()
						+ " as userID " + user.get("userID").getAsString());
				return ok(null);
			}
		});

		routes.put("pc/sendSMSCode", new Route() {
			public JsonObject answer(Map<String, String> p) {
				String telNo = p.get("telNo");
				if (state.findUser("telNo", telNo) == null) {
					return fail("该手机号未注册");
				}
				String code = String.format("%06d", random.nextInt(1000000));
				state.putSmsCode(telNo, code);
				System.out.println("[backend] SMS to " + telNo + ": 验证码 " + code);
				return ok(null);
			}
		});

		routes.put("pc/checkSMSCode", new Route() {
			public JsonObject answer(Map<String, String> p) {
				if (!smsCodeMatches(p.get("telNo"), p.get("simCode"))) {
					return fail("验证码错误");
				}
				return ok(null);
			}
		});

		routes.put("resetPwdByPhone", new Route() {
			public JsonObject answer(Map<String, String> p) {
				String telNo = p.get("telNo");
				JsonObject user = state.findUser("telNo", telNo);
				if (user == null) {
					return fail("该手机号未注册");
				}
				if (!smsCodeMatches(telNo, p.get("simCode"))) {
					return fail("验证码错误");
				}
				if (isEmpty(p.get("pwd"))) {
					return fail("密码不能为空");
				}
				user.addProperty("pwd", p.get("pwd"));
				return ok(null);
			}
		});

		routes.put("findPwd", new Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject user = state.findUser("eMail", p.get("eMail"));
				if (user == null) {
					return fail("该邮箱未注册");
				}
				System.out.println("[backend] mail to " + str(user, "eMail") + ": 用户 "
						+ str(user, "nickName") + " 的密码是 " + str(user, "pwd"));
				return ok(null);
			}
		});

		// First run: which supplier sells which consumable, equipment and reagent.
		routes.put("sync/pullCommon", new Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonObject data = new JsonObject();
				data.add("consumableMap", state.seedList("consumableMap"));
				data.add("equipmentMap", state.seedList("equipmentMap"));
				data.add("reagentMap", state.seedList("reagentMap"));
				data.add("supplier", state.seedList("supplier"));
				return ok(data);
			}
		});

		// GET ?cityID= (MineHelper) and POST cityID (RegisterNetHelper) alike.
		routes.put("myInfo/colleges", new Route() {
			public JsonObject answer(Map<String, String> p) {
				JsonArray colleges = new JsonArray();
				for (JsonElement e : state.seedList("colleges")) {
					if (str(e.getAsJsonObject(), "cityID").equals(p.get("cityID"))) {
						colleges.add(e);
					}
				}
				return ok(colleges);
			}
		});

		routes.put("myInfo/majors", new Route() {
			public JsonObject answer(Map<String, String> p) {
				return ok(state.seedList("majors"));
			}
		});

		// The paths of each area, one class an area.
		InstructionRoutes.addTo(routes, state);
		ExperimentRoutes.addTo(routes, state);
		RecordsRoutes.addTo(routes, state);
		CircleRoutes.addTo(routes, state);
		MineRoutes.addTo(routes, state);
		MyInstructionRoutes.addTo(routes, state);
		ImRoutes.addTo(routes, state);
		TribeRoutes.addTo(routes, state);
	}

	// ---------------------------------------------------------------- helpers for the paths

	private JsonObject loginData(JsonObject user) {
		JsonObject data = new JsonObject();
		data.addProperty("userID", str(user, "userID"));
		data.addProperty("nickName", str(user, "nickName"));
		data.addProperty("pwd", str(user, "pwd"));
		data.addProperty("eMail", str(user, "eMail"));
		data.addProperty("telNo", str(user, "telNo"));
		return data;
	}

	private boolean smsCodeMatches(String telNo, String code) {
		String sent = state.getLastSmsCode(telNo);
		return sent != null && sent.equals(code);
	}

	/** A user field as a string, "" when absent. */
	static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	// ---------------------------------------------------------------- tables, for the areas' paths

	/** The first row whose field equals the value, or null. */
	static JsonObject find(List<JsonObject> rows, String field, String value) {
		for (JsonObject row : rows) {
			if (value != null && value.equals(str(row, field))) {
				return row;
			}
		}
		return null;
	}

	/** The rows whose field equals the value. */
	static List<JsonObject> where(List<JsonObject> rows, String field, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject row : rows) {
			if (value != null && value.equals(str(row, field))) {
				found.add(row);
			}
		}
		return found;
	}

	/** The rows from offset, at most limit of them (all when limit is not given). */
	static List<JsonObject> page(List<JsonObject> rows, Map<String, String> p) {
		int offset = Math.max(0, number(p.get("offset"), 0));
		int limit = number(p.get("limit"), rows.size());
		if (offset >= rows.size()) {
			return new ArrayList<JsonObject>();
		}
		return rows.subList(offset, Math.min(rows.size(), offset + Math.max(0, limit)));
	}

	static JsonObject withTotal(JsonObject reply, int total) {
		reply.addProperty("total", total);
		return reply;
	}

	/** One page (offset, limit) of the rows as data, with total, the count of all of them. */
	static JsonObject pageWithTotal(List<JsonObject> rows, Map<String, String> p) {
		return withTotal(ok(array(page(rows, p))), rows.size());
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		for (JsonObject row : rows) {
			array.add(row);
		}
		return array;
	}

	static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static int number(JsonObject row, String field) {
		return number(str(row, field), 0);
	}

	/**
	 * Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing part counts as
	 * 0, and so does a missing version.
	 */
	static int compareVersions(String a, String b) {
		String[] pa = a == null ? new String[0] : a.split("\\.");
		String[] pb = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? versionPart(pa[i]) : 0;
			int nb = i < pb.length ? versionPart(pb[i]) : 0;
			if (na != nb) {
				return na < nb ? -1 : 1;
			}
		}
		return 0;
	}

	/** The leading digits of a version part ("2-beta" gives 2), 0 if there are none. */
	private static int versionPart(String part) {
		Matcher m = Pattern.compile("^\\d+").matcher(part.trim());
		return m.find() ? Integer.parseInt(m.group()) : 0;
	}

	static JsonObject ok(JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", "1");
		reply.addProperty("msg", "成功");
		if (data != null) {
			reply.add("data", data);
		}
		return reply;
	}

	static JsonObject fail(String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", "0");
		reply.addProperty("msg", msg);
		return reply;
	}

	/** A temporary folder for the files that paths make (report PDFs), served under "files/". */
	static synchronized File filesDir() throws IOException {
		if (filesDir == null) {
			filesDir = Files.createTempDirectory("backend-files").toFile();
		}
		return filesDir;
	}

	/** The URL under which the app downloads a file of filesDir(). */
	static String fileUrl(String name) {
		return filesUrl + name;
	}

	// ---------------------------------------------------------------- HTTP

	private void answer(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(contextPath.length());
			Map<String, String> params = new HashMap<String, String>();
			readParams(exchange.getRequestURI().getRawQuery(), params);
			readParams(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), params);
			System.out.println("[backend] " + exchange.getRequestMethod() + " " + path);
			if (path.startsWith("files/")) {
				sendFile(exchange, path.substring("files/".length()));
				return;
			}

			Route route = routes.get(path);
			int status = 200;
			JsonObject reply;
			if (route == null) {
				status = 404;
				reply = fail("接口不存在: " + path);
			} else {
				synchronized (state) {
					reply = route.answer(params);
				}
			}
			send(exchange, status, reply);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, fail("服务器错误"));
		}
	}

	/** Adds the pairs of a "a=b&c=d" string, decoded as UTF-8; the last of a repeated key wins. */
	private static void readParams(String form, Map<String, String> params) throws IOException {
		if (isEmpty(form)) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
		byte[] body = gson.toJson(reply).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A file of filesDir() as it is, or 404. */
	private void sendFile(HttpExchange exchange, String name) throws IOException {
		File file = new File(filesDir(), name);
		if (!file.isFile()) {
			send(exchange, 404, fail("文件不存在"));
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type",
				name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String readBaseUrl(File stringsXml) throws IOException {
		String xml = new String(Files.readAllBytes(stringsXml.toPath()), "UTF-8");
		Matcher m = Pattern.compile("<string\\s+name=\"base_url\"\\s*>\\s*([^<]+?)\\s*</string>").matcher(xml);
		if (!m.find()) {
			throw new IOException("no base_url in " + stringsXml);
		}
		return m.group(1);
	}
}
