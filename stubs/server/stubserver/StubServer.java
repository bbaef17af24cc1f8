/*
 * Stand-in for the app's API server (the real one is not available here): a small JDK-only HTTPS
 * server on this machine. Its data are plain files in stubs/server/data (users, plugins, the app
 * version, the files it serves); what it learns (verified devices, reg ids, logs) goes to its work
 * folder. Each reply is computed from the request and those data.
 *
 * System properties: stub.server.data, stub.server.work, stub.server.keystore (JKS, password
 * "changeit"), stub.server.port (443), stub.server.http.port (80, the payment order endpoint).
 */
package stubserver;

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
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** The key the server XORs a plugin file with when its URL has no ".apk". */
    static final byte[] PLUGIN_KEY = "DAPP-PLUGIN".getBytes(StandardCharsets.US_ASCII);
    static final String COOKIE = "DAPPSESSID";

    private static StubServer running;

    final File data;
    public final File work;
    private final HttpsServer server;
    private final HttpServer plain;
    private final SecureRandom random = new SecureRandom();
    /** session id -> user name */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** session id -> the device sign it was opened from */
    final Map<String, String> sessionDevice = new ConcurrentHashMap<>();
    /** device sign -> user name waiting for the SMS check */
    final Map<String, String> pendingDevice = new ConcurrentHashMap<>();
    /** device sign -> the SMS code sent for it */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    private StubServer(File data, File work, int port, int plainPort, File keystore) throws Exception {
        this.data = data;
        this.work = work;
        work.mkdirs();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/index.php", this::api);
        server.createContext("/files/", this::files);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        // the payment order endpoint is plain HTTP
        plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), plainPort), 0);
        plain.createContext("/v1/pay/bankgo", ex -> {
            try {
                byte[] body = Json.write(Api.payOrder(this, params(ex))).getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", body);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        plain.setExecutor(server.getExecutor());
        plain.start();
    }

    /** Starts the server from the system properties, once per JVM. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer(new File(System.getProperty("stub.server.data", "stubs/server/data")),
                        new File(System.getProperty("stub.server.work", "target/stub-server")),
                        Integer.getInteger("stub.server.port", 443), Integer.getInteger("stub.server.http.port", 80),
                        new File(System.getProperty("stub.server.keystore", "target/stub-server/server.jks")));
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.plain.stop(0);
            running = null;
        }
    }

    /** Forgets what the server learnt: sessions, verified devices, reg ids, logs. */
    public void reset() {
        sessions.clear();
        sessionDevice.clear();
        pendingDevice.clear();
        smsCodes.clear();
        for (String name : new String[] {"verified.txt", "regid.txt", "plugin.log", "server.log", "version.json",
                "users.json", "approvals.txt", "devices.txt"}) {
            new File(work, name).delete();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on https://api.example/ (127.0.0.1)");
        Thread.currentThread().join();
    }

    // ---- the API ------------------------------------------------------------------------------

    private void api(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            Map<String, Object> params = params(ex);
            String action = query.getOrDefault("action", "") + "/" + query.getOrDefault("do", "");
            String sid = cookie(ex);
            Map<String, Object> reply = Api.handle(this, action, params, sid, ex);
            send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("error " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void files(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        File f = new File(new File(data, "files"), name);
        if (name.isEmpty() || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(f.toPath());
        log("file " + name);
        if (!name.contains(".apk") && !name.endsWith(".png")) {
            body = xor(body);
        }
        send(ex, 200, "application/octet-stream", body);
    }

    static byte[] xor(byte[] in) {
        byte[] out = new byte[in.length];
        for (int k = 0; k < in.length; k++) {
            out[k] = (byte) (in[k] ^ PLUGIN_KEY[k % PLUGIN_KEY.length]);
        }
        return out;
    }

    // ---- helpers ------------------------------------------------------------------------------

    String newSession(String user, String device) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, user);
        sessionDevice.put(id, device);
        return id;
    }

    /** Ends the request's session, or with no session cookie every session of the device. */
    void endSession(String id, String device) {
        for (String sid : new ArrayList<>(sessions.keySet())) {
            if (sid.equals(id) || id.isEmpty() && device.equals(sessionDevice.get(sid))) {
                sessions.remove(sid);
                sessionDevice.remove(sid);
            }
        }
    }

    /** Whether the user has a session open. */
    public boolean hasSession(String user) {
        return sessions.containsValue(user);
    }

    String smsCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static String cookie(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList());
        for (String header : cookies) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    private static Map<String, Object> params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String body = buf.toString(StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            return Json.object(body);
        }
        return new LinkedHashMap<>(form(body));
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- data and state files -----------------------------------------------------------------

    Object readData(String name) throws IOException {
        File override = new File(work, name);
        File f = override.isFile() ? override : new File(data, name);
        return Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    File dataFile(String name) {
        return new File(new File(data, "files"), name);
    }

    synchronized List<String[]> readTable(String name) throws IOException {
        File f = new File(work, name);
        List<String[]> rows = new ArrayList<>();
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) {
                    rows.add(line.split("\t", -1));
                }
            }
        }
        return rows;
    }

    synchronized void writeTable(String name, List<String> rows) throws IOException {
        StringBuilder b = new StringBuilder();
        for (String row : rows) {
            b.append(row).append('\n');
        }
        Files.write(new File(work, name).toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
    }

    synchronized void append(String name, String line) throws IOException {
        Files.write(new File(work, name).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    void log(String line) {
        try {
            append("server.log", line);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static String md5(File f) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath())));
    }

    static String md5Of(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] d) {
        StringBuilder b = new StringBuilder();
        for (byte x : d) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }

    static Map<String, Object> reply(int code, String msg, Object ext) {
        Map<String, Object> m = new HashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (ext != null) {
            m.put("ext", ext);
        }
        return m;
    }
}
