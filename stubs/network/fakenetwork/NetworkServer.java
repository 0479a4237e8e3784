// Stand-in for the network (no internet here): one HTTPS server on 127.0.0.1:443 for the fixed host names the
// app fetches, which a hosts file (-Djdk.net.hosts.file=stubs/network/hosts) sends to this machine. It answers
// the Instagram API from a data file of accounts, follows and stories, and serves every other path as a file:
// <folder>/<host>/<path>, index.html for a path ending in "/".
package fakenetwork;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes each HTTPS request on loopback by its Host header and path. API paths on one host go to a
 * small emulation of accounts and stories; every other request is looked up as a file in the given
 * folders. Accounts come from the data file's "accounts" array, read once in the constructor. The
 * sessions map is the only state that changes: a successful login fills it, and every other API
 * call reads it through the sessionid cookie, so a client must log in first or get 403.
 */
public class NetworkServer {
    /**
     * Captures the segment between user/ and /reel_media/, which is then matched as an account pk;
     * for example, /api/v1/feed/user/42/reel_media/ gives "42".
     */
    private static final Pattern REEL_MEDIA = Pattern.compile("^/api/v1/feed/user/([^/]+)/reel_media/$");

    private final HttpsServer server;
    private final JSONArray accounts;
    /**
     * Searched in the order given, and the first folder that holds the file wins.
     */
    private final File[] folders;
    /** sessionid cookie to the account's pk */
    private final Map<String, String> sessions = new HashMap<>();

