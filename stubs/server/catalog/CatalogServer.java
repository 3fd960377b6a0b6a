/*
 * Stand-in for the Wear app catalog's web service, which cannot be had here. It serves the
 * contract below from a plain data file (catalog.txt) and computes each answer from the query:
 *   GET  /service/getstartpage?lang=L          sections promoted, recommended, new, top (4 apps each)
 *   GET  /service/list?n=&recommended=&t=&c=&w=&p=&s=&l=&page=&lang=   a page of apps
 *   GET  /service/news?lang=L                   news items
 *   GET  /service/categories?type=App|Game      categories of one type
 *   POST /service/submitredirect?id=ID          recorded in posts(), {"ok":true}
 *   POST /service/submit?packageName=P          recorded in posts(), 400 when P is missing/empty
 *   GET  /apps/logos/small/F, /apps/logos/F, /apps/screenshots/F, /img/news/F
 *                                               files from stubs/server/images/..., else 404
 * Only the JDK is used: com.sun.net.httpserver on 127.0.0.1, JSON written by hand.
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The lists below are filled once by load, before the server starts; only posts grows while
 * serving, and it alone is wrapped as a synchronized list.
 */
public final class CatalogServer {

    /**
     * One [apps] row: the four booleans come from the comma list in the flags column, and date
     * stays raw text, so ordering compares strings.
     */
    static final class App {
        long id; String pkg, title, developer, date, category, description; double price, score;
        int reviews; boolean promoted, recommended, trending, watchface;
    }
    static final class Category { long id; String type, name; }
    static final class News { String insertTime, image, title, subtitle, content; }

    /**
     * Highest score first, with ties broken by ascending id so every request sees the same order;
     * for example, scores 4.5 (id 7), 4.5 (id 3) and 4.8 (id 9) sort as 9, 3, 7.
     */
    static final Comparator<App> BY_SCORE = (a, b) -> a.score != b.score
            ? Double.compare(b.score, a.score) : Long.compare(a.id, b.id);
    /**
     * Latest date first by plain string comparison, which follows time order only for fixed-width
     * forms such as year-month-day; equal dates fall back to ascending id.
     */
    static final Comparator<App> NEWEST = (a, b) -> !a.date.equals(b.date)
            ? b.date.compareTo(a.date) : Long.compare(a.id, b.id);

    private final List<App> apps = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<News> news = new ArrayList<>();
    /**
     * Each POST is kept as its name plus its raw query, in arrival order; posts() returns this
     * same live list.
     */
    private final List<String> posts = Collections.synchronizedList(new ArrayList<>());
    private final Path imageRoot;
    private HttpServer server;

    private CatalogServer(Path dataFile) throws IOException {
        // Normalized so that the startsWith check in image compares two normalized paths.
        imageRoot = Paths.get("stubs/server/images").toAbsolutePath().normalize();  // from the working directory
        // A bad row makes load throw, so start fails before any socket is bound.
        load(dataFile);
    }

    public static CatalogServer start(int port, Path dataFile) throws IOException {
        CatalogServer cs = new CatalogServer(dataFile);
        // Binds loopback only; port 0 lets the system pick a free port, which port() reports.
        cs.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The longest matching context prefix wins, so /service/ requests go to service and the
        // three image prefixes go to image; other paths get the server's own 404.
        cs.server.createContext("/service/", cs::service);
        for (String p : new String[] {"/apps/logos/", "/apps/screenshots/", "/img/news/"}) {
            cs.server.createContext(p, cs::image);
        }
        cs.server.start();
        return cs;
    }

