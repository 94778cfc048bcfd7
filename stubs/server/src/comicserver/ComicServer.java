/*
 * ComicServer: a small stand-in for the app's comic server, written for this project (the real
 * server can't be had). It computes every answer from the plain-text data files of its data
 * directory (comics.tsv, chapters.tsv, init.tsv, supporters.tsv, about.tsv, updates.tsv,
 * messages.tsv) and from the request: search filters by name, ranks sort, the book town groups by
 * category, details are found by id, related comics share a category, posted messages are kept in
 * memory and listed. Images are small solid-colour PNGs made here, one colour per id. Every answer
 * is UTF-8 JSON with "result"; image URLs point at the address the request came to.
 *
 * JDK only. Run from the project root: java stubs/server/src/comicserver/ComicServer.java PORT [DATA_DIR]
 * (DATA_DIR defaults to stubs/server/data; port 0 picks a free one). Tests: ComicServer.start(0, dir).
 */
package comicserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * All data is loaded once, in the constructor. After that only messages changes, so handlers on
 * the cached pool read the comic, chapter and init data without changing it, and they share the
 * message list through a CopyOnWriteArrayList.
 */
public class ComicServer {

    /**
     * One row of comics.tsv, in column order. status 0 counts as serializing in rank(), update is
     * a string that is compared as text, and catagory holds categories separated by ';'.
     */
    record Comic(String from, String id, String name, String author, String catagory, String type,
                 int status, int popularity, String update, String desc) {
        /** "A;B;" -> [A, B]. */
        List<String> categories() {
            List<String> list = new ArrayList<>();
            // Empty pieces are dropped, so "A;;B;" gives [A, B], and an empty field gives no
            // categories.
            for (String c : catagory.split(";")) if (!c.isEmpty()) list.add(c);
            return list;
        }
    }

    /**
     * pages is a count; chapter() numbers the pages 1 to pages.
     */
    record Chapter(String id, String name, int pages) {}

    /**
     * reply and replyTime are null when there is no reply, and json writes them as null.
     */
    record Message(String guest, String message, String time, String reply, String replyTime) {}

    /**
     * Only these four kinds, with ids made of letters, digits, '_', '.' and '-', are served as
     * images; any other path goes to the JSON dispatch. For example, /img/cover/x_1.png gives kind
     * cover and id x_1.
     */
    private static final Pattern IMAGE = Pattern.compile("/img/(cover|page|avatar|recommend)/([A-Za-z0-9_.-]+)\\.png");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final List<Comic> comics = new ArrayList<>();
    /**
     * Each list keeps the file's row order, which is the order in which chapters are listed and
     * searched.
     */
    private final Map<String, List<Chapter>> chapters = new HashMap<>(); // key: from + "/" + id
    /**
     * Keys such as recommend.Type come from the first column of init.tsv; a row with one column
     * maps its key to an empty string.
     */
    private final Map<String, String> init = new HashMap<>();
    private final List<String[]> supporters;
    private final List<String[]> about;
    private final List<String[]> updates;
    /**
     * Copy-on-write, so a handler thread can add a posted message while another thread copies the
     * list for type=ck.
     */
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    /**
     * A cached pool, so requests run in parallel; stop() shuts it down.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ComicServer(int port, Path dataDir) throws IOException {
        // Each row needs ten columns, with integers in the seventh and eighth; a short row or a
        // non-number throws here, and the server does not start.
        for (String[] r : rows(dataDir.resolve("comics.tsv"))) {
            comics.add(new Comic(r[0], r[1], r[2], r[3], r[4], r[5], Integer.parseInt(r[6]),
                    Integer.parseInt(r[7]), r[8], r[9]));
        }
        for (String[] r : rows(dataDir.resolve("chapters.tsv"))) {
            // Grouped by from + "/" + id, so the same comic id under two sources keeps two
            // separate chapter lists.
            chapters.computeIfAbsent(r[0] + "/" + r[1], k -> new ArrayList<>())
                    .add(new Chapter(r[2], r[3], Integer.parseInt(r[4])));
        }
        for (String[] r : rows(dataDir.resolve("init.tsv"))) init.put(r[0], r.length > 1 ? r[1] : "");
        supporters = rows(dataDir.resolve("supporters.tsv"));
        about = rows(dataDir.resolve("about.tsv"));
        updates = rows(dataDir.resolve("updates.tsv"));
        for (String[] r : rows(dataDir.resolve("messages.tsv"))) {
            // An empty fourth column means there is no reply, and the fifth column is then
            // ignored, so reply and replyTime are null together.
            messages.add(new Message(r[0], r[1], r[2], r[3].isEmpty() ? null : r[3], r[3].isEmpty() ? null : r[4]));
        }
        // Bound to the loopback address only; a backlog of 0 lets the system choose the queue
        // length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context for every path; handle() does its own dispatch.
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on port (0: a free one) answering from the files in dataDir. */
    public static ComicServer start(int port, Path dataDir) throws IOException {
        return new ComicServer(port, dataDir);
    }