    /** Starts the server; the key store is the one the build made (system properties test.tls.keystore, test.tls.password). */
    public NetworkServer(File data, File... folders) throws Exception {
        // Only the top-level "accounts" array is kept; its entries are later read for pk,
        // username, password, profile_pic_url, follows and story.
        this.accounts = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getJSONArray("accounts");
        this.folders = folders;
        char[] password = System.getProperty("test.tls.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("test.tls.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source select the defaults; the server asks
        // clients for no certificate.
        context.init(kmf.getKeyManagers(), null, null);
        // A backlog of 0 lets the system choose its default queue length.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                // Reports any IOException, JSONException or runtime error, such as a missing JSON
                // key, as a 500 whose body is the exception's string.
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        // Strips a trailing :port, so "host:443" maps to the same folder as "host".
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        if (host.equals("i.instagramnew.com") && path.startsWith("/api/v1/")) {
            api(exchange, path);
            return;
        }
        for (File folder : folders) {
            // The host becomes a folder name and the URI path is placed under it, so the path /a/
            // maps to <folder>/<host>/a/index.html.
            File file = new File(new File(folder, host), path.endsWith("/") ? path + "index.html" : path);
            if (file.isFile()) {
                String name = file.getName();
                // Only .jpg and .mp4 get their own media types; any other file is sent as UTF-8
                // HTML.
                String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4" : "text/html; charset=utf-8";
                send(exchange, 200, type, Files.readAllBytes(file.toPath()));
                return;
            }
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private void api(HttpExchange exchange, String path) throws IOException, JSONException {
        // Login is the only API path served without a session; a GET to it falls through to the
        // session check below.
        if (path.equals("/api/v1/accounts/login/") && exchange.getRequestMethod().equals("POST")) {
            login(exchange);
            return;
        }
        // A missing cookie gives null and account(null) returns null, so an absent session and an
        // unknown one both end in the 403 below.
        JSONObject me = account(sessions.get(cookie(exchange, "sessionid")));
        if (me == null) {
            json(exchange, 403, new JSONObject().put("status", "fail").put("message", "login_required"));
            return;
        }
        Matcher reel = REEL_MEDIA.matcher(path);
        // Computed before the path checks; a pk that matches no account leaves owner null, and the
        // request falls to the 404.
        JSONObject owner = reel.matches() ? account(reel.group(1)) : null;
        if (path.equals("/api/v1/feed/reels_tray/")) {
            JSONArray tray = new JSONArray();
            // Each entry of follows is an account pk; the tray lists one entry per follow, in that
            // order, and uses the pk as the tray id as well.
            JSONArray follows = me.getJSONArray("follows");
            for (int i = 0; i < follows.length(); i++) {
                JSONObject user = account(follows.getString(i));
                tray.put(new JSONObject().put("id", user.getString("pk")).put("user", new JSONObject()
                        .put("pk", user.getString("pk")).put("username", user.getString("username"))
                        .put("profile_pic_url", user.getString("profile_pic_url"))));
            }
            json(exchange, 200, new JSONObject().put("tray", tray).put("status", "ok"));
        } else if (owner != null) {
            JSONArray items = new JSONArray();
            JSONArray story = owner.getJSONArray("story");
            for (int i = 0; i < story.length(); i++) {
                JSONObject media = story.getJSONObject(i);
                // media_type is 2 when the story entry has a video and 1 otherwise, and every item
                // still carries the image as its one candidate; for example, an entry with both
                // image and video yields type 2 with both image_versions2 and video_versions.
                JSONObject item = new JSONObject().put("media_type", media.has("video") ? 2 : 1)
                        .put("image_versions2", new JSONObject().put("candidates", new JSONArray().put(new JSONObject().put("url", media.getString("image")))))
                        .put("user", new JSONObject().put("pk", owner.getString("pk")).put("username", owner.getString("username")));
                if (media.has("video")) {
                    item.put("video_versions", new JSONArray().put(new JSONObject().put("url", media.getString("video"))));
                }
                items.put(item);
            }
            json(exchange, 200, new JSONObject().put("items", items).put("status", "ok"));
        } else {
            json(exchange, 404, new JSONObject().put("status", "fail").put("message", "not found"));
        }
    }

    private void login(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> form = new HashMap<>();
        // Parses the body as a URL-encoded form; pairs without "=" are dropped, and a repeated key
        // keeps its last value.
        for (String pair : new String(readAll(exchange), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        JSONObject user = null;
        // The loop does not stop at a match, so if two accounts share a username the later one is
        // used; a form without a username compares against null and finds no account.
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("username").equals(form.get("username"))) {
                user = accounts.getJSONObject(i);
            }
        }
        if (user == null) {
            json(exchange, 400, new JSONObject().put("status", "fail").put("message", "The username you entered doesn't belong to an account."));
        } else if (!user.getString("password").equals(form.get("password"))) {
            json(exchange, 400, new JSONObject().put("status", "fail").put("message", "The password you entered is incorrect."));
        } else {
            // The session id is a random UUID without dashes, which is 32 hex characters. Each
            // login adds a new entry, and earlier sessions for the same account stay valid.
            String session = UUID.randomUUID().toString().replace("-", "");
            sessions.put(session, user.getString("pk"));
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/; HttpOnly");
            // Only sessionid is read back by cookie(); the csrftoken value is random, and
            // ds_user_id carries the account's pk.
            exchange.getResponseHeaders().add("Set-Cookie", "csrftoken=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "ds_user_id=" + user.getString("pk") + "; Path=/");
            json(exchange, 200, new JSONObject().put("status", "ok").put("logged_in_user",
                    new JSONObject().put("pk", user.getString("pk")).put("username", user.getString("username"))));
        }
    }

    private JSONObject account(String pk) throws JSONException {
        // Putting the null check in the loop condition makes a null pk return null without
        // scanning.
        for (int i = 0; pk != null && i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("pk").equals(pk)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static String cookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        // With no Cookie header the loop runs zero times and null is returned; otherwise each part
        // is parsed on its own, and the first cookie with that name wins.
        for (String part : header == null ? new String[0] : header.split(";")) {
            for (HttpCookie cookie : HttpCookie.parse(part.trim())) {
                if (cookie.getName().equals(name)) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until end of stream in 4 KB chunks, so a body of any size is collected whole.
        for (int n; (n = exchange.getRequestBody().read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        return body.toByteArray();
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // HttpServer treats a length of 0 as chunked encoding, so an empty body is sent chunked;
        // any other length is sent as a fixed Content-Length.
        exchange.sendResponseHeaders(status, body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
