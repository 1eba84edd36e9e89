/*
 * Stand-in for the Car-net app's backend (the real server can't be had): a small HTTP server that
 * answers every call of shared/api.md from in-memory state seeded by backend-data.json.
 */
package carnet.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in Car-net backend. Every API call is {@code /Car-net/user/<name>[/<p1>&<p2>...]} and is
 * answered, errors included, with HTTP 200 and a JSON envelope {code, msg, data | dataList +
 * pageResult}. The SMS gateway is stood in for by printing {@code SMS to <phone>: <code>}.
 * Also serves uploaded head images (/img/), message pages (/page/message/) and APKs (/download/).
 */
public class Backend {

    private static final String API = "/Car-net/user/";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    /** Number of entries in the app's fence radius list; a radius is an index into it. */
    private static final int RADII = 11;

    /** One endpoint. */
    private interface Route {
        JSONObject handle(Call c);
    }

    /** A request whose parameters or body can't be read: answered with 20002. */
    private static final class BadRequest extends RuntimeException {
    }

    /** A non-JSON answer (image, page, file). */
    private static final class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** One API call: the decoded path parameters, the body, the headers and this server's base URL. */
    private static final class Call {
        final HttpExchange ex;
        final List<String> params;
        final String body;
        final String base;
        private JSONObject json;

        Call(HttpExchange ex, List<String> params, String body, String base) {
            this.ex = ex;
            this.params = params;
            this.body = body;
            this.base = base;
        }

        String s(int i) {
            return i < params.size() ? params.get(i) : "";
        }

        int n(int i) {
            try {
                return Integer.parseInt(s(i).trim());
            } catch (NumberFormatException e) {
                throw new BadRequest();
            }
        }

        JSONObject json() {
            if (json == null) {
                json = JSON.parseObject(body);
                if (json == null) {
                    throw new BadRequest();
                }
            }
            return json;
        }

        int num(String key) {
            Integer v = json().getInteger(key);
            if (v == null) {
                throw new BadRequest();
            }
            return v;
        }

        String str(String key) {
            return json().getString(key);
        }
    }

    private final State st = new State();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;

    /** A backend with fresh state from backend-data.json; not listening until {@link #start}. */
    public Backend() {
        route("POST", "login", this::login);
        route("GET", "sendCode", this::sendCode);
        route("GET", "checkCode", this::checkCode);
        route("POST", "password", this::password);
        route("POST", "register", this::register);
        route("PUT", "setPassword", this::setPassword);
        route("GET", "wechatPhone", this::wechatPhone);
        route("GET", "wechatLogin", this::wechatLogin);
        route("GET", "index", this::index);
        route("GET", "carDetection", this::carDetection);
        route("GET", "checkWeizhang", this::checkWeizhang);
        route("GET", "historicalTrack", this::historicalTrack);
        route("GET", "trackPoints", this::trackPoints);
        route("GET", "findMessage", this::findMessage);
        route("POST", "messagePushes", this::messagePushes);
        route("GET", "findUser", this::findUser);
        route("PUT", "updateWeixin", this::updateWeixin);
        route("PUT", "updateSex", this::updateSex);
        route("PUT", "updateHeadImg", this::updateHeadImg);
        route("PUT", "updateUserName", this::updateUserName);
        route("PUT", "updatePassword", this::updatePassword);
        route("PUT", "updateMobilePhone", this::updateMobilePhone);
        route("GET", "findCar", this::findCar);
        route("GET", "findOne", this::findOne);
        route("PUT", "updateCar", this::updateCar);
        route("GET", "warrantyCard", this::warrantyCard);
        route("GET", "searchCard", this::searchCard);
        route("DELETE", "delWarrantyCard", this::delWarrantyCard);
        route("GET", "saveCard", this::saveCard);
        route("GET", "myImei", this::myImei);
        route("PUT", "updateImei", this::updateImei);
        route("GET", "delImei", this::delImei);
        route("GET", "saveImei", this::saveImei);
        route("POST", "appVersions", this::appVersions);
        route("GET", "Gps", this::gps);
        route("GET", "electronicFenceMini", this::electronicFenceMini);
        route("PUT", "updateFence", this::updateFence);
        route("PUT", "updateStatus", this::updateStatus);
    }

