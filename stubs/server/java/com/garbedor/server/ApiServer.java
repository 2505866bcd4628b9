// Replacement of the app's API server for tests and the start: HTTPS JSON API on 127.0.0.1 (core: routing, envelope, x-token, test hooks).
package com.garbedor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server. {@link #start} serves the API (paths of api.DataApi) over HTTPS on 127.0.0.1 with a fresh
 * state from the seed; {@link #startUpload} serves the image-upload host on plain HTTP. All answers are
 * the envelope entity.Result parses: {result, msg, errormsg, resultcode, data}.
 */
public final class ApiServer {

    /** An endpoint: returns an envelope (JSONObject), a raw text body (String) or a file (byte[]). */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    static final int PAGE_SIZE = 10;
    /** util.DesCrypto's key: the app encrypts the x-token with it. */
    private static final byte[] TOKEN_KEY = "CHANGEME".getBytes(StandardCharsets.US_ASCII);

    private static final List<Route> apiRoutes = new ArrayList<>();
    private static final List<Route> uploadRoutes = new ArrayList<>();
    private static HttpsServer https;
    /** The same API on the port of a host named without one (443), see {@link #startDefaultPort}. */
    private static HttpsServer defaultPort;
    private static SSLContext ssl;
    private static HttpServer plain;
    private static ExecutorService pool;
    static State state;

    private ApiServer() {
    }

    /**
     * Starts the API on 127.0.0.1 at a free port with a fresh state (the seed) and returns the port. A null keystore
     * means the system property server.keystore (PKCS12, alias server); a null password means "changeit".
     */
    public static synchronized int start(File keystore, String password) throws Exception {
        if (keystore == null) {
            keystore = new File(System.getProperty("server.keystore", "target/server.p12"));
        }
        char[] pw = (password == null ? "changeit" : password).toCharArray();
        stopApi();
        state = new State(State.loadSeed());
        if (apiRoutes.isEmpty()) {
            AccountApi.register();
            ConfigApi.register();
            CityApi.register();
            RateApi.register();
            CustomerApi.register();
            OrderApi.register();
            LuckMoneyApi.register();
            PayApi.register();
            ContentApi.register();
            ExpertApi.register();
            HospitalApi.register();
            NoticeApi.register();
            AgentApi.register();
            MiscApi.register();
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = serveApi(0);
        System.out.println("[server] api on https://127.0.0.1:" + https.getAddress().getPort() + "/");
        return https.getAddress().getPort();
    }

    /**
     * Serves the running API (its state and routes) on 127.0.0.1 at the given port too: 443, where the app calls
     * a host without a port, such as the servers ChangeHostActivity's rows name (stubs/hosts.sh points them here).
     */
    public static synchronized void startDefaultPort(int port) throws IOException {
        defaultPort = serveApi(port);
        System.out.println("[server] api also on https://127.0.0.1:" + port + "/");
    }

    /** The API's routes over HTTPS (the context of the last start) on 127.0.0.1 at this port (0: a free one). */
    private static HttpsServer serveApi(int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> serve(ex, apiRoutes));
        server.setExecutor(pool());
        server.start();
        return server;
    }

    /**
     * Starts the plain-HTTP host that stands for the image-upload service (http://up.qiniu.com/) on
     * 127.0.0.1 at the given port (0: a free one) and returns the port. Shares the state with the API.
     */
    public static synchronized int startUpload(int port) throws IOException {
        stopUpload();
        if (state == null) {
            state = new State(State.loadSeed());
        }
        if (uploadRoutes.isEmpty()) {
            MiscApi.registerUpload();
        }
        plain = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        plain.createContext("/", ex -> serve(ex, uploadRoutes));
        plain.setExecutor(pool());
        plain.start();
        System.out.println("[server] upload host on http://127.0.0.1:" + plain.getAddress().getPort() + "/");
        return plain.getAddress().getPort();
    }

    /** The API's port (0 when it is not running). */
    static int port() {
        HttpsServer s = https;
        return s == null ? 0 : s.getAddress().getPort();
    }

    /** Stops both servers; the state stays readable until the next start. */
    public static synchronized void stop() {
        stopApi();
        stopUpload();
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    // ---- test hooks (only a test's own call may use them) ----

    /** The last SMS (or voice) code the server "sent" to this phone, or null. */
    public static String lastSmsCode(String phone) {
        synchronized (state) {
            return state.smsCodes.get(phone);
        }
    }

    /** Marks an order paid, as the payment provider's notice would; false if there is no such unpaid order. */
    public static boolean markPaid(String orderUid) {
        synchronized (state) {
            return OrderApi.markPaid(state, orderUid);
        }
    }

    /** The expert answers question {@code questionId} in its chat. */
    public static boolean answerQuestion(int questionId, String text) {
        synchronized (state) {
            return ExpertApi.answer(state, questionId, text);
        }
    }

    /** Customer service writes to the account with this phone (or the device with this token). */
    public static void replyCustomerService(String phoneOrDeviceToken, String text) {
        synchronized (state) {
            ExpertApi.csReply(state, phoneOrDeviceToken, text);
        }
    }

    public static List<JSONObject> orders() {
        return view(state.orders);
    }

    public static List<JSONObject> customers() {
        return view(state.customers);
    }

    public static List<JSONObject> questions() {
        return view(state.questions);
    }

    public static List<JSONObject> feedback() {
        return view(state.feedback);
    }

    public static List<JSONObject> shares() {
        return view(state.shares);
    }

    /** The bytes uploaded under this key, or null. */
    public static byte[] uploaded(String key) {
        synchronized (state) {
            return state.uploads.get(key);
        }
    }

    public static boolean isRegistered(String phone) {
        synchronized (state) {
            return state.accounts.containsKey(phone);
        }
    }

    /** Whether this server has activated a device with these keys. */
    public static boolean isActivated(String keys) {
        synchronized (state) {
            return state.devices.containsKey(keys);
        }
    }

    private static List<JSONObject> view(List<JSONObject> list) {
        synchronized (state) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : list) {
                out.add(JSON.parseObject(o.toJSONString()));
            }
            return out;
        }
    }

    // ---- routing ----

    /** Registers an API endpoint; {x} in the pattern matches one path segment (Req.arg(1..)). */
    static void on(String method, String pattern, Handler h) {
        apiRoutes.add(new Route(method, compile(pattern), h));
    }

    /** An endpoint only a logged-in account may call. */
    interface AccountHandler {
        Object handle(Req r, State.Account a) throws Exception;
    }

    /** Registers an endpoint that answers needLogin() unless the calling device is logged in to an account. */
    static void onAccount(String method, String pattern, AccountHandler h) {
        on(method, pattern, r -> {
            State.Account a = r.account();
            return a == null ? needLogin() : h.handle(r, a);
        });
    }

    static void onUpload(String method, String pattern, Handler h) {
        uploadRoutes.add(new Route(method, compile(pattern), h));
    }

    private static Pattern compile(String pattern) {
        return Pattern.compile(pattern.replaceAll("\\{[a-z_]+\\}", "([^/]+)"));
    }

    private static void serve(HttpExchange ex, List<Route> routes) throws IOException {
        Object out;
        int status = 200;
        try {
            Req r = new Req(ex);
            Route hit = null;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(r.path);
                if (route.method.equals(r.method) && m.matches()) {
                    hit = route;
                    r.matcher = m;
                    break;
                }
            }
            if (hit == null) {
                status = 404;
                out = fail("404", "接口不存在");
            } else {
                synchronized (state) {
                    out = hit.handler.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = fail("500", "服务器错误");
        }
        byte[] body;
        String type;
        if (out instanceof byte[]) {
            body = (byte[]) out;
            type = "application/octet-stream";
        } else if (out instanceof String) {
            body = ((String) out).getBytes(StandardCharsets.UTF_8);
            type = "text/plain;charset=UTF-8";
        } else {
            body = JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8);
            type = "application/json;charset=UTF-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- envelope ----

    static JSONObject ok(Object data) {
        return envelope(true, "200", "", data);
    }

    static JSONObject ok(String msg, Object data) {
        return envelope(true, "200", msg, data);
    }

    static JSONObject fail(String msg) {
        return envelope(false, "400", msg, null);
    }

    static JSONObject fail(String code, String msg) {
        return envelope(false, code, msg, null);
    }

    static JSONObject needLogin() {
        return fail("403", "请先登录");
    }

    private static JSONObject envelope(boolean result, String code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("result", result);
        o.put("msg", msg);
        o.put("errormsg", result ? "" : msg);
        o.put("resultcode", code);
        o.put("data", data);
        return o;
    }

    /** A list under data.list, without paging. */
    static JSONObject list(List<?> items) {
        JSONObject d = new JSONObject(true);
        d.put("list", items);
        return ok(d);
    }

    /** One page (query parameter p, from 1) of {@code all} as entity.Page reads it. */
    static JSONObject page(List<?> all, Req r) {
        int total = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int p = Math.max(1, r.qInt("p", 1));
        int from = Math.min(all.size(), (p - 1) * PAGE_SIZE);
        JSONObject d = new JSONObject(true);
        d.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
        d.put("p", p);
        d.put("totalpage", total);
        d.put("totalSize", all.size());
        d.put("searchid", 0);
        d.put("sincetime", String.valueOf(System.currentTimeMillis()));
        return ok(d);
    }

    // ---- small helpers ----

    /** Undoes DataApi.encode (URL encoding) on a value the app sends encoded. */
    static String decode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String md5Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * The key CityConfigLoader.initDesKey() derives from the device keys: the first four and last four
     * characters of the md5 hex digest of the keys.
     */
    static String configKey(String keys) throws Exception {
        String h = md5Hex(keys == null ? "" : keys);
        return h.substring(0, 4) + h.substring(h.length() - 4);
    }

    /** Base64 of the envelope DES-encrypted with the device's config key, as the city and pay lists go out. */
    static String sealed(JSONObject envelope, String keys) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(configKey(keys).getBytes(StandardCharsets.US_ASCII))));
        return Base64.getEncoder().encodeToString(c.doFinal(JSON.toJSONString(envelope).getBytes(StandardCharsets.UTF_8)));
    }

    private static JSONObject readToken(String header) {
        if (header == null || header.isEmpty()) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(TOKEN_KEY, "DES"));
            return JSON.parseObject(new String(c.doFinal(Base64.getDecoder().decode(header.trim())), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static ExecutorService pool() {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(4, run -> {
                Thread t = new Thread(run, "api-server");
                t.setDaemon(true);
                return t;
            });
        }
        return pool;
    }

    private static void stopApi() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (defaultPort != null) {
            defaultPort.stop(0);
            defaultPort = null;
        }
    }

    private static void stopUpload() {
        if (plain != null) {
            plain.stop(0);
            plain = null;
        }
    }

    /** One request: path (without the leading /), query, body, the caller's device and account. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final String contentType;
        final Map<String, String> headers = new HashMap<>();
        final JSONObject token;
        Matcher matcher;
        private JSONObject json;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath();
            path = decode(p.startsWith("/") ? p.substring(1) : p);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(bo);
            body = bo.toByteArray();
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            for (String h : new String[]{"ver", "x-token"}) {
                String v = ex.getRequestHeaders().getFirst(h);
                if (v != null) {
                    headers.put(h, v);
                }
            }
            token = readToken(headers.get("x-token"));
        }

        String arg(int i) {
            return decode(matcher.group(i));
        }

        int argInt(int i) {
            try {
                return Integer.parseInt(matcher.group(i));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String q(String name) {
            return query.get(name);
        }

        int qInt(String name, int def) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (Exception e) {
                return def;
            }
        }

        /** The JSON body ({} when empty or not JSON). */
        JSONObject json() {
            if (json == null) {
                try {
                    json = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    json = null;
                }
                if (json == null) {
                    json = new JSONObject();
                }
            }
            return json;
        }

        /** The keys the x-token carries ("" without a token). */
        String keys() {
            return token == null ? "" : token.getString("keys");
        }

        /** The activated device the x-token names, or null. */
        State.Device device() {
            return token == null ? null : state.devices.get(token.getString("keys"));
        }

        /** The account the calling device is logged in to, or null. */
        State.Account account() {
            State.Device d = device();
            return d == null || d.phone == null ? null : state.accounts.get(d.phone);
        }
    }
}
