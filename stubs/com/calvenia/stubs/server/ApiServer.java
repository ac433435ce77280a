// Stand-in for the app's API server, which can't be had here (see the class comment below).
package com.calvenia.stubs.server;

import com.calvenia.core.Secure;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the app's API server (JDK HttpServer). Configs, plans, servers, notices and files
 * come from data.json beside this file (path: system property "apiserver.data", default
 * stubs/com/calvenia/stubs/server/data.json relative to the project root); "{server}" in it
 * becomes url(). Codes, tokens, users, orders and uploads are issued and kept in memory.
 * Envelope {"ret":0,"msg":"","data":...}, header servertime on every answer, /api/v2/x served as
 * /api/x. With request header "crypto: true" (HttpSecureInterceptor) the body is decrypted and the
 * answer encrypted with Secure. Dypns payload form: "dypns:<phone, 5-15 digits>"; Google payload:
 * "firebase." + Google ID token (the Firebase Auth stand-in's ID token), the account being the
 * JWT's "sub" (or the whole token). Tests read counts / lastHeaders / lastParams (keyed by the
 * path as received), codes, tokens, users, orders, uploads (log zips by their "name" part), and
 * set data, files, delays (ms per path), faults (path -> {status, body}), timeOffset.
 */
public class ApiServer {
    static final String[] HEADERS = {"authorization", "machinecode", "oaid", "channel", "platform", "crypto"};

