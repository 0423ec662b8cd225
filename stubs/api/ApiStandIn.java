/*
 * Stand-in for the app's video API, which can't be had here. It answers the list_api, related_api
 * and random_api URLs of src/main/res/values/strings.xml with {"data":[...]}, computed from the
 * entries of videos.tsv beside this file, and serves thumbnail.png for every thumbnail path.
 * JDK classes only; from the project's folder:  java stubs/api/ApiStandIn.java [port]
 */
package api;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ApiStandIn {
    /** The port that strings.xml names. */
    public static final int PORT = 8089;
    /** Entries in one page of the list. */
    public static final int PAGE = 15;
    private static final Path FILES = Paths.get("stubs", "api");
    private static final Random random = new Random();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("API stand-in listening on http://localhost:" + port + "/api/");
    }

    /**
     * Starts the server on the loopback address. Paths in the data (thumbnails) become URLs on it.
     */
    public static HttpServer start(int port) throws IOException {
        final List<Map<String, String>> videos = read(FILES.resolve("videos.tsv"), "http://localhost:" + port);
        final byte[] thumbnail = Files.readAllBytes(FILES.resolve("thumbnail.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/list", exchange -> {
            int offset = Integer.parseInt(query(exchange).getOrDefault("offset", "0"));
            int from = Math.min(offset, videos.size());
            sendJson(exchange, videos.subList(from, Math.min(from + PAGE, videos.size())));
        });
        server.createContext("/api/related", exchange -> {
            Map<String, String> query = query(exchange);
            List<Map<String, String>> related = new ArrayList<>();
            for (Map<String, String> video : videos) {
                if (video.get("author").equals(query.get("author")) && !video.get("yid").equals(query.get("n"))) {
                    related.add(video);
                }
            }
            sendJson(exchange, related);
        });
        server.createContext("/api/random", exchange ->
                sendJson(exchange, List.of(videos.get(random.nextInt(videos.size())))));
        server.createContext("/", exchange -> {
            boolean image = exchange.getRequestURI().getPath().endsWith(".png");
            send(exchange, image ? 200 : 404, "image/png", image ? thumbnail : new byte[0]);
        });
        server.start();
        return server;
    }

    /**
     * Reads the entries of a tab-separated file whose first line names the fields.
     */
    public static List<Map<String, String>> read(Path file, String base) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] names = lines.get(0).split("\t");
        List<Map<String, String>> entries = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            Map<String, String> entry = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) {
                entry.put(names[i], values[i].startsWith("/") ? base + values[i] : values[i]);
            }
            entries.add(entry);
        }
        return entries;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        return query;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, List<Map<String, String>> entries) throws IOException {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (Map<String, String> entry : entries) {
            json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{");
            String separator = "";
            for (Map.Entry<String, String> field : entry.entrySet()) {
                json.append(separator).append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                separator = ",";
            }
            json.append('}');
        }
        json.append("]}");
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String value) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
