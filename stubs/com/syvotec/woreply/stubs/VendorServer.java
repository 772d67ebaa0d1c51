package com.syvotec.woreply.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syvotec.wozhuan3.common.lists.LoginEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's server (accounts, device registration, VIP codes, backups, updates,
 * feedback and the forwarding relays), which can't be had. A small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) answering what SmsUrls builds: SERVER + "/api" (and the fallback host
 * "/api2") + the endpoint path, in the format the app's code reads; encoded payloads go through the
 * app's own LoginEncoder.
 * <ul>
 * <li>/regall keeps an account (phone, password, nickname); /login accepts that account's password
 * and refuses others with the app's codes (1 input, 2 bad login);</li>
 * <li>/regAutoReply records the device and never sends a licence; /regAutoReplyVipP2 refuses every
 * code ("failed"); /unregVipAutoReply answers "ok";</li>
 * <li>/backup3 keeps the backup per device and user, /restore3 returns it (or "failed");</li>
 * <li>/versionEn answers the version set with setVersion (404 while none is set); downloads 404;</li>
 * <li>/regweb answers "ok"; /feedback, the relays (sendweb, sendwx, sendnet, wzbotSave, emailSave)
 * and the stats (stat, events) answer success.</li>
 * </ul>
 * Every request body is kept per path (bodies(path); a GET keeps its query). Nothing in it grants
 * VIP or a licence.
 */
public class VendorServer {
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, List<String>> bodies = new HashMap<>();
    /** userName → {password, phone, nickname} */
    private final Map<String, String[]> accounts = new HashMap<>();
    /** deviceId + "|" + username → backupString */
    private final Map<String, String> backups = new HashMap<>();
    private String version;
    private long releaseDate;

    private VendorServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port). */
    public static VendorServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final VendorServer vendorServer = new VendorServer(httpServer);
        httpServer.createContext("/", exchange -> vendorServer.handle(exchange));
        httpServer.start();
        return vendorServer;
    }

    /** "http://127.0.0.1:&lt;port&gt;", the value for SmsUrls.SERVER. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The request bodies received on a path (e.g. "/api/backup3"), in order. */
    public synchronized List<String> bodies(String path) {
        List<String> list = bodies.get(path);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** The version /versionEn answers, released now. */
    public synchronized void setVersion(String version) {
        this.version = version;
        this.releaseDate = System.currentTimeMillis();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the stand-in alone: port from the first argument, else from woreply.server, else 18080. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : URI.create(System.getProperty("woreply.server", "http://127.0.0.1:18080")).getPort();
        VendorServer vendorServer = start(port);
        if (args.length > 1) {
            vendorServer.setVersion(args[1]);
        }
        System.out.println("vendor server stand-in at " + vendorServer.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getQuery()
                    : read(exchange.getRequestBody());
            String answer;
            synchronized (this) {
                List<String> list = bodies.get(path);
                if (list == null) {
                    list = new ArrayList<>();
                    bodies.put(path, list);
                }
                list.add(body == null ? "" : body);
                answer = answer(path, body == null ? "" : body);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // no charset: JsonPoster reads Volley's ISO-8859-1 text back as UTF-8
            exchange.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The answer to a request, null for 404. */
    private String answer(String path, String body) {
        if (!path.startsWith("/api/") && !path.startsWith("/api2/")) {
            return null; // e.g. /download/<apk>: no update file here
        }
        String endpoint = path.substring(path.indexOf('/', 1));
        switch (endpoint) {
            case "/regall":
                return regAll(json(body));
            case "/login":
                return login(json(LoginEncoder.crypt(string(json(body), "loginRequest"), "login")));
            case "/regAutoReply":
                return regAutoReply();
            case "/regAutoReplyVipP2":
                return "failed";
            case "/unregVipAutoReply":
            case "/regweb":
                return "ok";
            case "/backup3": {
                JsonObject request = json(body);
                backups.put(string(request, "deviceId") + "|" + string(request, "username"), string(request, "backupString"));
                return "ok";
            }
            case "/restore3": {
                JsonObject request = json(body);
                String backup = backups.get(string(request, "deviceId") + "|" + string(request, "username"));
                return backup == null ? "failed" : backup;
            }
            case "/versionEn":
                if (version == null) {
                    return null;
                }
                JsonObject info = new JsonObject();
                info.addProperty("version", version);
                info.addProperty("releaseDate", releaseDate);
                info.addProperty("desc", "");
                return info.toString();
            case "/feedback":
            case "/sendweb":
            case "/sendwx":
            case "/sendnet":
            case "/emailSave":
            case "/wzbotSave":
            case "/stat":
            case "/events":
                return "{\"success\":true}";
            default:
                return null;
        }
    }

    /** Keeps the account; codes as EditRegisterActivity reads them: 1 input, 2 phone taken, 3 name taken. */
    private String regAll(JsonObject request) {
        String userName = string(request, "userName");
        String password = string(request, "userPasswd");
        String phone = string(request, "phoneNumber");
        JsonObject response = new JsonObject();
        int code = 0;
        if (isBlank(userName) || isBlank(password)) {
            code = 1;
        } else {
            for (String[] account : accounts.values()) {
                if (!isBlank(phone) && phone.equals(account[1])) {
                    code = 2;
                }
            }
            if (code == 0 && accounts.containsKey(userName)) {
                code = 3;
            }
        }
        if (code == 0) {
            accounts.put(userName, new String[]{password, phone, string(request, "nickName")});
        }
        response.addProperty("successful", code == 0);
        response.addProperty("code", code);
        return response.toString();
    }

    /** Accepts a kept account's password; codes as EditLoginActivity reads them: 1 input, 2 bad login. */
    private String login(JsonObject request) {
        String userName = string(request, "userName");
        String password = string(request, "userPasswd");
        String[] account = userName == null ? null : accounts.get(userName);
        JsonObject response = new JsonObject();
        if (isBlank(userName) || isBlank(password)) {
            response.addProperty("successful", false);
            response.addProperty("code", 1);
        } else if (account == null || !account[0].equals(password)) {
            response.addProperty("successful", false);
            response.addProperty("code", 2);
        } else {
            response.addProperty("successful", true);
            response.addProperty("code", 0);
            response.addProperty("mobileNumber", account[1]);
            response.addProperty("nickName", account[2]);
            response.addProperty("hasBackup", backups.containsKey(string(request, "deviceId") + "|" + userName));
        }
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("loginResponse", LoginEncoder.crypt(response.toString(), "loginResponse"));
        return wrapper.toString();
    }

    /** The device is recorded with the bodies; the answer holds no licence (no lc_json, LCRemainDays, wxExtraInfo). */
    private String regAutoReply() {
        JsonObject response = new JsonObject();
        response.addProperty("disabled", false);
        response.addProperty("backup", false);
        response.addProperty("popupMessage", "");
        response.addProperty("uploadDebugInfo", false);
        response.add("otherProps", new JsonObject());
        return response.toString();
    }

    private JsonObject json(String text) {
        JsonObject object = text == null ? null : gson.fromJson(text, JsonObject.class);
        return object == null ? new JsonObject() : object;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
