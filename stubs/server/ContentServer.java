/*
 * Stand-in for the app's content server, which can't be had here. It serves the live TV, movies and
 * TV series lists from catalog.tsv beside it (kind, id, title, image file per line), page by page
 * as the JSON arrays that the grids read, and the poster images those entries name from the PNG
 * files beside it. Run from the repository root: java stubs/server/ContentServer.java [port]
 * (default 8080, the port of the app's default base URL).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {

    static final int PAGE_SIZE = 12;
    static final Path DIR = Path.of("stubs", "server");
    /** Each list's path and the JSON keys of its entries' id, title and image URL. */
    static final Map<String, String[]> KEYS = Map.of(
            "/live_tv", new String[] {"live_tv_id", "tv_name", "poster_url"},
            "/movies", new String[] {"videos_id", "title", "thumbnail_url"},
            "/tv_series", new String[] {"videos_id", "title", "thumbnail_url"});

    public static void main(String[] args) throws IOException {
        Map<String, List<String[]>> lists = new HashMap<>();
        for (String line : Files.readAllLines(DIR.resolve("catalog.tsv"))) {
            String[] entry = line.split("\t");
            lists.computeIfAbsent("/" + entry[0], kind -> new ArrayList<>()).add(entry);
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                Path file = DIR.resolve(Path.of(path).getFileName().toString());
                if (Files.isRegularFile(file)) send(exchange, 200, "image/png", Files.readAllBytes(file));
                else send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String[] keys = KEYS.get(path);
            String query = exchange.getRequestURI().getQuery();
            if (keys == null || query == null || !query.matches("page=\\d{1,9}")) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            List<String[]> list = lists.getOrDefault(path, List.of());
            int from = (Integer.parseInt(query.substring(5)) - 1) * PAGE_SIZE;
            String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
            StringBuilder json = new StringBuilder("[");
            for (int i = from; i >= 0 && i < Math.min(from + PAGE_SIZE, list.size()); i++) {
                String[] entry = list.get(i);
                if (json.length() > 1) json.append(',');
                json.append(String.format("{\"%s\":\"%s\",\"%s\":\"%s\",\"%s\":\"%s\"}", keys[0], quote(entry[1]),
                        keys[1], quote(entry[2]), keys[2], quote(images + entry[3])));
            }
            send(exchange, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("Content server on http://localhost:" + port + "/");
    }

    static String quote(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
