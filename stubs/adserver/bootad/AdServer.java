/*
 * Stand-in for the boot-ad service at https://api.example (stubs/): an HTTPS server on port 443 of this
 * machine. POST /bootad/bootaddata answers by the posted scenicId: where the ads folder (stubs/adserver/ads,
 * or the system property adserver.ads) holds <scenicId>.png, status true with that image's URL, which it
 * serves under /ads/; otherwise status false. The hosts file and keystore beside it point api.example here.
 */
package bootad;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdServer {
    private static final String DIR = "stubs/adserver";
    private static final char[] PASSWORD = "changeit".toCharArray();

    /** Starts the server unless one is already listening on port 443. */
    public static synchronized void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "/api.example.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/bootad/bootaddata", AdServer::bootAd);
        server.createContext("/ads/", exchange -> {
            Path image = ads().resolve(exchange.getRequestURI().getPath().substring("/ads/".length()));
            if (Files.isRegularFile(image)) {
                send(exchange, "image/png", Files.readAllBytes(image));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
    }

    private static Path ads() {
        return Paths.get(System.getProperty("adserver.ads", DIR + "/ads"));
    }

    private static void bootAd(HttpExchange exchange) throws IOException {
        String scenicId = "";
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8).equals("scenicId")) {
                scenicId = URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
            }
        }
        String json = "{\"status\":false}";
        if (scenicId.matches("\\d+") && Files.isRegularFile(ads().resolve(scenicId + ".png"))) {
            json = "{\"status\":true,\"data\":{\"url\":\"https://api.example/ads/" + scenicId + ".png\"}}";
        }
        send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
