// Replacement of the app's server (http://approval.example:18010/), which cannot be had here: a small working server
// on a loopback port over the data in stubs/server/seed.json. Every call is a POST of a JSON object; every reply is
// {"rtnCode","rtnMsg","resultList"} with resultList encrypted as the app's UtilsAES does (AES/ECB/PKCS5Padding with
// the 16 bytes of GTConstants.KEY, Base64). It checks passwords and sessions and keeps what the app changes.
package com.jalvero.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    static final String KEY = "YOUR_16_BYTE_KEY";
    static final Gson GSON = new Gson();

    /** A reply's envelope. */
    static class Reply {
        final String code, msg;
        final Object result;
        final Map<String, String> extra = new HashMap<>();

        Reply(String code, String msg, Object result) {
            this.code = code;
            this.msg = msg;
            this.result = result;
        }
    }

    interface Endpoint {
        Reply handle(JsonObject request);
    }

    public final JsonObject data;
    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Session id → AD name of the signed-in user. */
    private final Map<String, String> sessions = new HashMap<>();

    /** The folder of the seed and the files. */
    private final String root;

    public StubServer(String root) throws IOException {
        this.root = root;
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(root, "seed.json")), StandardCharsets.UTF_8))
                .getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        login();
        HomeService.register(this);
        ApprovalService.register(this);
        MessageService.register(this);
        ImportantService.register(this);
        BusService.register(this);
    }

    /** Starts on a free loopback port over stubs/server/seed.json. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer("stubs/server");
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** This server's own address, for the links (images, pages) it hands out. */
    String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stub server on http://127.0.0.1:" + start().port() + "/");
    }

    // ---- the wire ----

    private synchronized void serve(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().startsWith("/files/")) {
            file(exchange);
            return;
        }
        Reply reply;
        try {
            JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            JsonObject request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            String path = exchange.getRequestURI().toString(); // raw, so that "//Verification/..." stays a path
            Endpoint endpoint = endpoints.get(path.contains("?") ? path.substring(0, path.indexOf('?')) : path);
            reply = endpoint == null ? fail("404", "no such service") : endpoint.handle(request);
        } catch (RuntimeException e) {
            reply = fail("999999", "bad request: " + e.getMessage());
        }
        JsonObject out = new JsonObject();
        out.addProperty("rtnCode", reply.code);
        out.addProperty("rtnMsg", reply.msg);
        if (reply.result != null) {
            out.addProperty("resultList", encrypt(reply.result instanceof String ? (String) reply.result : GSON.toJson(reply.result)));
        }
        reply.extra.forEach((k, v) -> out.addProperty(k, encrypt(v)));
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Hands out a file of stubs/server/files (images, downloads). */
    private void file(HttpExchange exchange) throws IOException {
        java.nio.file.Path path = Paths.get(root, exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!path.startsWith(Paths.get(root, "files")) || !Files.isRegularFile(path)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(path);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    static Reply ok(Object result) {
        return new Reply("000000", "成功", result);
    }

    static Reply fail(String code, String msg) {
        return new Reply(code, msg, null);
    }

    static String encrypt(String text) {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String text) {
        return new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static byte[] aes(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalArgumentException("not decryptable", e);
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Serves an endpoint only for a session this server issued (request key "token"); others get 000002. */
    void onSession(String path, Endpoint endpoint) {
        on(path, request -> sessions.containsKey(str(request, "token")) ? endpoint.handle(request)
                : fail("000002", "登录已过期，请重新登录"));
    }

    /** The seed user whose AD name this is, or null. */
    public JsonObject user(String ad) {
        return user("AD", ad);
    }

    /** The seed user whose field (AD, idNumber) holds this value, or null. */
    JsonObject user(String field, String value) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, field).equalsIgnoreCase(value)) {
                return u;
            }
        }
        return null;
    }

    /** The seed user a sign-in name stands for, as signing in finds it: an ID-card number (18 characters, no dot) or AD. */
    JsonObject signInUser(String name) {
        return name.length() == 18 && !name.contains(".") ? user("idNumber", name) : user(name);
    }

    /** The user of a session id, or null. */
    JsonObject sessionUser(JsonObject request) {
        return user(sessions.getOrDefault(str(request, "token"), ""));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- signing in ----

    /**
     * Signs in the user whose field (AD, idNumber) the request's AD holds, binding the device on first use and keeping
     * the push token (ALToken) that the request carries.
     */
    private Reply signIn(JsonObject request, String field) {
        JsonObject u = user(field, str(request, "AD"));
        String password;
        try {
            password = decrypt(str(request, "password"));
        } catch (IllegalArgumentException e) {
            password = null;
        }
        if (u == null || !str(u, "password").equals(password)) {
            return fail("111111", "账号或密码错误");
        }
        if (!str(u, "notice").isEmpty()) {
            return fail("000008", str(u, "notice"));
        }
        String device = str(u, "DID");
        if (!device.isEmpty() && !device.equals(str(request, "DID"))) {
            return fail("000003", "该账号已绑定其他设备，是否解绑？");
        }
        u.addProperty("DID", str(request, "DID"));
        if (request.has("ALToken")) {
            u.addProperty("pushToken", str(request, "ALToken"));
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, str(u, "AD"));
        Reply reply = ok(sid);
        reply.extra.put("ADName", str(u, "name"));
        return reply;
    }

    private void login() {
        on("/Verification/NewLogin", request -> signIn(request, "AD"));
        // an 18-character name without a dot is an ID-card number
        on("//Verification/PreLogin", request -> signIn(request, "idNumber"));
        on("/Verification/disbindDevice", request -> {
            JsonObject u = user(str(request, "AD"));
            String[] token = decrypt(str(request, "token")).split("\\|");
            if (u == null || token.length != 3 || !token[0].equalsIgnoreCase(str(u, "AD"))
                    || !token[1].equals(str(request, "DID"))) {
                return fail("111111", "解绑失败");
            }
            u.addProperty("DID", "");
            return ok("[]");
        });
        on("/Verification/getVersion", request -> {
            JsonArray versions = new JsonArray();
            versions.add(data.getAsJsonObject("version"));
            return ok(versions);
        });
        on("//Verification/appDurationTime", request -> {
            JsonObject u = signInUser(str(request, "AD"));
            if (u == null) {
                return fail("111111", "用户不存在");
            }
            JsonObject use = new JsonObject();
            use.addProperty("startTime", str(request, "startTime"));
            use.addProperty("endTime", str(request, "endTime"));
            if (!u.has("durations")) {
                u.add("durations", new JsonArray());
            }
            u.getAsJsonArray("durations").add(use);
            return ok("[]");
        });
        on("/Verification/updateXGToken", request -> {
            JsonObject u = signInUser(str(request, "AD"));
            if (u == null) {
                return fail("111111", "用户不存在");
            }
            u.addProperty("pushToken", str(request, "ALToken"));
            return ok("[]");
        });
    }
}
