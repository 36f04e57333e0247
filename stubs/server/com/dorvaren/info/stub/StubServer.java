/*
 * Stands in for the app's own server: the hosts written in UserHttp, IndexHttp, VipHttp and FaDanHttp
 * (every /index/carserver/<name> call and the token calls login.htm, logout.htm, connect.htm,
 * checkUpdateVersion.htm) and the image host that serves what upload2 takes in and the sample pictures
 * under static/ beside it (plain placeholders). That server can't be had here. This one answers the
 * same paths in the shapes the app's screens read, keeps what it is sent per user in memory, and holds
 * a few plates' violations in violations.json beside it.
 * WeChat's parts are stood in for plainly: getOpenid maps a sign-in code to a fixed user, and a pay
 * call answers a stand-in prepay for its order; nothing here marks an order paid.
 */
package com.dorvaren.info.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer {

    /** What the server would charge; the screens show these as given. */
    static final String NIANJIAN_PRICE = "199.00", NIANJIAN_ORIGINAL = "299.00", LICENSE_FWF = "98.00", TICKET_FWF = "20.00";
    static final String[] VIP_PRICES = {"198.00", "376.00", "540.00"}; // 1, 2 and 3 years
    /** Detailed violation queries a car without VIP gets each day. */
    static final int FREE_QUERIES = 3;
    static final int LATEST_VERSION_CODE = 1;
    static final String LATEST_VERSION_NAME = "1.0";
    /** The WeChat app id the app registers, and the key the stand-in prepay is signed with. */
    static final String APP_ID = "YOUR_WECHAT_APP_ID", PARTNER_ID = "1900000109", PAY_KEY = "stand-in-pay-key";
    /** Order tabs 1-4 (0 = all) and what ispay means. */
    static final Map<String, String> TAB_ISPAY = Map.of("1", "0", "2", "1", "3", "8", "4", "9");
    static final Map<String, String> PAY_STATUS = Map.of("0", "待支付", "1", "办理中", "8", "已完成", "9", "已退款");
    static final Map<String, String> KIND_NAMES = Map.of("wz", "违章代办", "fk", "罚款代缴", "nj", "年检代办",
            "bhz", "驾驶证补换", "vip", "VIP会员");

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter SN = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** A refused call: answered with its code and msg. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Api {
        JsonObject call(Map<String, String> p);
    }

    static class User {
        String openid, unionid;
        JsonObject profile = new JsonObject();
        List<JsonObject> cars = new ArrayList<>(), licences = new ArrayList<>(), insures = new ArrayList<>();
        Map<String, JsonObject> tickets = new LinkedHashMap<>();
        Map<String, List<JsonObject>> orders = new HashMap<>();
        Map<String, Long> vipUntil = new HashMap<>(); // car id -> epoch seconds
        Map<String, String> queries = new HashMap<>(); // car id -> "yyyy-MM-dd n"

        List<JsonObject> orders(String kind) {
            return orders.computeIfAbsent(kind, k -> new ArrayList<>());
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Boolean> signed = new HashMap<>();
    private final Map<String, User> byOpenid = new HashMap<>(), byUnionid = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> uploadTypes = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, JsonObject> plates = new HashMap<>();
    private final JsonObject vinlen;
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(s.url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("violations.json")) {
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            vinlen = data.getAsJsonObject("vinlen");
            for (JsonElement v : data.getAsJsonArray("vehicles")) {
                plates.put(v.getAsJsonObject().get("plate").getAsString(), v.getAsJsonObject());
            }
        }
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(1))) {
                byte[] b = uploads.get(path.substring(1));
                ex.getResponseHeaders().set("Content-Type", uploadTypes.get(path.substring(1)));
                send(ex, 200, b);
                return;
            }
            String sample = Path.of(path).normalize().toString();
            String type = URLConnection.guessContentTypeFromName(sample);
            InputStream art = sample.startsWith("/static/") && type != null
                    ? StubServer.class.getResourceAsStream(sample) : null;
            if (art != null) {
                try (art) {
                    ex.getResponseHeaders().set("Content-Type", type);
                    send(ex, 200, art.readAllBytes());
                }
                return;
            }
            String name = path.startsWith("/index/carserver/") ? path.substring(17)
                    : path.endsWith(".htm") ? path.substring(1) : null;
            Api api = name == null ? null : apis.get(name);
            if (api == null) {
                answer(ex, 404, failure("-1", "接口不存在"));
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, Object> files = new HashMap<>();
            params(ex, p, files);
            JsonObject out;
            synchronized (this) {
                try {
                    if (signed.get(name) && !md5(p.getOrDefault("t", "")).equals(p.get("sign"))) {
                        throw new Fail("-1", "签名错误");
                    }
                    this.files = files;
                    out = api.call(p);
                } catch (Fail f) {
                    out = failure(f.code, f.getMessage());
                    if (name.equals("savehuanzheng")) {
                        out.addProperty("status", f.code);
                    }
                    if (name.equals("upload2")) {
                        out.addProperty("errorMsg", f.getMessage());
                    }
                }
            }
            answer(ex, 200, out);
        } catch (RuntimeException | IOException e) {
            answer(ex, 500, failure("-1", "服务器错误: " + e));
        }
    }

    /** The file parts of the multipart call being answered. */
    private Map<String, Object> files;

    private void params(HttpExchange ex, Map<String, String> p, Map<String, Object> files) throws IOException {
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: text fields into p, a file part's bytes into files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Object> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2); // drop the CRLF before the delimiter
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                files.put(name, content);
                files.put(name + ".name", head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                files.put(name + ".type", head.matches("(?is).*content-type:\\s*([^\\r\\n]+).*")
                        ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : "application/octet-stream");
            } else {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void answer(HttpExchange ex, int status, JsonObject out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(ex, status, gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] b) throws IOException {
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private void on(String name, boolean sign, Api api) {
        apis.put(name, api);
        signed.put(name, sign);
    }

    private void routes() {
        // sign-in and profile
        on("getOpenid", false, p -> {
            String code = need(p, "code");
            // Any code is accepted and hashed into the ids, so reusing a code signs in the same
            // user again and a new code makes a new user; WeChat instead exchanges a code once
            // with its own servers for the account behind it.
            String openid = "o" + md5("openid:" + code).substring(0, 27), unionid = "u" + md5("unionid:" + code).substring(0, 27);
            User u = byOpenid.get(openid);
            if (u == null) {
                u = new User();
                u.openid = openid;
                u.unionid = unionid;
                for (String k : new String[]{"headerimg", "name", "mobile", "addrStreet"}) {
                    u.profile.addProperty(k, "");
                }
                u.profile.addProperty("nikename", "微信用户" + openid.substring(openid.length() - 4));
                byOpenid.put(openid, u);
                byUnionid.put(unionid, u);
            }
            JsonObject data = new JsonObject();
            data.addProperty("openid", u.openid);
            data.addProperty("unionid", u.unionid);
            return ok("data", data);
        });
        on("getUserinfo", true, p -> ok("user", user(p).profile.deepCopy()));
        on("updateUserinfo", true, p -> {
            User u = user(p);
            String mobile = need(p, "mobile");
            if (!mobile.matches("\\d{11}")) {
                throw new Fail("-1", "手机号格式不正确");
            }
            need(p, "headerimg");
            need(p, "nikename");
            for (String k : new String[]{"headerimg", "name", "nikename", "mobile", "addrStreet"}) {
                u.profile.addProperty(k, p.getOrDefault(k, ""));
            }
            JsonObject o = new JsonObject();
            o.addProperty("code", "1"); // the profile screen takes "1" as saved
            o.addProperty("msg", "信息修改成功");
            return o;
        });
        on("upload2", false, p -> {
            user(p);
            byte[] file = (byte[]) files.get("file");
            if (file == null || file.length == 0) {
                throw new Fail("-1", "请选择要上传的文件");
            }
            String ext = String.valueOf(files.get("file.name")).toLowerCase().replaceAll(".*?(\\.[a-z0-9]{1,5})?$", "$1");
            String url = "uploads/" + ids.incrementAndGet() + md5(random.nextLong() + "").substring(0, 8)
                    + (ext.isEmpty() ? ".jpg" : ext);
            uploads.put(url, file);
            uploadTypes.put(url, (String) files.get("file.type"));
            return ok("url", url);
        });
        on("member", true, p -> {
            User u = user(p);
            JsonObject order = new JsonObject();
            order.addProperty("ticnum", String.valueOf(u.orders("fk").size()));
            order.addProperty("insnum", String.valueOf(u.insures.size()));
            order.addProperty("exanum", String.valueOf(u.orders("nj").size()));
            order.addProperty("vionum", String.valueOf(u.orders("wz").size()));
            order.addProperty("licensenum", String.valueOf(u.orders("bhz").size()));
            JsonObject user = new JsonObject();
            user.add("nikename", u.profile.get("nikename"));
            user.add("headerimg", u.profile.get("headerimg"));
            JsonObject o = ok("order", order);
            o.add("user", user);
            o.add("cars", cars(u));
            o.addProperty("iscarvip", u.cars.stream().anyMatch(c -> isVip(u, id(c))) ? 1 : 0);
            return o;
        });

        // cars and violations
        on("getcarlist", true, p -> ok("cars", cars(user(p))));
        on("getVinlen", true, p -> {
            return ok("vinlen", vinlen(need(p, "plateNumber")));
        });
        on("add", true, p -> {
            User u = user(p);
            String carid = p.getOrDefault("carid", "0");
            JsonObject car = carid.isEmpty() || carid.equals("0") ? new JsonObject() : car(u, carid);
            String prefix = need(p, "prefix"), plate = need(p, "plateNumber").toUpperCase();
            for (JsonObject c : u.cars) {
                if (c != car && (s(c, "prefix") + s(c, "plateNumber")).equals(prefix + plate)) {
                    throw new Fail("-1", "该车辆已添加");
                }
            }
            if (!need(p, "mobile").matches("\\d{11}")) {
                throw new Fail("-1", "手机号格式不正确");
            }
            car.addProperty("prefix", prefix);
            car.addProperty("plateNumber", plate);
            for (String k : new String[]{"model", "vin", "engine", "mobile", "violationMsg"}) {
                car.addProperty(k, need(p, k).toUpperCase());
            }
            car.addProperty("source", p.getOrDefault("source", ""));
            car.addProperty("register_time", seconds(p.getOrDefault("register_time", "")));
            car.addProperty("examine_time", seconds(p.getOrDefault("examine_time", "")));
            if (!car.has("id")) {
                car.addProperty("id", String.valueOf(ids.incrementAndGet()));
                car.addProperty("openid", u.openid);
                car.addProperty("create_time", String.valueOf(now()));
                u.cars.add(car);
            }
            return ok("id", s(car, "id"));
        });
        on("del", true, p -> {
            User u = user(p);
            JsonObject car = car(u, need(p, "id"));
            u.cars.remove(car);
            u.queries.remove(id(car));
            return ok(null, null);
        });
        on("queryWz", true, p -> {
            User u = user(p);
            JsonObject car = car(u, need(p, "id"));
            JsonObject held = plates.get(s(car, "prefix") + s(car, "plateNumber"));
            if (held != null && !matches(held, car)) {
                JsonObject o = ok("ismodify", "1");
                o.add("data", JsonNull.INSTANCE);
                return o;
            }
            JsonArray list = held == null ? new JsonArray() : held.getAsJsonArray("violations");
            String today = LocalDate.now().format(DAY);
            String[] used = u.queries.getOrDefault(id(car), today + " 0").split(" ");
            int n = used[0].equals(today) ? Integer.parseInt(used[1]) : 0;
            if (!isVip(u, id(car)) && n >= FREE_QUERIES) {
                if ("2".equals(s(car, "violationMsg"))) { // reminders on: the free reminder of counts
                    String prefix = s(car, "prefix");
                    long local = 0;
                    for (JsonElement v : list) {
                        local += prefix.equals(s(v.getAsJsonObject(), "sf")) ? 1 : 0;
                    }
                    JsonObject o = failure("217", "今日免费查询次数已用完");
                    o.addProperty("illegalnum", String.valueOf(list.size()));
                    o.addProperty("localnum", String.valueOf(local));
                    o.addProperty("othernum", String.valueOf(list.size() - local));
                    return o;
                }
                throw new Fail("-2", "今日免费查询次数已用完,开通VIP会员可不限次查询违章");
            }
            u.queries.put(id(car), today + " " + (n + 1));
            JsonObject o = ok("ismodify", "0");
            o.add("data", list.deepCopy());
            return o;
        });
        on("checkWzOrder", true, p -> {
            User u = user(p);
            JsonObject car = car(u, need(p, "carid"));
            List<JsonObject> chosen = violations(car, need(p, "clbhs"));
            BigDecimal fk = sum(chosen, "wzfk"), fwf = sum(chosen, "serviceCharge");
            JsonObject cars = new JsonObject();
            cars.addProperty("prefix", s(car, "prefix"));
            cars.addProperty("plateNumber", s(car, "plateNumber"));
            cars.addProperty("fkje", money(fk));
            cars.addProperty("fwf", money(fwf));
            cars.addProperty("heji", money(fk.add(fwf)));
            cars.add("detail", gson.toJsonTree(chosen));
            return ok("cars", cars);
        });
        on("paydo", true, p -> {
            User u = user(p);
            JsonObject car = car(u, need(p, "carid"));
            String clbhs = need(p, "clbhs");
            List<JsonObject> chosen = violations(car, clbhs);
            for (JsonObject v : chosen) {
                if (!"1".equals(s(v, "zxcl"))) {
                    throw new Fail("-1", "所选违章暂不支持代办,请联系客服");
                }
            }
            List<String> ids = Arrays.asList(clbhs.split(","));
            for (JsonObject o : u.orders("wz")) {
                if (s(o, "ispay").equals("0") && s(o, "carid").equals(id(car))
                        && Arrays.stream(s(o, "clbh").split(",")).anyMatch(ids::contains)) {
                    throw new Fail("201", "所选违章已有待支付订单,请到违章订单中支付");
                }
            }
            JsonObject order = order(u, "wz", fields(p, "xszzp", "jszzp", "licenceNumber", "licenceCode", "name", "mobile"));
            for (String k : new String[]{"xszzp", "jszzp", "licenceNumber", "licenceCode", "mobile"}) {
                car.add(k, order.get(k)); // the car keeps its driver's papers
            }
            order.addProperty("carid", id(car));
            order.addProperty("clbh", clbhs);
            order.addProperty("autoquery", p.getOrDefault("autoquery", "off"));
            order.addProperty("prefix", s(car, "prefix"));
            order.addProperty("plateNumber", s(car, "plateNumber"));
            order.addProperty("batchCode", s(order, "ordersn"));
            BigDecimal fk = sum(chosen, "wzfk"), fwf = sum(chosen, "serviceCharge");
            order.addProperty("sumNum", String.valueOf(chosen.size()));
            order.addProperty("sumFine", money(fk));
            order.addProperty("sumServerFee", money(fwf));
            order.addProperty("payAmount", money(fk.add(fwf)));
            order.addProperty("amount", money(fk.add(fwf)));
            JsonObject o = pay(order);
            int points = sum(chosen, "wzjf").intValue();
            if (points > 0) { // tell of the points first; the screen pays after this notice
                o.addProperty("code", "200");
                o.addProperty("msg", "办理后将扣除驾驶证" + points + "分,确认后支付");
            }
            return o;
        });
        on("paydo2", true, p -> pay(order(user(p), "wz", need(p, "id"))));
        on("orderlist", true, p -> ok("list", orders(user(p), "wz", p)));

        // fines
        on("ticket_confirm", true, p -> {
            User u = user(p);
            String code = need(p, "fineCode");
            for (JsonObject t : u.tickets.values()) {
                if (s(t, "fineCode").equals(code)) {
                    throw new Fail("-1", "该处罚决定书已提交,请到罚款订单中查看");
                }
            }
            BigDecimal fine;
            try {
                fine = new BigDecimal(need(p, "fineAmount"));
            } catch (NumberFormatException e) {
                throw new Fail("-1", "处罚金额不正确");
            }
            if (fine.signum() <= 0 || day(need(p, "fineDate")).isAfter(LocalDate.now())) {
                throw new Fail("-1", fine.signum() <= 0 ? "处罚金额不正确" : "认罚日期不正确");
            }
            JsonObject ticket = fields(p, "fineCode", "fineDate", "prefix", "plateNumber", "fineName", "mobile", "ticketImage");
            JsonObject order = order(u, "fk", new JsonObject());
            ticket.addProperty("id", s(order, "id"));
            ticket.addProperty("fakuan", money(fine));
            u.tickets.put(s(order, "id"), ticket);
            JsonObject id = new JsonObject();
            id.addProperty("id", s(order, "id"));
            return ok("tickets", id);
        });
        on("getTicketInfo", true, p -> {
            User u = user(p);
            JsonObject t = u.tickets.get(need(p, "id"));
            if (t == null) {
                throw new Fail("-1", "罚单不存在");
            }
            return ok("tickets", fees(t));
        });
        on("ticket_pay", true, p -> pay(order(user(p), "fk", need(p, "id"))));
        on("ticketOrderlist", true, p -> ok("list", orders(user(p), "fk", p)));

        // annual inspection
        on("getExamineData", true, p -> {
            User u = user(p);
            JsonObject car = car(u, need(p, "carid"));
            JsonObject last = null;
            for (JsonObject o : u.orders("nj")) {
                last = s(o, "carid").equals(id(car)) ? o : last;
            }
            JsonObject o = ok("nianjianprice", NIANJIAN_PRICE);
            o.addProperty("nianjianprice1", NIANJIAN_ORIGINAL);
            o.add("car", last == null ? JsonNull.INSTANCE : carView(u, car));
            for (String k : new String[]{"name", "mobile", "area", "address", "xsz_zm", "xsz_fm", "clqzbxd_zp", "dwzzjg_zp"}) {
                o.addProperty(k, last == null ? "" : s(last, k));
            }
            o.addProperty("cartype", last == null ? "" : s(last, "cartype").equals("2") ? "单位车辆" : "个人车辆");
            return o;
        });
        on("examine", true, p -> {
            User u = user(p);
            JsonObject car = car(u, need(p, "carid"));
            String type = need(p, "cartype");
            if (!type.equals("1") && !type.equals("2")) {
                throw new Fail("-1", "请选择车辆类型");
            }
            String dwzzjg = type.equals("2") ? need(p, "dwzzjg_zp") : p.getOrDefault("dwzzjg_zp", "");
            JsonObject order = order(u, "nj", fields(p, "xsz_zm", "xsz_fm", "clqzbxd_zp", "name", "mobile", "area", "address"));
            order.addProperty("dwzzjg_zp", dwzzjg);
            order.addProperty("cartype", type);
            order.addProperty("carid", id(car));
            order.addProperty("prefix", s(car, "prefix"));
            order.addProperty("plateNumber", s(car, "plateNumber"));
            order.addProperty("amount", NIANJIAN_PRICE);
            order.addProperty("kuaidi", "");
            return ok("id", s(order, "id"));
        });
        on("examinepay", true, p -> pay(order(user(p), "nj", need(p, "id"))));
        on("examineOrderlist", true, p -> ok("list", orders(user(p), "nj", p)));

        // driving licences and their replacement
        on("getMyLicenses", true, p -> {
            JsonArray a = new JsonArray();
            for (JsonObject l : user(p).licences) {
                a.add(licenceView(l));
            }
            return ok("data", a);
        });
        on("getLicense", true, p -> ok("data", licence(user(p), need(p, "id")).deepCopy()));
        on("addLicense", true, p -> saveLicence(user(p), new JsonObject(), p));
        on("editLicense", true, p -> {
            User u = user(p);
            return saveLicence(u, licence(u, need(p, "id")), p);
        });
        on("deleteLicense", true, p -> {
            User u = user(p);
            u.licences.remove(licence(u, need(p, "id")));
            return ok(null, null);
        });
        on("getLicensefwf", true, p -> {
            user(p);
            return ok("licensefwf", LICENSE_FWF);
        });
        on("savehuanzheng", true, p -> {
            User u = user(p);
            String type = need(p, "type");
            if (!type.equals("1") && !type.equals("2")) {
                throw new Fail("-1", "请选择办理类型");
            }
            String number = need(p, "licensenumber");
            JsonObject licence = u.licences.stream().filter(l -> s(l, "licensenumber").equals(number)).findFirst()
                    .orElseThrow(() -> new Fail("-1", "驾驶证不存在"));
            String start = seconds(p.getOrDefault("startdate", ""));
            JsonObject order = order(u, "bhz", fields(p, "photo_zm", "photo_fm", "xsz_zm", "xsz_fm", "clqzbxd_zp",
                    "name", "mobile", "area", "address"));
            order.addProperty("type", type);
            order.addProperty("licensenumber", number);
            order.addProperty("startdate", date(start.equals("0") ? s(licence, "startdate") : start));
            order.addProperty("create_time", s(order, "addTime"));
            order.addProperty("amount", LICENSE_FWF);
            JsonObject o = ok("id", s(order, "id"));
            o.addProperty("status", "0"); // the replacement screen reads status, not code
            return o;
        });
        on("licensepay", true, p -> pay(order(user(p), "bhz", need(p, "id"))));
        on("license_ajaxorderlist", true, p -> ok("data", orders(user(p), "bhz", p)));

        // insurance requests
        on("insure", true, p -> {
            User u = user(p);
            JsonObject r = fields(p, "prefix", "plateNumber", "name", "mobile", "photo_zm", "photo_fm");
            r.addProperty("id", String.valueOf(ids.incrementAndGet()));
            r.addProperty("addTime", LocalDateTime.now().format(TIME));
            u.insures.add(0, r);
            return ok("id", s(r, "id"));
        });
        on("insurelist", true, p -> ok("list", gson.toJsonTree(user(p).insures)));

        // VIP per car
        on("vipIndex", true, p -> {
            User u = user(p);
            JsonArray cars = cars(u);
            for (JsonElement c : cars) {
                c.getAsJsonObject().addProperty("ismember", isVip(u, id(c.getAsJsonObject())) ? 1 : 0);
            }
            JsonObject o = ok("cars", cars);
            for (int i = 0; i < VIP_PRICES.length; i++) {
                o.addProperty("xufeiprice" + (i + 1), VIP_PRICES[i]);
            }
            return o;
        });
        on("getVipCount", true, p -> {
            long n = byOpenid.values().stream().mapToLong(u -> u.cars.stream().filter(c -> isVip(u, id(c))).count()).sum();
            JsonObject o = ok("vipcount", n);
            o.addProperty("xufeiprice1", VIP_PRICES[0]);
            return o;
        });
        on("autopay", true, p -> {
            User u = user(p);
            JsonObject car = car(u, need(p, "carid"));
            String nian = need(p, "nian");
            if (!nian.matches("[123]")) {
                throw new Fail("-1", "请选择会员年限");
            }
            JsonObject order = order(u, "vip", new JsonObject());
            order.addProperty("carid", id(car));
            order.addProperty("prefix", s(car, "prefix"));
            order.addProperty("plateNumber", s(car, "plateNumber"));
            order.addProperty("nian", nian);
            order.addProperty("amount", VIP_PRICES[Integer.parseInt(nian) - 1]);
            return pay(order);
        });
        on("getIndexTopUsers", true, p -> {
            List<Object[]> recent = new ArrayList<>();
            for (User u : byOpenid.values()) {
                u.orders.forEach((kind, list) -> list.forEach(o -> recent.add(new Object[]{u, kind, o})));
            }
            recent.sort((a, b) -> Long.compare(Long.parseLong(s((JsonObject) b[2], "createtime")),
                    Long.parseLong(s((JsonObject) a[2], "createtime"))));
            JsonArray top = new JsonArray();
            for (Object[] r : recent.subList(0, Math.min(10, recent.size()))) {
                User u = (User) r[0];
                String img = s(u.profile, "headerimg"), nick = s(u.profile, "nikename");
                long ago = (now() - Long.parseLong(s((JsonObject) r[2], "createtime"))) / 60;
                JsonObject t = new JsonObject();
                t.addProperty("headerimg", img.isEmpty() || img.startsWith("http") ? img : url() + "/" + img);
                t.addProperty("lang", (nick.isEmpty() ? "用户" : nick.charAt(0) + "**")
                        + (ago < 1 ? " 刚刚" : ago < 60 ? " " + ago + "分钟前" : ago < 1440 ? " " + ago / 60 + "小时前" : " " + ago / 1440 + "天前")
                        + "办理了" + KIND_NAMES.get((String) r[1]));
                top.add(t);
            }
            return ok("topUsers", top);
        });

        // token calls and the update check
        on("login.htm", false, p -> {
            String name = need(p, "username"), pass = md5("pw:" + need(p, "password"));
            if (!accounts.computeIfAbsent(name, k -> pass).equals(pass)) {
                throw new Fail("-1", "用户名或密码错误");
            }
            return token(name);
        });
        on("connect.htm", false, p -> {
            String name = tokens.remove(need(p, "token"));
            if (name == null) {
                throw new Fail("-1", "登录已失效,请重新登录");
            }
            return token(name);
        });
        on("logout.htm", false, p -> {
            if (tokens.remove(need(p, "token")) == null) {
                throw new Fail("-1", "登录已失效,请重新登录");
            }
            return ok(null, null);
        });
        on("checkUpdateVersion.htm", false, p -> {
            int have;
            try {
                have = Integer.parseInt(need(p, "versionCode"));
            } catch (NumberFormatException e) {
                throw new Fail("-1", "版本号不正确");
            }
            JsonObject o = ok("isUpdate", have < LATEST_VERSION_CODE ? "1" : "0");
            o.addProperty("versionCode", String.valueOf(LATEST_VERSION_CODE));
            o.addProperty("versionName", LATEST_VERSION_NAME);
            o.addProperty("msg", have < LATEST_VERSION_CODE ? "发现新版本" + LATEST_VERSION_NAME : "已是最新版本");
            return o;
        });
    }

    // ---------------------------------------------------------------- the work behind them

    private User user(Map<String, String> p) {
        User u = byOpenid.get(p.get("openid"));
        u = u != null ? u : byUnionid.get(p.get("unionid"));
        if (u == null) {
            throw new Fail("-1", "请先登录");
        }
        return u;
    }

    private static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail("-1", "缺少参数: " + k);
        }
        return v.trim();
    }

    private JsonObject car(User u, String id) {
        return u.cars.stream().filter(c -> id(c).equals(id)).findFirst().orElseThrow(() -> new Fail("-1", "车辆不存在"));
    }

    private JsonArray cars(User u) {
        JsonArray a = new JsonArray();
        for (JsonObject c : u.cars) {
            a.add(carView(u, c));
        }
        return a;
    }

    /** A car as the screens read it: what was saved, plus its violation totals and inspection texts. */
    private JsonObject carView(User u, JsonObject car) {
        JsonObject v = car.deepCopy();
        JsonObject held = plates.get(s(car, "prefix") + s(car, "plateNumber"));
        if (held != null && !matches(held, car)) {
            v.addProperty("isdetail", "0");
            v.addProperty("msg", "车辆信息有误,请核对车架号和发动机号");
        } else {
            List<JsonObject> list = new ArrayList<>();
            (held == null ? new JsonArray() : held.getAsJsonArray("violations")).forEach(e -> list.add(e.getAsJsonObject()));
            v.addProperty("isdetail", "1");
            v.addProperty("msg", "");
            v.addProperty("wzts", String.valueOf(list.size()));
            v.addProperty("wzjfhj", sum(list, "wzjf").toPlainString());
            v.addProperty("wzfkhj", sum(list, "wzfk").toPlainString());
        }
        String due = s(car, "examine_time");
        if (due.equals("0") || due.isEmpty()) {
            v.addProperty("examine_lang", "年检到期 <font color='#ff0000'>未填写</font>");
            v.addProperty("examine_lang1", "请在编辑车辆中填写年检日期");
        } else {
            long days = ChronoUnit.DAYS.between(LocalDate.now(), day(date(due)));
            v.addProperty("examine_lang", "年检到期 <font color='#ff0000'>" + date(due) + "</font>");
            v.addProperty("examine_lang1", days >= 0 ? "距离年检到期还有" + days + "天" : "年检已逾期" + (-days) + "天");
        }
        return v;
    }

    /** The car's vin and engine must end the ones held for its plate; the vin with at least vinlen characters. */
    private boolean matches(JsonObject held, JsonObject car) {
        String vin = s(car, "vin"), engine = s(car, "engine");
        return vin.length() >= vinlen(s(car, "prefix")) && s(held, "vin").endsWith(vin)
                && !engine.isEmpty() && s(held, "engine").endsWith(engine);
    }

    private int vinlen(String plate) {
        JsonElement n = vinlen.get(plate.substring(0, 1));
        return (n == null ? vinlen.get("*") : n).getAsInt();
    }

    /** The held violations of the car's plate named in clbhs (comma-separated ids). */
    private List<JsonObject> violations(JsonObject car, String clbhs) {
        JsonObject held = plates.get(s(car, "prefix") + s(car, "plateNumber"));
        if (held != null && !matches(held, car)) {
            throw new Fail("-1", "车辆信息有误,请核对车架号和发动机号");
        }
        List<JsonObject> chosen = new ArrayList<>();
        for (String id : clbhs.split(",")) {
            JsonObject found = null;
            for (JsonElement v : held == null ? new JsonArray() : held.getAsJsonArray("violations")) {
                found = s(v.getAsJsonObject(), "id").equals(id.trim()) ? v.getAsJsonObject() : found;
            }
            if (found == null) {
                throw new Fail("-1", "违章记录不存在");
            }
            chosen.add(found);
        }
        return chosen;
    }

    private boolean isVip(User u, String carid) {
        return u.vipUntil.getOrDefault(carid, 0L) > now();
    }

    private JsonObject licence(User u, String id) {
        return u.licences.stream().filter(l -> id(l).equals(id)).findFirst().orElseThrow(() -> new Fail("-1", "驾驶证不存在"));
    }

    private JsonObject saveLicence(User u, JsonObject l, Map<String, String> p) {
        String number = need(p, "licensenumber").toUpperCase();
        for (JsonObject other : u.licences) {
            if (other != l && s(other, "licensenumber").equals(number)) {
                throw new Fail("-1", "该驾驶证已添加");
            }
        }
        String start = seconds(need(p, "startdate"));
        if (Instant.ofEpochSecond(Long.parseLong(start)).isAfter(Instant.now())) {
            throw new Fail("-1", "初次领证日期不正确");
        }
        l.addProperty("type", need(p, "type"));
        l.addProperty("licensenumber", number);
        l.addProperty("realname", need(p, "realname"));
        l.addProperty("startdate", start);
        if (!l.has("id")) {
            l.addProperty("id", String.valueOf(ids.incrementAndGet()));
            u.licences.add(l);
        }
        return ok("id", id(l));
    }

    /** A licence with its renewal texts: valid 6 years from first issue, then 10, then for good. */
    private JsonObject licenceView(JsonObject l) {
        JsonObject v = l.deepCopy();
        LocalDate today = LocalDate.now(), until = day(date(s(l, "startdate"))).plusYears(6);
        if (until.isBefore(today)) {
            until = until.plusYears(10);
        }
        if (until.isBefore(today)) {
            v.addProperty("examine_lang", "有效期限 长期");
            v.addProperty("examine_lang1", "长期有效,无需换证");
        } else {
            v.addProperty("examine_lang", "有效期至 " + until.format(DAY));
            v.addProperty("examine_lang1", "距离换证还有" + ChronoUnit.DAYS.between(today, until) + "天");
        }
        return v;
    }

    /** A fine ticket with its fees: the service fee, and 3% of the fine a day from the 13th day, capped at the fine. */
    private JsonObject fees(JsonObject t) {
        JsonObject v = t.deepCopy();
        BigDecimal fine = new BigDecimal(s(t, "fakuan")), fwf = new BigDecimal(TICKET_FWF);
        long late = ChronoUnit.DAYS.between(day(s(t, "fineDate")), LocalDate.now()) - 11;
        BigDecimal zhinajin = late <= 0 ? BigDecimal.ZERO
                : fine.multiply(new BigDecimal("0.03")).multiply(BigDecimal.valueOf(late)).min(fine);
        v.addProperty("fwf", money(fwf));
        v.addProperty("zhinajin", money(zhinajin));
        v.addProperty("amount", money(fine.add(fwf).add(zhinajin)));
        return v;
    }

    /** The sent fields named, each required. */
    private static JsonObject fields(Map<String, String> p, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, need(p, k));
        }
        if (o.has("mobile") && !s(o, "mobile").matches("\\d{11}")) {
            throw new Fail("-1", "手机号格式不正确");
        }
        return o;
    }

    /** Stores a new unpaid order of a kind (wz, fk, nj, bhz, vip) holding the given fields. */
    private JsonObject order(User u, String kind, JsonObject o) {
        String id = String.valueOf(ids.incrementAndGet());
        o.addProperty("id", id);
        o.addProperty("ordersn", LocalDateTime.now().format(SN) + id);
        o.addProperty("addTime", LocalDateTime.now().format(TIME));
        o.addProperty("createtime", String.valueOf(now()));
        o.addProperty("ispay", "0");
        u.orders(kind).add(0, o);
        return o;
    }

    private JsonObject order(User u, String kind, String id) {
        return u.orders(kind).stream().filter(o -> id(o).equals(id)).findFirst().orElseThrow(() -> new Fail("-1", "订单不存在"));
    }

    /** A tab of the user's orders of a kind: type 0 all, else the orders whose ispay the tab stands for. */
    private JsonArray orders(User u, String kind, Map<String, String> p) {
        String type = p.getOrDefault("type", "0");
        if (!type.equals("0") && !TAB_ISPAY.containsKey(type)) {
            throw new Fail("-1", "订单类型不正确");
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : u.orders(kind)) {
            if (type.equals("0") || TAB_ISPAY.get(type).equals(s(o, "ispay"))) {
                JsonObject v = kind.equals("fk") ? fees(u.tickets.get(id(o))) : new JsonObject();
                o.entrySet().forEach(e -> v.add(e.getKey(), e.getValue()));
                v.addProperty("paystatus", PAY_STATUS.get(s(o, "ispay")));
                v.addProperty("status", PAY_STATUS.get(s(o, "ispay")));
                a.add(v);
            }
        }
        return a;
    }

    /** A stand-in WeChat prepay for an unpaid order, signed the way WeChat's APP pay signs; the order stays unpaid. */
    private JsonObject pay(JsonObject order) {
        if (!s(order, "ispay").equals("0")) {
            throw new Fail("-1", "订单已支付");
        }
        TreeMap<String, String> rp = new TreeMap<>();
        rp.put("appid", APP_ID);
        rp.put("partnerid", PARTNER_ID);
        // This prepay id is made up locally from the time and a hash, not issued by WeChat's
        // unified order call, so WeChat holds no order behind it.
        rp.put("prepayid", "wx" + LocalDateTime.now().format(SN) + md5(id(order) + random.nextLong()).substring(0, 18));
        rp.put("package", "Sign=WXPay");
        rp.put("noncestr", md5(String.valueOf(random.nextLong())));
        rp.put("timestamp", String.valueOf(now()));
        StringBuilder sb = new StringBuilder();
        rp.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
        rp.put("sign", md5(sb + "key=" + PAY_KEY).toUpperCase());
        order.addProperty("prepayid", rp.get("prepayid"));
        return ok("requestPayment", gson.toJsonTree(rp));
    }

    private JsonObject token(String name) {
        String token = md5(name + random.nextLong());
        tokens.put(token, name);
        JsonObject o = ok("token", token);
        o.addProperty("username", name);
        return o;
    }

    // ---------------------------------------------------------------- small helpers

    private JsonObject ok(String key, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", "成功");
        if (key != null) {
            o.add(key, value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        }
        return o;
    }

    private static JsonObject failure(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String id(JsonObject o) {
        return s(o, "id");
    }

    private static BigDecimal sum(List<JsonObject> list, String k) {
        BigDecimal t = BigDecimal.ZERO;
        for (JsonObject o : list) {
            t = t.add(new BigDecimal(s(o, k)));
        }
        return t;
    }

    private static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static LocalDate day(String yyyyMMdd) {
        try {
            return LocalDate.parse(yyyyMMdd, DAY);
        } catch (RuntimeException e) {
            throw new Fail("-1", "日期格式不正确: " + yyyyMMdd);
        }
    }

    /** A sent date (yyyy-MM-dd, or epoch seconds as read back) as epoch seconds; "" is "0". */
    private static String seconds(String date) {
        date = date.trim();
        if (date.isEmpty() || date.matches("\\d+")) {
            return date.isEmpty() ? "0" : date;
        }
        return String.valueOf(day(date).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }

    private static String date(String seconds) {
        return Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZoneId.systemDefault()).toLocalDate().format(DAY);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
