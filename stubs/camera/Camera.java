/*
 * Stand-in for the hook camera's HTTP PTZ side (a device, not rebuilt here): the zoom and preset
 * calls that the app sends with xUtils. Run it with `java stubs/camera/Camera.java PORT` and store
 * 127.0.0.1:PORT as the camera IP on the settings screen. It checks the camera's admin / 123456,
 * keeps the zoom and preset it is told, and prints one line per command it takes or refuses.
 * It is not compiled into the app.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Camera {

    private static String zoomDirection = "stop";
    private static String zoomAutostop = "0";
    private static String preset = "none";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/HAPI/V1.0/ptz_ctrl/zoom", exchange -> {
            Map<String, String> query = query(exchange);
            if (refused(exchange, query)) {
                return;
            }
            zoomDirection = query.getOrDefault("direction", zoomDirection);
            zoomAutostop = query.getOrDefault("autostop", "0");
            answer(exchange, 200, "zoom " + zoomDirection + " autostop " + zoomAutostop);
        });
        server.createContext("/HAPI/V1.0/ptz_ctrl/preset", exchange -> {
            Map<String, String> query = query(exchange);
            if (refused(exchange, query)) {
                return;
            }
            if (!"call".equals(query.get("method")) || !query.containsKey("presetno")) {
                answer(exchange, 400, "preset refused: method " + query.get("method") + ", presetno " + query.get("presetno"));
                return;
            }
            preset = query.get("presetno");
            answer(exchange, 200, "preset call " + preset);
        });
        server.start();
        System.out.println("camera on 127.0.0.1:" + port);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static boolean refused(HttpExchange exchange, Map<String, String> query) throws IOException {
        if ("admin".equals(query.get("username")) && "123456".equals(query.get("password"))) {
            return false;
        }
        answer(exchange, 401, "refused " + exchange.getRequestURI().getPath() + ": wrong username or password");
        return true;
    }

    private static void answer(HttpExchange exchange, int status, String line) throws IOException {
        System.out.println(line);
        byte[] body = ("{\"code\":" + status + ",\"msg\":\"" + line + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
