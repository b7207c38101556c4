// Stand-in for the account server (the real one cannot be had here): a small in-memory HTTP server on 127.0.0.1 that speaks what the library's ApiCipherInterceptor sends. Used by the tests and the example.
package com.mm.c.cloud.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** In-memory stand-in for the account server; all state lives in this object. */
public class StandInServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final String token;
    private final UnaryOperator<String> decrypt;
    private final UnaryOperator<String> encrypt;
    private final AtomicLong nextCid = new AtomicLong(1000);
    private final Map<Long, Account> accounts = new TreeMap<>();
    private final Map<String, List<String>> cloudFiles = new HashMap<>();
    private Map<String, List<String>> nsHosts = new LinkedHashMap<>();
    private List<String> hotKeys = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> refreshCids = new ArrayList<>();
    private final List<Map<String, String>> params = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    /** One cloud account as the server keeps it. */
    private static final class Account {
        final long cid;
        final String site, acct, acctAlias;
        String refreshStatus, checksum;
        long refreshTime;
        int fileCount;

        Account(long cid, String site, String acct, String acctAlias, String refreshStatus) {
            this.cid = cid;
            this.site = site;
            this.acct = acct;
            this.acctAlias = acctAlias;
            this.refreshStatus = refreshStatus;
        }

        Map<String, Object> toMap() {
            return obj("cid", cid, "site", site, "acct", acct, "acctAlias", acctAlias, "refreshStatus",
                    refreshStatus, "refreshTime", refreshTime, "fileCount", fileCount, "checksum", checksum);
        }
    }

    /** Creates the server; {@code decrypt}/{@code encrypt} turn the {@code m} field into JSON and back. */
    public StandInServer(String token, UnaryOperator<String> decrypt, UnaryOperator<String> encrypt) {
        this.token = token;
        this.decrypt = decrypt;
        this.encrypt = encrypt;
    }

    /** Binds 127.0.0.1 on an ephemeral port and returns the base URL. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops the server and its threads. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The files this cloud account holds; a refresh counts them. */
    public synchronized void setCloudFiles(String acct, List<String> fileNames) {
        cloudFiles.put(acct, new ArrayList<>(fileNames));
    }

    /** Hosts per service, each "host:port" or "host" (port 0). */
    public synchronized void setNsHosts(Map<String, List<String>> hostsByService) {
        nsHosts = new LinkedHashMap<>(hostsByService);
    }

    /** The keywords served by the hot keyword list. */
    public synchronized void setHotKeys(List<String> keywords) {
        hotKeys = new ArrayList<>(keywords);
    }

    /** Serves {@code data} at GET /files/&lt;name&gt;. */
    public synchronized void putFile(String name, byte[] data) {
        files.put(name, data.clone());
    }

    /** Every cid named by /api/cloud/refresh/v3 so far, in order. */
    public synchronized List<String> requestedRefreshCids() {
        return new ArrayList<>(refreshCids);
    }

    /** The decrypted parameter map of every encrypted request, in order. */
    public synchronized List<Map<String, String>> paramsSeen() {
        return new ArrayList<>(params);
    }

    /** Number of accounts currently held. */
    public synchronized int accountCount() {
        return accounts.size();
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            boolean encrypted = "POST".equals(ex.getRequestMethod()) && type != null
                    && type.toLowerCase().startsWith("application/x-www-form-urlencoded");
            Map<String, String> p;
            if (encrypted) {
                Map<String, String> form = parseQuery(new String(body, StandardCharsets.UTF_8));
                String json = decrypt.apply(form.getOrDefault("m", ""));
                p = GSON.fromJson(json, new TypeToken<Map<String, String>>() { }.getType());
                p = p == null ? new HashMap<>() : p;
                synchronized (this) {
                    params.add(p);
                }
            } else {
                p = parseQuery(ex.getRequestURI().getRawQuery());
            }
            int[] code = {200};
            String answer = answer(path, p, code);
            if (encrypted) {
                answer = GSON.toJson(obj("v", "5", "m", encrypt.apply(answer)));
            }
            send(ex, code[0], "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            try {
                send(ex, 500, "application/json; charset=UTF-8",
                        GSON.toJson(status(false, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    /** Works out the plain answer JSON for one API call; {@code code[0]} receives the HTTP status. */
    private synchronized String answer(String path, Map<String, String> p, int[] code) {
        boolean guarded = path.startsWith("/api/cloud/") || path.startsWith("/api/ns/")
                || path.startsWith("/api/search/");
        if (guarded && !token.equals(p.get("token"))) {
            return GSON.toJson(obj("retCode", -100, "errCode", -100, "status", -100,
                    "message", "this device has been removed"));
        }
        switch (path) {
            case "/api/cloud/reg/v2": {
                String site = p.get("site"), acct = p.get("acct");
                String key = p.get("loginKey");
                if (key == null || key.isEmpty()) {
                    return ok(new Account(0, site, acct, p.get("acctAlias"), "PASSWORD_INVALID").toMap());
                }
                for (Account a : accounts.values()) {
                    if (Objects.equals(a.site, site) && Objects.equals(a.acct, acct)) {
                        a.refreshStatus = "LOGIN_SUCCESS";
                        return ok(a.toMap());
                    }
                }
                Account a = new Account(nextCid.getAndIncrement(), site, acct, p.get("acctAlias"),
                        "LOGIN_SUCCESS");
                accounts.put(a.cid, a);
                return ok(a.toMap());
            }
            case "/api/cloud/refresh/v2": {
                Account a = accounts.get(parseCid(p.get("cid")));
                if (a == null) {
                    return GSON.toJson(obj("retCode", 1, "status", 1, "message", "no such account",
                            "result", null));
                }
                a.refreshStatus = "REFRESHING";
                return ok(a.toMap());
            }
            case "/api/cloud/queryList/v2": {
                String cid = p.get("cid");
                List<Account> listed = new ArrayList<>();
                if (cid != null && !cid.isEmpty() && !"0".equals(cid)) {
                    Account a = accounts.get(parseCid(cid));
                    if (a != null) {
                        listed.add(a);
                    }
                } else {
                    listed.addAll(accounts.values());
                }
                List<Object> result = new ArrayList<>();
                for (Account a : listed) {
                    if ("REFRESHING".equals(a.refreshStatus) || "WAIT_FOR_REFRESH".equals(a.refreshStatus)) {
                        List<String> names = new ArrayList<>(cloudFiles.getOrDefault(a.acct, List.of()));
                        names.sort(null);
                        a.refreshStatus = "REFRESH_SUCCESS";
                        a.refreshTime = System.currentTimeMillis();
                        a.fileCount = names.size();
                        a.checksum = sha1(String.join("\n", names));
                    }
                    result.add(a.toMap());
                }
                return ok(result);
            }
            case "/api/cloud/refresh/v3": {
                String cids = p.getOrDefault("cids", "");
                for (String c : cids.split(",")) {
                    c = c.trim();
                    if (c.isEmpty()) {
                        continue;
                    }
                    refreshCids.add(c);
                    Account a = accounts.get(parseCid(c));
                    if (a != null) {
                        a.refreshStatus = "WAIT_FOR_REFRESH";
                    }
                }
                return GSON.toJson(status(true, "ok"));
            }
            case "/api/cloud/delacct/v2": {
                boolean removed = accounts.remove(parseCid(p.get("cid"))) != null;
                return GSON.toJson(status(removed, removed ? "ok" : "no such account"));
            }
            case "/api/cloud/delAllAcct/v1":
                accounts.clear();
                return GSON.toJson(status(true, "ok"));
            case "/api/cloud/importResPkg/v2": {
                code[0] = 403;
                return GSON.toJson(obj("retCode", 403, "status", 403, "message", "activation code refused",
                        "result", null));
            }
            case "/api/ns/list/v1": {
                Map<String, Object> hostInfo = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> e : nsHosts.entrySet()) {
                    List<Object> hosts = new ArrayList<>();
                    for (String h : e.getValue()) {
                        int colon = h.lastIndexOf(':');
                        hosts.add(obj("host", colon < 0 ? h : h.substring(0, colon),
                                "port", colon < 0 ? 0 : Integer.parseInt(h.substring(colon + 1))));
                    }
                    hostInfo.put(e.getKey(), hosts);
                }
                return ok(obj("status", 0, "currentTime", System.currentTimeMillis(), "hostInfoMap", hostInfo,
                        "cacheDurationMills", 86400000L, "checksum", sha1(GSON.toJson(hostInfo))));
            }
            case "/api/search/hotKeyword/list":
                return ok(hotKeys.stream().map(k -> Map.of("keyword", k)).toList());
            default:
                code[0] = 404;
                return GSON.toJson(status(false, "no such path: " + path));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            in.readAllBytes();
        }
        byte[] data;
        synchronized (this) {
            data = files.get(name);
        }
        if (data == null) {
            send(ex, 404, "application/octet-stream", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            long from = Long.parseLong(m.group(1));
            if (from >= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, "application/octet-stream", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            send(ex, 206, "application/octet-stream", Arrays.copyOfRange(data, (int) from, data.length));
            return;
        }
        send(ex, 200, "application/octet-stream", data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Date",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** An ordered map from alternating keys and values. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String ok(Object result) {
        return GSON.toJson(obj("retCode", 0, "status", 0, "message", "ok", "result", result));
    }

    private static Map<String, Object> status(boolean success, String message) {
        return obj("retCode", success ? 0 : 1, "errCode", success ? 0 : 1, "message", message);
    }

    private static long parseCid(String s) {
        try {
            return s == null ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : q == null || q.isEmpty() ? new String[0] : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
