// Stand-in for the app's backend (the server behind Constant.SERVER_URL), which can't be had.
// It answers the app's JSON POSTs ({"method_name": ...}) from a data file (stubs/backend/backend.json):
// app_details, user_login, server_list and latest_version; any other method answers an error.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BackendServer {

    public static HttpServer start(int port, String dataFile) throws IOException {
        String path = dataFile == null ? "stubs/backend/backend.json" : dataFile;
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            JsonObject answer;
            try (InputStream in = exchange.getRequestBody()) {
                answer = answer(data, JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (RuntimeException e) {
                answer = null;
            }
            if (answer == null) {
                answer = new JsonObject();
                answer.addProperty("success", "0");
                answer.addProperty("message", "Unknown method or bad request");
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer.get("success").getAsString().equals("1") ? 200 : 400, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static JsonObject answer(JsonObject data, JsonObject request) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", "1");
        switch (text(request, "method_name")) {
            case "app_details":
                JsonObject app = data.getAsJsonObject("app");
                boolean known = text(app, "package_name").equals(text(request, "package_name"));
                answer.addProperty("isVerified", known ? text(app, "isVerified") : "-1");
                answer.addProperty("message", known ? text(app, "message") : "This app is not registered");
                return answer;
            case "user_login":
                for (JsonElement element : data.getAsJsonArray("users")) {
                    JsonObject user = element.getAsJsonObject();
                    if (text(user, "email").equals(text(request, "email")) && text(user, "password").equals(text(request, "password"))) {
                        answer.addProperty("isRegister", "1");
                        answer.addProperty("message", "Login successful");
                        for (String key : new String[]{"user_id", "name", "username", "email", "image"}) {
                            answer.addProperty(key, text(user, key));
                        }
                        return answer;
                    }
                }
                answer.addProperty("isRegister", "0");
                answer.addProperty("message", "Email or password is wrong");
                return answer;
            case "server_list":
                // Every server's certificate is the one CA certificate of the data file.
                JsonArray servers = data.getAsJsonArray("servers").deepCopy();
                for (JsonElement server : servers) {
                    server.getAsJsonObject().addProperty("ikev2_cert", text(data, "certificate"));
                }
                answer.addProperty("cert_value", text(data, "certificate"));
                answer.add("servers", servers);
                return answer;
            case "latest_version":
                String latest = text(data, "latest_version");
                answer.addProperty("versionName", latest);
                answer.addProperty("versionStatus", latest.equals(text(request, "version_name")) ? "0" : "1");
                return answer;
            default:
                return null;
        }
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : null);
        System.out.println("Backend on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
