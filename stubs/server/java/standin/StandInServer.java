// Stand-in for the app's server: every endpoint that ApiService and RIMUserInfoProvider call, the version line,
// the web pages (articles, project live) and the picture/video/manual files, over an in-memory store seeded from
// stubs/server/data/standin-data.json. The app reaches it through the JVM proxy properties
// (http.proxyHost=127.0.0.1, http.proxyPort=<port>); requests are matched on their path, the host is ignored.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves each request by first parsing its cookie, query, form or multipart body into a Req, then,
 * while holding the server's lock, resolving the SID cookie to a user and dispatching on the path.
 * Under /index.php/api/, api tries account, catalog, projects, contents, devices, library and
 * requests in turn until one returns non-null; a String result goes out as HTML, anything else
 * inside a {status: 0, msg, data} envelope. A thrown No becomes its own status and message, and
 * any other runtime exception becomes a 500. Other paths go to /version.html, the article pages,
 * stored uploads or the files seedFile builds, and reset() returns the store to a fresh copy of
 * the seed.
 */
public class StandInServer implements HttpHandler {
    static final String HOST = "http://www.service-host.example:8086/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final JsonObject seed;
    private JsonObject db;
    private final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** A refused call: answered with a non-zero status and the message. */
    static class No extends RuntimeException {
        final int status;

        No(int status, String msg) {
            super(msg);
            this.status = status;
        }

        No(String msg) {
            this(1, msg);
        }
    }

    /** One request: its parameters (query, form or multipart), the uploaded file, the session's user. */
    static class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        String sid, newSid, fileName;
        byte[] file;
        JsonObject user;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        String need(String k) {
            String v = get(k);
            if (v.trim().isEmpty()) throw new No("缺少参数: " + k);
            return v;
        }

