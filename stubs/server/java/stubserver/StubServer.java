// Stand-in for the weather service (OpenWeatherMap 2.5) and the IP-location service (ip-api.com),
// plus static files for the app's ad-source text. JDK only; answers are computed from cities.tsv.
package stubserver;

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
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    /**
     * Descriptions are always Vietnamese whatever lang is asked for, whereas OpenWeatherMap
     * defaults to English.
     */
    private static final String[][] CONDITIONS = {
            {"bầu trời quang đãng", "01"}, {"mây thưa", "02"}, {"mây rải rác", "03"}, {"mây đen u ám", "04"},
            {"mưa nhẹ", "10"}, {"mưa rào", "09"}, {"dông", "11"}, {"sương mờ", "50"}};
    private static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final class City {
        final int id;
        final String name, province;
        final double lat, lon, baseTemp;
        final boolean home;

        City(String[] f) {
            id = Integer.parseInt(f[0].trim());
            name = f[1];
            lat = Double.parseDouble(f[2]);
            lon = Double.parseDouble(f[3]);
            province = f[4];
            baseTemp = Double.parseDouble(f[5]);
            home = f.length > 6 && f[6].trim().equals("home");
        }
    }

    private final List<City> cities = new ArrayList<>();
    private final Path www;
    private final HttpServer server;
    private final ExecutorService executor;

    private StubServer(int port) throws IOException {
        Path root = Paths.get(System.getProperty("stubs.dir", "stubs")).toAbsolutePath().normalize();
        www = root.resolve("server/www");
        for (String line : Files.readAllLines(root.resolve("server/cities.tsv"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            cities.add(new City(line.split("\t")));
        }
        if (cities.isEmpty()) throw new IOException("no cities in " + root.resolve("server/cities.tsv"));
        server = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("StubServer listening on port " + s.port());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestMethod().equals("GET")) {
                sendJson(ex, 405, obj("cod", "405", "message", "method not allowed"));
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/json")) {
                InetAddress addr = ex.getRemoteAddress().getAddress();
                // Loopback callers get the home city and other callers a city picked by hashing
                // their address; ip-api.com looks up the real location instead.
                City c = addr.isLoopbackAddress() ? home()
                        : cities.get(Math.floorMod(Arrays.hashCode(addr.getAddress()), cities.size()));
                sendJson(ex, 200, obj("status", "success", "country", "Vietnam",
                        "regionName", c.province, "city", c.name, "lat", c.lat, "lon", c.lon,
                        "query", addr.getHostAddress()));
            } else if (path.equals("/data/2.5/weather") || path.equals("/data/2.5/forecast")) {
                weather(ex, q, path.endsWith("forecast"));
            } else {
                file(ex, path);
            }
        } catch (RuntimeException e) {
            sendJson(ex, 500, obj("cod", "500", "message", String.valueOf(e)));
        }
    }

    private void weather(HttpExchange ex, Map<String, String> q, boolean forecast) throws IOException {
        City c;
        try {
            // No appid is checked, while OpenWeatherMap answers 401 without a valid key; a city
            // name in q is not supported either and falls to the 400 answer.
            if (q.containsKey("id")) {
                c = byId(Integer.parseInt(q.get("id").trim()));
            } else if (q.containsKey("lat") && q.containsKey("lon")) {
                c = nearest(num(q.get("lat")), num(q.get("lon")));
            } else {
                sendJson(ex, 400, obj("cod", "400", "message", "Nothing to geocode"));
                return;
            }
        } catch (NumberFormatException e) {
            c = null;
        }
        if (c == null) {
            sendJson(ex, 404, obj("cod", "404", "message", "city not found"));
            return;
        }
        String units = q.getOrDefault("units", "standard");
        ZonedDateTime now = ZonedDateTime.now();
        if (!forecast) {
            Map<String, Object> m = entry(c, now, units);
            sendJson(ex, 200, obj("id", c.id, "name", c.name,
                    "coord", obj("lat", c.lat, "lon", c.lon), "main", m.get("main"), "weather", m.get("weather"),
                    "dt", now.toEpochSecond(), "cod", 200));
            return;
        }
        ZonedDateTime t = now.truncatedTo(ChronoUnit.HOURS).withHour(now.getHour() / 3 * 3).plusHours(3);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < 40; i++, t = t.plusHours(3)) {
            Map<String, Object> m = entry(c, t, units);
            // dt_txt is written in the server's default time zone, whereas OpenWeatherMap gives it
            // in UTC.
            m.put("dt_txt", t.format(DT_TXT));
            list.add(m);
        }
        sendJson(ex, 200, obj("cod", "200", "message", 0, "cnt", list.size(), "list", list,
                "city", obj("id", c.id, "name", c.name)));
    }

    /** One weather entry for a city at time t: {"dt","main":{"temp"},"weather":[{...}]}. */
    private static Map<String, Object> entry(City c, ZonedDateTime t, String units) {
        double hour = t.getHour() + t.getMinute() / 60.0;
        double celsius = c.baseTemp + 4 * Math.sin(2 * Math.PI * (hour - 9) / 24)
                + 2 * Math.cos(2 * Math.PI * (t.getMonthValue() - 6) / 12);
        // Any units value other than metric gives Kelvin, so imperial does not give Fahrenheit as
        // OpenWeatherMap does.
        double temp = units.equals("metric") ? celsius : celsius + 273.15;
        long slot = Math.floorDiv(t.toEpochSecond(), 3 * 3600);
        String[] cond = CONDITIONS[(int) Math.floorMod((c.id * 31L + slot) * 2654435761L >>> 7, (long) CONDITIONS.length)];
        String icon = cond[1] + (t.getHour() >= 6 && t.getHour() < 18 ? "d" : "n");
        // Entries hold only temp and one description with its icon; OpenWeatherMap entries also
        // carry fields such as humidity, wind and a condition id.
        return obj("dt", t.toEpochSecond(), "main", obj("temp", Math.round(temp * 100) / 100.0),
                "weather", List.of(obj("description", cond[0], "icon", icon)));
    }

    private void file(HttpExchange ex, String path) throws IOException {
        Path p = www.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!p.startsWith(www) || !Files.isRegularFile(p)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = p.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(p));
    }

    private City home() {
        return cities.stream().filter(c -> c.home).findFirst().orElse(cities.get(0));
    }

    private City byId(int id) {
        return cities.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    private City nearest(double lat, double lon) {
        City best = null;
        double bestD = Double.MAX_VALUE;
        for (City c : cities) {
            double dx = (c.lon - lon) * Math.cos(Math.toRadians(lat)), dy = c.lat - lat, d = dx * dx + dy * dy;
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    /** Accepts a decimal comma too, as String.format("%f") gives in some locales. */
    private static double num(String s) {
        return Double.parseDouble(s.trim().replace(',', '.'));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        StringBuilder sb = new StringBuilder();
        write(sb, body);
        send(ex, code, "application/json", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Tiny JSON writer for maps, lists, strings, numbers and booleans. */
    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map || v instanceof List) {
            boolean map = v instanceof Map;
            sb.append(map ? '{' : '[');
            String sep = "";
            for (Object o : map ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                sb.append(sep);
                sep = ",";
                if (map) {
                    write(sb, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
                    sb.append(':');
                    o = ((Map.Entry<?, ?>) o).getValue();
                }
                write(sb, o);
            }
            sb.append(map ? '}' : ']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char ch : ((String) v).toCharArray()) {
                if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                else sb.append(ch);
            }
            sb.append('"');
        } else {
            sb.append(v);
        }
    }
}