    public int port() {
        // With port 0, this gives the port that was actually bound.
        return server.getAddress().getPort();
    }

    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges in progress; the
        // pool given to setExecutor is shut down here as well, so its threads end.
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        // Port 0 without an argument; main returns after printing the address, and the server
        // keeps running on its own threads.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dataDir = Path.of(args.length > 1 ? args[1] : "stubs/server/data");
        System.out.println(start(port, dataDir).address());
    }

    /** Non-empty lines that don't start with '#', split at tabs. */
    private static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            // The limit -1 keeps trailing empty columns: "a\tb\t" gives [a, b, ""]. The message
            // rows depend on this for an empty reply column. Only lines whose very first character
            // is '#' are skipped as comments.
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t", -1));
        }
        return rows;
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        // The try-with-resources closes the exchange on every path, including the early image
        // return and any exception thrown.
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Matcher image = IMAGE.matcher(path);
            // getPath excludes the query, so images are matched before any query parsing, and
            // their query string is ignored.
            if (image.matches()) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                send(ex, 200, image(image.group(1), image.group(2)));
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            // Uses the host the client connected to, so image URLs lead back by the same route;
            // without a Host header it falls back to loopback and this port.
            String base = "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host);
            Map<String, Object> answer;
            int status = 200;
            try {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                // /cain/chapter and /reader/chapter give the same answer; an unknown path yields
                // null and becomes a 404 below.
                answer = switch (path) {
                    case "/cain/init" -> init(q, base);
                    case "/cain/book_town/more_info/init" -> bookTown(base);
                    case "/cain/rank" -> rank(base);
                    case "/cain/search" -> search(q, base);
                    case "/cain/comic" -> comic(q, base);
                    case "/cain/chapter", "/reader/chapter" -> chapter(q, base);
                    case "/cain/message/board" -> messageBoard(q);
                    case "/cain/afdian/rank" -> afdian(base);
                    case "/cain/about" -> about();
                    case "/cain/update/log" -> updateLog();
                    default -> null;
                };
            } catch (IllegalArgumentException e) { // a bad %-escape in the query or a bad number in the data
                answer = fail();
                status = 400;
            }
            // Only an unknown path arrives here as null; a handler that rejects its input returns
            // fail() itself, so that answer has status 200 and result false.
            if (answer == null) {
                answer = fail();
                status = 404;
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, status, json(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The exact length is declared before the body is written. Bodies here are never empty; with a
     * length of 0, HttpServer would switch to chunked encoding.
     */
    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        // Without a query the map is empty, and handlers then see every key as missing.
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' gets an empty value, and a repeated key keeps its last value:
            // "a=1&b&a=2" gives {a=2, b=}. URLDecoder also turns '+' into a space.
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---------------------------------------------------------------- answers

    private Map<String, Object> init(Map<String, String> q, String base) {
        // Any version value is accepted, even an empty one; only a missing version parameter
        // fails.
        if (!q.containsKey("version")) return fail();
        String type = init.get("recommend.Type");
        String clickValue = init.get("recommend.ClickValue");
        // For Type 1, the click value is the recommended comic as a JSON string built from
        // ComicFrom and ComicId; if that comic is not found, the whole answer fails.
        if ("1".equals(type)) {
            Comic c = find(init.get("recommend.ComicFrom"), init.get("recommend.ComicId"));
            if (c == null) return fail();
            clickValue = json(obj("ComicId", c.id(), "ComicFrom", c.from()));
        }
        // A missing or non-numeric recommend.Type throws NumberFormatException, which handle
        // answers with 400. Boolean.parseBoolean gives true only for "true", in any case.
        return ok("recommend", obj("Type", Integer.parseInt(type), "ClickValue", clickValue,
                        "Message", init.get("recommend.Message"), "Title", init.get("recommend.Title"),
                        "ImgUrl", base + "/img/recommend/" + init.get("recommend.Image") + ".png"),
                "announcement", obj("Enable", Boolean.parseBoolean(init.get("announcement.Enable")),
                        "Title", init.get("announcement.Title"), "Message", init.get("announcement.Message")));
    }

    /** One section per category (in order of first appearance), its comics by popularity. */
    private Map<String, Object> bookTown(String base) {
        // LinkedHashSet keeps the order in which categories are first seen and drops repeats, so
        // each category gets exactly one section.
        Set<String> categories = new LinkedHashSet<>();
        for (Comic c : comics) categories.addAll(c.categories());
        List<Object> sections = new ArrayList<>();
        for (String category : categories) {
            List<Object> items = new ArrayList<>();
            // Within a section, comics go by popularity, highest first; a comic appears in the
            // section of each of its categories.
            for (Comic c : byPopularity(comics)) {
                if (!c.categories().contains(category)) continue;
                items.add(obj("ComicFrom", c.from(), "Img", cover(base, c), "Type", c.type(),
                        "Popularity", c.popularity(), "Author", c.author(), "ComicId", c.id(),
                        "Catagory", c.catagory(), "Name", c.name(), "Status", c.status()));
            }
            sections.add(obj("title", category, "data", items));
        }
        return ok("data", sections);
    }

    private Map<String, Object> rank(String base) {
        List<Comic> byUpdate = new ArrayList<>(comics);
        // update is compared as a string, largest first.
        byUpdate.sort(Comparator.comparing(Comic::update).reversed());
        List<Comic> serialize = new ArrayList<>(), end = new ArrayList<>();
        // Status 0 goes to the serializing list and any other status to the finished one; both
        // stay in popularity order because they are filled from the sorted list.
        for (Comic c : byPopularity(comics)) (c.status() == 0 ? serialize : end).add(c);
        return ok("data", obj("popularityRank", rankList(byPopularity(comics), base),
                "updateRank", rankList(byUpdate, base), "serializeRank", rankList(serialize, base),
                "endRank", rankList(end, base)));
    }

    private List<Object> rankList(List<Comic> list, String base) {
        List<Object> items = new ArrayList<>();
        for (Comic c : list) {
            // items.size() is read before the add, so positions start at 1: the first item gets 1,
            // the second 2.
            items.add(obj("Status", c.status(), "Popularity", c.popularity(), "Position", items.size() + 1,
                    "Desc", c.desc(), "Img", cover(base, c), "Type", c.type(), "Author", c.author(),
                    "From", c.from(), "Id", c.id(), "Update", c.update(), "Catagory", c.catagory(),
                    "Name", c.name()));
        }
        return items;
    }

    /**
     * One entry per source; its comics whose name contains the term (case-insensitive). A term that
     * matches in no source answers false, as the app expects.
     */
    private Map<String, Object> search(Map<String, String> q, String base) {
        // Both sides are lower-cased with Locale.ROOT, so the match ignores case whatever the
        // default locale is: "Ab" matches "xaBy".
        String term = q.getOrDefault("name", "").trim().toLowerCase(Locale.ROOT);
        if (term.isEmpty()) return fail();
        Map<String, List<Object>> bySource = new LinkedHashMap<>();
        for (Comic c : comics) {
            // Every source gets an entry, even with no hits, so the answer lists all sources in
            // the order first seen, some with empty data.
            List<Object> found = bySource.computeIfAbsent(c.from(), k -> new ArrayList<>());
            if (c.name().toLowerCase(Locale.ROOT).contains(term)) {
                found.add(obj("comicId", c.id(), "comicName", c.name(), "comicImg", cover(base, c)));
            }
        }
        // The search fails only when no source has a hit.
        if (bySource.values().stream().allMatch(List::isEmpty)) return fail();
        List<Object> data = new ArrayList<>();
        bySource.forEach((from, found) -> data.add(obj("from", from, "data", found)));
        return ok("data", data);
    }

    private Map<String, Object> comic(Map<String, String> q, String base) {
        // Both from and comicid must match; a missing parameter is null, which equals no comic's
        // field, so the answer fails.
        Comic c = find(q.get("from"), q.get("comicid"));
        if (c == null) return fail();
        List<Object> chapterList = new ArrayList<>();
        for (Chapter ch : chapters.getOrDefault(c.from() + "/" + c.id(), List.of())) {
            chapterList.add(obj("chapterId", ch.id(), "chapterName", ch.name()));
        }
        List<Object> relevant = new ArrayList<>();
        for (Comic other : comics) {
            // The identity check skips the comic itself. Any shared category makes another comic
            // relevant: "A;B;" and "B;C;" share B. A comic with no categories has no relevant
            // comics.
            if (other == c || other.categories().stream().noneMatch(c.categories()::contains)) continue;
            relevant.add(obj("ComicId", other.id(), "ComicFrom", other.from(), "Name", other.name(),
                    "Author", other.author(), "Img", cover(base, other), "Catagory", other.catagory(),
                    "Status", other.status()));
        }
        return ok("data", obj("Desc", c.desc(), "Img", cover(base, c), "Type", c.type(),
                        "Popularity", c.popularity(), "Author", c.author(), "ComicId", c.id(),
                        "From", c.from(), "Catagory", c.catagory(), "Name", c.name(), "State", c.status(),
                        "Update", c.update()),
                "chapter", chapterList, "relevant", relevant);
    }

    /** The pages of one chapter; "index" is the page number (1, 2, ...). */
    private Map<String, Object> chapter(Map<String, String> q, String base) {
        Comic c = find(q.get("from"), q.get("comicid"));
        if (c == null) return fail();
        for (Chapter ch : chapters.getOrDefault(c.from() + "/" + c.id(), List.of())) {
            // chapterid must equal a chapter id exactly; the first chapter with that id wins, and
            // if none matches the answer fails.
            if (!ch.id().equals(q.get("chapterid"))) continue;
            List<Object> pages = new ArrayList<>();
            for (int i = 1; i <= ch.pages(); i++) {
                // Joins from, comic id, chapter id and page number with '_'; IMAGE accepts the
                // result as one id when every part uses its allowed characters.
                pages.add(obj("chapterImg", base + "/img/page/" + c.from() + "_" + c.id() + "_" + ch.id() + "_" + i + ".png",
                        "index", i));
            }
            return ok("chapter", obj("data", pages));
        }
        return fail();
    }

    /** type=ck lists the messages, newest first; type=ly&guest=&message= keeps one. */
    private Map<String, Object> messageBoard(Map<String, String> q) {
        String type = q.getOrDefault("type", "");
        if (type.equals("ck")) {
            List<Message> sorted = new ArrayList<>(messages);
            // Times are "yyyy-MM-dd HH:mm:ss" strings, so text order is time order for posted
            // messages. Rows from messages.tsv sort correctly only in the same form. The sort is
            // stable, so messages with equal times keep their insertion order.
            sorted.sort(Comparator.comparing(Message::time).reversed());
            List<Object> data = new ArrayList<>();
            for (Message m : sorted) {
                data.add(obj("Guest", m.guest(), "Message", m.message(), "MessageTime", m.time(),
                        "Reply", m.reply(), "ReplyTime", m.replyTime()));
            }
            return ok("data", data);
        }
        // A post needs type=ly, a guest parameter (which may be empty) and a message that is not
        // blank; the message is stored untrimmed.
        if (type.equals("ly") && q.containsKey("guest") && !q.getOrDefault("message", "").trim().isEmpty()) {
            // Posts are kept only in memory; a new server starts again from messages.tsv alone.
            messages.add(new Message(q.get("guest"), q.get("message"), LocalDateTime.now().format(TIME), null, null));
            return ok();
        }
        return fail();
    }

    private Map<String, Object> afdian(String base) {
        List<String[]> sorted = new ArrayList<>(supporters);
        // Sorted by the fifth column as a number, largest amount first; a non-number throws
        // NumberFormatException, which handle answers with 400.
        sorted.sort(Comparator.comparingDouble((String[] r) -> Double.parseDouble(r[4])).reversed());
        List<Object> data = new ArrayList<>();
        for (String[] r : sorted) {
            // The first column becomes the avatar id in the image URL.
            data.add(obj("Name", r[1], "ImgUrl", base + "/img/avatar/" + r[0] + ".png", "Type", r[2],
                    "Month", Integer.parseInt(r[3]), "Amount", Double.parseDouble(r[4])));
        }
        return ok("data", data);
    }

    private Map<String, Object> about() {
        List<Object> data = new ArrayList<>();
        // Rows keep their file order.
        for (String[] r : about) data.add(obj("Title", r[0], "Description", r[1]));
        return ok("data", data);
    }

    private Map<String, Object> updateLog() {
        List<String[]> sorted = new ArrayList<>(updates);
        // Sorted by the update-time column as text, largest first.
        sorted.sort(Comparator.comparing((String[] r) -> r[1]).reversed());
        List<Object> data = new ArrayList<>();
        for (String[] r : sorted) data.add(obj("Version", r[0], "UpdateTime", r[1], "UpdateContent", r[2]));
        return ok("data", data);
    }

    // ---------------------------------------------------------------- helpers

    private Comic find(String from, String id) {
        // A linear scan; if the file repeats a source and id, the first such row wins.
        for (Comic c : comics) if (c.from().equals(from) && c.id().equals(id)) return c;
        return null;
    }

    private static List<Comic> byPopularity(List<Comic> list) {
        List<Comic> sorted = new ArrayList<>(list);
        // The sort is stable, so comics of equal popularity keep their file order.
        sorted.sort(Comparator.comparingInt(Comic::popularity).reversed());
        return sorted;
    }

    private static String cover(String base, Comic c) {
        // The URL matches IMAGE when from and id use only its characters; otherwise a request for
        // it gets 404.
        return base + "/img/cover/" + c.from() + "_" + c.id() + ".png";
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments alternate between key and value; an odd count throws. LinkedHashMap keeps the
        // argument order, so the JSON output keeps it too.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        // result is always the first key; a later key named result would replace its value in that
        // same place.
        Map<String, Object> map = obj("result", true);
        map.putAll(obj(keysAndValues));
        return map;
    }

    private static Map<String, Object> fail() {
        return obj("result", false);
    }

    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        json(value, sb);
        return sb.toString();
    }

    private static void json(Object value, StringBuilder sb) {
        // null, numbers and booleans are written as Java prints them; a double amount such as 5
        // appears as 5.0.
        if (value == null || value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map<?, ?> map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                sb.append(sep);
                // Keys go through the string branch, so they are quoted and escaped.
                json(String.valueOf(e.getKey()), sb);
                sb.append(':');
                json(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof Collection<?> list) {
            sb.append('[');
            String sep = "";
            for (Object item : list) {
                sb.append(sep);
                json(item, sb);
                sep = ",";
            }
            sb.append(']');
        } else {
            // Every other value, records included, is written as its toString in quotes.
            sb.append('"');
            for (char ch : value.toString().toCharArray()) {
                switch (ch) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> {
                        if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                        else sb.append(ch);
                    }
                }
            }
            sb.append('"');
        }
    }

    // ---------------------------------------------------------------- images

    /** A plain RGB PNG of one colour, taken from a hash of the id; its size depends on the kind. */
    static byte[] image(String kind, String id) throws IOException {
        // The default size, 120 by 160, is the cover size; IMAGE lets only the four kinds reach
        // here.
        int w = 120, h = 160;
        switch (kind) {
            case "page" -> { w = 180; h = 240; }
            case "avatar" -> { w = 64; h = 64; }
            case "recommend" -> { w = 320; h = 160; }
            default -> { }
        }
        int hash = id.hashCode() * 0x9E3779B9;
        // The same id always gives the same colour, because String.hashCode is fixed; each channel
        // lies in 48..223, since each shifted or masked part is non-negative and is taken modulo
        // 176.
        int r = 48 + ((hash >>> 24) % 176), g = 48 + (((hash >>> 12) & 0xfff) % 176), b = 48 + ((hash & 0xfff) % 176);
        byte[] row = new byte[1 + 3 * w]; // filter byte 0, then RGB
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) r;
            row[2 + 3 * x] = (byte) g;
            row[3 + 3 * x] = (byte) b;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // The same scanline is written h times; its filter byte 0 means no filtering.
        for (int y = 0; y < h; y++) raw.write(row);
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) packed.write(buffer, 0, deflater.deflate(buffer));
        // end() frees the Deflater's native memory at once.
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The fixed 8-byte PNG signature.
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(header);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter method, no interlace
        // IHDR must come first and IEND last; all the image data fits in one IDAT chunk.
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        // The CRC covers the chunk type and data but not the length, as the PNG format requires.
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        // getValue holds an unsigned 32-bit value in a long; the int cast keeps the low 32 bits,
        // and writeInt writes them big-endian.
        d.writeInt((int) crc.getValue());
    }
}
