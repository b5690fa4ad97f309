// Stand-in for the studio's purchase portal (a server that can't be had here): a small HTTP server
// that takes the form POST at /v1/index.php?action=purchaseapp and keeps each purchase it receives.
// Start it with: mvn -q compile exec:java -Dexec.mainClass=example.studio.PurchasePortal
package example.studio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes each matching POST body as URL-encoded pairs, where a key with no '=' stores an empty
 * value, and appends the map to purchases; any other method or query under /v1/index.php gets a
 * 404 with "unknown action".
 */
public class PurchasePortal {
    /** Each purchase received: packagename, price and devicetoken. */
    public final List<Map<String, String>> purchases = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final HttpServer mServer;

    public PurchasePortal(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/v1/index.php", this::handle);
        mServer.start();
        System.out.println("Purchase portal listening on 127.0.0.1:" + port);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        String answer = "unknown action";
        if ("POST".equals(exchange.getRequestMethod())
                && "action=purchaseapp".equals(exchange.getRequestURI().getRawQuery())) {
            Map<String, String> purchase = new HashMap<String, String>();
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                String[] keyValue = pair.split("=", 2);
                purchase.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            purchases.add(purchase);
            status = 200;
            answer = "purchase saved: " + purchase.get("packagename");
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new PurchasePortal(80);
    }
}
