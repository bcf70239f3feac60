package vn.os.remotehd.v2.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the search-tracking servers the online screens report a search to
 * (GET /app/tracking?q=...&source=youtube|soundcloud|mixcloud&mac=...; the app ignores the reply).
 * It keeps every report as "source:q" and answers a JSON object with the number of reports of that
 * source so far. The same backend's YouTube link service, GET /app/getyoutubelink?youtube_id=...,
 * answers with no link, as for a video it cannot resolve. HTTP on 127.0.0.1, on a port the system
 * picks; point api.ApiManager.host at {@link #address()}.
 */
public final class TrackingServer {

    /** "source:q" of every report, in order. */
    public final List<String> reports = new CopyOnWriteArrayList<>();

    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/tracking", this::track);
        server.createContext("/app/getyoutubelink", exchange -> KaraokeBoxStub.send(exchange, "application/json", "{}".getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** "127.0.0.1:<port>". */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void track(HttpExchange exchange) throws IOException {
        String q = "", source = "";
        String raw = exchange.getRequestURI().getRawQuery();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            String[] pair = part.split("=", 2);
            String value = pair.length == 2 ? URLDecoder.decode(pair[1], "UTF-8") : "";
            if (pair[0].equals("q")) q = value;
            if (pair[0].equals("source")) source = value;
        }
        reports.add(source + ":" + q);
        long count = 0;
        for (String report : reports) {
            if (report.startsWith(source + ":")) count++;
        }
        KaraokeBoxStub.send(exchange, "application/json", ("{\"count\":" + count + "}").getBytes(StandardCharsets.UTF_8));
    }
}
