/*
 * Stand-in for the app's own music server, which can't be had: a small HTTP server (JDK only)
 * that reads the catalogue file beside it and answers the app's POSTed form requests by filtering
 * it, ten items a page. Song urls point at its /media/ path, where it serves no audio. Run it with
 *   java stubs/server/stubserver/StubServer.java [port] [catalogue]
 * and point the app's server setting at http://localhost:<port>/.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class StubServer {
    static final int PAGE_SIZE = 10;
    /** Catalogue lines by their kind: artist, album, song, banner, playlist, account. */
    private final Map<String, List<String[]>> catalogue = new HashMap<>();
    public final List<String> suggestions = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public StubServer(int port, Path file) throws IOException {
        for (String line : Files.readAllLines(file)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] fields = line.split("\\|", -1);
                catalogue.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            byte[] reply = answer(form).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/catalogue.txt"));
        System.out.println("Stub server on http://localhost:" + stub.port() + "/");
    }

    String answer(Map<String, String> form) {
        String text = form.getOrDefault("text", "").replace("%20", " ").toLowerCase();
        String type = form.getOrDefault("type", "");
        String id = form.getOrDefault("cat_id", "");
        int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
        List<String[]> songs = kind("song");
        switch (form.getOrDefault("method", "")) {
            case "account":
                String[] account = kind("account").stream().filter(a -> a[1].equals(form.get("device_id"))).findFirst()
                        .orElse(new String[]{"", "", "0", ""});
                return "{\"status\":\"1\",\"code\":" + q(account[2]) + ",\"message\":" + q(account[3]) + "}";
            case "home":
                List<String[]> trending = new ArrayList<>(songs);
                trending.sort((a, b) -> Integer.parseInt(b[5]) - Integer.parseInt(a[5]));
                return ok(lists("banners", kind("banner"), 1) + "," + lists("albums", kind("album"), 1) + ","
                        + lists("artists", kind("artist"), 1) + "," + songs(trending, 1));
            case "song_search":
                List<String> found = new ArrayList<>();
                if (type.isEmpty() || type.equals("song")) {
                    found.add(songs(matching(songs, s -> s[2], text), page));
                }
                if (type.isEmpty() || type.equals("artist")) {
                    found.add(lists("artists", matching(kind("artist"), a -> a[2], text), page));
                }
                if (type.isEmpty() || type.equals("album")) {
                    found.add(lists("albums", matching(kind("album"), a -> a[2], text), page));
                }
                return ok(String.join(",", found));
            case "artist_list":
                return ok(lists("artists", kind("artist"), page));
            case "latest":
                List<String[]> latest = new ArrayList<>(songs);
                Collections.reverse(latest);
                return ok(songs(latest, page));
            case "all_songs":
                return ok(songs(songs, page));
            case "song_by_cat":
                int column = form.getOrDefault("cat_type", "").equals("artist") ? 3 : 4;
                return ok(songs(songs.stream().filter(s -> s[column].equals(id)).collect(Collectors.toList()), page));
            case "playlist":
                return ok(lists("playlists", kind("playlist"), page));
            case "suggestion":
                suggestions.add(form.getOrDefault("text", ""));
                return ok("\"message\":\"saved\"");
            default:
                return "{\"status\":\"0\",\"message\":\"unknown method\"}";
        }
    }

    private List<String[]> kind(String kind) {
        return catalogue.getOrDefault(kind, Collections.emptyList());
    }

    private static List<String[]> matching(List<String[]> items, Function<String[], String> field, String text) {
        return items.stream().filter(item -> field.apply(item).toLowerCase().contains(text)).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> items, int page) {
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        return items.subList(from, Math.min(items.size(), from + PAGE_SIZE));
    }

    private static String ok(String lists) {
        return "{\"status\":\"1\",\"code\":\"0\",\"message\":\"\"" + (lists.isEmpty() ? "" : "," + lists) + "}";
    }

    private String songs(List<String[]> songs, int page) {
        return "\"songs\":[" + page(songs, page).stream().map(s -> "{\"id\":" + q(s[1]) + ",\"title\":" + q(s[2])
                + ",\"artist\":" + q(name("artist", s[3])) + ",\"url\":" + q("http://localhost:" + port() + "/" + s[6]) + "}").collect(Collectors.joining(",")) + "]";
    }

    /**
     * Artists and albums as id and name; banners and playlists also with the songs of their
     * fourth field, a comma-separated list of song ids.
     */
    private String lists(String key, List<String[]> items, int page) {
        return "\"" + key + "\":[" + page(items, page).stream().map(item -> "{\"id\":" + q(item[1]) + ",\"name\":" + q(item[2])
                + (key.equals("banners") || key.equals("playlists") ? "," + songs(kind("song").stream()
                .filter(s -> List.of(item[3].split(",")).contains(s[1])).collect(Collectors.toList()), 1) : "")
                + "}").collect(Collectors.joining(",")) + "]";
    }

    private String name(String kind, String id) {
        return kind(kind).stream().filter(item -> item[1].equals(id)).map(item -> item[2]).findFirst().orElse("");
    }

    private static String q(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }
}
