/*
 * Replacement for the theme server, which can't be had here. POST /inputapi/theme/list with a
 * numeric form field width answers the themes of a catalogue file as JSON, with preview and logo
 * URLs on this server built from the request's Host; GET /inputapi/theme/image/<id>/... answers
 * that theme's image from beside the catalogue.
 *
 *     java stubs/themeserver/ThemeServer.java <port> stubs/themeserver/catalogue.txt
 *
 * The app keeps its own URL: point the JVM's proxy (http.proxyHost, http.proxyPort) at this
 * server, which matches each request by its path.
 */
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ThemeServer {
    private static final String LIST_PATH = "/inputapi/theme/list";
    private static final String IMAGE_PATH = "/inputapi/theme/image/";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Theme server listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on loopback; port 0 takes a free one. */
    public static HttpServer start(int port, Path catalogue) throws IOException {
        final List<String[]> themes = new ArrayList<>();
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                themes.add(line.split("\\|", -1));
            }
        }
        final Path dir = catalogue.toAbsolutePath().getParent();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(LIST_PATH, exchange -> list(exchange, themes));
        server.createContext(IMAGE_PATH, exchange -> image(exchange, themes, dir));
        server.start();
        return server;
    }

    private static void list(HttpExchange exchange, List<String[]> themes) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String width = null;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2 && "width".equals(URLDecoder.decode(field[0], StandardCharsets.UTF_8))) {
                width = URLDecoder.decode(field[1], StandardCharsets.UTF_8);
            }
        }
        if (width == null || !width.matches("\\d+")) {
            send(exchange, 400, "text/plain", "numeric width required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + IMAGE_PATH;
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (String[] theme : themes) {
            if (json.charAt(json.length() - 1) == '}') {
                json.append(',');
            }
            json.append("{\"id\":").append(Integer.parseInt(theme[0]))
                    .append(",\"googlePlayUrl\":").append(quote(theme[1]))
                    .append(",\"previewUrl\":").append(quote(base + theme[0] + "/preview.png"))
                    .append(",\"logoUrl\":").append(quote(base + theme[0] + "/logo.png"))
                    .append('}');
        }
        json.append("]}");
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange exchange, List<String[]> themes, Path dir) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(IMAGE_PATH.length()).split("/");
        for (String[] theme : themes) {
            if (parts.length == 2 && theme[0].equals(parts[0]) && Files.isRegularFile(dir.resolve(theme[2]))
                    && (parts[1].equals("preview.png") || parts[1].equals("logo.png"))) {
                send(exchange, 200, "image/png", Files.readAllBytes(dir.resolve(theme[2])));
                return;
            }
        }
        send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            out.write(body);
        }
    }
}
