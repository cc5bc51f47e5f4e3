// Stand-in for mission control's HTTPS API (https://mission-control.example), for local runs and
// tests: serves the satellites from stubs/satellites.json and keeps the telemetry posted to it.
// Its certificate and key come from the JVM's javax.net.ssl.keyStore (stubs/mission-control.p12).
package missioncontrol;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class MissionControl {

    public static final List<String> telemetry = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Mission control stand-in on https://mission-control.example (127.0.0.1:443)");
    }

    public static HttpsServer start() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/api/satellites", exchange ->
                answer(exchange, Files.readAllBytes(Path.of("stubs/satellites.json"))));
        server.createContext("/api/telemetry", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
            System.out.println("TELEMETRY: " + body);
            telemetry.add(body);
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            reply.addProperty("received", body);
            answer(exchange, reply.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, byte[] json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, json.length);
        exchange.getResponseBody().write(json);
        exchange.close();
    }
}
