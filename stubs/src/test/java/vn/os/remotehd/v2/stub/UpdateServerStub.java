/*
 * Stand-in for the maker's app update server (UpdateSoftwareActivity's update check, and the file
 * download DownloadManager makes from the URL it answers), on 127.0.0.1 at a free port:
 *
 *  - POST /app/update/remote with the form field version=<the app's version code>: answers
 *    {"update":1,"version_name","version_code","changelog","url","checksum"} when the build it was
 *    given is newer, else {"update":0,"message"}; without a readable version field it answers
 *    {"error":{"code":400,"message"}}. Like a typical form parser it reads the body only when it
 *    is sent as application/x-www-form-urlencoded. The checksum is the MD5 of the build file as it
 *    is at the time of the check.
 *  - GET /download/<file name>: the build file as it is at the time of the download.
 */
package vn.os.remotehd.v2.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServerStub {

    private final File build;
    private final int versionCode;
    private final String versionName;
    private final String changelog;
    private HttpServer server;

    /** The form fields of the last update check, as this server read them. */
    public final Map<String, String> lastCheck = new ConcurrentHashMap<>();

    public UpdateServerStub(File build, int versionCode, String versionName, String changelog) {
        this.build = build;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.changelog = changelog;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/app/update/remote", this::check);
        server.createContext("/download/", this::download);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** "127.0.0.1:port", for the setting api.ApiManager.host. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private String base() {
        return "http://" + address();
    }

    private void check(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        lastCheck.clear();
        List<String> type = exchange.getRequestHeaders().get("Content-Type");
        if (type != null && !type.isEmpty() && type.get(0) != null
                && type.get(0).startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    lastCheck.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        JSONObject reply = new JSONObject();
        try {
            String version = lastCheck.get("version");
            if (version == null || !version.matches("\\d+")) {
                reply.put("error", new JSONObject().put("code", 400).put("message", "version is required"));
            } else if (versionCode > Integer.parseInt(version)) {
                reply.put("update", 1)
                        .put("version_name", versionName)
                        .put("version_code", versionCode)
                        .put("changelog", changelog)
                        .put("url", base() + "/download/" + build.getName())
                        .put("checksum", md5(Files.readAllBytes(build.toPath())));
            } else {
                reply.put("update", 0).put("message", "No newer version than " + version);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        if (!name.equals(build.getName()) || !build.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(build.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        return String.format("%032x", new BigInteger(1, digest));
    }
}