    public int port() { return server.getAddress().getPort(); }
    public List<String> posts() { return posts; }
    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        // args[0] is required; a 0 there picks a free port, which the printed line shows.
        int port = Integer.parseInt(args[0]);
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/catalog/catalog.txt");
        CatalogServer cs = start(port, data);
        // main returns here, while the server's dispatcher thread keeps the process running.
        System.out.println("Catalog stand-in listening on http://127.0.0.1:" + cs.port() + "/service/");
    }

    // ---- data file: "[section]" headers, tab-separated rows, '#' comments, blank lines ----
    private void load(Path file) throws IOException {
        // A row that comes before the first header sees this empty section and fails as outside a
        // known section.
        String section = "";
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            // Only lines whose first non-blank character is '#' are comments; a '#' later in a row
            // is kept as data.
            if (line.isBlank() || line.stripLeading().startsWith("#")) continue;
            // A header must start in column 0, and its trimmed text, brackets included, must match
            // a case below exactly, or every row under it fails.
            if (line.startsWith("[")) { section = line.trim(); continue; }
            // Limit -1 keeps trailing empty fields; a row with too few columns throws
            // ArrayIndexOutOfBoundsException, which is caught below, and extra columns are
            // ignored.
            String[] f = line.split("\t", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            try {
                switch (section) {
                    case "[apps]": apps.add(app(f)); break;
                    case "[categories]":
                        Category c = new Category(); c.id = Long.parseLong(f[0]); c.type = f[1]; c.name = f[2];
                        categories.add(c); break;
                    case "[news]":
                        News n = new News(); n.insertTime = f[0]; n.image = f[1].equals("-") ? "" : f[1];  // "-" = no image
                        n.title = f[2]; n.subtitle = f[3]; n.content = f[4];
                        news.add(n); break;
                    default: throw new IllegalArgumentException("row outside a known section");
                }
            } catch (RuntimeException e) {
                // The first bad row in any section stops the load, reported with the file and its
                // 1-based line number.
                throw new IOException(file + ":" + lineNo + ": bad row: " + e, e);
            }
        }
    }

    /**
     * Column order: id, package, title, developer, price, score, reviews, date, category, flags,
     * description.
     */
    private static App app(String[] f) {
        App a = new App();
        a.id = Long.parseLong(f[0]); a.pkg = f[1]; a.title = f[2]; a.developer = f[3];
        a.price = Double.parseDouble(f[4]); a.score = Double.parseDouble(f[5]);
        a.reviews = Integer.parseInt(f[6]); a.date = f[7]; a.category = f[8];
        // For example, "promoted,watchface" sets two flags; "-" or an empty column sets none, and
        // any other word rejects the row.
        for (String flag : f[9].split(",")) {
            switch (flag.trim()) {
                case "promoted": a.promoted = true; break;
                case "recommended": a.recommended = true; break;
                case "trending": a.trending = true; break;
                case "watchface": a.watchface = true; break;
                case "-": case "": break;
                default: throw new IllegalArgumentException("unknown flag " + flag);
            }
        }
        a.description = f[10];
        return a;
    }

    // ---- /service/ ----
    private void service(HttpExchange ex) throws IOException {
        try (ex) {
            drain(ex);
            // The raw path after the prefix names the endpoint; "/service/list/" gives "list/",
            // which matches nothing and gets 404.
            String name = ex.getRequestURI().getRawPath().substring("/service/".length());
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> q = query(rawQuery);
            String method = ex.getRequestMethod();
            if (method.equals("POST")) {
                // Every POST is recorded, even one to an unknown name that then gets 404.
                posts.add(rawQuery == null ? name : name + "?" + rawQuery);
                if (name.equals("submitredirect")) { send(ex, 200, "{\"ok\":true}"); return; }
                if (name.equals("submit")) {
                    // A packageName that is missing or empty ("packageName=") gets 400 with
                    // {"ok":false}, yet it was still recorded above.
                    boolean ok = !q.getOrDefault("packageName", "").isEmpty();
                    send(ex, ok ? 200 : 400, "{\"ok\":" + ok + "}");
                    return;
                }
            } else if (method.equals("GET")) {
                // The client's Host header goes into screenshot URLs so they point back at the
                // address it used; without the header, loopback and the bound port are used.
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
                switch (name) {
                    case "getstartpage": send(ex, 200, startPage(host)); return;
                    case "list": send(ex, 200, appsJson(list(q), host)); return;
                    case "news": send(ex, 200, newsJson()); return;
                    // The type is compared case-insensitively; a missing type compares as "".
                    case "categories": send(ex, 200, categoriesJson(q.getOrDefault("type", ""))); return;
                    default: break;
                }
            }
            // Reached by an unknown name, by a POST to a name other than the two above, or by any
            // method besides GET and POST.
            send(ex, 404, "{\"error\":\"not found\"}");
        }
    }

    private String startPage(String host) {
        String[][] sections = {{"promoted", "Promoted"}, {"recommended", "Recommended"}, {"new", "New"}, {"top", "Top"}};
        // promoted and recommended keep data-file order because they have no comparator; new and
        // top sort the whole catalogue.
        List<List<App>> lists = List.of(select(a -> a.promoted, null), select(a -> a.recommended, null),
                select(a -> true, NEWEST), select(a -> true, BY_SCORE));
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < sections.length; i++) {
            if (i > 0) sb.append(',');
            List<App> l = lists.get(i);
            // subList takes at most four apps; a shorter or empty list is sent as it is.
            sb.append("{\"key\":").append(str(sections[i][0])).append(",\"name\":").append(str(sections[i][1]))
              .append(",\"order\":").append(i).append(",\"apps\":")
              .append(appsJson(l.subList(0, Math.min(4, l.size())), host)).append('}');
        }
        return sb.append(']').toString();
    }

    /**
     * Flag parameters count only when exactly "1", and all given filters combine with AND; for
     * example, t=1&w=1 keeps only apps that are both trending and watch faces.
     */
    private List<App> list(Map<String, String> q) {
        Predicate<App> f = a -> true;
        if ("1".equals(q.get("recommended"))) f = f.and(a -> a.recommended);
        if ("1".equals(q.get("t"))) f = f.and(a -> a.trending);
        if ("1".equals(q.get("w"))) f = f.and(a -> a.watchface);
        if ("1".equals(q.get("p"))) f = f.and(a -> a.promoted);
        String c = q.get("c");
        // The category must equal the trimmed parameter exactly, case included.
        if (c != null && !c.isEmpty()) f = f.and(a -> a.category.equals(c.trim()));
        String s = q.get("s");
        if (s != null && !s.isEmpty()) {
            // A case-insensitive substring search over title, description, developer and package,
            // with the four joined by newlines.
            String needle = s.toLowerCase(Locale.ROOT);
            f = f.and(a -> (a.title + "\n" + a.description + "\n" + a.developer + "\n" + a.pkg)
                    .toLowerCase(Locale.ROOT).contains(needle));
        }
        List<App> all = select(f, "1".equals(q.get("n")) ? NEWEST : BY_SCORE);
        int size = number(q.get("l"), 10), page = number(q.get("page"), 0);
        // The bounds are long so that page times size cannot overflow int; for example, page=2 and
        // l=10 give 20 to 30, so with 25 matches the reply holds items 20 to 24.
        long from = (long) page * size, to = from + size;
        // A zero or negative size, a negative page, or a page past the end gives [] rather than an
        // error.
        if (size <= 0 || page < 0 || from >= all.size()) return List.of();
        return all.subList((int) from, (int) Math.min(to, all.size()));
    }

    private List<App> select(Predicate<App> filter, Comparator<App> order) {
        List<App> out = new ArrayList<>();
        for (App a : apps) if (filter.test(a)) out.add(a);
        if (order != null) out.sort(order);
        return out;
    }

    /**
     * null, empty or non-integer text gives dflt; surrounding spaces are trimmed first.
     */
    private static int number(String v, int dflt) {
        if (v == null || v.isEmpty()) return dflt;
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    // ---- JSON, by hand ----
    private static String appsJson(List<App> list, String host) {
        StringBuilder sb = new StringBuilder("[");
        for (App a : list) {
            // The builder holds only "[" until the first item is written, so a length above 1
            // means a comma is needed.
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"id\":").append(a.id).append(",\"title\":").append(str(a.title))
              .append(",\"description\":").append(str(a.description))
              .append(",\"logoUrl\":").append(str(a.pkg + ".png"))
              .append(",\"score\":").append(a.score).append(",\"price\":").append(a.price)
              .append(",\"screenshotUrl\":").append(str("http://" + host + "/apps/screenshots/" + a.pkg + ".png"))
              .append(",\"developer\":").append(str(a.developer))
              .append(",\"reviewsCount\":").append(a.reviews)
              .append(",\"packageName\":").append(str(a.pkg)).append('}');
        }
        return sb.append(']').toString();
    }

    private String newsJson() {
        StringBuilder sb = new StringBuilder("[");
        for (News n : news) {
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"title\":").append(str(n.title)).append(",\"subtitle\":").append(str(n.subtitle))
              .append(",\"insertTime\":").append(str(n.insertTime)).append(",\"content\":").append(str(n.content))
              .append(",\"image\":").append(str(n.image)).append('}');
        }
        return sb.append(']').toString();
    }

    private String categoriesJson(String type) {
        StringBuilder sb = new StringBuilder("[");
        for (Category c : categories) {
            if (!c.type.equalsIgnoreCase(type)) continue;
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"id\":").append(c.id).append(",\"name\":").append(str(c.name)).append('}');
        }
        return sb.append(']').toString();
    }

    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    // ---- images: stubs/server/images/<request path>, else 404 ----
    private void image(HttpExchange ex) throws IOException {
        try (ex) {
            drain(ex);
            // The decoded path is used, so an encoded "%2e%2e" is caught by the ".." check below.
            String path = ex.getRequestURI().getPath();  // decoded
            // The leading "/" is dropped so that resolve stays under imageRoot; /apps/logos/x.png
            // maps to images/apps/logos/x.png.
            Path file = imageRoot.resolve(path.substring(1)).normalize();
            // Only a GET of an existing regular file inside imageRoot is served; a directory or a
            // miss gets the same JSON 404 as the service.
            if (!ex.getRequestMethod().equals("GET") || path.contains("..") || path.contains("\\")
                    || !file.startsWith(imageRoot) || !Files.isRegularFile(file)) {
                send(ex, 404, "{\"error\":\"not found\"}");
                return;
            }
            byte[] body = Files.readAllBytes(file);
            // The type is image/png whatever the file holds.
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        }
    }

    // ---- HTTP helpers ----
    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String piece : raw.split("&")) {
            if (piece.isEmpty()) continue;
            int eq = piece.indexOf('=');
            // A piece without "=" gets an empty value, so "s" alone gives s = "".
            String k = eq < 0 ? piece : piece.substring(0, eq), v = eq < 0 ? "" : piece.substring(eq + 1);
            try {
                // putIfAbsent keeps the first occurrence of a repeated key, so page=1&page=2 gives
                // 1; URLDecoder also turns '+' into a space.
                m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.putIfAbsent(k, v);  // malformed %-escape: keep it raw
            }
        }
        return m;
    }

    private static void drain(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) { in.readAllBytes(); }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length counts UTF-8 bytes, not chars, so non-ASCII text is sized correctly.
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
