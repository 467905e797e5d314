// Stand-in for the ad server https://adserver.example (an ad service, not rebuilt here).
// GET /ads/from-app answers {"content": "<html>"} with an ad made from the request: it names the
// package and is sized to the width and height asked. Any other path gets 404.
// It answers over TLS with the self-signed certificate for adserver.example in adserver.p12 (made with
// keytool -genkeypair -keyalg RSA -dname CN=adserver.example -ext SAN=dns:adserver.example -validity 36500,
// password "adserver"). Run alone: java stubs/example/adserver/AdServer.java PORT; the app reaches it
// through the JVM's proxy setting (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT), whose CONNECT
// tunnels this server hands on to its TLS port, and trusts it through javax.net.ssl.trustStore (see pom.xml).
package example.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {

    private static final String KEY_STORE = "stubs/example/adserver/adserver.p12";
    private static final char[] PASSWORD = "adserver".toCharArray();

    private final HttpsServer https;
    private final ServerSocket proxy;
    /** The query of each ad request, in the order they came. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    public AdServer(int port) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
        proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        https.stop(0);
        try {
            proxy.close();
        } catch (IOException e) {
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Answers a proxy's CONNECT, then passes the bytes both ways between the app and the TLS port. */
    private void tunnel(Socket client) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            System.out.println("AdServer: " + head.substring(0, head.indexOf("\r\n")));
            OutputStream out = client.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                } catch (IOException e) {
                }
            });
            server.getInputStream().transferTo(out);
        } catch (IOException e) {
        }
    }

    protected void handle(HttpExchange exchange) throws IOException {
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

    protected static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        AdServer server = new AdServer(Integer.parseInt(args[0]));
        System.out.println("AdServer: listening on 127.0.0.1:" + server.port());
    }
}
