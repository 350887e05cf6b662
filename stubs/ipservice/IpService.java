/*
 * Stand-in for the two outside services the IP check screen (activity.IpCheck) calls:
 *  - api.ipify.org over https (https://api.ipify.org/?format=json): answers the caller's address as {"ip": "..."};
 *  - ip-api.com over http (http://ip-api.com/json/<ip>): answers that address's city, country, regionName, lat, lon
 *    and isp from a small table (stubs/ipservice/locations.json unless another file is given), or
 *    {"status":"fail",...} for an address the table does not know.
 * It listens on 127.0.0.1:443 (https, self-signed certificate for api.ipify.org in stubs/ipservice/server.p12) and
 * 127.0.0.1:80. The app's addresses stay as they are: the JVM reaches this machine through
 * -Djdk.net.hosts.file=stubs/ipservice/hosts and trusts the certificate through
 * -Djavax.net.ssl.trustStore=stubs/ipservice/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 * Paths are relative to the project directory.
 */
package ipservice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class IpService {

    static final String DIR = "stubs/ipservice/";
    static final String LOCATIONS = DIR + "locations.json";

    private static volatile String table = LOCATIONS;
    private static boolean started;

    public static void start() throws IOException, GeneralSecurityException {
        start(LOCATIONS);
    }

    // Starts both servers once; a later call only switches the location table they answer from.
    public static synchronized void start(String tableFile) throws IOException, GeneralSecurityException {
        table = tableFile;
        if (started) {
            return;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(DIR + "server.p12");
        try {
            keyStore.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The app asks for ?format=json; the address is the one this connection came from.
                JsonObject answer = new JsonObject();
                answer.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                send(exchange, answer);
            }
        });

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/json/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String ip = exchange.getRequestURI().getPath().substring("/json/".length());
                JsonObject locations = JsonParser.parseString(
                        new String(Files.readAllBytes(Paths.get(table)), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject answer = new JsonObject();
                if (locations.has(ip)) {
                    answer.addProperty("status", "success");
                    for (String key : locations.getAsJsonObject(ip).keySet()) {
                        answer.add(key, locations.getAsJsonObject(ip).get(key));
                    }
                } else {
                    answer.addProperty("status", "fail");
                    answer.addProperty("message", "invalid query");
                }
                answer.addProperty("query", ip);
                send(exchange, answer);
            }
        });

        https.start();
        http.start();
        started = true;
    }

    private static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // Usage: IpService [location table file]; runs until stopped.
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : LOCATIONS);
        System.out.println("IP services stand-in: https://api.ipify.org on 127.0.0.1:443, http://ip-api.com on 127.0.0.1:80, table " + table);
    }
}
