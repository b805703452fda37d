// Stand-in for the app's HTTPS API (not the real server): answers the fixed https URLs the app calls on its six
// .example hosts (register, slider, hair types, questions and polls, remedies/tips/styles, favourites, get inspired,
// know your hair, winners, news, tags, videos; PNGs under /images/) from data.json; visitors, answers, poll votes
// and favourites live in memory.
// Every answer is one line of JSON, HTTP 200 unless the endpoint is unknown (404). The app's JVM needs
// -Djdk.net.hosts.file=stubs/server/hosts -Djavax.net.ssl.trustStore=stubs/server/standin.p12 -Djavax.net.ssl.trustStorePassword=changeit
// standin.p12 (also the server's key) was made once: keytool -genkeypair -keyalg RSA -storetype PKCS12 -storepass changeit
// -startdate "2000/01/01 00:00:00" -validity 36500 -ext SAN=dns:api.example,...,dns:localhost,ip:127.0.0.1 (all six hosts).
// Files are read from -Dstubs.server.dir if set, else beside this class on the class path, else ./stubs/server.
package stubs.server;

import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings({"unchecked", "rawtypes"}) // JSON objects are plain Maps
public final class ApiServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Object LOCAL = new Object();
    private static HttpsServer server;
    private static Map data;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final List<Map> visitors = new ArrayList<>();
    private static final Map<Long, Map<Long, String>> answers = new HashMap<>(); // visitor -> question id -> answer
    private static final Map<Long, Long> pollVotes = new HashMap<>();            // visitor -> option 1..4
    private static final Map<Long, Set<Long>> favourites = new HashMap<>();      // visitor -> style/remedy/tip ids

    /** Thrown by an endpoint to answer {"success":false,"message":...}. */
    private static final class Refusal extends RuntimeException {
        Refusal(String message) { super(message, null, false, false); }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in API (not the real server) on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    /** Starts once per JVM on port 443 of hostsAddress(); all its threads are daemons. */
    public static synchronized void start() {
        if (delegate("start") != LOCAL || server != null) return;
        try {
            if (data == null) reset();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = open("standin.p12")) { keys.load(in, PASSWORD); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(hostsAddress(), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", ApiServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(ApiServer::daemon));
            Thread starter = daemon(s::start); // the dispatcher thread inherits daemon status from its starter
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in API could not start: " + e, e);
        }
    }

    /** Where the hosts file puts the app's hosts: 127.0.0.1, or another loopback address when a run brings its own
     * hosts file (mvn -Dstandin=DIR holding hosts and standin.p12), so that runs in parallel don't share port 443. */
    private static InetAddress hostsAddress() {
        try { return InetAddress.getByName("api.example"); } catch (UnknownHostException e) { return InetAddress.getLoopbackAddress(); }
    }

    /** Puts visitors, answers, poll votes and favourites back to data.json's "seed"; also clears requests(). */
    public static synchronized void reset() {
        if (delegate("reset") != LOCAL) return;
        try (InputStream in = open("data.json")) {
            data = map(Json.parse(new String(in.readAllBytes(), UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        visitors.clear(); answers.clear(); pollVotes.clear(); favourites.clear(); requests.clear();
        Map seed = map(data.get("seed"));
        for (Map v : rows(seed, "visitors")) visitors.add(new LinkedHashMap<>(v));
        for (Map a : rows(seed, "answers"))
            answersOf(num(a.get("visitor"))).put(num(a.get("question_id")), str(a.get("answer")));
        for (Map a : rows(seed, "poll_votes")) pollVotes.put(num(a.get("visitor")), num(a.get("user_answer")));
        for (Map a : rows(seed, "favourites")) favouritesOf(num(a.get("visitor"))).add(num(a.get("id")));
    }

    /** Requests so far, e.g. "POST https://api.example/api/poll/save {"user_answer":2,"poll_id":7}". */
    public static List<String> requests() {
        Object delegated = delegate("requests");
        if (delegated != LOCAL) return (List<String>) delegated;
        synchronized (requests) { return List.copyOf(requests); }
    }

    /** A copy of this class in another class loader (a Robolectric sandbox) hands over to the system loader's copy. */
    private static Object delegate(String method) {
        try {
            Class<?> c = Class.forName(ApiServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            return c == ApiServer.class ? LOCAL : c.getMethod(method).invoke(null);
        } catch (ClassNotFoundException e) {
            return LOCAL;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            URI uri = ex.getRequestURI();
            String method = ex.getRequestMethod(), path = uri.getRawPath();
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String url = str(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT) + path;
            String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
            requests.add(method + " https://" + url + query + (body.isEmpty() ? "" : " " + body));
            if (method.equals("GET") && path.startsWith("/images/")) {
                send(ex, 200, "image/png", image(path));
                return;
            }
            int status = 200;
            Object answer;
            try {
                synchronized (ApiServer.class) { answer = route(method + " " + url, url, query(uri.getRawQuery()), body, bearer(ex)); }
                if (answer == null) { status = 404; answer = failure("No such endpoint: " + method + " https://" + url); }
            } catch (Refusal r) {
                answer = failure(r.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                answer = failure("Stand-in server error: " + e);
            }
            send(ex, status, "application/json; charset=utf-8", Json.write(answer).getBytes(UTF_8));
        }
    }

    private static Object route(String call, String url, Map<String, String> q, String body, String token) {
        String arg = call.substring(call.lastIndexOf('/') + 1);
        return switch (call) {
            case "POST clients.example/app/api/visitor/register" -> register(input(body));
            case "GET api.example/api/get-slider" -> ok(data.get("slider"));
            case "GET api.example/api/hairtype/get-all" ->
                    ok(rows(data, "hairtypes").stream().map(h -> pick(h, "id", "title", "slug", "description", "image")).toList());
            case "GET api.example/api/get-questions", "GET clients.example/app/api/get-questions" -> questions(visitor(token));
            case "POST api.example/api/question/save", "POST clients.example/app/api/question/save" ->
                    saveAnswer(need(visitor(token)), input(body));
            case "GET clients.example/app/api/hairtype/get-remedies" -> ok(items("remedies", null, visitor(token)));
            case "GET clients.example/app/api/hairtype/get-tips" -> ok(items("tips", null, visitor(token)));
            case "GET backend.example/api/hairtype/get-styles" -> ok(items("styles", null, visitor(token)));
            case "POST backend.example/api/favourite/save" -> saveFavourite(need(visitor(token)), input(body));
            case "GET clients.example/app/api/get-inspired" -> ok(data.get("inspirations"));
            case "GET api.example/api/poll/get-poll" -> poll(visitor(token));
            case "POST api.example/api/poll/save" -> vote(need(visitor(token)), input(body));
            case "GET api.example/api/get-winner", "GET clients.pageant.example/app/api/get-winner" -> ok(data.get("winners"));
            case "GET api.pageant-news.example/api/get-news" ->
                    page(rows(data, "news"), "news_per_page", q, url, "id", "title", "description", "created_at", "image_url", "image_urls");
            case "GET clients.appvendor.example/pageant/api/get-video" ->
                    page(rows(data, "videos"), "videos_per_page", q, url, "id", "title", "description", "video_code", "image_url", "created_at");
            default -> switch (call.substring(0, call.lastIndexOf('/'))) { // endpoints ending in a parameter
                case "GET api.example/api/hairtype/get-by-hairtype" -> byHairType(arg, visitor(token));
                case "GET clients.example/app/api/knowyourhair" -> knowYourHair(arg);
                case "GET api.example/app/api/get-single-news" -> singleNews(arg);
                case "GET clients.example/app/api/get-tag" -> tag(arg, q);
                default -> null;
            };
        };
    }

    private static Object register(Map in) {
        String authId = str(in.get("auth_id"));
        if (authId.isEmpty()) throw new Refusal("auth_id is required.");
        Map v = visitors.stream().filter(x -> authId.equals(x.get("auth_id"))).findFirst().orElse(null);
        if (v == null) {
            v = obj("id", visitors.stream().mapToLong(ApiServer::id).max().orElse(0) + 1, "auth_id", authId,
                    "token", UUID.randomUUID().toString().replace("-", ""), "fullname", "", "email", "", "profile_pic", "");
            visitors.add(v);
        }
        for (String k : List.of("fullname", "email", "device_id", "fcm_id", "auth_type", "profile_pic"))
            if (in.get(k) != null) v.put(k, str(in.get(k)));
        return obj("success", true, "message", "Logged in.", "data", pick(v, "id", "fullname", "profile_pic", "token", "email"));
    }

    private static Object questions(Map v) {
        return ok(rows(data, "questions").stream().map(q -> question(q, v == null ? null : answersOf(id(v)).get(id(q)))).toList());
    }

    /** A question as one visitor sees it; once answered, percentages are taken over all stored answers. */
    private static Map question(Map q, String answer) {
        Map out = obj("type", q.get("type"), "id", q.get("id"), "question", q.get("question"), "answered", answer != null);
        if (answer != null) out.put("answer", "poll".equals(q.get("type")) ? (Object) num(answer) : answer);
        long total = answers.values().stream().filter(a -> a.containsKey(id(q))).count();
        List<Object> options = new ArrayList<>();
        for (Map o : rows(q, "options")) {
            Map option = obj("id", o.get("id"), "value", o.get("value"));
            long votes = answers.values().stream().filter(a -> String.valueOf(id(o)).equals(a.get(id(q)))).count();
            if (answer != null) option.put("percentage", total == 0 ? 0 : Math.round(100.0 * votes / total));
            options.add(option);
        }
        out.put("options", options);
        return out;
    }

    private static Object saveAnswer(Map v, Map in) {
        Map q = find(rows(data, "questions"), in.get("question_id"), "Question not found.");
        String answer = str(in.get("answer"));
        if ("poll".equals(q.get("type")))
            answer = String.valueOf(id(find(rows(q, "options"), answer, "Please choose one of the options.")));
        else if (answer.isEmpty()) throw new Refusal("Answer cannot be empty.");
        answersOf(id(v)).put(id(q), answer);
        return obj("success", true, "message", "Thank you for your response.", "votes", question(q, answer));
    }

    /** Styles, remedies or tips (of one hair type unless slug is null), "favourite" as this visitor set it. */
    private static List<Object> items(String kind, String slug, Map v) {
        Set<Long> favs = v == null ? Set.of() : favouritesOf(id(v));
        List<Object> out = new ArrayList<>();
        for (Map item : rows(data, kind)) {
            if (slug != null && !list(item.get("hair_types")).contains(slug)) continue;
            Map o = new LinkedHashMap<>(item);
            o.remove("hair_types");
            o.put("favourite", favs.contains(id(item)));
            o.putIfAbsent("video_code", null);
            out.add(o);
        }
        return out;
    }

    private static Object byHairType(String slug, Map v) {
        if (rows(data, "hairtypes").stream().noneMatch(h -> slug.equals(h.get("slug")))) throw new Refusal("Hair type not found.");
        return ok(obj("Remedies", items("remedies", slug, v), "Tips", items("tips", slug, v), "Styles", items("styles", slug, v)));
    }

    private static Object saveFavourite(Map v, Map in) {
        long item = num(in.get("id"));
        if (List.of("styles", "remedies", "tips").stream().flatMap(k -> rows(data, k).stream()).noneMatch(x -> id(x) == item))
            throw new Refusal("Item not found.");
        Object f = in.get("favourite");
        if (f == null) throw new Refusal("favourite is required.");
        boolean on = f instanceof Boolean b ? b : List.of("true", "1").contains(str(f).toLowerCase(Locale.ROOT));
        if (on) favouritesOf(id(v)).add(item); else favouritesOf(id(v)).remove(item);
        return obj("success", true, "message", on ? "Added to favourites." : "Removed from favourites.",
                "data", obj("id", item, "favourite", on));
    }

    private static Object knowYourHair(String slug) {
        Map plan = map(map(data.get("knowyourhair")).get(slug)), out = new LinkedHashMap<>();
        if (plan == null) throw new Refusal("Hair type not found.");
        plan.forEach((step, ids) ->
                out.put(step, list(ids).stream().map(i -> find(rows(data, "products"), i, "Product not found.")).toList()));
        return ok(out);
    }

    private static Object poll(Map v) {
        Map p = new LinkedHashMap<>(map(data.get("poll")));
        p.put("voted_option", v != null && pollVotes.containsKey(id(v)) ? pollVotes.get(id(v)) : 0L); // 0: not voted (LivonXViberActivity opens the options only on 0)
        return ok(p);
    }

    private static Object vote(Map v, Map in) {
        long pollId = num(in.get("poll_id")), option = num(in.get("user_answer"));
        if (pollId != id(map(data.get("poll")))) throw new Refusal("Poll not found.");
        if (pollVotes.containsKey(id(v))) throw new Refusal("You have already answered poll of the day");
        if (option < 1 || option > 4) throw new Refusal("Please choose an option from 1 to 4.");
        pollVotes.put(id(v), option);
        return obj("success", true, "message", "Thank you for participating.", "data", obj("poll_id", pollId, "user_answer", option));
    }

    /** ?page=n; next_page_url is the next page's full URL, null on the last page. */
    private static Object page(List<Map> all, String perKey, Map<String, String> q, String url, String... fields) {
        int per = (int) num(data.get(perKey)), total = all.size(), last = Math.max(1, (total + per - 1) / per);
        long page = Math.max(1, num(q.getOrDefault("page", "1")));
        List<Object> rows = new ArrayList<>();
        for (Map r : all.subList((int) Math.min(total, (page - 1) * per), (int) Math.min(total, page * per))) rows.add(pick(r, fields));
        return obj("success", true, "current_page", page, "last_page", last,
                "next_page_url", page < last ? "https://" + url + "?page=" + (page + 1) : null, "data", rows);
    }

    private static Object singleNews(String id) {
        Map n = find(rows(data, "news"), id, "News not found.");
        Map out = pick(n, "id", "title", "description", "created_at", "image_url", "image_urls");
        out.put("tags", list(n.get("tags")).stream().map(t -> find(rows(data, "tags"), t, "Tag not found.")).toList());
        return ok(out);
    }

    /** News and videos with this tag, newest first; a page of tag_page_size items after the first offset ones (none: 0). */
    private static Object tag(String id, Map<String, String> q) {
        Map tag = find(rows(data, "tags"), id, "Tag not found.");
        List<Map> content = new ArrayList<>();
        for (String kind : List.of("news", "videos"))
            for (Map r : rows(data, kind))
                if (list(r.get("tags")).contains(tag.get("id")))
                    content.add(pick(r, "id", "title", "description", "created_at", "image_url", "slug", "video_code"));
        content.sort(Comparator.comparing((Map r) -> str(r.get("created_at"))).reversed());
        long size = num(data.get("tag_page_size")), end = (q.containsKey("offset") ? num(q.get("offset")) : 0) + size;
        int to = (int) Math.max(0, Math.min(content.size(), end)), from = (int) Math.max(0, Math.min(to, end - size));
        return ok(obj("id", tag.get("id"), "title", tag.get("title"), "content_count", content.size(),
                "content", content.subList(from, to)));
    }

    /** The visitor of a "Bearer <token>"; an unknown token is refused. */
    private static Map visitor(String token) {
        Map v = visitors.stream().filter(x -> token != null && token.equals(x.get("token"))).findFirst().orElse(null);
        if (token != null && v == null) throw new Refusal("User unauthenticated.");
        return v;
    }

    private static Map need(Map visitor) {
        if (visitor == null) throw new Refusal("User unauthenticated.");
        return visitor;
    }

    private static String bearer(HttpExchange ex) {
        String h = str(ex.getRequestHeaders().getFirst("Authorization"));
        String token = h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : "";
        return token.isEmpty() ? null : token;
    }

    private static Map input(String body) {
        String b = body.trim();
        if (!b.startsWith("{")) return new HashMap<>(query(b));
        try {
            return map(Json.parse(b));
        } catch (RuntimeException e) {
            throw new Refusal("Invalid request body.");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String part : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = part.split("=", 2);
            q.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
        }
        return q;
    }

    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = (path.hashCode() * 0x9E3779B1 >>> 8) | 0x404040; // a solid colour taken from the path
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static InputStream open(String name) throws IOException {
        String dir = System.getProperty("stubs.server.dir");
        InputStream in = dir == null ? ApiServer.class.getResourceAsStream(name) : null;
        return in != null ? in : Files.newInputStream(Path.of(dir == null ? "stubs/server" : dir, name));
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in-api");
        t.setDaemon(true);
        return t;
    }

    private static Map<Long, String> answersOf(long visitor) { return answers.computeIfAbsent(visitor, k -> new HashMap<>()); }
    private static Set<Long> favouritesOf(long visitor) { return favourites.computeIfAbsent(visitor, k -> new LinkedHashSet<>()); }

    private static Map find(List<Map> rows, Object id, String missing) {
        return rows.stream().filter(r -> id(r) == num(id)).findFirst().orElseThrow(() -> new Refusal(missing));
    }

    private static Map pick(Map m, String... keys) {
        Map out = new LinkedHashMap<>();
        for (String k : keys) if (m.containsKey(k)) out.put(k, m.get(k));
        return out;
    }

    private static Map obj(Object... kv) {
        Map m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map ok(Object d) { return obj("success", true, "data", d); }
    private static Map failure(String message) { return obj("success", false, "message", message); }
    private static Map map(Object o) { return (Map) o; }
    private static List<Object> list(Object o) { return o == null ? List.of() : (List<Object>) o; }
    private static List<Map> rows(Map m, String key) { return (List<Map>) (List) list(m.get(key)); }
    private static long id(Map m) { return num(m.get("id")); }

    private static long num(Object o) {
        if (o instanceof Number n) return n.longValue();
        try { return Long.parseLong(str(o)); } catch (NumberFormatException e) { return -1; }
    }

    private static String str(Object o) { return o == null ? "" : String.valueOf(o).trim(); }
}
