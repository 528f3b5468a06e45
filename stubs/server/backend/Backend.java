/*
 * stubs/server: the stand-in for the app's backend (its app API, config API, Cassandra activity API,
 * the identity service and the presigned upload targets), one HTTP server on 127.0.0.1 with its data
 * in memory. This file: start/stop, the router, request parsing, error bodies and the test hooks.
 * Run it with `main [port]` (default 8080); tests use Backend.start(0) and baseUrl().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {

    /** An answer with {error_code, message, ban_until} and an HTTP status. */
    public static final class ApiError extends RuntimeException {
        final int status;
        final int code;
        final Long banUntil;

        ApiError(int status, int code, String message, Long banUntil) {
            super(message);
            this.status = status;
            this.code = code;
            this.banUntil = banUntil;
        }
    }

    public static ApiError err(int status, int code, String message) {
        return new ApiError(status, code, message, null);
    }

    /** A bad or missing parameter: 400, error_code -1. */
    public static ApiError bad(String message) {
        return err(400, -1, message);
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A route: verb, path pattern ({id}/{x_id} numbers, {path} the rest, other {x} one segment), handler. */
    static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}|[^{]+").matcher(path);
            StringBuilder re = new StringBuilder("/");
            while (m.find()) {
                if (m.group(1) == null) {
                    re.append(Pattern.quote(m.group()));
                } else {
                    names.add(m.group(1));
                    String n = m.group(1);
                    re.append(n.equals("path") ? "(.+)" : n.equals("id") || n.endsWith("_id") ? "(\\d+)" : "([^/]+)");
                }
            }
            pattern = Pattern.compile(re.toString());
        }
    }

    final Store store = new Store();
    final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private Backend() {
        new Users(this).routes();
        new Posts(this).routes();
        new Chats(this).routes();
        new Calls(this).routes();
        new Services(this).routes();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend();
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        b.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.executor);
        b.server.createContext("/", b::serve);
        b.server.start();
        b.store.baseUrl = "http://127.0.0.1:" + b.port() + "/";
        return b;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL every API of the app is pointed at (app.server.url), ending in "/". */
    public String baseUrl() {
        return store.baseUrl;
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on " + b.baseUrl());
    }

    // ---- test hooks (each runs under the store's lock, like a request) ----

    /** Reads or changes the stored data under the store's lock. */
    public <T> T read(java.util.function.Function<Store, T> f) {
        synchronized (store) {
            return f.apply(store);
        }
    }

    public Store store() {
        return store;
    }

    public void setVip(long userId, boolean vip) {
        synchronized (store) {
            Store.User u = store.user(userId);
            u.vip = vip;
            u.vipUntil = vip ? Store.now() + 30L * 86400 : Store.now();
        }
    }

    /** A permanent ban: every authenticated call then answers -20. */
    public void ban(long userId, boolean banned) {
        synchronized (store) {
            store.user(userId).banned = banned;
        }
    }

    /** A temporary ban until the given epoch second (-21 with ban_until); 0 lifts it. */
    public void banUntil(long userId, long epochSeconds) {
        synchronized (store) {
            Store.User u = store.user(userId);
            u.banUntil = epochSeconds;
            if (epochSeconds > 0) u.kentaAt = Store.now();
        }
    }

    /** Makes the user's next calls answer -29 (captcha required) until set false. */
    public void requireCaptcha(long userId, boolean required) {
        synchronized (store) {
            store.user(userId).captchaRequired = required;
        }
    }

    /** Sets an app config value (keys as sent, e.g. "is_maintenanced", "maintenance_features"). */
    public void setConfig(String key, String value) {
        synchronized (store) {
            store.config.put(key, value);
        }
    }

    /** Server-wide maintenance and the features (paths) under maintenance. */
    public void setMaintenance(boolean on, String... featurePaths) {
        synchronized (store) {
            store.config.put("is_maintenanced", on ? "1" : "0");
            store.config.put("maintenance_features", String.join(",", featurePaths));
        }
    }

    public void setBanWords(String... words) {
        synchronized (store) {
            store.banWords.clear();
            store.banWords.addAll(Arrays.asList(words));
        }
    }

    /** The identity service's review of the user's latest ID card: approved or refused. */
    public void reviewIdCard(long userId, boolean approve) {
        synchronized (store) {
            Services.review(store, store.user(userId), approve);
        }
    }

    /** Asks the user for a phone-number check (a pending, required request). */
    public void requirePhoneCheck(long userId) {
        synchronized (store) {
            Store.User u = store.user(userId);
            u.phoneRequest = store.newCheck(u, "phone_number", true);
        }
    }

    /** The last SMS/call code the identity service sent for the user, or null. */
    public String phoneCode(long userId) {
        synchronized (store) {
            Store.PhoneVerification v = store.latestPhone(store.user(userId).uuid);
            return v == null ? null : v.code;
        }
    }

    /** The push payloads (FCM data) the server would have sent to the user, oldest first. */
    public List<Map<String, String>> pushes(long userId) {
        synchronized (store) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Store.Push p : store.pushes) if (p.userId == userId) out.add(p.data);
            return out;
        }
    }

    /** Adds a user directly (as if registered) and returns it; tokenFor gives a session for it. */
    public Store.User addUser(String nickname, int gender, int age) {
        synchronized (store) {
            return store.newUser(nickname, gender, age, null, null, null, "test-device-" + (store.users.size() + 1));
        }
    }

    /** A post made directly (as if posted elsewhere) by the user, optionally a reply; returns it. */
    public Store.Post addPost(long userId, String text, Long replyTo) {
        synchronized (store) {
            return new Posts(this).create(store.user(userId), text, replyTo, null, List.of());
        }
    }

    /** An active group-call post (call type "voice" or "vdo") made directly by the user; returns it. */
    public Store.Post addCallPost(long userId, String type) {
        synchronized (store) {
            Store.Call c = Calls.newCall(store, store.user(userId), type);
            Store.Post p = new Posts(this).create(store.user(userId), "", null, "call", List.of());
            p.callId = c.id;
            c.postId = p.id;
            return p;
        }
    }

    /** A text message sent directly (as if from the user's other device) into one of the user's rooms; returns it. */
    public Store.Msg sendMessage(long userId, long roomId, String text) {
        synchronized (store) {
            Store.User u = store.user(userId);
            return Chats.send(store, u, Chats.room(store, u, roomId, -7), "text", text, null, null);
        }
    }

    public String tokenFor(long userId) {
        synchronized (store) {
            return store.newSession(store.user(userId));
        }
    }

    // ---- serving ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req(ex, store);
            Object result = null;
            boolean found = false;
            for (Route route : routes) {
                if (!route.method.equals(r.method)) continue;
                Matcher m = route.pattern.matcher(r.rawPath);
                if (!m.matches()) continue;
                for (int i = 0; i < route.names.size(); i++) r.vars.put(route.names.get(i), decode(m.group(i + 1)));
                found = true;
                synchronized (store) {
                    result = route.handler.handle(r);
                }
                break;
            }
            if (!found) throw err(404, 404, "no route " + r.method + " " + r.rawPath);
            if (result instanceof Html page) {
                out = page.text().getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (result instanceof byte[]) {
                out = (byte[]) result;
                type = r.rawPath.endsWith(".wav") ? "audio/wav" : "image/jpeg";
            } else {
                out = GSON.toJson(result == null ? Map.of() : result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = GSON.toJson(obj("error_code", e.code, "message", e.getMessage(), "ban_until", e.banUntil))
                    .getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = GSON.toJson(obj("error_code", 0, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A web page answer. */
    record Html(String text) {
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A JSON object from key/value pairs; null values are left out when written. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** One request: path variables, query, multipart parts or JSON body, and the caller. */
    static final class Req {
        final String method;
        final String rawPath;
        final Map<String, String> vars = new HashMap<>();
        final Map<String, List<String>> query = new HashMap<>();
        final Map<String, List<byte[]>> parts = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final String remote;
        final byte[] body;
        final Store store;

        Req(HttpExchange ex, Store store) throws IOException {
            this.store = store;
            method = ex.getRequestMethod();
            rawPath = ex.getRequestURI().getRawPath();
            remote = ex.getRemoteAddress().getAddress().getHostAddress();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    if (kv.isEmpty()) continue;
                    int eq = kv.indexOf('=');
                    String k = decode(eq < 0 ? kv : kv.substring(0, eq));
                    query.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : decode(kv.substring(eq + 1)));
                }
            }
            body = ex.getRequestBody().readAllBytes();
            String ct = headers.getOrDefault("content-type", "");
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (ct.startsWith("multipart/") && b.find()) parseMultipart(b.group(1));
        }

        private void parseMultipart(String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delim, 0);
            while (at >= 0) {
                int start = at + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, headEnd);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Matcher n = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"").matcher(head.replace("\r\n", ";"));
                if (n.find()) {
                    byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                    parts.computeIfAbsent(n.group(1), x -> new ArrayList<>()).add(value);
                }
                at = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pat, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
                return i;
            }
            return -1;
        }

        JsonObject json() {
            try {
                JsonElement e = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw bad("malformed JSON body");
            }
        }

        /** All values of a part or query key (lists are sent as repeated keys such as "x[]"). */
        List<String> all(String key) {
            List<String> out = new ArrayList<>();
            for (byte[] p : parts.getOrDefault(key, List.of())) out.add(new String(p, StandardCharsets.UTF_8));
            out.addAll(query.getOrDefault(key, List.of()));
            return out;
        }

        /** The numbers of a list key such as "post_ids[]". */
        List<Long> longs(String key) {
            List<Long> out = new ArrayList<>();
            for (String v : all(key)) {
                try {
                    out.add(Long.parseLong(v.trim()));
                } catch (NumberFormatException e) {
                    throw bad(key + " must hold numbers");
                }
            }
            return out;
        }

        /** A part or query value, null when absent or empty. */
        String s(String key) {
            List<String> v = all(key);
            return v.isEmpty() || v.get(0).isEmpty() ? null : v.get(0);
        }

        String need(String key) {
            String v = s(key);
            if (v == null) throw bad(key + " is required");
            return v;
        }

        Long ol(String key) {
            String v = s(key);
            try {
                return v == null ? null : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw bad(key + " must be a number");
            }
        }

        long l(String key) {
            Long v = ol(key);
            if (v == null) throw bad(key + " is required");
            return v;
        }

        Integer oi(String key) {
            Long v = ol(key);
            return v == null ? null : v.intValue();
        }

        Boolean ob(String key) {
            String v = s(key);
            return v == null ? null : v.equals("true") || v.equals("1");
        }

        byte[] file(String key) {
            List<byte[]> v = parts.get(key);
            return v == null || v.isEmpty() || v.get(0).length == 0 ? null : v.get(0);
        }

        long var(String key) {
            return Long.parseLong(vars.get(key));
        }

        /** The signed-in caller from "Authorization: Bearer <token>"; bans and captcha refuse. */
        Store.User me() {
            Store.User u = meAllowBanned();
            if (u.banned) throw err(403, -20, "user is banned");
            if (u.banUntil > Store.now()) throw new ApiError(403, -21, "user is temporarily banned", u.banUntil);
            if (u.captchaRequired) throw err(403, -29, "captcha required");
            return u;
        }

        /** The caller, or null for a guest (no Authorization header). */
        Store.User optMe() {
            return headers.containsKey("authorization") ? me() : null;
        }

        Store.User meAllowBanned() {
            String h = headers.getOrDefault("authorization", "");
            String token = h.startsWith("Bearer ") ? h.substring(7).trim() : "";
            Long id = store.sessions.get(token);
            Store.User u = id == null ? null : store.users.get(id);
            if (u == null) throw err(401, -18, "access token invalid");
            u.lastLoggedinAt = Store.now();
            return u;
        }
    }
}
