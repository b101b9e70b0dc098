/*
 * Stand-in for the clinic server, which cannot be had here. Not the real server: a small working
 * replacement written from the app's callers. It answers the tasks the app posts to
 * /yao2/mobile.do?task=... (form posts from HttpConnection, multipart photo uploads from
 * HttpImageConnection) from the seed data in stubs/seed.json, keeps sessions (JSESSIONID cookie),
 * and serves the seeded images (stubs/files/) and uploaded photos under /yao2/<path>.
 * Serves HTTPS on port 443 of the address that the hosts file stubs/hosts (-Djdk.net.hosts.file)
 * gives the clinic server's name, 127.0.0.1; the app's host names reach it through the same file.
 * Its key and certificate come from the PKCS12 keystore -Dclinic.keystore (password
 * -Dclinic.keystore.password), which the build generates for all those names and gives the test
 * JVM as its trust store. The stubs folder is taken from -Dclinic.stubs, default "stubs" in the
 * working directory.
 */
package stubs.clinic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public final class ClinicServer {

	/** Rows per page for the paged lists (orders, condition records, messages). */
	public static final int PAGE = 5;

	private static final String[] REPORT_FIELDS = {"kesou", "ketanliang", "tanse", "qichuan", "tiwen", "buliangfanying"};

	private static final Path STUBS = Paths.get(System.getProperty("clinic.stubs", "stubs")).toAbsolutePath().normalize();

	private static HttpsServer server;
	private static JSONObject state;
	private static Path uploads;
	private static int uploadCount;

	private ClinicServer() {
	}

	/** Starts the server once per JVM on 127.0.0.1:443, HTTPS (its threads are daemons); later calls do nothing. */
	public static synchronized void ensureStarted() {
		if (server != null) {
			return;
		}
		try {
			if (state == null) {
				reset();
			}
			final HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.clinic-server.example"), 443), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(tls()));
			s.createContext("/", ClinicServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "clinic-stand-in");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread takes its daemon flag from the thread that starts it.
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (Exception e) {
			throw new IllegalStateException("clinic stand-in server could not start on port 443", e);
		}
	}

	/** TLS with the key and certificate of the PKCS12 keystore -Dclinic.keystore (-Dclinic.keystore.password). */
	private static SSLContext tls() throws Exception {
		String file = System.getProperty("clinic.keystore");
		if (file == null) {
			throw new IllegalStateException("-Dclinic.keystore is not set (the build generates target/clinic-stub.p12)");
		}
		char[] password = System.getProperty("clinic.keystore.password", "").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(file))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** Stops the server, as when the network is down; ensureStarted starts it again. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Reloads the data from seed.json and drops all sessions and uploaded photos. */
	public static synchronized void reset() {
		try {
			state = JSON.parseObject(new String(Files.readAllBytes(STUBS.resolve("seed.json")), StandardCharsets.UTF_8), Feature.OrderedField);
			state.remove("_about");
			state.put("sessions", new JSONObject(true));
			if (uploads == null) {
				uploads = Files.createTempDirectory("clinic-uploads");
			}
			try (Stream<Path> walk = Files.walk(uploads)) {
				walk.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(uploads)).forEach(p -> p.toFile().delete());
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot load " + STUBS.resolve("seed.json"), e);
		}
	}

	/**
	 * The live data the server holds (for tests to read): doctors, shops, patients, prescriptions,
	 * orders, applies, reports, messages, transfers, and sessions (session id to patient id).
	 */
	public static synchronized JSONObject state() {
		if (state == null) {
			reset();
		}
		return state;
	}

	/** Where uploaded photos are stored: a record's path "upload/report/x.jpg" is this folder's file of that name. */
	public static synchronized Path uploadsDir() {
		state();
		return uploads;
	}

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		System.out.println("Clinic stand-in server on https://127.0.0.1:443/yao2/ (data from " + STUBS.resolve("seed.json") + ")");
		new CountDownLatch(1).await();
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/yao2/mobile.do")) {
				mobile(ex);
			} else if (path.startsWith("/yao2/") && ex.getRequestMethod().equals("GET")) {
				file(ex, path.substring("/yao2/".length()));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void mobile(HttpExchange ex) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		Map<String, FileItem> files = new HashMap<String, FileItem>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		final byte[] body = ex.getRequestBody().readAllBytes();
		final String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			UploadContext context = new UploadContext() {
				public String getCharacterEncoding() {
					return "UTF-8";
				}

				public String getContentType() {
					return type;
				}

				public int getContentLength() {
					return body.length;
				}

				public long contentLength() {
					return body.length;
				}

				public InputStream getInputStream() {
					return new ByteArrayInputStream(body);
				}
			};
			for (List<FileItem> items : new FileUpload(new DiskFileItemFactory()).parseParameterMap(context).values()) {
				for (FileItem item : items) {
					if (item.isFormField()) {
						params.put(item.getFieldName(), item.getString("UTF-8"));
					} else if (item.getSize() > 0) {
						files.put(item.getFieldName(), item);
					}
				}
			}
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}

		JSONObject reply;
		synchronized (ClinicServer.class) {
			reply = answer(params.get("task"), params, files, sessionId(ex));
		}
		for (FileItem item : files.values()) {
			item.delete();
		}
		String json = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect);
		send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void file(HttpExchange ex, String rawPath) throws IOException {
		String rel = URLDecoder.decode(rawPath, "UTF-8");
		Path found = null;
		for (Path base : new Path[] {uploadsDir(), STUBS.resolve("files")}) {
			Path p = base.resolve(rel).normalize();
			if (p.startsWith(base) && Files.isRegularFile(p)) {
				found = p;
				break;
			}
		}
		if (found == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(found.getFileName().toString());
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(found));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parseForm(String text, Map<String, String> params) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(key, value);
		}
	}

	/** The app sends its session as the header "Cookie: JSESSIONID=<id>;". */
	private static String sessionId(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String part : header.split(";")) {
					part = part.trim();
					if (part.startsWith("JSESSIONID=")) {
						return part.substring("JSESSIONID=".length());
					}
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- tasks

	private static JSONObject answer(String task, Map<String, String> p, Map<String, FileItem> files, String sid) throws Exception {
		if ("login".equals(task)) {
			return login(p);
		}
		JSONObject sessions = state.getJSONObject("sessions");
		Integer pid = sid == null ? null : sessions.getInteger(sid);
		JSONObject me = pid == null ? null : byId("patients", pid);
		if (me == null) {
			return fail(2, "登录已失效，请重新登录");
		}
		switch (String.valueOf(task)) {
		case "logout":
			sessions.remove(sid);
			return ok();
		case "patientDetail":
			return patientDetail(me);
		case "editPatientInfo":
			for (String key : new String[] {"name", "gender", "contact", "otherContactor", "otherContact"}) {
				if (p.containsKey(key)) {
					me.put(key, p.get(key));
				}
			}
			return ok();
		case "modifyPassword":
			return modifyPassword(me, p);
		case "mainDoctorDetail":
			return mainDoctorDetail(me);
		case "addTranser":
			return addTranser(me, p);
		case "shopDetail":
			return shopDetail(p);
		case "listApply":
			return listApply(me);
		case "addApply":
			return addApply(me, p);
		case "listOrderByPatient":
			return listOrderByPatient(me, p);
		case "preDetail":
			return preDetail(me, p);
		case "removeDoctorPre":
			return remove("prescriptions", "patientId", me, p.get("id"), "处方不存在");
		case "listPatientPre":
			return listPatientPre(me);
		case "listReportByPatient":
			return listReportByPatient(me, p);
		case "addReport":
			return saveReport(me, null, p, files);
		case "editReport": {
			JSONObject report = owned("reports", "patientId", me, p.get("id"));
			if (report == null) {
				return fail(3, "病情记录不存在");
			}
			return saveReport(me, report, p, files);
		}
		case "removeReport":
			return remove("reports", "patientId", me, p.get("id"), "病情记录不存在");
		case "listMsgByPatient":
			return listMsgByPatient(me, p);
		case "setMsgReaded": {
			JSONObject msg = owned("messages", "toPatient", me, p.get("msgId"));
			if (msg == null) {
				return fail(3, "消息不存在");
			}
			msg.put("status", 1);
			return ok();
		}
		default:
			return fail(4, "未知的请求：" + task);
		}
	}

	/** name is the patient's ID number. */
	private static JSONObject login(Map<String, String> p) {
		String idNo = p.get("name");
		for (JSONObject patient : rows("patients")) {
			if (patient.getString("idNo").equals(idNo) && patient.getString("password").equals(p.get("password"))) {
				String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
				state.getJSONObject("sessions").put(sid, patient.getIntValue("id"));
				JSONObject reply = ok();
				reply.put("jsessionid", sid);
				return reply;
			}
		}
		return fail(1, "身份证号或密码错误");
	}

	private static JSONObject patientDetail(JSONObject me) {
		JSONObject detail = pick(me, "id", "name", "gender", "birthday", "idNo", "contact", "otherContact", "otherContactor");
		// A patient without a pharmacy has no shopId at all; the app tests for a blank one.
		JSONObject shop = byId("shops", me.getIntValue("shopId"));
		if (shop != null) {
			detail.put("shopId", String.valueOf(shop.getIntValue("id")));
			detail.put("shopName", shop.getString("name"));
		}
		JSONObject reply = ok();
		reply.put("detail", detail);
		return reply;
	}

	private static JSONObject modifyPassword(JSONObject me, Map<String, String> p) {
		if (!me.getString("password").equals(p.get("oldPassword"))) {
			return fail(1, "旧密码不正确");
		}
		String password = p.get("newPassword");
		if (password == null || password.isEmpty()) {
			return fail(1, "新密码不能为空");
		}
		me.put("password", password);
		return ok();
	}

	private static JSONObject mainDoctorDetail(JSONObject me) {
		JSONObject doctor = byId("doctors", me.getIntValue("doctorId"));
		if (doctor == null) {
			return fail(3, "您还没有主治医生");
		}
		JSONObject reply = ok();
		reply.put("detail", new JSONObject(new LinkedHashMap<String, Object>(doctor)));
		return reply;
	}

	/** code is the ID of the doctor the patient asks to be referred to. */
	private static JSONObject addTranser(JSONObject me, Map<String, String> p) {
		Integer id = parseId(p.get("code"));
		JSONObject doctor = id == null ? null : byId("doctors", id);
		if (doctor == null) {
			return fail(3, "医生ID不存在，请核对后重新输入");
		}
		JSONObject transfer = new JSONObject(true);
		transfer.put("id", nextId("transfers"));
		transfer.put("patientId", me.getIntValue("id"));
		transfer.put("fromDoctorId", me.getIntValue("doctorId"));
		transfer.put("toDoctorId", doctor.getIntValue("id"));
		transfer.put("createTime", now());
		state.getJSONArray("transfers").add(0, transfer);
		return ok();
	}

	/** The shop whose ID the form field holds, or null. */
	private static JSONObject shop(Map<String, String> p, String field) {
		Integer id = parseId(p.get(field));
		return id == null ? null : byId("shops", id);
	}

	private static JSONObject shopDetail(Map<String, String> p) {
		JSONObject shop = shop(p, "id");
		if (shop == null) {
			return fail(3, "药店不存在");
		}
		JSONObject reply = ok();
		reply.put("detail", new JSONObject(new LinkedHashMap<String, Object>(shop)));
		return reply;
	}

	private static JSONObject listApply(JSONObject me) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject apply : mine("applies", "patientId", me)) {
			JSONObject row = pick(apply, "id", "shopId", "createTime");
			row.put("shopName", shopName(apply.getIntValue("shopId")));
			list.add(row);
		}
		JSONObject reply = ok();
		reply.put("list", list);
		reply.put("nextBegin", list.size());
		reply.put("end", list.size());
		return reply;
	}

	private static JSONObject addApply(JSONObject me, Map<String, String> p) {
		JSONObject shop = shop(p, "shopId");
		if (shop == null) {
			return fail(3, "药店不存在");
		}
		JSONObject apply = new JSONObject(true);
		apply.put("id", nextId("applies"));
		apply.put("patientId", me.getIntValue("id"));
		apply.put("shopId", shop.getIntValue("id"));
		apply.put("createTime", now());
		state.getJSONArray("applies").add(0, apply);
		return ok();
	}

	private static JSONObject listOrderByPatient(JSONObject me, Map<String, String> p) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : mine("orders", "patientId", me)) {
			JSONObject row = pick(order, "id", "preId", "orderNo", "shopId", "doctorId", "createTime", "totalAmount");
			row.put("shopName", shopName(order.getIntValue("shopId")));
			JSONObject doctor = byId("doctors", order.getIntValue("doctorId"));
			if (doctor != null) {
				row.put("doctorName", doctor.getString("name"));
			}
			JSONArray subList = new JSONArray();
			for (int i = 0; i < order.getJSONArray("subList").size(); i++) {
				JSONObject item = new JSONObject(new LinkedHashMap<String, Object>(order.getJSONArray("subList").getJSONObject(i)));
				item.put("listpreId", order.getIntValue("preId"));
				item.put("orderNo", order.getString("orderNo"));
				item.put("shopName", row.getString("shopName"));
				subList.add(item);
			}
			row.put("subList", subList);
			rows.add(row);
		}
		return page(rows, p);
	}

	private static JSONObject preDetail(JSONObject me, Map<String, String> p) {
		JSONObject pre = owned("prescriptions", "patientId", me, p.get("id"));
		if (pre == null) {
			return fail(3, "处方不存在");
		}
		JSONObject detail = pick(pre, "id", "shopId", "img", "date", "doctorId", "patientId", "status");
		detail.put("shopName", shopName(pre.getIntValue("shopId")));
		JSONObject doctor = byId("doctors", pre.getIntValue("doctorId"));
		if (doctor != null) {
			detail.put("doctorName", doctor.getString("name"));
		}
		detail.put("patientName", me.getString("name"));
		detail.put("patientGender", me.getString("gender"));
		detail.put("patientIdNo", me.getString("idNo"));
		for (JSONObject order : rows("orders")) {
			if (order.getIntValue("preId") == pre.getIntValue("id")) {
				detail.put("orderId", order.getIntValue("id"));
			}
		}
		detail.put("medicines", pre.getJSONArray("medicines"));
		JSONObject reply = ok();
		reply.put("detail", detail);
		return reply;
	}

	/** The patient's prescriptions grouped by date, newest first. */
	private static JSONObject listPatientPre(JSONObject me) {
		Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
		for (JSONObject pre : mine("prescriptions", "patientId", me)) {
			JSONObject row = pick(pre, "img", "status");
			row.put("id", String.valueOf(pre.getIntValue("id")));
			row.put("patientName", me.getString("name"));
			row.put("patientIdNo", me.getString("idNo"));
			groups.computeIfAbsent(pre.getString("date"), k -> new JSONArray()).add(row);
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONArray> group : groups.entrySet()) {
			JSONObject row = new JSONObject(true);
			row.put("date", group.getKey());
			row.put("subList", group.getValue());
			list.add(row);
		}
		JSONObject reply = ok();
		reply.put("list", list);
		reply.put("nextBegin", list.size());
		reply.put("end", list.size());
		return reply;
	}

	private static JSONObject listReportByPatient(JSONObject me, Map<String, String> p) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject report : mine("reports", "patientId", me)) {
			JSONObject row = new JSONObject(new LinkedHashMap<String, Object>(report));
			row.remove("patientId");
			rows.add(row);
		}
		return page(rows, p);
	}

	/**
	 * addReport (report null) and editReport. The six values are option indexes; photos come as
	 * parts file1..file5 and are stored under upload/report/. An edit sends all its photos again,
	 * so they replace the old ones (a slot without a file keeps the path in file{i}Url, if any).
	 */
	private static JSONObject saveReport(JSONObject me, JSONObject report, Map<String, String> p, Map<String, FileItem> files) throws Exception {
		Map<String, Integer> values = new LinkedHashMap<String, Integer>();
		for (String key : REPORT_FIELDS) {
			Integer value = parseId(p.get(key));
			if (value == null) {
				return fail(1, "请填写全部病情条目");
			}
			values.put(key, value);
		}
		if (report == null) {
			report = new JSONObject(true);
			report.put("id", nextId("reports"));
			report.put("patientId", me.getIntValue("id"));
			report.put("createTime", now());
			state.getJSONArray("reports").add(0, report);
		}
		report.putAll(values);
		int fileNum = 0;
		for (int i = 1; i <= 5; i++) {
			FileItem item = files.get("file" + i);
			String path = item != null ? storePhoto(item, report.getIntValue("id"), i) : p.get("file" + i + "Url");
			if (path != null && !path.isEmpty()) {
				report.put("file" + i, path);
				fileNum++;
			} else {
				report.remove("file" + i);
			}
		}
		report.put("fileNum", fileNum);
		return ok();
	}

	private static String storePhoto(FileItem item, int reportId, int slot) throws IOException {
		String name = item.getName() == null ? "" : item.getName();
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
		if (!ext.matches("\\.[a-z0-9]{1,5}")) {
			ext = ".jpg";
		}
		String path = "upload/report/" + reportId + "_" + slot + "_" + (++uploadCount) + ext;
		Path target = uploads.resolve(path);
		Files.createDirectories(target.getParent());
		Files.write(target, item.get());
		return path;
	}

	private static JSONObject listMsgByPatient(JSONObject me, Map<String, String> p) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject msg : mine("messages", "toPatient", me)) {
			rows.add(pick(msg, "id", "fromUser", "fromName", "content", "createTime", "status"));
		}
		return page(rows, p);
	}

	private static JSONObject remove(String table, String owner, JSONObject me, String id, String missing) {
		JSONObject row = owned(table, owner, me, id);
		if (row == null) {
			return fail(3, missing);
		}
		state.getJSONArray(table).remove(row);
		return ok();
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject ok() {
		JSONObject reply = new JSONObject(true);
		reply.put("code", 0);
		return reply;
	}

	private static JSONObject fail(int code, String msg) {
		JSONObject reply = new JSONObject(true);
		reply.put("code", code);
		reply.put("msg", msg);
		return reply;
	}

	/** One page from "begin": nextBegin = begin + rows returned, end = all rows. */
	private static JSONObject page(List<JSONObject> rows, Map<String, String> p) {
		Integer begin = parseId(p.get("begin"));
		int from = begin == null ? 0 : Math.max(0, Math.min(begin, rows.size()));
		List<JSONObject> list = rows.subList(from, Math.min(from + PAGE, rows.size()));
		JSONObject reply = ok();
		reply.put("list", new ArrayList<JSONObject>(list));
		reply.put("nextBegin", from + list.size());
		reply.put("end", rows.size());
		return reply;
	}

	private static List<JSONObject> rows(String table) {
		JSONArray array = state.getJSONArray(table);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < array.size(); i++) {
			rows.add(array.getJSONObject(i));
		}
		return rows;
	}

	private static List<JSONObject> mine(String table, String owner, JSONObject me) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table)) {
			if (row.getIntValue(owner) == me.getIntValue("id")) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static JSONObject byId(String table, int id) {
		for (JSONObject row : rows(table)) {
			if (row.getIntValue("id") == id) {
				return row;
			}
		}
		return null;
	}

	/** The row of that id in table if it belongs to the patient me, else null. */
	private static JSONObject owned(String table, String owner, JSONObject me, String id) {
		Integer value = parseId(id);
		JSONObject row = value == null ? null : byId(table, value);
		return row != null && row.getIntValue(owner) == me.getIntValue("id") ? row : null;
	}

	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject to = new JSONObject(true);
		for (String key : keys) {
			if (from.containsKey(key)) {
				to.put(key, from.get(key));
			}
		}
		return to;
	}

	private static String shopName(int id) {
		JSONObject shop = byId("shops", id);
		return shop == null ? "" : shop.getString("name");
	}

	private static int nextId(String table) {
		int max = 0;
		for (JSONObject row : rows(table)) {
			max = Math.max(max, row.getIntValue("id"));
		}
		return max + 1;
	}

	private static Integer parseId(String text) {
		try {
			return text == null ? null : Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
