/*
 * Stand-in for the news web service that helper.url() names, which can't be reached here. It
 * answers POST .../getNewCatWise.php from the items in stubs/news.json, serves their images from
 * stubs/images and each item's page (its guid) at /news/<nid>. It listens on 127.0.0.1 only.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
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

public class NewsService {

    private static final Path DIR = Paths.get("stubs");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, List<Map<String, String>>> news;
    private final HttpServer server;

    /** Starts serving on 127.0.0.1 at the given port, 0 for any free one. */
    public NewsService(int port) throws IOException {
        try (Reader in = Files.newBufferedReader(DIR.resolve("news.json"))) {
            news = GSON.fromJson(in, new TypeToken<Map<String, List<Map<String, String>>>>() { }.getType());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address for the setting news.service.url. */
    public String url() {
        return base() + "/websevice/";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.endsWith("/getNewCatWise.php") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = page(form.get("cat_id"), Integer.parseInt(form.get("limitvalue"))).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/news/")) {
            Map<String, String> item = find(path.substring("/news/".length()));
            if (item != null) {
                body = ("<html><body><h1>" + item.get("ntitle") + "</h1>" + item.get("ncontent") + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.startsWith("/images/")) {
            Path file = DIR.resolve(path.substring(1)).normalize();
            if (file.startsWith(DIR.resolve("images")) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Up to 10 items of the category from the offset on, as one line of JSON. */
    private String page(String category, int offset) {
        List<Map<String, String>> items = news.getOrDefault(category, List.of());
        List<Map<String, String>> reply = new ArrayList<>();
        for (int i = offset; i < items.size() && reply.size() < 10; i++) {
            Map<String, String> item = new LinkedHashMap<>(items.get(i));
            item.put("image", base() + item.get("image"));
            item.put("guid", base() + item.get("guid"));
            reply.add(item);
        }
        return GSON.toJson(Map.of("news", reply));
    }

    private Map<String, String> find(String nid) {
        for (List<Map<String, String>> items : news.values()) {
            for (Map<String, String> item : items) {
                if (nid.equals(item.get("nid"))) {
                    return item;
                }
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
