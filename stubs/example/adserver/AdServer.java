// Stand-in for the ad server http://adserver.example (an ad service, not rebuilt here).
// GET /ads/from-app answers {"content": "<html>"} with an ad made from the request: it names the
// package and is sized to the width and height asked. Any other path gets 404.
// Run alone: java stubs/example/adserver/AdServer.java PORT; the app reaches it through the JVM's
// proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
package example.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {

    private final HttpServer http;
    /** The query of each ad request, in the order they came. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    public AdServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        System.out.println("AdServer: " + exchange.getRequestMethod() + " " + uri);
        if (!"GET".equals(exchange.getRequestMethod()) || !"/ads/from-app".equals(uri.getPath())) {
            send(exchange, 404, "not found");
            return;
        }
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        requests.add(query);
        int width, height;
        try {
            width = Integer.parseInt(query.get("width"));
            height = Integer.parseInt(query.get("height"));
        } catch (NumberFormatException e) {
            send(exchange, 400, "width and height must be numbers");
            return;
        }
        String html = "<html><body style=\"margin:0\"><div style=\"width:" + width + "px;height:" + height
                + "px;background:#1b5e20;color:#ffffff\">Ad for " + query.get("package") + "</div></body></html>";
        send(exchange, 200, "{\"content\": \"" + jsonEscape(html) + "\"}");
    }

    private static String jsonEscape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(Integer.parseInt(args[0]));
        System.out.println("AdServer: listening on 127.0.0.1:" + server.port());
    }
}
