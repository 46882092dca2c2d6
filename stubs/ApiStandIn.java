/*
 * STAND-IN, not the real services: a small HTTPS server for this machine that answers the app's
 * calls to the football prediction API and the podcast search API, which can't be had here.
 * It serves both host names (routed on the Host header) on 127.0.0.1:443 from two data files in
 * a folder: fixtures.tsv and podcasts.tsv (one record a line, tab-separated, first line the
 * column names; an empty cell leaves its key out of the answer), and the podcasts' thumbnail
 * images from its thumbnails folder. It checks no API key, and prints each request it answers.
 *
 * Run: java stubs/ApiStandIn.java DATA_FOLDER KEY_STORE.p12 PASSWORD
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiStandIn {

    static final String FOOTBALL = "football-prediction-api.p.rapidapi.com";
    static final String PODCASTS = "listen-api.listennotes.com";

    static Path data;

    public static void main(String[] args) throws Exception {
        data = Path.of(args[0]);
        char[] password = args[2].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ApiStandIn::handle);
        server.start();
        System.out.println("stand-in listening on 127.0.0.1:443");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String route = host + exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        System.out.println(exchange.getRequestMethod() + " " + host + exchange.getRequestURI());
        String body;
        switch (route) {
            case FOOTBALL + "/api/v2/predictions":
                body = predictions(query.getOrDefault("market", "classic"));
                break;
            case FOOTBALL + "/api/v2/performance-stats":
                body = performance(query.getOrDefault("market", "classic"));
                break;
            case PODCASTS + "/api/v2/search":
                body = search(query);
                break;
            default:
                body = null;
        }
        // A thumbnail address gives the image file of its name in the data folder's thumbnails.
        Path image = data.resolve("thumbnails").resolve(Path.of(route).getFileName());
        if (body == null && route.startsWith(PODCASTS + "/thumbnails/") && Files.isRegularFile(image)) {
            send(exchange, 200, URLConnection.guessContentTypeFromName(image.toString()), Files.readAllBytes(image));
        } else {
            send(exchange, body == null ? 404 : 200, "application/json",
                    (body == null ? "{\"message\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** The records of a data file, each a map from column name to its non-empty cell. */
    static List<Map<String, String>> read(String file) throws IOException {
        List<String> lines = Files.readAllLines(data.resolve(file));
        String[] columns = lines.get(0).split("\t");
        List<Map<String, String>> records = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 0; i < columns.length && i < cells.length; i++) {
                if (!cells[i].isEmpty()) record.put(columns[i], cells[i]);
            }
            records.add(record);
        }
        return records;
    }

    /**
     * The fixtures of one market, each with its start date: days_from_now (a decimal number of
     * days) counted from the current hour.
     */
    static List<Map<String, String>> fixtures(String market, LocalDateTime now) throws IOException {
        List<Map<String, String>> fixtures = new ArrayList<>();
        for (Map<String, String> record : read("fixtures.tsv")) {
            if (!market.equals(record.get("market"))) continue;
            long minutes = Math.round(Double.parseDouble(record.remove("days_from_now")) * 24 * 60);
            record.put("start_date", now.plusMinutes(minutes).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
            fixtures.add(record);
        }
        return fixtures;
    }

    static LocalDateTime now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
    }

    /** Fixtures of the market that are not yet played. */
    static String predictions(String market) throws IOException {
        LocalDateTime now = now();
        List<String> items = new ArrayList<>();
        for (Map<String, String> fixture : fixtures(market, now)) {
            if (LocalDateTime.parse(fixture.get("start_date")).isAfter(now)) items.add(object(fixture));
        }
        return "{\"data\":[" + String.join(",", items) + "]}";
    }

    /** The market's tally of fixtures that started in the 30 days before now. */
    static String performance(String market) throws IOException {
        LocalDateTime now = now();
        Map<String, Integer> tally = new LinkedHashMap<>();
        for (String key : Arrays.asList("total", "won", "lost", "postponed")) tally.put(key, 0);
        for (Map<String, String> fixture : fixtures(market, now)) {
            LocalDateTime start = LocalDateTime.parse(fixture.get("start_date"));
            if (start.isAfter(now) || start.isBefore(now.minusDays(30))) continue;
            tally.merge("total", 1, Integer::sum);
            tally.computeIfPresent(fixture.getOrDefault("status", ""), (k, n) -> n + 1);
        }
        String counts = tally.entrySet().stream().map(e -> "\"" + e.getKey() + "\":" + e.getValue())
                .collect(Collectors.joining(","));
        return "{\"data\":{\"market\":\"" + escape(market) + "\",\"details\":{\"last_30_days\":{" + counts + "}}}}";
    }

    /** Podcasts whose title holds every word of q, filtered and ordered as the query asks. */
    static String search(Map<String, String> query) throws IOException {
        String[] words = query.getOrDefault("q", "").toLowerCase().split("\\s+");
        List<String> genres = Arrays.asList(query.getOrDefault("genre_ids", "").split(","));
        int minEpisodes = Integer.parseInt(query.getOrDefault("episode_count_min", "0"));
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> podcast : read("podcasts.tsv")) {
            String title = podcast.getOrDefault("title_original", "").toLowerCase();
            // Only the title is matched, each word as a substring; Listen Notes' search also looks
            // in descriptions and other fields by default.
            if (!Arrays.stream(words).allMatch(title::contains)) continue;
            if (query.containsKey("genre_ids") && Arrays.stream(podcast.getOrDefault("genre_ids", "").split(","))
                    .noneMatch(genres::contains)) continue;
            if (query.containsKey("language") && !query.get("language").equalsIgnoreCase(podcast.get("language"))) continue;
            if (Integer.parseInt(podcast.getOrDefault("total_episodes", "0")) < minEpisodes) continue;
            found.add(podcast);
        }
        if ("1".equals(query.get("sort_by_date"))) {
            found.sort(Comparator.comparingLong((Map<String, String> p) ->
                    Long.parseLong(p.getOrDefault("latest_pub_date_ms", "0"))).reversed());
        }
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        String results = found.stream().skip(offset).map(ApiStandIn::object).collect(Collectors.joining(","));
        // The answer holds only results, without the count, total and next_offset fields that
        // Listen Notes' search returns.
        return "{\"results\":[" + results + "]}";
    }

    static String object(Map<String, String> record) {
        return record.entrySet().stream().map(e -> "\"" + escape(e.getKey()) + "\":\"" + escape(e.getValue()) + "\"")
                .collect(Collectors.joining(",", "{", "}"));
    }

    static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }
}
