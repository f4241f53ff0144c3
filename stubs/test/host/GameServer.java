// Stand-in for the game server (not run here): HTTPS on 127.0.0.1 for the .example host names that
// the app names, which the JVM flag -Djdk.net.hosts.file=stubs/test/host/hosts points at this machine.
// POST /api/apk/version answers with version.json (edit it while the server runs); POST
// /log/apk/log/report prints and keeps each crash report's logContent; GET on any other path answers a
// small HTML page. The self-signed certificate (server.p12, also the app's trust store) is made on
// first start. Run from the project root: java stubs/test/host/GameServer.java
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    public static final Path DIR = Paths.get("stubs", "test", "host");
    public static final Path KEYSTORE = DIR.resolve("server.p12");
    public static final String HOSTS = "game.example,game1.example,game2.example,game3.example,"
            + "game4.example,game5.example,web.example,standby.example";
    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        start(443, DIR.resolve("version.json"));
        System.out.println("game server stand-in on https://127.0.0.1:443 (" + HOSTS + ")");
    }

    public static HttpsServer start(int port, Path versionFile) throws Exception {
        char[] password = "changeit".toCharArray();
        if (!Files.exists(KEYSTORE)) {
            String san = "SAN=dns:" + HOSTS.replace(",", ",dns:");
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "game", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=game.example", "-ext", san, "-storetype", "PKCS12",
                    "-keystore", KEYSTORE.toString(), "-storepass", "changeit").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + KEYSTORE);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE.toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> handle(exchange, versionFile));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path versionFile) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(method + " " + exchange.getRequestHeaders().getFirst("Host") + path);
        if (method.equals("POST") && path.equals("/api/apk/version")) {
            reply(exchange, 200, "application/json", Files.readString(versionFile));
        } else if (method.equals("POST") && path.equals("/log/apk/log/report")) {
            for (String field : body.split("&")) {
                if (field.startsWith("logContent=")) {
                    String report = URLDecoder.decode(field.substring(11), StandardCharsets.UTF_8);
                    REPORTS.add(report);
                    System.out.println(report);
                }
            }
            reply(exchange, 200, "application/json", "{\"code\":0}");
        } else if (method.equals("GET")) {
            reply(exchange, 200, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><body><h1>Game</h1><p>" + path + "</p></body></html>");
        } else {
            reply(exchange, 404, "text/plain", "not found");
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