        List<String> list(String k) {
            List<String> l = new ArrayList<>();
            for (int i = 0; p.containsKey(k + "[" + i + "]"); i++) l.add(p.get(k + "[" + i + "]"));
            return l;
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(get(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private StandInServer(int port) throws IOException {
        seed = JsonParser.parseString(readSeed()).getAsJsonObject();
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seed: data, sessions, SMS codes and uploads. */
    public synchronized void reset() {
        db = seed.deepCopy();
        sessions.clear();
        codes.clear();
        files.clear();
    }

    public synchronized String lastSmsCode(String mobile) {
        return codes.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("Stand-in server listening on 127.0.0.1:" + s.port());
    }

    private static String readSeed() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json");
        if (in == null) in = new FileInputStream(new File("stubs/server/data/standin-data.json"));
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            for (int n; (n = r.read(buf)) > 0; ) sb.append(buf, 0, n);
            return sb.toString();
        }
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println(ex.getRequestMethod() + " " + path);
        String type = "application/json; charset=utf-8";
        int code = 200;
        byte[] out;
        Req r = new Req();
        try {
            read(ex, r);
            synchronized (this) {
                String sid = r.sid == null ? null : sessions.get(r.sid);
                r.user = sid == null ? null : byId("users", sid);
                if (path.equals("/version.html")) {
                    type = "text/plain; charset=utf-8";
                    out = utf8(s(db, "version"));
                } else if (path.startsWith("/index.php/api/")) {
                    Object res = api(path.substring(15), r);
                    if (res instanceof String) {
                        type = "text/html; charset=utf-8";
                        out = utf8((String) res);
                    } else {
                        out = reply(0, "ok", (JsonElement) res);
                    }
                } else if (path.matches("/article/\\d+\\.html")) {
                    type = "text/html; charset=utf-8";
                    out = utf8(articlePage(must("articles", path.replaceAll("\\D", ""))));
                } else {
                    String f = path.substring(1);
                    out = files.containsKey(f) ? files.get(f) : seedFile(f);
                    type = f.endsWith(".png") ? "image/png" : f.endsWith(".pdf") ? "application/pdf"
                            : f.endsWith(".mp4") ? "video/mp4" : f.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
                    if (out == null) {
                        code = 404;
                        type = "text/plain";
                        out = utf8("not found");
                    }
                }
            }
        } catch (No n) {
            out = reply(n.status, n.getMessage(), JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = reply(500, String.valueOf(e), JsonNull.INSTANCE);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (r.newSid != null) ex.getResponseHeaders().add("Set-Cookie", "SID=" + r.newSid + "; Path=/");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] reply(int status, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", data);
        return utf8(GSON.toJson(o));
    }

    private static void read(HttpExchange ex, Req r) throws IOException {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                if (c.trim().startsWith("SID=")) r.sid = c.trim().substring(4);
            }
        }
        form(ex.getRequestURI().getRawQuery(), r.p);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/")) {
            multipart(bos.toByteArray(), ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else {
            form(new String(bos.toByteArray(), StandardCharsets.ISO_8859_1), r.p);
        }
    }

    private static void form(String q, Map<String, String> p) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Multipart form: text parts become parameters, a part with a filename becomes the upload. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                r.fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                r.file = data.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                r.p.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- store helpers

    private JsonArray t(String table) {
        return db.getAsJsonArray(table);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private JsonObject byId(String table, String id) {
        return find(table, "id", id);
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : t(table)) {
            if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject must(String table, String id) {
        JsonObject o = byId(table, id);
        if (o == null) throw new No("记录不存在: " + id);
        return o;
    }

    private List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : t(table)) {
            if (value == null || s(e.getAsJsonObject(), key).equals(value)) l.add(e.getAsJsonObject());
        }
        return l;
    }

    private JsonObject insert(String table, JsonObject o) {
        int max = 0;
        for (JsonElement e : t(table)) max = Math.max(max, Integer.parseInt(s(e.getAsJsonObject(), "id")));
        o.addProperty("id", String.valueOf(max + 1));
        if (!o.has("addtime")) o.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        t(table).add(o);
        return o;
    }

    private void delete(String table, String key, String value) {
        for (int i = t(table).size() - 1; i >= 0; i--) {
            if (s(t(table).get(i).getAsJsonObject(), key).equals(value)) t(table).remove(i);
        }
    }

    /** Builds an object from key/value pairs (values: String, Number, Boolean, JsonElement, List). */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add(json(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src.has(k) ? src.get(k).deepCopy() : new JsonPrimitive(""));
        return o;
    }

    private static List<String> strings(JsonObject o, String k) {
        List<String> l = new ArrayList<>();
        if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsString());
        return l;
    }

    private static JsonArray page(List<JsonObject> all, Req r) {
        int rows = Math.max(1, r.num("rows", 10)), from = (Math.max(1, r.num("page", 1)) - 1) * rows;
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + rows); i++) a.add(all.get(i));
        return a;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> l) {
        l.sort((a, b) -> Integer.parseInt(s(b, "id")) - Integer.parseInt(s(a, "id")));
        return l;
    }

    private JsonObject me(Req r) {
        if (r.user == null) throw new No(2, "请先登录");
        return r.user;
    }

    private String uid(Req r) {
        return r.user == null ? "" : s(r.user, "id");
    }

    /** Favourites and follows: {kind, user_id, id}. */
    private boolean linked(String kind, String user, String id) {
        for (JsonObject l : where("links", "kind", kind)) {
            if (s(l, "user_id").equals(user) && s(l, "id").equals(id)) return true;
        }
        return false;
    }

    private void link(String kind, String user, String id, boolean on) {
        for (int i = t("links").size() - 1; i >= 0; i--) {
            JsonObject l = t("links").get(i).getAsJsonObject();
            if (s(l, "kind").equals(kind) && s(l, "user_id").equals(user) && s(l, "id").equals(id)) t("links").remove(i);
        }
        if (on) t("links").add(o("kind", kind, "user_id", user, "id", id));
    }

    private JsonObject login(Req r, JsonObject user) {
        r.newSid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(r.newSid, s(user, "id"));
        return own(user);
    }