    public final JsonObject data;
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> lastHeaders = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    public final Map<Long, JsonObject> users = new ConcurrentHashMap<>();
    public final Map<String, Long> accounts = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final Map<String, Integer> activations = new ConcurrentHashMap<>();
    public final Map<String, Integer> delays = new ConcurrentHashMap<>();
    public final Map<String, Object[]> faults = new ConcurrentHashMap<>();
    public volatile long timeOffset;
    private final AtomicLong nextId = new AtomicLong(10000);
    private final Random random = new Random();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ApiServer(int port) throws IOException {
        File file = new File(System.getProperty("apiserver.data", "stubs/com/calvenia/stubs/server/data.json"));
        data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("files").entrySet()) {
            files.put(e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (IOException e) {
                // the client went away
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int count(String path) {
        AtomicInteger n = counts.get(path);
        return n == null ? 0 : n.get();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 18080).url());
    }

    private void handle(HttpExchange ex) throws Exception {
        String raw = ex.getRequestURI().getPath();
        String path = raw.startsWith("/api/v2/") ? "/api/" + raw.substring(8) : raw;
        counts.computeIfAbsent(raw, k -> new AtomicInteger()).incrementAndGet();
        Headers h = ex.getRequestHeaders();
        Map<String, String> seen = new HashMap<>();
        for (String name : HEADERS) {
            if (h.getFirst(name) != null) seen.put(name, h.getFirst(name));
        }
        lastHeaders.put(raw, seen);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = h.getFirst("Content-Type");
        boolean crypto = "true".equals(seen.get("crypto"));
        if (crypto && body.length > 0) body = Secure.decryptBytes(body);
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, parts);
        } else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        lastParams.put(raw, params);
        Integer delay = delays.get(raw);
        if (delay != null) Thread.sleep(delay);
        int status = 200;
        byte[] out;
        Object[] fault = faults.get(path);
        if (fault != null) {
            status = (Integer) fault[0];
            out = ((String) fault[1]).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/")) {
            out = files.get(path.substring(7));
            if (out == null) {
                status = 404;
                out = new byte[0];
            }
        } else {
            JsonObject env;
            try {
                env = ok(answer(path, params, parts, seen));
            } catch (Failure f) {
                env = envelope(f.ret, f.getMessage(), null);
                if (f.ret == 404) status = 404;
            }
            out = env.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (crypto && status == 200 && out.length > 0) out = Secure.encryptBytes(out);
        ex.getResponseHeaders().set("servertime", String.valueOf(System.currentTimeMillis() + timeOffset));
        ex.getResponseHeaders().set("Content-Type", path.startsWith("/files/") ? "application/octet-stream" : "application/json");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement answer(String path, Map<String, String> params, Map<String, byte[]> parts,
            Map<String, String> headers) {
        if (path.endsWith("/ping")) return new JsonObject();
        String token = headers.get("authorization");
        Long userId = token == null || token.isEmpty() ? null : tokens.get(token);
        if (userId == null && token != null && !token.isEmpty() && !path.startsWith("/api/base/")
                && !path.startsWith("/api/user/passport/")) {
            throw new Failure(101, "Token expired, please log in again.");
        }
        switch (path) {
            case "/api/base/emailCode":
                return code(params.get("email"), "email");
            case "/api/base/phoneCode":
                return code(params.get("phone"), "phone");
            case "/api/base/activate": {
                String device = need(headers.get("machinecode"), "machinecode");
                JsonObject result = new JsonObject();
                result.addProperty("first", activations.merge(device, 1, Integer::sum) == 1);
                return result;
            }
            case "/api/user/passport/loginByGuestV2":
                return login("guest:" + need(headers.get("machinecode"), "machinecode"));
            case "/api/user/passport/loginByGoogle": {
                String payload = need(params.get("payload"), "payload");
                if (!payload.startsWith("firebase.")) throw new Failure(1, "Invalid Google ID token.");
                return login("google:" + googleAccount(payload.substring(9)));
            }
            case "/api/user/passport/loginByDypns": {
                String payload = need(params.get("payload"), "payload");
                if (!payload.matches("dypns:\\+?\\d{5,15}")) throw new Failure(1, "Phone number verification failed.");
                return login("phone:" + payload.substring(6));
            }
            case "/api/base/uploadLog": {
                byte[] file = parts.get("file");
                if (file == null || file.length == 0) throw new Failure(1, "The file must not be empty.");
                uploads.put(need(params.get("name"), "name"), file);
                return new JsonObject();
            }
            case "/api/user/info":
            case "/api/hall/messageUnread":
                if (userId == null) throw new Failure(100, "Please log in first.");
                return path.equals("/api/user/info") ? users.get(userId) : data(path);
            case "/api/trans/shop/submitOrder": {
                if (userId == null) throw new Failure(100, "Please log in first.");
                String productId = need(params.get("product_id"), "product_id");
                if (plansById("[" + productId + "]").size() == 0) throw new Failure(1, "No such plan: " + productId);
                JsonObject order = new JsonObject();
                order.addProperty("order_id", "O" + nextId.incrementAndGet());
                order.addProperty("product_id", Long.parseLong(productId));
                order.addProperty("user_id", userId);
                orders.put(order.get("order_id").getAsString(), order);
                return order;
            }
            case "/api/trans/shop/plansById":
                return plansById(need(params.get("product_ids"), "product_ids"));
            default: {
                JsonElement result = data(path);
                if (result == null) throw new Failure(404, "Not found: " + path);
                return result;
            }
        }
    }

    /** The plans of the ids in the JSON array, in the array's order; unknown ids are left out. */
    private JsonArray plansById(String ids) {
        JsonArray result = new JsonArray();
        for (JsonElement id : JsonParser.parseString(ids).getAsJsonArray()) {
            for (JsonElement plan : data("/api/trans/shop/plans").getAsJsonObject().getAsJsonArray("plans")) {
                if (plan.getAsJsonObject().get("product_id").getAsLong() == id.getAsLong()) result.add(plan);
            }
        }
        return result;
    }

    /** The Google account of an ID token: its "sub" claim when it is a JWT, else the token itself. */
    private static String googleAccount(String idToken) {
        String[] jwt = idToken.split("\\.");
        try {
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("sub").getAsString();
        } catch (RuntimeException e) {
            return idToken;
        }
    }

    private JsonElement data(String path) {
        JsonElement e = data.get(path);
        return e == null ? null : JsonParser.parseString(e.toString().replace("{server}", url()));
    }

    private JsonObject code(String target, String name) {
        need(target, name);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, code);
        JsonObject result = new JsonObject();
        result.addProperty("expire", 300);
        return result;
    }

    private JsonObject login(String account) {
        Long id = accounts.computeIfAbsent(account, k -> {
            JsonObject user = data.getAsJsonObject("user").deepCopy();
            long newId = nextId.incrementAndGet();
            user.addProperty("user_id", newId);
            user.addProperty("account", k);
            users.put(newId, user);
            return newId;
        });
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        result.addProperty("user_id", id);
        return result;
    }

    private static String need(String value, String name) {
        if (value == null || value.isEmpty()) throw new Failure(1, "The " + name + " must not be empty.");
        return value;
    }

    private static JsonObject ok(JsonElement data) {
        return envelope(0, "", data);
    }

    private static JsonObject envelope(int ret, String msg, JsonElement data) {
        JsonObject env = new JsonObject();
        env.addProperty("ret", ret);
        env.addProperty("msg", msg);
        env.add("data", data);
        return env;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Puts each file part in parts and its file name in params, other parts in params. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> parts) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                params.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A failing answer: its ret and msg go into the envelope. */
    static class Failure extends RuntimeException {
        final int ret;

        Failure(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }
}
