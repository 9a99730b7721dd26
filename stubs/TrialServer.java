// Stand-in for the app's trial server, which can't be had here. Run: java stubs/TrialServer.java
// It listens on 127.0.0.1:8080 and answers POST /updateTrailCount (form field id) with
// {"trial_count": <requests so far for that id>, "Trail": 0}. As a trial server stand-in it grants
// no trial: the limit is always 0, so every request is refused.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TrialServer {
    public static void main(String[] args) throws IOException {
        Map<String, Integer> counts = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/updateTrailCount", exchange -> {
            String id = "";
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                if (pair.startsWith("id=")) {
                    id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
                }
            }
            int count = counts.merge(id, 1, Integer::sum);
            byte[] body = ("{\"trial_count\": " + count + ", \"Trail\": 0}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Trial server stand-in on http://127.0.0.1:8080/");
    }
}