    private void route(String method, String name, Route r) {
        routes.put(method + " " + name, r);
    }

    /** Listens on 127.0.0.1 at that port (0 = any free port) and returns the port. */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        // Calls to WeChat's OAuth access_token path are answered by WeChatOAuth on this local
        // server, not by WeChat's public service.
        server.createContext("/sns/oauth2/access_token", WeChatOAuth::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The last SMS code sent to that phone, or null if none. */
    public synchronized String lastCode(String phone) {
        String[] c = st.codes.get(phone);
        return c == null ? null : c[0];
    }

    /** Runs the backend on the port from the system property "port", else env PORT, else 8090. */
    public static void main(String[] args) {
        String p = System.getProperty("port");
        if (p == null || p.trim().isEmpty()) {
            p = System.getenv("PORT");
        }
        int port = p == null || p.trim().isEmpty() ? 8090 : Integer.parseInt(p.trim());
        int bound = new Backend().start(port);
        System.out.println("Car-net stand-in backend listening on http://127.0.0.1:" + bound + API);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            r = answer(ex, new String(in, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = json(reply("50000", "服务器错误"));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(200, r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private synchronized Reply answer(HttpExchange ex, String body) {
        String path = ex.getRequestURI().getRawPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
        if (path.startsWith(API)) {
            String rest = path.substring(API.length());
            int slash = rest.indexOf('/');
            String name = slash < 0 ? rest : rest.substring(0, slash);
            Route r = routes.get(ex.getRequestMethod() + " " + name);
            if (r == null) {
                for (String key : routes.keySet()) {
                    if (key.endsWith(" " + name)) {
                        return json(reply("40005", "请求方法不对"));
                    }
                }
                return json(reply("40004", "没有这个接口"));
            }
            List<String> params = new ArrayList<>();
            if (slash >= 0) {
                for (String piece : rest.substring(slash + 1).split("&", -1)) {
                    params.add(decode(piece));
                }
            }
            try {
                return json(r.handle(new Call(ex, params, body, base)));
            } catch (BadRequest | JSONException | NumberFormatException | ClassCastException e) {
                return json(reply("20002", "参数错误"));
            }
        }
        Reply file = file(decode(path));
        return file != null ? file : json(reply("40004", "没有这个接口"));
    }

    /** Head images, message pages and APK downloads; null when there is no such file. */
    private Reply file(String path) {
        if (path.startsWith("/img/") && path.endsWith(".jpg")) {
            byte[] img = st.images.get(path.substring(5, path.length() - 4));
            return img == null ? null : new Reply("image/jpeg", img);
        }
        if (path.startsWith("/page/message/")) {
            String[] kindId = path.substring(14).split("/");
            String html = null;
            if (kindId.length == 2 && kindId[1].matches("\\d{1,9}")) {
                int id = Integer.parseInt(kindId[1]);
                JSONObject m = kindId[0].equals("personal") ? st.alert(id)
                        : kindId[0].equals("system") ? systemMessage(id) : null;
                if (m != null && m.containsKey("title")) {
                    html = html(m.getString("title"), m.getString("push_time2"), m.getString("content"));
                } else if (m != null) {
                    html = html(m.getString("message_title"), m.getString("push_time"), m.getString("content"));
                }
            }
            return html == null ? null : new Reply("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/download/") && path.endsWith(".apk")) {
            String file = path.substring(10, path.length() - 4);
            for (JSONObject v : State.objects(st.data.getJSONArray("versions"))) {
                if (v.getString("file").equals(file)) {
                    // The body is one line of UTF-8 text sent with the APK content type, not an
                    // installable package.
                    String text = "Stand-in APK " + file + " (version " + v.getString("version_name") + ")\n";
                    return new Reply("application/vnd.android.package-archive", text.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return null;
    }

    private static String html(String title, String time, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
                + "</h3><p style=\"color:#888\">" + esc(time) + "</p><p>" + esc(content).replace("\n", "<br>")
                + "</p></body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Percent-decodes (UTF-8) one path piece; '+' stays '+'. */
    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 3;
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Reply json(JSONObject o) {
        String s = JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
        return new Reply(JSON_TYPE, s.getBytes(StandardCharsets.UTF_8));
    }

    // ---- envelope ----

    private static JSONObject reply(String code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    private static JSONObject ok() {
        return reply("20000", "成功");
    }

    private static JSONObject data(JSONObject d) {
        JSONObject o = ok();
        o.put("data", d);
        return o;
    }

    /** Rows [from, from + size) of all (from is 0-based), with the total row count. */
    private static JSONObject rows(List<JSONObject> all, int from, int size) {
        if (from < 0 || size < 1) {
            throw new BadRequest();
        }
        int a = Math.min(from, all.size());
        int b = Math.min(all.size(), a + size);
        JSONObject o = ok();
        o.put("dataList", new JSONArray(new ArrayList<Object>(all.subList(a, b))));
        JSONObject pr = new JSONObject();
        pr.put("pageResultSize", all.size());
        o.put("pageResult", pr);
        return o;
    }

    /** Page number (from 1) of all. */
    private static JSONObject paged(List<JSONObject> all, int page, int size) {
        if (page < 1) {
            throw new BadRequest();
        }
        return rows(all, (page - 1) * size, size);
    }

    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    /** True when the call sends "Bearer <the current token of that user>". */
    private boolean authed(Call c, int userId) {
        State.User u = st.users.get(userId);
        String h = c.ex.getRequestHeaders().getFirst("Authorization");
        return u != null && u.token != null && h != null && h.equals("Bearer " + u.token);
    }

    private static JSONObject tokenFail() {
        return reply("21004", "请求头token验证失败");
    }

    private boolean codeOk(String phone, String code, int type) {
        String[] c = st.codes.get(phone);
        return c != null && c[0].equals(code) && c[1].equals(String.valueOf(type));
    }

    private static boolean passwordOk(String p) {
        return p != null && p.length() >= 6 && p.length() <= 20;
    }

    private static boolean nameOk(String n) {
        return n != null && !n.isEmpty() && n.codePointCount(0, n.length()) <= 16 && n.matches("[\\p{L}\\p{Nd}_-]+");
    }

    private JSONObject loginData(State.User u) {
        return obj("userId", u.id, "token", u.token, "labelid", u.labelid);
    }

    // ---- A. login, registration, passwords, codes ----

    private JSONObject login(Call c) {
        State.User u = st.userByPhone(c.str("mobile_phone"));
        if (u == null) {
            return reply("21003", "帐号不存在");
        }
        if (u.password == null || !u.password.equals(c.str("password"))) {
            return reply("21002", "帐号密码不正确");
        }
        u.token = st.newToken();
        return data(loginData(u));
    }

    private JSONObject sendCode(Call c) {
        String phone = c.s(0);
        int type = c.n(1);
        if (!phone.matches("\\d{11}") || type < 0 || type > 2) {
            return reply("20002", "参数错误");
        }
        State.User owner = st.userByPhone(phone);
        if (type == 0 && owner != null) {
            return reply("21001", "用户已存在");
        }
        if (type == 1 && owner == null) {
            return reply("21003", "用户不存在");
        }
        if (type == 2 && owner != null) {
            return reply("20001", "此手机号已被绑定");
        }
        String code = st.newCode();
        st.codes.put(phone, new String[] {code, String.valueOf(type)});
        // No SMS is sent. The code only goes to standard output and into st.codes, where lastCode
        // reads it back for the same phone.
        System.out.println("SMS to " + phone + ": " + code);
        return ok();
    }

    private JSONObject checkCode(Call c) {
        String phone = c.s(0);
        int type = c.n(2);
        if (!codeOk(phone, c.s(1), type)) {
            return reply("20001", "验证码错误");
        }
        st.verified.add(phone + "&" + type);
        return ok();
    }

    private JSONObject password(Call c) {
        Map<String, String> form = new HashMap<>();
        for (String pair : c.body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String p = form.get("password");
        if (!passwordOk(p) || !p.equals(form.get("password2"))) {
            return reply("20002", "密码须为6-20位且两次一致");
        }
        return ok();
    }

    private JSONObject register(Call c) {
        String phone = c.str("mobile_phone");
        String password = c.str("password");
        String name = c.str("user_name");
        if (!st.verified.contains(phone + "&0")) {
            return reply("20001", "手机号未验证");
        }
        if (st.userByPhone(phone) != null) {
            return reply("21001", "用户已存在");
        }
        if (!passwordOk(password)) {
            return reply("20002", "密码须为6-20位");
        }
        if (!nameOk(name)) {
            return reply("20004", "请输入合法昵称");
        }
        State.User u = st.addUser(name);
        u.phone = phone;
        u.password = password;
        st.verified.remove(phone + "&0");
        return ok();
    }

    private JSONObject setPassword(Call c) {
        String phone = c.str("mobile_phone");
        State.User u = st.userByPhone(phone);
        if (u == null) {
            return reply("21003", "用户不存在");
        }
        if (!st.verified.contains(phone + "&1")) {
            return reply("20001", "手机号未验证");
        }
        if (!passwordOk(c.str("password"))) {
            return reply("20002", "密码须为6-20位");
        }
        u.password = c.str("password");
        st.verified.remove(phone + "&1");
        return ok();
    }

    private JSONObject wechatPhone(Call c) {
        State.User u = st.users.get(c.n(0));
        String phone = c.s(1);
        if (u == null) {
            return reply("21003", "用户不存在");
        }
        State.User owner = st.userByPhone(phone);
        if (owner != null && owner != u) {
            return reply("21001", "此手机号已绑定其他账号");
        }
        if (!codeOk(phone, c.s(2), 2)) {
            return reply("20001", "验证码错误");
        }
        u.phone = phone;
        u.token = st.newToken();
        return data(loginData(u));
    }

    /** Log in with a WeChat unionid: its user, made on first use; 20001 with the id while it has no phone. */
    private JSONObject wechatLogin(Call c) {
        String unionid = c.s(0);
        if (unionid.isEmpty() || unionid.equals("nil")) {
            return reply("20002", "参数错误");
        }
        State.User u = null;
        for (State.User each : st.users.values()) {
            if (unionid.equals(each.weixin)) {
                u = each;
            }
        }
        if (u == null) {
            u = st.addUser("微信用户");
            u.weixin = unionid;
        }
        if (u.phone == null) {
            JSONObject o = reply("20001", "请绑定手机号");
            o.put("data", obj("userId", u.id));
            return o;
        }
        u.token = st.newToken();
        JSONObject d = loginData(u);
        d.put("mobile_phone", u.phone);
        return data(d);
    }

    // ---- B. home and vehicle ----

    private JSONObject index(Call c) {
        int userId = c.n(0);
        if (!authed(c, userId)) {
            return tokenFail();
        }
        State.User u = st.users.get(userId);
        if (u.current == 0) {
            return reply("21006", "没有绑定设备");
        }
        JSONObject car = st.devices.get(u.current).getJSONObject("car");
        if (car == null) {
            return reply("21007", "设备没有连接车辆");
        }
        return data(obj("userName", u.name, "imeiId", u.current, "carNumber", car.getString("car_number")));
    }

    private JSONObject carDetection(Call c) {
        JSONObject d = st.owned(st.users.get(c.n(0)), c.n(1));
        if (d == null) {
            return reply("20003", "id有误");
        }
        if (d.get("battery") == null) {
            return reply("20001", "盒子没有插上");
        }
        return data(obj("battery", d.getString("battery"), "totalMileage", d.getString("totalMileage"),
                "faultList", d.getJSONArray("faultList")));
    }

    private JSONObject checkWeizhang(Call c) {
        State.User u = st.users.get(c.n(0));
        if (u == null) {
            return reply("21003", "用户不存在");
        }
        long now = System.currentTimeMillis();
        if (u.lastWeizhang != 0 && now - u.lastWeizhang < 3600_000L) {
            return reply("21011", "一小时内只能查询一次违章信息");
        }
        u.lastWeizhang = now;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject v : State.objects(st.data.getJSONArray("violations"))) {
            if (v.getString("car_number").equals(c.s(1)) && v.getString("engine_number").equals(c.s(2))
                    && v.getString("vin").equals(c.s(3))) {
                found.addAll(State.objects(v.getJSONArray("records")));
            }
        }
        return rows(found, 0, Math.max(1, found.size()));
    }

    private JSONObject historicalTrack(Call c) {
        JSONObject d = st.owned(st.users.get(c.n(0)), c.n(1));
        if (d == null) {
            return reply("20003", "id有误");
        }
        List<JSONObject> trips = new ArrayList<>();
        for (JSONObject t : State.objects(d.getJSONArray("trips"))) {
            trips.add(obj("id", t.getIntValue("id"), "start_time", t.getString("start_time"),
                    "totalTime", t.getString("totalTime"), "start_address", t.getString("start_address"),
                    "end_address", t.getString("end_address")));
        }
        return rows(trips, c.n(2) - 1, c.n(3));
    }

    private JSONObject trackPoints(Call c) {
        JSONObject t = st.trip(c.n(0));
        if (t == null) {
            return reply("20003", "没有这条轨迹");
        }
        List<JSONObject> points = State.objects(t.getJSONArray("points"));
        return rows(points, 0, Math.max(1, points.size()));
    }

    private JSONObject gps(Call c) {
        JSONObject d = st.owned(st.users.get(c.n(0)), c.n(1));
        if (d == null) {
            return reply("21006", "没有这个设备");
        }
        JSONObject r = d.getJSONObject("readings");
        JSONObject pos = d.getJSONObject("position");
        if (r == null || pos == null) {
            return reply("20001", "盒子没有插上");
        }
        return data(obj("speed", r.getString("speed"), "rpm", r.getString("rpm"),
                "accelerateNumber", r.getIntValue("accelerateNumber"),
                "coolantTemperature", r.getString("coolantTemperature"), "mileage", r.getString("mileage"),
                "decelerateNumber", r.getIntValue("decelerateNumber"),
                "latitude", pos.getString("latitude"), "longitude", pos.getString("longitude")));
    }

    private JSONObject electronicFenceMini(Call c) {
        int imeiId = c.n(1);
        JSONObject d = st.owned(st.users.get(c.n(0)), imeiId);
        if (d == null) {
            return reply("20003", "id有误");
        }
        JSONObject pos = d.getJSONObject("position");
        return data(obj("latitude", pos == null ? null : pos.getString("latitude"),
                "longitude", pos == null ? null : pos.getString("longitude"),
                "currentAddress", d.getString("currentAddress"), "entities", st.fence(imeiId)));
    }

    private JSONObject updateFence(Call c) {
        int id = c.num("id");
        String center = c.str("center_address");
        BigDecimal lat = c.json().getBigDecimal("latitude");
        BigDecimal lng = c.json().getBigDecimal("longitude");
        int radius = c.num("radius");
        int type = c.num("type");
        if (!st.devices.containsKey(id)) {
            return reply("20003", "id有误");
        }
        if (center == null || center.trim().isEmpty() || lat == null || lng == null
                || radius < 0 || radius >= RADII || type < 0 || type > 1) {
            return reply("20002", "参数错误");
        }
        JSONObject f = st.fence(id);
        f.put("center_address", center);
        f.put("latitude", lat.toPlainString());
        f.put("longitude", lng.toPlainString());
        f.put("radius", radius);
        f.put("type", type);
        f.put("status", 0);
        return ok();
    }

    private JSONObject updateStatus(Call c) {
        int id = c.num("id");
        if (!st.devices.containsKey(id)) {
            return reply("20003", "id有误");
        }
        st.fence(id).put("status", 1);
        return ok();
    }

    // ---- C. messages ----

    private JSONObject findMessage(Call c) {
        State.User u = st.users.get(c.n(0));
        if (u == null) {
            return reply("21003", "用户不存在");
        }
        List<JSONObject> all = new ArrayList<>();
        for (int id : u.devices) {
            for (JSONObject a : State.objects(st.devices.get(id).getJSONArray("alerts"))) {
                all.add(obj("title", a.getString("title"), "content", a.getString("content"),
                        "push_time2", a.getString("push_time2"),
                        "message_url", c.base + "/page/message/personal/" + a.getIntValue("id")));
            }
        }
        all.sort((x, y) -> y.getString("push_time2").compareTo(x.getString("push_time2")));
        return paged(all, c.n(1), c.n(2));
    }

    private JSONObject messagePushes(Call c) {
        int label = c.num("labelid");
        int deleteFlag = c.num("delete_flag");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject m : State.objects(st.data.getJSONArray("systemMessages"))) {
            if (m.getIntValue("labelid") == label && m.getIntValue("delete_flag") == deleteFlag) {
                all.add(obj("message_title", m.getString("message_title"), "content", m.getString("content"),
                        "push_time", m.getString("push_time"),
                        "message_url", c.base + "/page/message/system/" + m.getIntValue("id")));
            }
        }
        all.sort((x, y) -> y.getString("push_time").compareTo(x.getString("push_time")));
        return paged(all, c.num("pageStartPostion"), c.num("pageRequestSize"));
    }

    private JSONObject systemMessage(int id) {
        for (JSONObject m : State.objects(st.data.getJSONArray("systemMessages"))) {
            if (m.getIntValue("id") == id) {
                return m;
            }
        }
        return null;
    }

    // ---- D. profile ----

    private JSONObject findUser(Call c) {
        int userId = c.n(0);
        if (!authed(c, userId)) {
            return tokenFail();
        }
        State.User u = st.users.get(userId);
        String head = u.headImg == null || u.headImg.isEmpty() || u.headImg.startsWith("http")
                ? u.headImg : c.base + u.headImg;
        return data(obj("mobile_phone", u.phone, "user_name", u.name, "sex", u.sex, "weixin", u.weixin,
                "head_img", head, "point", u.point));
    }

    private JSONObject updateWeixin(Call c) {
        int userId = c.num("userid");
        if (!authed(c, userId)) {
            return tokenFail();
        }
        String weixin = c.str("weixin");
        if (weixin == null || weixin.isEmpty()) {
            return reply("20001", "绑定失败");
        }
        st.users.get(userId).weixin = weixin;
        return ok();
    }

    private JSONObject updateSex(Call c) {
        int userId = c.num("userid");
        if (!authed(c, userId)) {
            return tokenFail();
        }
        String sex = c.str("sex");
        if (!"男".equals(sex) && !"女".equals(sex)) {
            return reply("20002", "参数错误");
        }
        st.users.get(userId).sex = sex;
        return ok();
    }

    private JSONObject updateHeadImg(Call c) {
        int userId = c.num("userid");
        if (!authed(c, userId)) {
            return tokenFail();
        }
        String img = c.str("head_img");
        if (img == null) {
            return reply("20002", "参数错误");
        }
        int comma = img.indexOf("base64,");
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(img.substring(comma < 0 ? 0 : comma + 7).replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return reply("20002", "图片不是Base64");
        }
        if (bytes.length == 0) {
            return reply("20002", "图片为空");
        }
        State.User u = st.users.get(userId);
        String name = u.id + "-" + (++u.images);
        st.images.put(name, bytes);
        u.headImg = "/img/" + name + ".jpg";
        return data(obj("head_img", c.base + u.headImg));
    }

    private JSONObject updateUserName(Call c) {
        State.User u = st.users.get(c.num("userid"));
        if (u == null) {
            return reply("21003", "用户不存在");
        }
        String name = c.str("user_name");
        if (!nameOk(name)) {
            return reply("20004", "请输入合法昵称");
        }
        u.name = name;
        return ok();
    }

    private JSONObject updatePassword(Call c) {
        State.User u = st.users.get(c.num("userId"));
        if (u == null) {
            return reply("21003", "用户不存在");
        }
        if (u.password == null || !u.password.equals(c.str("oldPassword"))) {
            return reply("20003", "原密码不正确");
        }
        if (!passwordOk(c.str("password"))) {
            return reply("20002", "密码须为6-20位");
        }
        u.password = c.str("password");
        return ok();
    }

    private JSONObject updateMobilePhone(Call c) {
        State.User u = st.users.get(c.num("userId"));
        String phone = c.str("mobilePhone");
        if (u == null) {
            return reply("21003", "用户不存在");
        }
        State.User owner = st.userByPhone(phone);
        if (owner != null && owner != u) {
            return reply("21001", "此手机号已被绑定");
        }
        if (phone == null || !codeOk(phone, c.str("code"), 2)) {
            return reply("20001", "验证码过期");
        }
        u.phone = phone;
        return ok();
    }

    // ---- E. cars ----

    private JSONObject findCar(Call c) {
        JSONObject d = st.devices.get(c.n(0));
        if (d == null) {
            return reply("21006", "没有这个设备");
        }
        List<JSONObject> cars = new ArrayList<>();
        JSONObject car = d.getJSONObject("car");
        if (car != null) {
            cars.add(obj("car_id", car.getIntValue("car_id"), "car_number", car.getString("car_number"),
                    "engine_number", car.getString("engine_number"), "vin", car.getString("vin")));
        }
        return paged(cars, c.n(1), c.n(2));
    }

    private JSONObject findOne(Call c) {
        int carId = c.n(0);
        JSONObject car = st.car(carId);
        if (car == null) {
            return reply("20003", "没有这辆车");
        }
        return data(obj("carid", carId, "car_model", car.getString("car_model"),
                "car_number", car.getString("car_number"), "engine_number", car.getString("engine_number"),
                "vin", car.getString("vin"), "license_type", car.getString("license_type")));
    }

    private JSONObject updateCar(Call c) {
        JSONObject car = st.car(c.num("carid"));
        if (car == null) {
            return reply("20003", "没有这辆车");
        }
        for (String key : new String[] {"car_number", "vin", "engine_number", "license_type", "car_model"}) {
            if (c.json().containsKey(key)) {
                String v = c.str(key);
                car.put(key, v == null || v.trim().isEmpty() ? null : v.trim());
            }
        }
        return ok();
    }

    // ---- F. warranty cards ----

    private List<JSONObject> cardsOf(int userId, String filter) {
        List<JSONObject> out = new ArrayList<>();
        for (State.Card k : st.cards) {
            if (k.userId == userId && k.card.contains(filter)) {
                out.add(obj("id", k.id, "card", k.card));
            }
        }
        return out;
    }

    private JSONObject warrantyCard(Call c) {
        int userId = c.n(0);
        if (!authed(c, userId)) {
            return tokenFail();
        }
        return paged(cardsOf(userId, ""), c.n(1), c.n(2));
    }

    private JSONObject searchCard(Call c) {
        int userId = c.n(0);
        if (!authed(c, userId)) {
            return tokenFail();
        }
        List<JSONObject> found = cardsOf(userId, c.s(1).trim());
        return rows(found, 0, Math.max(1, found.size()));
    }

    private JSONObject delWarrantyCard(Call c) {
        int userId = c.n(0);
        if (!authed(c, userId)) {
            return tokenFail();
        }
        int id = c.n(1);
        for (State.Card k : st.cards) {
            if (k.id == id && k.userId == userId) {
                st.cards.remove(k);
                return ok();
            }
        }
        return reply("20003", "没有这张质保卡");
    }

    private JSONObject saveCard(Call c) {
        int userId = c.n(0);
        String no = c.s(1).trim();
        if (!st.users.containsKey(userId)) {
            return reply("21003", "用户不存在");
        }
        if (!st.data.getJSONArray("warrantyCards").contains(no)) {
            return reply("21013", "质保卡不合法");
        }
        for (State.Card k : st.cards) {
            if (k.card.equals(no)) {
                return reply("21008", "此卡已经被添加过");
            }
        }
        State.Card k = new State.Card();
        k.id = st.nextCardId++;
        k.userId = userId;
        k.card = no;
        st.cards.add(k);
        return ok();
    }

    // ---- G. devices ----

    private JSONObject myImei(Call c) {
        int userId = c.n(0);
        if (!authed(c, userId)) {
            return tokenFail();
        }
        State.User u = st.users.get(userId);
        if (u.devices.isEmpty()) {
            return reply("21006", "您还没有设备");
        }
        List<JSONObject> all = new ArrayList<>();
        for (int id : u.devices) {
            all.add(obj("id", id, "unencrypt_imei", st.devices.get(id).getString("imei"),
                    "selected", id == u.current ? 1 : 0));
        }
        return paged(all, c.n(1), c.n(2));
    }

    private JSONObject updateImei(Call c) {
        int userId = c.num("userid");
        if (!authed(c, userId)) {
            return tokenFail();
        }
        State.User u = st.users.get(userId);
        int id = c.num("imei_id");
        if (!u.devices.contains(id)) {
            return reply("20003", "id有误");
        }
        u.current = id;
        return ok();
    }

    private JSONObject delImei(Call c) {
        int userId = c.n(0);
        if (!authed(c, userId)) {
            return tokenFail();
        }
        State.User u = st.users.get(userId);
        Integer id = c.n(1);
        if (!u.devices.remove(id)) {
            return reply("20003", "id有误");
        }
        st.owners.remove(id);
        st.fences.remove(id);
        if (u.current == id) {
            u.current = 0;
        }
        return ok();
    }

    private JSONObject saveImei(Call c) {
        State.User u = st.users.get(c.n(0));
        if (u == null) {
            return reply("21003", "用户不存在");
        }
        JSONObject d = st.deviceByImei(c.s(1).trim());
        if (d == null) {
            return reply("20008", "该设备不存在");
        }
        int id = d.getIntValue("id");
        if (st.owners.containsKey(id)) {
            return reply("20008", "该设备已被绑定");
        }
        st.owners.put(id, u.id);
        u.devices.add(id);
        if (u.current == 0) {
            u.current = id;
        }
        return ok();
    }

    // ---- H. app versions ----

    private JSONObject appVersions(Call c) {
        int platform = c.num("platform");
        int size = c.num("pageRequestSize");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject v : State.objects(st.data.getJSONArray("versions"))) {
            if (v.getIntValue("platform") == platform) {
                all.add(obj("version_name", v.getString("version_name"),
                        "version_url", c.base + "/download/" + v.getString("file") + ".apk",
                        "introduction", v.getString("introduction")));
            }
        }
        all.sort((x, y) -> compareVersions(y.getString("version_name"), x.getString("version_name")));
        JSONObject o = rows(all, 0, size);
        if (all.isEmpty()) {
            o.put("code", "20001");
            o.put("msg", "已经是最新版本");
        }
        return o;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
