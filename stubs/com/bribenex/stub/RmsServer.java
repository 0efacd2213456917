/*
 * Stand-in for the vendor's RMS server (not the real one): a small HTTP server on 127.0.0.1 that
 * answers the app's requests with BaseResult-shaped JSON. It issues verification codes (the SMS is
 * a stand-in: the code is printed), signs users in, keeps sessions, a device registry seeded from
 * stubs/rms-data.json and a record of every bind, unbind, check and reset, from which it computes
 * counts, summaries and lists.
 */
package com.bribenex.stub;

import com.bribenex.util.AppUtils;
import com.bribenex.util.Cons;
import com.bribenex.util.DataUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

public class RmsServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, List<String>> rights = new HashMap<>();
    private final List<JsonObject> models = new ArrayList<>();
    private final List<JsonObject> devices = new ArrayList<>();
    private final List<Map<String, Object>> records = new ArrayList<>();

    /** Starts a server on a free port of 127.0.0.1 with the registry read from stubs/rms-data.json. */
    public static RmsServer start() throws IOException {
        return new RmsServer();
    }

    private RmsServer() throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get("stubs/rms-data.json")), StandardCharsets.UTF_8)) {
            JsonObject data = gson.fromJson(in, JsonObject.class);
            for (JsonElement user : data.getAsJsonArray("users")) {
                List<String> functions = new ArrayList<>();
                user.getAsJsonObject().getAsJsonArray("functions").forEach(f -> functions.add(f.getAsString()));
                rights.put(user.getAsJsonObject().get("mobilenum").getAsString(), functions);
            }
            data.getAsJsonArray("models").forEach(m -> models.add(m.getAsJsonObject()));
            data.getAsJsonArray("devices").forEach(d -> devices.add(d.getAsJsonObject()));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent to the phone, as a person would read it off the SMS. */
    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject in;
        try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            in = gson.fromJson(body, JsonObject.class);
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> reply;
        if (path.equals(Cons.NEW_GET_CODE)) {
            reply = getCode(str(in, "mobilenum"));
        } else if (path.equals(Cons.NEW_THREE_FAST_LOGIN)) {
            reply = login(str(in, "mobilenum"), str(in, "vcode"));
        } else {
            String phone = sessions.get(exchange.getRequestHeaders().getFirst("sessionid"));
            reply = phone == null ? fail("登录已失效，请重新登录") : answer(path, in, phone);
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> getCode(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return fail("手机号错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[RMS stand-in] SMS to " + phone + ": verification code " + code);
        return ok("验证码已发送", null);
    }

    private Map<String, Object> login(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return fail("验证码错误");
        }
        codes.remove(phone);
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, phone);
        String sessionKey = UUID.randomUUID().toString().replace("-", "");
        byte[] key = AppUtils.md5(phone + code).substring(0, 16).getBytes(StandardCharsets.UTF_8);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", "u" + phone);
        user.put("mobilenum", phone);
        user.put("sourcetype", "1");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", user);
        data.put("session_id", session);
        data.put("access_token", DataUtils.byteHexStr(TokenCipher.encrypt(sessionKey.getBytes(StandardCharsets.UTF_8), key)));
        return ok("登录成功", data);
    }

    private Map<String, Object> answer(String path, JsonObject in, String phone) {
        switch (path) {
            case Cons.Authority:
                List<String> functions = rights.get(phone);
                return functions == null || functions.isEmpty() ? fail("无工具权限") : ok("", functions);
            case Cons.getopreatingcount: {
                List<Map<String, Object>> counts = new ArrayList<>();
                for (int type = 0; type <= 3; type++) {
                    int t = type;
                    Map<String, Object> count = new LinkedHashMap<>();
                    count.put("type", type);
                    count.put("cnt", mine(phone, str(in, "bdate"), str(in, "edate"), r -> r.get("operating").equals(t)).size());
                    counts.add(count);
                }
                return ok("", counts);
            }
            case Cons.gethuaweiopreatingcount: {
                String today = LocalDateTime.now().toLocalDate().toString();
                Map<String, Object> count = new LinkedHashMap<>();
                count.put("type", 1);
                count.put("cnt", mine(phone, today, today + "~", r -> r.get("tagid") != null).size());
                return ok("", count);
            }
            case Cons.BINDDEV:
                return bind(in, phone);
            case Cons.RELIEVE_BINDDEV: {
                JsonObject device = in.has("sncode") ? find("sn_code", str(in, "sncode"))
                        : in.has("tagid") ? find("tagid", str(in, "tagid")) : findByImei(str(in, "imei"));
                if (device == null || !device.has("sn_code") && !device.has("tagid")) {
                    return fail("设备未绑定");
                }
                record(phone, 0, device);
                device.remove("sn_code");
                device.remove("tagid");
                return ok("解绑成功", null);
            }
            case Cons.producationCheck_URL: {
                JsonObject device = find("sn_code", str(in, "sncode"));
                return device == null ? fail("智能码未绑定设备") : ok("", Map.of("id", str(device, "id")));
            }
            case Cons.check_url:
                return operate(phone, find("id", str(in, "id")), 2, "检测成功");
            case Cons.MODLEURL_CHANGEURL:
                return operate(phone, find("sn_code", str(in, "sncode")), 3, "重置成功");
            case Cons.SELECT_URL:
                return ok("", summary(phone, str(in, "bdate"), str(in, "edate") + "~"));
            case Cons.getsncodeoperating: {
                int size = Integer.parseInt(str(in, "pagesize"));
                int page = Integer.parseInt(str(in, "page"));
                int operating = Integer.parseInt(str(in, "operating"));
                List<Map<String, Object>> list = mine(phone, str(in, "bdate"), str(in, "edate"), r -> r.get("operating").equals(operating));
                list = list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size));
                return ok("", Map.of("list", list));
            }
            case Cons.SELECT_NUMBER_URL: {
                JsonObject device = in.has("sncode") ? find("sn_code", str(in, "sncode")) : find("id", str(in, "code"));
                if (device == null && in.has("code")) {
                    device = find("pts", str(in, "code"));
                }
                return device == null ? fail("设备不存在") : ok("", device);
            }
            case Cons.huaweiTag: {
                JsonObject device = find("id", str(in, "id"));
                if (device == null) {
                    return fail("设备不存在");
                }
                device.addProperty("tagid", str(in, "tagid"));
                record(phone, 1, device);
                return ok("提交成功", null);
            }
            case Cons.REGISTENER_URL: {
                JsonObject device = find("pts", str(in, "pts"));
                if (device == null || !Objects.equals(str(device, "dcode"), str(in, "dcode"))) {
                    return fail("设备不存在");
                }
                device.addProperty("tagid", str(in, "tagid"));
                return ok("注册成功", Map.of("dev_id", str(device, "id")));
            }
            case Cons.getmodelbymaterielcode:
                for (JsonObject model : models) {
                    if (model.get("materiel_code").getAsString().equals(str(in, "materiel_code"))) {
                        return ok("", model);
                    }
                }
                return fail("物料编码不存在");
            default:
                return fail("未知接口 " + path);
        }
    }

    private Map<String, Object> bind(JsonObject in, String phone) {
        JsonObject device = in.has("id") ? find("id", str(in, "id")) : findByImei(str(in, "imei"));
        if (device == null) {
            return fail("设备不存在");
        }
        if (device.has("sn") && !str(device, "sn").equals(str(in, "sn"))) {
            return fail("SN与设备不符");
        }
        JsonObject owner = find("sn_code", str(in, "sncode"));
        if (owner != null && owner != device) {
            return fail("智能码已绑定其他设备");
        }
        device.addProperty("sn_code", str(in, "sncode"));
        if (in.has("pts")) {
            device.addProperty("pts", str(in, "pts"));
        }
        record(phone, 1, device);
        return ok("绑定成功", null);
    }

    private Map<String, Object> operate(String phone, JsonObject device, int type, String message) {
        if (device == null) {
            return fail("设备不存在");
        }
        record(phone, type, device);
        return ok(message, null);
    }

    private Map<String, Object> summary(String phone, String from, String to) {
        Map<String, Map<String, Object>> byModel = new LinkedHashMap<>();
        List<Map<String, Object>> binds = mine(phone, from, to, r -> r.get("operating").equals(1));
        for (Map<String, Object> r : binds) {
            Map<String, Object> row = byModel.computeIfAbsent((String) r.get("mdcode"), k -> new LinkedHashMap<>());
            row.put("mdcode", r.get("mdcode"));
            row.put("mname", r.get("mname"));
            row.put("count", String.valueOf(Integer.parseInt((String) row.getOrDefault("count", "0")) + 1));
            row.put("last_time", r.get("create_time"));
        }
        return Map.of("count", String.valueOf(binds.size()), "list", new ArrayList<>(byModel.values()));
    }

    private void record(String phone, int type, JsonObject device) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("phone", phone);
        r.put("operating", type);
        r.put("create_time", LocalDateTime.now().format(TIME));
        for (String field : new String[]{"sn_code", "pts", "mac", "mname", "mdcode", "tagid"}) {
            r.put(field, str(device, field));
        }
        records.add(r);
    }

    /** This phone's records from the day `from` up to, not including, the day `to`. */
    private List<Map<String, Object>> mine(String phone, String from, String to, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : records) {
            String time = (String) r.get("create_time");
            if (r.get("phone").equals(phone) && time.compareTo(from) >= 0 && time.compareTo(to) < 0 && filter.test(r)) {
                list.add(r);
            }
        }
        return list;
    }

    private JsonObject find(String field, String value) {
        for (JsonObject device : devices) {
            if (value != null && value.equals(str(device, field))) {
                return device;
            }
        }
        return null;
    }

    private JsonObject findByImei(String imei) {
        JsonObject device = find("mac", imei);
        return device != null ? device : find("imei", imei);
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    private static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 1);
        reply.put("msg", msg);
        return reply;
    }
}