    private String newCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return code;
    }

    private void checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) throw new No("验证码错误或已过期");
    }

    // ---------------------------------------------------------------- views

    /** The user's own record (login, reg, get_user_config). */
    private JsonObject own(JsonObject u) {
        JsonObject v = u.deepCopy();
        for (String k : new String[]{"password", "openid", "unionid"}) v.remove(k);
        JsonObject company = byId("companies", s(u, "company_id"));
        JsonObject province = byId("provinces", s(u, "province"));
        v.addProperty("company_name", company == null ? "" : s(company, "name"));
        v.addProperty("province_name", province == null ? "" : s(province, "name"));
        return v;
    }

    private JsonObject brief(String userId) {
        JsonObject u = byId("users", userId);
        return u == null ? o("id", userId, "realname", "", "image", "") : pick(u, "id", "realname", "image");
    }

    private JsonObject engineer(JsonObject u) {
        return pick(u, "id", "username", "realname", "image", "city_name", "points");
    }

    private JsonArray briefs(List<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) a.add(brief(id));
        return a;
    }

    private JsonObject project(JsonObject p, Req r) {
        JsonObject v = pick(p, "id", "name", "image", "public", "status", "mobile", "created_by", "addtime");
        v.add("implementers", briefs(strings(p, "implementers")));
        v.add("attention", briefs(strings(p, "attention")));
        v.addProperty("is_collect", linked("project", uid(r), s(p, "id")) ? "1" : "0");
        return v;
    }

    private JsonArray projects(List<JsonObject> l, Req r, boolean paged) {
        JsonArray a = new JsonArray();
        for (JsonObject p : newestFirst(l)) a.add(project(p, r));
        if (!paged) return a;
        List<JsonObject> views = new ArrayList<>();
        for (JsonElement e : a) views.add(e.getAsJsonObject());
        return page(views, r);
    }

    /** Stages of a project that have contents: {id, name, childs: [{id, addtime, user_id, realname, image, content: [...]}]}. */
    private JsonArray stages(String projectId) {
        JsonArray out = new JsonArray();
        for (JsonElement pe : t("process")) {
            JsonObject stage = pe.getAsJsonObject();
            JsonArray childs = new JsonArray();
            for (JsonObject step : where("steps", "project_id", projectId)) {
                if (!s(step, "process_id").equals(s(stage, "id"))) continue;
                JsonObject c = brief(s(step, "user_id"));
                c.addProperty("user_id", s(step, "user_id"));
                c.addProperty("id", s(step, "id"));
                c.addProperty("addtime", s(step, "addtime"));
                JsonArray content = new JsonArray();
                for (JsonObject m : where("media", "step_id", s(step, "id"))) {
                    content.add(pick(m, "id", "src", "description"));
                }
                c.add("content", content);
                childs.add(c);
            }
            if (childs.size() > 0) out.add(o("id", s(stage, "id"), "name", s(stage, "name"), "childs", childs));
        }
        return out;
    }

    private JsonObject device(JsonObject d) {
        JsonObject v = pick(d, "id", "name", "uniqid", "ecategory_id", "image", "nameplate", "addtime");
        JsonObject c = byId("categories", s(d, "ecategory_id"));
        v.addProperty("ecategory_name", c == null ? "" : s(c, "name"));
        return v;
    }

    private JsonArray videos(List<JsonObject> l, Req r) {
        List<JsonObject> out = new ArrayList<>();
        String cat = r.get("ecategory_id");
        for (JsonObject v : l) {
            if (!cat.isEmpty() && !cat.equals(s(v, "ecategory_id"))) continue;
            JsonObject x = pick(v, "id", "name", "image", "ecategory_id");
            x.addProperty("playUrl", HOST + s(v, "file"));
            x.addProperty("shareUrl", HOST + s(v, "file"));
            x.addProperty("is_collect", linked("video", uid(r), s(v, "id")) ? "1" : "0");
            out.add(x);
        }
        return page(out, r);
    }

    private JsonArray manuals(List<JsonObject> l, Req r) {
        List<JsonObject> out = new ArrayList<>();
        String company = r.get("company_id"), cat = r.get("category_id"), key = r.get("keyword");
        for (JsonObject f : l) {
            if (!company.isEmpty() && !company.equals(s(f, "company_id"))) continue;
            if (!cat.isEmpty() && !cat.equals(s(f, "category_id")) && !cat.equals(s(f, "device_id"))
                    && !cat.equals(s(f, "ecategory_id"))) continue;
            if (!s(f, "name").contains(key)) continue;
            JsonObject x = pick(f, "id", "name", "type");
            x.addProperty("downloadUrl", HOST + s(f, "file"));
            x.addProperty("is_collect", linked("file", uid(r), s(f, "id")) ? "1" : "0");
            out.add(x);
        }
        return page(out, r);
    }

    private List<JsonObject> linkedRows(String kind, String table, Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : t(table)) {
            if (linked(kind, s(me(r), "id"), s(e.getAsJsonObject(), "id"))) l.add(e.getAsJsonObject());
        }
        return l;
    }

    // ---------------------------------------------------------------- endpoints

    private Object api(String name, Req r) {
        Object res = account(name, r);
        if (res == null) res = catalog(name, r);
        if (res == null) res = projects(name, r);
        if (res == null) res = contents(name, r);
        if (res == null) res = devices(name, r);
        if (res == null) res = library(name, r);
        if (res == null) res = requests(name, r);
        if (res == null) throw new No(404, "unknown api: " + name);
        return res;
    }

    /** Sign-up, sign-in, passwords, the user's record, engineers and follows. */
    private Object account(String name, Req r) {
        JsonObject u;
        switch (name) {
            case "send_sms":
                if (find("users", "mobile", r.need("mobile")) != null) throw new No("该手机号已注册");
                newCode(r.get("mobile"));
                return JsonNull.INSTANCE;
            case "get_find_password_sms":
            case "get_change_password_sms":
                if (find("users", "mobile", r.need("mobile")) == null) throw new No("该手机号未注册");
                newCode(r.get("mobile"));
                return JsonNull.INSTANCE;
            case "validator_sms_code":
                if (!codes.containsValue(r.need("code"))) throw new No("验证码错误或已过期");
                return JsonNull.INSTANCE;
            case "reg":
                String mobile = r.need("mobile");
                if (find("users", "mobile", mobile) != null) throw new No("该手机号已注册");
                checkCode(mobile, r.need("code"));
                codes.remove(mobile);
                u = insert("users", o("username", r.need("username"), "password", r.need("password"), "mobile", mobile,
                        "realname", r.get("username"), "image", "", "group", "", "points", 0, "email", "", "sex", "",
                        "experience", "", "province", "", "city", "", "city_name", "", "company_id", "", "summary", "",
                        "uextend", "", "vipcard", "", "expertise", new JsonArray()));
                u.addProperty("rc_token", "rc-token-" + s(u, "id"));
                return login(r, u);
            case "login":
                u = find("users", "mobile", r.need("mobile"));
                if (u == null) throw new No("用户不存在");
                if (!s(u, "password").equals(r.need("password"))) throw new No("密码错误");
                return login(r, u);
            case "log_by_weiXin":
                u = find("users", "openid", r.need("openid"));
                if (u == null || !s(u, "unionid").equals(r.get("unionid"))) throw new No("该微信未绑定账号");
                return login(r, u);
            case "find_password":
                String code = r.need("code"), password = r.need("password");
                for (Map.Entry<String, String> e : codes.entrySet()) {
                    if (e.getValue().equals(code)) {
                        find("users", "mobile", e.getKey()).addProperty("password", password);
                        codes.remove(e.getKey());
                        return JsonNull.INSTANCE;
                    }
                }
                throw new No("验证码错误或已过期");
            case "change_password":
                u = me(r);
                checkCode(s(u, "mobile"), r.need("code"));
                u.addProperty("password", r.need("password"));
                codes.remove(s(u, "mobile"));
                return JsonNull.INSTANCE;
            case "get_user_config":
                return own(me(r));
            case "save_current_user_detail":
                u = me(r);
                for (String k : new String[]{"realname", "email", "experience", "sex", "vipcard", "province", "city",
                        "summary", "company_id", "image", "uextend"}) {
                    if (r.p.containsKey(k)) u.addProperty(k, r.get(k));
                }
                JsonObject city = byId("cities", s(u, "city"));
                u.addProperty("city_name", city == null ? "" : s(city, "name"));
                u.add("expertise", json(r.list("expertise")));
                return own(u);
            case "get_user_detail":
                u = must("users", r.need("id"));
                JsonObject v = pick(u, "id", "username", "realname", "image", "city_name", "points", "summary",
                        "experience", "group", "uextend", "expertise");
                v.addProperty("is_attention", linked("follow", uid(r), s(u, "id")) ? "1" : "0");
                return v;
            case "get_user_short_message":
                return pick(must("users", r.need("id")), "id", "realname", "image");
            case "get_user_doctor":
                Map<String, JsonArray> groups = new LinkedHashMap<>();
                for (JsonObject e : where("users", null, null)) {
                    if (s(e, "group").isEmpty()) continue;
                    if (!groups.containsKey(s(e, "group"))) groups.put(s(e, "group"), new JsonArray());
                    JsonObject x = engineer(e);
                    x.addProperty("is_attention", linked("follow", uid(r), s(e, "id")) ? "1" : "0");
                    groups.get(s(e, "group")).add(x);
                }
                JsonArray a = new JsonArray();
                for (Map.Entry<String, JsonArray> g : groups.entrySet()) a.add(o("name", g.getKey(), "data", g.getValue()));
                return a;
            case "get_user_engineer":
            case "get_normal_user":
                JsonArray l = new JsonArray();
                for (JsonObject e : where("users", null, null)) {
                    if (s(e, "group").isEmpty() != name.equals("get_user_engineer")) l.add(engineer(e));
                }
                return l;
            case "attention":
            case "attention_cancel":
                link("follow", s(me(r), "id"), s(must("users", r.need("id")), "id"), name.equals("attention"));
                return JsonNull.INSTANCE;
            default:
                return null;
        }
    }

    /** Lists that configure the screens: categories, companies, places, stages, articles, settings. */
    private Object catalog(String name, Req r) {
        switch (name) {
            case "get_device_category":
                return t("categories");
            case "get_ecategory_list":
                JsonArray a = new JsonArray();
                for (JsonObject c : where("categories", null, null)) a.add(o("id", s(c, "id"), "title", s(c, "name")));
                return a;
            case "get_company_list":
                return t("companies");
            case "get_city_and_provinces":
                return o("provinces", t("provinces"), "city", t("cities"));
            case "get_process":
                return t("process");
            case "get_article_top":
            case "get_article":
                JsonArray l = new JsonArray();
                for (JsonObject e : where("articles", "top", name.equals("get_article") ? null : "1")) {
                    JsonObject x = pick(e, "id", "title", "image", "addtime");
                    x.addProperty("content", HOST + "article/" + s(e, "id") + ".html");
                    l.add(x);
                }
                return l;
            case "setting":
                return db.get("settings");
            case "get_demand_config":
                return db.get("demand_config");
            default:
                return null;
        }
    }

    /** Project lists, a project, its creation and its status, favourites and the live page. */
    private Object projects(String name, Req r) {
        JsonObject p;
        switch (name) {
            case "get_project_top":
                return projects(where("projects", "top", "1"), r, true);
            case "get_project":
                return projects(where("projects", "public", "1"), r, true);
            case "get_my_project":
                String me = s(me(r), "id");
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject e : where("projects", null, null)) {
                    if (s(e, "created_by").equals(me) || strings(e, "implementers").contains(me)
                            || strings(e, "attention").contains(me)) mine.add(e);
                }
                return projects(mine, r, false);
            case "get_project_collect":
                return projects(linkedRows("project", "projects", r), r, false);
            case "get_project_by_device_id":
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject e : where("projects", null, null)) {
                    if (strings(e, "devices").contains(r.need("id"))) l.add(e);
                }
                return projects(l, r, false);
            case "get_project_detail":
                p = must("projects", r.need("id"));
                JsonObject v = project(p, r);
                v.add("process", stages(s(p, "id")));
                return v;
            case "get_project_name":
                return pick(must("projects", r.need("id")), "id", "name");
            case "get_project_share":
                p = must("projects", r.need("id"));
                return o("title", s(p, "name"), "image", s(p, "image"),
                        "url", "http://www.project-live.example:8086/index.php/api/get_project_live?id=" + s(p, "id"));
            case "add_project":
                String creator = s(me(r), "id");
                List<String> implementers = new ArrayList<>();
                if (!r.get("user_id").isEmpty()) implementers.add(r.get("user_id"));
                return project(insert("projects", o("name", r.need("name"), "image", r.get("image"),
                        "public", r.get("public").isEmpty() ? "1" : r.get("public"), "top", "0", "status", "0",
                        "mobile", r.get("mobile"), "created_by", creator, "implementers", implementers,
                        "attention", r.list("attention_id"), "ecategory", r.list("ecategory"), "devices", new JsonArray())), r);
            case "project_add_device":
                me(r);
                p = must("projects", r.need("id"));
                JsonObject d = find("devices", "uniqid", r.need("uniqId"));
                if (d == null) throw new No("未找到该二维码对应的设备");
                if (!strings(p, "devices").contains(s(d, "id"))) p.getAsJsonArray("devices").add(s(d, "id"));
                return device(d);
            case "project_appraise":
                return insert("appraise", o("project_id", s(must("projects", r.need("id")), "id"), "user_id", s(me(r), "id"),
                        "content", r.need("content"), "point", r.get("point")));
            case "change_project_status":
                me(r);
                must("projects", r.need("id")).addProperty("status", r.need("status"));
                return JsonNull.INSTANCE;
            case "project_collect":
            case "project_collect_cancel":
                link("project", s(me(r), "id"), s(must("projects", r.need("id")), "id"), name.equals("project_collect"));
                return JsonNull.INSTANCE;
            case "delete_project":
                p = must("projects", r.need("id"));
                if (!s(p, "created_by").equals(s(me(r), "id"))) throw new No("只有项目创建者可以删除项目");
                delete("projects", "id", s(p, "id"));
                for (JsonObject step : where("steps", "project_id", s(p, "id"))) delete("media", "step_id", s(step, "id"));
                delete("steps", "project_id", s(p, "id"));
                return JsonNull.INSTANCE;
            case "get_project_live":
            case "get_project_live_without_header":
                return livePage(must("projects", r.need("id")), name.equals("get_project_live"));
            default:
                return null;
        }
    }

    /** A project's stage contents (pictures with descriptions), their tags and comments, and uploads. */
    private Object contents(String name, Req r) {
        JsonObject m;
        switch (name) {
            case "process_add_image":
                JsonObject user = me(r);
                JsonObject p = must("projects", r.need("id"));
                if (byId("process", r.get("process_id")) == null) throw new No("请选择施工阶段");
                List<String> images = r.list("image"), texts = r.list("description");
                if (images.isEmpty()) throw new No("请添加服务过程");
                JsonObject step = insert("steps", o("project_id", s(p, "id"), "process_id", r.get("process_id"),
                        "user_id", s(user, "id")));
                for (int i = 0; i < images.size(); i++) {
                    insert("media", o("step_id", s(step, "id"), "src", images.get(i), "description",
                            i < texts.size() ? texts.get(i) : ""));
                }
                return JsonNull.INSTANCE;
            case "change_process_image_description":
                m = must("media", r.need("id"));
                if (!r.get("src").isEmpty()) m.addProperty("src", r.get("src"));
                m.addProperty("description", r.get("content"));
                return pick(m, "id", "src", "description");
            case "media_delete":
                me(r);
                m = must("media", r.need("id"));
                delete("media", "id", s(m, "id"));
                delete("comments", "media_id", s(m, "id"));
                if (where("media", "step_id", s(m, "step_id")).isEmpty()) delete("steps", "id", s(m, "step_id"));
                return JsonNull.INSTANCE;
            case "process_image_add_message":
                return insert("tags", o("media_id", s(must("media", r.need("id")), "id"), "user_id", s(me(r), "id"),
                        "x", r.get("x"), "y", r.get("y"), "content", r.need("content")));
            case "get_comments":
                JsonArray a = new JsonArray();
                for (JsonObject c : newestFirst(where("comments", "media_id", r.need("id")))) {
                    JsonObject x = brief(s(c, "user_id"));
                    x.addProperty("user_id", s(c, "user_id"));
                    for (String k : new String[]{"id", "content", "parent_id", "addtime"}) x.add(k, c.get(k));
                    a.add(x);
                }
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : a) l.add(e.getAsJsonObject());
                return page(l, r);
            case "add_comments":
                m = must("media", r.need("id"));
                return insert("comments", o("media_id", s(m, "id"), "user_id", s(me(r), "id"), "content", r.need("content"),
                        "parent_id", r.get("parent_id").isEmpty() ? "0" : r.get("parent_id")));
            case "img_save_to_file":
                if (r.file == null || r.file.length == 0) throw new No("请选择图片");
                String ext = r.fileName != null && r.fileName.contains(".") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".jpg";
                String path = "upload/" + System.currentTimeMillis() + "_" + files.size() + ext.replaceAll("[^.\\w]", "");
                files.put(path, r.file);
                return new JsonPrimitive(path);
            default:
                return null;
        }
    }

    /** Devices: the user's devices by category, one device, QR code and nameplate. */
    private Object devices(String name, Req r) {
        JsonObject d;
        switch (name) {
            case "get_device":
                JsonArray all = new JsonArray();
                for (JsonObject e : where("devices", null, null)) all.add(device(e));
                return all;
            case "get_my_device":
                String me = s(me(r), "id");
                JsonArray cats = new JsonArray();
                for (JsonObject c : where("categories", null, null)) {
                    JsonArray data = new JsonArray();
                    for (JsonObject e : where("devices", "user_id", me)) {
                        if (s(e, "ecategory_id").equals(s(c, "id"))) data.add(device(e));
                    }
                    JsonObject x = c.deepCopy();
                    x.add("data", data);
                    cats.add(x);
                }
                return cats;
            case "get_device_detail":
                return device(must("devices", r.need("id")));
            case "get_device_by_unqid":
                d = find("devices", "uniqid", r.need("unqid"));
                if (d == null) throw new No("未找到该二维码对应的设备");
                return device(d);
            case "device_set_qrcode":
                me(r);
                d = must("devices", r.need("id"));
                JsonObject other = find("devices", "uniqid", r.need("uniqId"));
                if (other != null && other != d) throw new No("该二维码已绑定其他设备");
                d.addProperty("uniqid", r.get("uniqId"));
                return device(d);
            case "device_set_nameplate_image":
                d = must("devices", r.need("id"));
                d.addProperty("nameplate", r.need("img"));
                return device(d);
            default:
                return null;
        }
    }

    /** Videos and manuals, their search conditions and favourites. */
    private Object library(String name, Req r) {
        switch (name) {
            case "get_device_video":
                return videos(where("videos", null, null), r);
            case "get_my_device_video":
                return videos(linkedRows("video", "videos", r), r);
            case "device_video_collect":
            case "device_instruction_collect":
                boolean video = name.equals("device_video_collect");
                link(video ? "video" : "file", s(me(r), "id"), s(must(video ? "videos" : "manuals", r.need("id")), "id"),
                        "true".equals(r.get("is_collect")));
                return JsonNull.INSTANCE;
            case "get_device_instructions_config":
                return t("conditions");
            case "get_device_instructions":
                return manuals(where("manuals", null, null), r);
            case "get_my_device_instructions":
                return manuals(linkedRows("file", "manuals", r), r);
            default:
                return null;
        }
    }

    /** What users send in: demands, requirements (fast solution), feedback. */
    private Object requests(String name, Req r) {
        String me;
        switch (name) {
            case "add_demand":
                me = s(me(r), "id");
                List<String> paths = r.list("path");
                return insert("demands", o("user_id", me, "location", r.get("Location"), "city", r.get("City"),
                        "industry", r.get("Industry"), "subindustry", r.get("SubIndustry"), "category", r.need("Category"),
                        "year", r.get("Year"), "interval", r.get("Interval"), "remark", r.get("remark"),
                        "mobile", r.need("mobile"), "path", paths));
            case "get_my_demand":
                return page(newestFirst(where("demands", "user_id", s(me(r), "id"))), r);
            case "requirement_commit":
                me = s(me(r), "id");
                JsonArray equipment = new JsonArray();
                for (int i = 0; r.p.containsKey("equipment[" + i + "][ecategory]"); i++) {
                    String k = "equipment[" + i + "]";
                    equipment.add(o("ecategory", r.get(k + "[ecategory]"), "description", r.get(k + "[description]"),
                            "nameplate", r.get(k + "[nameplate]"), "images", r.list(k + "[images]")));
                }
                if (equipment.size() == 0) throw new No("缺少参数: equipment");
                return insert("requirements", o("user_id", me, "mobile", r.need("mobile"), "equipment", equipment));
            case "feedback":
                return insert("feedback", o("user_id", s(me(r), "id"), "ver", r.get("ver"), "device", r.get("device"),
                        "content", r.need("content")));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- pages and files

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private String articlePage(JsonObject a) {
        return html(s(a, "title"), "<h2>" + esc(s(a, "title")) + "</h2><p>" + esc(s(a, "addtime")) + "</p><img src=\"/"
                + esc(s(a, "image")) + "\" width=\"100%\"><p>" + esc(s(a, "body")) + "</p>");
    }

    private String livePage(JsonObject p, boolean header) {
        StringBuilder b = new StringBuilder();
        if (header) b.append("<h2>").append(esc(s(p, "name"))).append("</h2><img src=\"/").append(esc(s(p, "image")))
                .append("\" width=\"100%\">");
        for (JsonElement se : stages(s(p, "id"))) {
            JsonObject stage = se.getAsJsonObject();
            b.append("<h3>").append(esc(s(stage, "name"))).append("</h3>");
            for (JsonElement ce : stage.getAsJsonArray("childs")) {
                JsonObject c = ce.getAsJsonObject();
                b.append("<p>").append(esc(s(c, "realname"))).append(" ").append(esc(s(c, "addtime"))).append("</p>");
                for (JsonElement me : c.getAsJsonArray("content")) {
                    JsonObject m = me.getAsJsonObject();
                    b.append("<div><img src=\"/").append(esc(s(m, "src"))).append("\" width=\"100%\"><p>")
                            .append(esc(s(m, "description"))).append("</p>");
                    for (JsonObject tag : where("tags", "media_id", s(m, "id"))) {
                        b.append("<p>#").append(esc(s(tag, "content"))).append("</p>");
                    }
                    b.append("</div>");
                }
            }
        }
        for (JsonObject a : where("appraise", "project_id", s(p, "id"))) {
            b.append("<p>评价 ").append(esc(s(a, "point"))).append(": ").append(esc(s(a, "content"))).append("</p>");
        }
        return html(s(p, "name"), b.toString());
    }

    /** Seeded files are made on request: a small PNG, a one-page PDF, a few bytes of MP4, an empty APK (zip). */
    private static byte[] seedFile(String path) {
        if (path.equals("upload/app.apk")) return new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        if (!path.startsWith("seed/")) return null;
        if (path.endsWith(".mp4")) {
            return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        }
        if (path.endsWith(".pdf")) return pdf(path.substring(5));
        if (!path.endsWith(".png")) return null;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", bos);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bos.toByteArray();
    }

    private static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 40 100 Td (" + title.replaceAll("[^\\w .-]", "") + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = b.length();
        b.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
