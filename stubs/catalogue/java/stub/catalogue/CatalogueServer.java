// Stand-in for the catalogue server behind HttpManager.baseUrl (no such server can be had here):
// a small working replacement that computes each answer from catalogue.json.
package stub.catalogue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public final class CatalogueServer {
    private static final int PAGE_SIZE = 10;

    static final class Song { String songCode, name; int duration; String downUrl; long fileSize; int playCount; String pTime; }
    static final class Category { String cateCode, cateName, navImg = ""; int isHome; List<Song> songs = new ArrayList<>(); }
    static final class Tab { String name, cateCode; List<Category> categories = new ArrayList<>(); }
    static final class Catalogue { List<Tab> tabs = new ArrayList<>(); }

    private final Gson gson = new Gson();
    private final Catalogue catalogue;
    private final HttpServer server;
    private final ExecutorService executor;

    private CatalogueServer(Catalogue catalogue, HttpServer server, ExecutorService executor) {
        this.catalogue = catalogue;
        this.server = server;
        this.executor = executor;
    }

    public static CatalogueServer start() throws IOException {
        return start(0);
    }

    /** Serves on the given port of 127.0.0.1 (0: any free one). */
    public static CatalogueServer start(int port) throws IOException {
        Catalogue catalogue;
        try (InputStream in = CatalogueServer.class.getResourceAsStream("/catalogue.json")) {
            if (in == null) throw new IOException("catalogue.json is not on the class path");
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                catalogue = new Gson().fromJson(reader, Catalogue.class);
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "catalogue-stub");
            t.setDaemon(true);
            return t;
        });
        CatalogueServer stub = new CatalogueServer(catalogue, http, executor);
        http.createContext("/", stub::handle);
        http.setExecutor(executor);
        http.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            exchange.getRequestBody().readAllBytes();
            List<?> data = "/".equals(exchange.getRequestURI().getPath())
                    ? answer(parseQuery(exchange.getRequestURI().getRawQuery())) : null;
            JsonObject body = new JsonObject();
            body.addProperty("code", data == null ? "404" : "0");
            body.addProperty("msg", data == null ? "unknown action" : "ok");
            if (data != null) body.add("data", gson.toJsonTree(data));
            byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(data == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The answer's data list, or null when the action, tab or category is unknown. */
    private List<?> answer(Map<String, String> query) {
        String action = query.getOrDefault("a", "");
        if (action.equals("songtab")) {
            return catalogue.tabs.stream().map(t -> without(t, "categories")).collect(Collectors.toList());
        }
        String ptime = query.getOrDefault("ptime", "");
        for (Tab tab : catalogue.tabs) {
            if (action.equals(tab.cateCode + "allcategory")) {
                return tab.categories.stream().map(c -> without(c, "songs")).collect(Collectors.toList());
            }
            if (action.equals("top" + tab.cateCode)) {
                return page(tab.categories.stream().flatMap(c -> c.songs.stream()).collect(Collectors.toList()), ptime);
            }
            if (action.equals(tab.cateCode + "categorydata")) {
                String cateCode = query.getOrDefault("catecode", "");
                for (Category category : tab.categories) {
                    if (category.cateCode.equals(cateCode)) return page(category.songs, ptime);
                }
                return null;
            }
        }
        return null;
    }

    /** Newest first, only those strictly older than ptime when it is given, at most one page. */
    private List<JsonObject> page(List<Song> songs, String ptime) {
        URI base = URI.create(url());
        return songs.stream()
                .filter(s -> ptime.isEmpty() || s.pTime.compareTo(ptime) < 0)
                .sorted(Comparator.comparing((Song s) -> s.pTime).reversed())
                .limit(PAGE_SIZE)
                .map(s -> {
                    JsonObject song = gson.toJsonTree(s).getAsJsonObject();
                    song.addProperty("downUrl", base.resolve(s.downUrl).toString());
                    return song;
                })
                .collect(Collectors.toList());
    }

    /** The entity as JSON, without its nested list. */
    private JsonObject without(Object entity, String member) {
        JsonObject json = gson.toJsonTree(entity).getAsJsonObject();
        json.remove(member);
        return json;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
