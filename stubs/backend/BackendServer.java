package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stands in for the app's backend server, which can't be had here: a local HTTP server on
 * 127.0.0.1 that answers every path of com.example.config.net.api.Api (a POST to the path named
 * after the method, form fields named after its parameters), the calls the app makes outside it
 * (the upload credentials "aliToken", "getSubstepDetail", the web-pay page "pay" and its result page, the wealth level
 * tasks "getWealthLevelTaskList" and "claimWealthLevelTask"), and getConfig,
 * getRoomStatus, getCoins and getCallHistory for the start-up config, account status, balance and
 * call history, from in-memory state that the calls change (see State). A request acts for the
 * account whose udid is its clientId (a new device gets its own guest account with that udid);
 * one without a clientId, for the account that last logged in. The server listens on 127.0.0.1;
 * baseUrl() names it by the host of the system property backend.host when set (one of the app's
 * own backend host names, mapped to 127.0.0.1, so that the app sends its device's clientId).
 * Answers use the shapes the app parses: code 0 is success, other codes carry a msg (see Codes).
 */
public final class BackendServer {

    /** The non-zero codes: the app shows msg for any of them; 2007 and 10001 it branches on. */
    static final class Codes {
        static final int NOT_ENOUGH_COINS = 1001;
        static final int BLOCKED = 1002;
        static final int BUSY = 1003;
        static final int NOT_FOUND = 1004;
        static final int DENIED = 1005;
        static final int PURCHASE_REFUSED = 1006;
        static final int ALREADY_REPORTED = 2007;
        static final int AUDIT_REJECTED = 10001;
    }

    /** An answer that is not JSON 200: an HTTP status with a body. */
    static final class HttpAnswer {
        final int status;
        final String type;
        final byte[] body;
        String location;

        HttpAnswer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: its form (and query) fields, or its JSON body. */
    static final class Req {
        final String path;
        final String method;
        final Map<String, List<String>> form;
        final JsonObject json;

        Req(String path, String method, Map<String, List<String>> form, JsonObject json) {
            this.path = path;
            this.method = method;
            this.form = form;
            this.json = json;
        }

        String str(String name) {
            List<String> v = form.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String str(String name, String def) {
            String v = str(name);
            return v == null ? def : v;
        }

        List<String> all(String name) {
            return form.getOrDefault(name, Collections.emptyList());
        }

        int num(String name, int def) {
            try {
                String v = str(name);
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long lng(String name, long def) {
            try {
                String v = str(name);
                return v == null || v.isEmpty() ? def : Long.parseLong(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean bool(String name) {
            return "true".equalsIgnoreCase(str(name)) || "1".equals(str(name));
        }

        String jstr(String name) {
            JsonElement e = json == null ? null : json.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    final State state;
    private HttpServer server;

    public BackendServer() {
        state = new State(this);
        AccountRoutes.register(this);
        SocialRoutes.register(this);
        ChatRoutes.register(this);
        CallRoutes.register(this);
        ShopRoutes.register(this);
        // The operator's values given at the start, as setConfig sets them: -Dbackend.config.<key>=<JSON value>.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("backend.config.")) setConfig(name.substring("backend.config.".length()), JsonParser.parseString(System.getProperty(name)));
        }
    }

    void on(String path, Function<Req, Object> handler) {
        routes.put(path, handler);
    }

    public synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /**
     * What the operator's console sets in the config the app fetches at launch (getConfig), e.g.
     * needUpdate, newAppInfo or firstScreenConfig; a later value of a key replaces the earlier one.
     */
    public void setConfig(String key, Object value) {
        synchronized (state) {
            state.cfg.add(key, gson.toJsonTree(value));
        }
    }

    /**
     * What the payment service would tell the server once the order of key (createPayOrder's) is paid: marks it paid and
     * credits it. No payment service can be had here, so only tests call this; no route serves it.
     */
    public void markPaid(String key) {
        synchronized (state) {
            State.Order order = state.orders.get(key);
            order.paid = true;
            state.settle(order.owner, order);
        }
    }

    /** The messages of the feedback the accounts sent (the feedback route's), account by account, each oldest first, as the operator's console lists them. */
    @SuppressWarnings("unchecked")
    public List<String> feedback() {
        synchronized (state) {
            List<String> messages = new ArrayList<>();
            for (State.Account a : state.accounts.values()) {
                for (Map<String, Object> r : a.reports) {
                    if (r.containsKey("feedback")) messages.addAll(((Map<String, List<String>>) r.get("feedback")).getOrDefault("message", List.of()));
                }
            }
            return messages;
        }
    }

    public String baseUrl() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://" + System.getProperty("backend.host", "127.0.0.1") + ":" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String location = null;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Function<Req, Object> handler = routes.get(path);
            if (handler == null) {
                status = 404;
                body = json(fail(Codes.NOT_FOUND, "no such path: " + path));
            } else {
                Object answer;
                Req req = read(ex, path);
                synchronized (state) {
                    state.tick();
                    state.actFor(req.str("clientId"));
                    answer = handler.apply(req);
                }
                if (answer instanceof HttpAnswer) {
                    HttpAnswer h = (HttpAnswer) answer;
                    status = h.status;
                    type = h.type;
                    body = h.body;
                    location = h.location;
                } else {
                    body = json(answer);
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = json(fail(500, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (location != null) ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] json(Object answer) {
        return gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
    }

    private static Req read(HttpExchange ex, String path) throws IOException {
        String text;
        try (InputStream in = ex.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, List<String>> form = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), form);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject json = null;
        if (contentType != null && contentType.contains("json") && !text.isBlank()) {
            JsonElement e = JsonParser.parseString(text);
            json = e.isJsonObject() ? e.getAsJsonObject() : null;
        } else {
            parseForm(text, form);
        }
        return new Req(path, ex.getRequestMethod(), form, json);
    }

    private static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    // The common envelope and JSON building -------------------------------------------------------

    /** A JSON object from name/value pairs; null values are left out. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static Map<String, Object> ok() {
        return o("code", 0, "msg", "success");
    }

    static Map<String, Object> ok(Object data) {
        return o("code", 0, "msg", "success", "data", data);
    }

    static Map<String, Object> fail(int code, String msg) {
        return o("code", code, "msg", msg);
    }

    static <T> List<T> slice(List<T> all, int start, int count) {
        int from = Math.max(0, Math.min(start, all.size()));
        int to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
        return new ArrayList<>(all.subList(from, to));
    }

    static HttpAnswer http(int status, String type, String body) {
        return new HttpAnswer(status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A redirect (302) to url. */
    static HttpAnswer redirect(String url) {
        HttpAnswer answer = http(302, "text/html; charset=utf-8", "");
        answer.location = url;
        return answer;
    }

    Gson gson() {
        return gson;
    }
}
