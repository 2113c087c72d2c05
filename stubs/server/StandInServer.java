/*
 * STAND-IN, not part of the app: a small local replacement for the app's REST server, which
 * can't be had. It serves every endpoint the app's code calls (api/v1..v3), the version file
 * (ServerConfig.s3Url + configFileName) and a small web page (ServerConfig.webUrl), keeps its
 * state in memory, loaded at start from /server/seed.json (stubs/server/seed.json), and
 * computes each answer from the request and that state. It serves the pictures the seed names
 * from /server/media (stubs/server/media: plain placeholder images). Plain JDK
 * (com.sun.net.httpserver) and Gson; no Android classes.
 *
 * Start: `mvn -q -pl app exec:java@server` (see README), or StandInServer.start(port) in-process;
 * point the app at it with the system property server.url (read by ServerConfig).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandInServer {

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:8000/ ; the value for server.url. */
    public final String url;
    private final HttpServer http;
    private final JsonObject seed;

    // ---- state (all of it in memory; each request runs under the lock of this object) ----
    private final Map<Integer, JsonObject> players = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, JsonObject> badges = new LinkedHashMap<>();
    private final List<JsonObject> courses = new ArrayList<>();
    private final Map<Integer, Loc> cards = new LinkedHashMap<>();        // card id -> where it is
    private final Map<Integer, Loc> sections = new LinkedHashMap<>();     // section id -> where it is
    private final Map<Integer, JsonObject> posts = new LinkedHashMap<>(); // actions (timeline posts)
    private final List<JsonObject> cardComments = new ArrayList<>();
    private final List<JsonObject> notices = new ArrayList<>();
    private final List<JsonObject> clips = new ArrayList<>();
    private final List<JsonObject> reviews = new ArrayList<>();
    private final Map<String, JsonObject> progress = new HashMap<>();     // "pid:cardId" -> state
    private final Set<String> completedSections = new HashSet<>();        // "pid:sectionId"
    private final Map<String, List<JsonObject>> attempts = new HashMap<>(); // "pid:sectionId"
    private final Map<Integer, byte[]> icons = new HashMap<>();
    private int nextId;
    private boolean maintenance;
    /** The mails the server "sent" (printed to its console too), oldest first: "to: text". */
    public final List<String> outbox = java.util.Collections.synchronizedList(new ArrayList<>());

    private static final int PAGE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create(); // null members are left out
    private static final DateTimeFormatter DATE_TEXT = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Where a card or section sits in the course tree. */
    private static final class Loc {
        JsonObject course, chapter, section, card;
        int index; // of the card in its section, from 0
    }

    /** An answer: status and body; a null body answers 204 with no content. */
    private static final class Reply {
        final int status;
        final JsonElement body;
        final Map<String, String> headers = new LinkedHashMap<>();
        Reply(int status, JsonElement body) { this.status = status; this.body = body; }
    }

    private static final class Call {
        String method, base;
        String[] seg;       // path segments, empty ones dropped
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw = new byte[0];
        String contentType;
        String auth;        // the Authorization header
        Integer player;     // from the Authorization: Token header
        HttpExchange ex;
    }

    // =============================================================================================
    // start / stop

    /** Starts a server on 127.0.0.1:port (0 = a free port), loaded from /server/seed.json. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    /** Turns maintenance on or off (the seed's "maintenance"): every api/ call then answers 503. */
    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** Sets the version the version file answers (the seed's app_version). */
    public synchronized void setAppVersion(String version) {
        seed.addProperty("app_version", version);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 0);
        StandInServer s = start(port);
        System.out.println("Stand-in REST server running at " + s.url);
        System.out.println("Point the app at it with -Dserver.url=" + s.url + "   (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/server/seed.json")) {
            if (in == null) throw new IOException("/server/seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void load() {
        maintenance = seed.has("maintenance") && seed.get("maintenance").getAsBoolean();
        for (JsonElement e : seed.getAsJsonArray("players")) {
            JsonObject p = e.getAsJsonObject();
            // Passwords are kept as the app sends them: lowercase hex SHA-256 of the UTF-8 text.
            p.addProperty("password_hash", sha256(str(p, "password")));
            players.put(num(p, "id"), p);
            if (str(p, "token") != null) tokens.put(str(p, "token"), num(p, "id"));
            note(p);
        }
        for (JsonElement e : seed.getAsJsonArray("badges")) badges.put(num(e.getAsJsonObject(), "id"), note(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            JsonObject course = note(e.getAsJsonObject());
            courses.add(course);
            for (JsonElement ch : arr(course, "chapters")) {
                for (JsonElement se : arr(ch.getAsJsonObject(), "sections")) {
                    Loc sl = new Loc();
                    sl.course = course; sl.chapter = note(ch.getAsJsonObject()); sl.section = note(se.getAsJsonObject());
                    sections.put(num(sl.section, "id"), sl);
                    JsonArray cs = arr(sl.section, "cards");
                    for (int i = 0; i < cs.size(); i++) {
                        Loc cl = new Loc();
                        cl.course = course; cl.chapter = sl.chapter; cl.section = sl.section;
                        cl.card = note(cs.get(i).getAsJsonObject()); cl.index = i;
                        cards.put(num(cl.card, "id"), cl);
                    }
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject post = note(e.getAsJsonObject());
            posts.put(num(post, "id"), post);
            for (JsonElement c : arr(post, "comments")) {
                note(c.getAsJsonObject());
                for (JsonElement r : arr(c.getAsJsonObject(), "replies")) note(r.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("card_comments")) cardComments.add(note(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("notices")) notices.add(note(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("clips")) clips.add(note(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("reviews")) reviews.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("progress")) {
            JsonObject pr = e.getAsJsonObject();
            progress.put(num(pr, "player") + ":" + num(pr, "card"), pr);
        }
        for (JsonElement e : seed.getAsJsonArray("completed_sections")) {
            JsonObject cs = e.getAsJsonObject();
            completedSections.add(num(cs, "player") + ":" + num(cs, "section"));
        }
        nextId++;
    }

    /** Keeps nextId above every seed id, so new posts, comments and the like get fresh ids. */
    private JsonObject note(JsonObject o) {
        if (o.has("id")) nextId = Math.max(nextId, num(o, "id"));
        return o;
    }

    // =============================================================================================
    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String html = null, base = url;
        byte[] bytes = null;
        try {
            Call c = read(ex);
            base = c.base;
            synchronized (this) {
                if (c.seg.length > 0 && c.seg[0].equals("app")) {
                    html = webPage(c);
                    reply = new Reply(200, null);
                } else if (c.seg.length == 3 && c.seg[0].equals("media") && c.seg[1].equals("icons")
                        && icons.containsKey(toInt(c.seg[2].replace(".png", "")))) {
                    bytes = icons.get(toInt(c.seg[2].replace(".png", "")));
                    reply = new Reply(200, null);
                } else if (c.seg.length == 2 && c.seg[0].equals("media") && (bytes = media(c.seg[1])) != null) {
                    reply = new Reply(200, null);
                } else {
                    reply = route(c);
                }
            }
        } catch (BadRequest e) {
            reply = new Reply(400, errors(e.field, e.getMessage()));
        } catch (NotFound e) {
            reply = notFound();
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, obj("detail", "Server error: " + e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        if (html != null) {
            bytes = html.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else if (bytes != null) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else if (reply.body != null) {
            // Seed and stored URLs may hold {base}: this server's URL as the client reached it.
            bytes = GSON.toJson(reply.body).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        if (bytes == null) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        }
        ex.close();
    }

    /** A picture the seed names, from /server/media; null if there is none of that name. */
    private static byte[] media(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/server/media/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private Call read(HttpExchange ex) throws IOException {
        Call c = new Call();
        c.ex = ex;
        c.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        c.base = host != null ? "http://" + host + "/" : url;
        // Empty segments are dropped, so "//api/v1/..." and a missing trailing slash both match.
        List<String> seg = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) if (!s.isEmpty()) seg.add(s);
        c.seg = seg.toArray(new String[0]);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                c.query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = ex.getRequestBody()) { c.raw = in.readAllBytes(); }
        c.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String text = new String(c.raw, StandardCharsets.UTF_8).trim();
        if ((c.contentType == null || !c.contentType.startsWith("multipart/")) && (text.startsWith("{") || text.startsWith("["))) {
            try {
                JsonElement b = JsonParser.parseString(text);
                if (b.isJsonObject()) c.body = b.getAsJsonObject();
            } catch (RuntimeException e) {
                throw new BadRequest("non_field_errors", "JSON parse error.");
            }
        }
        c.auth = ex.getRequestHeaders().getFirst("Authorization");
        if (c.auth != null && c.auth.startsWith("Token ")) c.player = tokens.get(c.auth.substring(6).trim());
        return c;
    }

    /** Matches the path against a pattern such as "api/v1/players/#/actions/#"; # is a number. */
    private static int[] match(Call c, String pattern) {
        String[] p = pattern.split("/");
        if (p.length != c.seg.length) return null;
        int[] ids = new int[p.length];
        int n = 0;
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("#")) {
                if (!c.seg[i].matches("-?\\d+")) return null;
                ids[n++] = Integer.parseInt(c.seg[i]);
            } else if (!p[i].equals(c.seg[i])) {
                return null;
            }
        }
        return java.util.Arrays.copyOf(ids, n);
    }

    private Reply route(Call c) {
        String m = c.method;
        int[] a;
        // The version file at ServerConfig.s3Url + configFileName.
        if ((a = match(c, "app-version/" + str(seed, "version_file"))) != null && m.equals("GET"))
            return new Reply(200, obj("version", str(seed, "app_version")));
        if (c.seg.length < 1 || !c.seg[0].equals("api")) return notFound();
        if (maintenance) return new Reply(503, obj("detail", "The service is under maintenance."));

        if ((a = match(c, "api/v1/auth/login")) != null && m.equals("POST")) return login(c);
        if ((a = match(c, "api/v1/auth/reset_password")) != null && m.equals("POST")) return resetPassword(c);

        // Everything else needs the token.
        if (c.player == null)
            return new Reply(401, obj("detail", c.auth == null ? "Authentication credentials were not provided." : "Invalid token."));
        JsonObject me = players.get(c.player);
        if (!bool(me, "is_active", true)) return new Reply(401, obj("detail", "User inactive or deleted."));

        if ((a = match(c, "api/v1/auth/set_email/send")) != null && m.equals("POST")) return setEmailSend(c, me);
        if ((a = match(c, "api/v1/auth/set_email/verify")) != null && m.equals("POST")) return setEmailVerify(c, me);
        if ((a = match(c, "api/v1/auth/set_password")) != null && m.equals("POST")) return setPassword(c, me);
        if ((a = match(c, "api/v1/auth/change_password")) != null && m.equals("POST")) return changePassword(c, me);

        // api/vN/players/{pid}/...: the player in the path must be the token's player.
        if (c.seg.length < 4 || !c.seg[2].equals("players")) return notFound();
        if (!c.seg[3].equals(String.valueOf(c.player)))
            return new Reply(403, obj("detail", "You do not have permission to perform this action."));
        int pid = c.player;

        // account
        if (match(c, "api/v1/players/#") != null && m.equals("GET")) return new Reply(200, playerInfo(c, me));
        if (match(c, "api/v1/players/#/other_functions") != null && m.equals("GET")) return new Reply(200, seed.get("other_functions"));
        if (match(c, "api/v1/players/#/device_notice_settings") != null) return noticeSettings(c, me);
        if (match(c, "api/v1/players/#/set_nickname") != null && m.equals("POST")) return setNickname(c, me);
        if (match(c, "api/v1/players/#/icon") != null && m.equals("POST")) return uploadIcon(c, me);
        // home, posts, comments, replies, likes
        if (match(c, "api/v3/players/#/timeline") != null && m.equals("GET")) return timeline(c, pid);
        if (match(c, "api/v1/players/#/actions") != null && m.equals("POST")) return newPost(c, pid);
        if ((a = match(c, "api/v1/players/#/actions/#")) != null) return post(c, pid, a[1]);
        if ((a = match(c, "api/v1/players/#/actions/#/toggle_like")) != null && m.equals("POST")) return toggleLike(pid, post(a[1]));
        if ((a = match(c, "api/v1/players/#/actions/#/liked_players")) != null && m.equals("GET")) return likePage(c, post(a[1]));
        if ((a = match(c, "api/v1/players/#/actions/#/comments/page")) != null && m.equals("GET")) return commentPage(c, pid, arr(post(a[1]), "comments"));
        if ((a = match(c, "api/v1/players/#/actions/#/comments")) != null && m.equals("POST")) return newComment(c, pid, post(a[1]));
        if ((a = match(c, "api/v1/players/#/actions/#/comments/#")) != null && m.equals("DELETE")) return deleteComment(pid, post(a[1]), a[2]);
        if ((a = match(c, "api/v1/players/#/actions/#/comments/#/toggle_like")) != null && m.equals("POST")) return toggleLike(pid, comment(a[1], a[2]));
        if ((a = match(c, "api/v1/players/#/actions/#/comments/#/liked_players")) != null && m.equals("GET")) return likePage(c, comment(a[1], a[2]));
        if ((a = match(c, "api/v1/players/#/actions/#/comments/#/replies/page")) != null && m.equals("GET")) return commentPage(c, pid, arr(comment(a[1], a[2]), "replies"));
        if ((a = match(c, "api/v1/players/#/actions/#/comments/#/replies")) != null && m.equals("POST")) return newReply(c, pid, a[1], comment(a[1], a[2]));
        if ((a = match(c, "api/v1/players/#/actions/#/comments/#/replies/#")) != null && m.equals("DELETE"))
            return deleteReply(pid, comment(a[1], a[2]), a[3]);
        if ((a = match(c, "api/v1/players/#/actions/#/comments/#/replies/#/toggle_like")) != null && m.equals("POST")) return toggleLike(pid, reply(a[1], a[2], a[3]));
        if ((a = match(c, "api/v1/players/#/actions/#/comments/#/replies/#/liked_players")) != null && m.equals("GET")) return likePage(c, reply(a[1], a[2], a[3]));
        // courses
        if (match(c, "api/v1/players/#/courses") != null && m.equals("GET")) return coursesList(c, pid);
        if ((a = match(c, "api/v1/players/#/courses/#")) != null && m.equals("GET")) return new Reply(200, courseJson(c, pid, course(a[1]), true));
        if ((a = match(c, "api/v1/players/#/courses/#/ranking")) != null && m.equals("GET")) return ranking(c, pid, course(a[1]));
        if (match(c, "api/v2/players/#/course_progresses") != null && m.equals("GET")) return courseProgresses(pid);
        // study cards
        if ((a = match(c, "api/v2/players/#/sections/#/cards")) != null && m.equals("GET")) return sectionCards(c, pid, section(a[1]));
        if ((a = match(c, "api/v2/players/#/sections/#/cards/#")) != null && m.equals("GET")) return new Reply(200, cardJson(c, pid, card(a[1], a[2])));
        if ((a = match(c, "api/v1/players/#/sections/#/cards/#/stay")) != null && m.equals("POST")) return stay(c, pid, card(a[1], a[2]));
        if ((a = match(c, "api/v1/players/#/sections/#/cards/#/end")) != null && m.equals("POST")) return end(c, pid, card(a[1], a[2]));
        if ((a = match(c, "api/v1/players/#/sections/#/cards/#/answer_choice")) != null && m.equals("POST")) return answer(c, pid, card(a[1], a[2]), "options");
        if ((a = match(c, "api/v1/players/#/sections/#/cards/#/answer_words")) != null && m.equals("POST")) return answer(c, pid, card(a[1], a[2]), "words");
        if ((a = match(c, "api/v1/players/#/sections/#/cards/#/answer_survey_choice")) != null && m.equals("POST")) return survey(c, pid, card(a[1], a[2]), "options");
        if ((a = match(c, "api/v1/players/#/sections/#/cards/#/submit_report")) != null && m.equals("POST")) return survey(c, pid, card(a[1], a[2]), "report");
        if ((a = match(c, "api/v1/players/#/sections/#/cards/#/submit_survey_report")) != null && m.equals("POST")) return survey(c, pid, card(a[1], a[2]), "report");
        if ((a = match(c, "api/v1/players/#/sections/#/cards/#/toggle_clip")) != null && m.equals("POST")) return toggleClip(pid, card(a[1], a[2]));
        if ((a = match(c, "api/v1/players/#/sections/#/cards/#/comments/summary")) != null && m.equals("GET")) return cardCommentSummary(c, pid, card(a[1], a[2]));
        if ((a = match(c, "api/v1/players/#/sections/#/cards/#/comments")) != null && m.equals("GET")) return cardComments(c, pid, card(a[1], a[2]));
        if ((a = match(c, "api/v1/players/#/sections/#/cards/#/comments")) != null && m.equals("POST")) return newCardComment(c, pid, card(a[1], a[2]));
        if ((a = match(c, "api/v1/players/#/sections/#/cards/#/comments/#/toggle_like")) != null && m.equals("POST")) return toggleLike(pid, cardComment(card(a[1], a[2]), a[3]));
        if ((a = match(c, "api/v1/players/#/sections/#/cards/#/comments/#/liked_players")) != null && m.equals("GET")) return likePage(c, cardComment(card(a[1], a[2]), a[3]));
        if ((a = match(c, "api/v1/players/#/sections/#/complete")) != null && m.equals("POST")) return completeSection(c, pid, section(a[1]));
        if ((a = match(c, "api/v2/players/#/sections/#/test_result")) != null && m.equals("GET")) return testResult(c, pid, section(a[1]));
        if (match(c, "api/v2/players/#/submit_testset") != null && m.equals("POST")) return submitTestset(c, pid);
        if (match(c, "api/v2/players/#/next_learning") != null && m.equals("GET")) return new Reply(200, nextLearning(pid));
        // my page
        if (match(c, "api/v1/players/#/my_page") != null && m.equals("GET")) return myPage(c, pid, me);
        if (match(c, "api/v1/players/#/clips") != null && m.equals("GET")) return clipPage(c, pid);
        if (match(c, "api/v1/players/#/reviews") != null && m.equals("GET")) return reviewPage(c, pid);
        if (match(c, "api/v1/players/#/notices") != null && m.equals("GET")) return noticePage(c, pid);
        if (match(c, "api/v2/players/#/cleared_card_counts") != null && m.equals("GET")) return clearedCardCounts(c, pid);
        if (match(c, "api/v2/players/#/learning_hours") != null && m.equals("GET")) return learningHours(pid, me);
        return notFound();
    }

    private static Reply notFound() {
        return new Reply(404, obj("detail", "Not found."));
    }

    /** A lookup that finds nothing ends the request with 404. */
    private static final class NotFound extends RuntimeException {}

    /** A form error: answers 400 {"field": ["message"]} (DRF style). */
    private static final class BadRequest extends RuntimeException {
        final String field;
        BadRequest(String field, String message) { super(message); this.field = field; }
    }

    private static JsonObject errors(String field, String message) {
        JsonArray a = new JsonArray();
        a.add(message);
        JsonObject o = new JsonObject();
        o.add(field, a);
        return o;
    }

    // =============================================================================================
    // auth and account

    private JsonObject findLogin(String username) {
        for (JsonObject p : players.values())
            if (username.equalsIgnoreCase(str(p, "login_id")) || username.equalsIgnoreCase(str(p, "email"))) return p;
        return null;
    }

    private Reply login(Call c) {
        String user = required(c, "username"), pass = required(c, "password");
        JsonObject p = findLogin(user);
        if (p == null || !pass.equalsIgnoreCase(str(p, "password_hash")))
            return new Reply(400, errors("non_field_errors", "Unable to log in with provided credentials."));
        if (!bool(p, "is_active", true)) return new Reply(401, obj("detail", "User inactive or deleted."));
        p.addProperty("last_login_device", str(c.body, "device_id"));
        return new Reply(200, account(c, p));
    }

    /** The player object of login, set_password, set_email/verify and change_password. */
    private JsonObject account(Call c, JsonObject p) {
        String token = str(p, "token");
        if (token == null) {
            byte[] b = new byte[20];
            RANDOM.nextBytes(b);
            token = hex(b);
            p.addProperty("token", token);
            tokens.put(token, num(p, "id"));
        }
        JsonObject of = seed.getAsJsonObject("other_functions");
        JsonObject o = obj("token", token, "player_id", num(p, "id"), "login_id", str(p, "login_id"),
                "icon_url", iconUrl(c, p), "name", displayName(p), "is_use_nickname", bool(p, "is_use_nickname", false),
                "email", str(p, "email"),
                "admin_email", str(of, "admin_email"), "admin_email_subject", str(of, "admin_email_subject"),
                "password_crypt", "sha256",
                "is_email_set_required", bool(p, "is_email_set_required", false),
                "password_change_required", bool(p, "password_change_required", false),
                "password_change_reason", num(p, "password_change_reason", 0),
                "password_policy_description", str(seed, "password_policy_description"));
        o.add("app_setting", seed.get("app_setting"));
        return o;
    }

    private JsonObject playerInfo(Call c, JsonObject p) {
        JsonObject o = obj("id", num(p, "id"), "player_id", num(p, "id"), "login_id", str(p, "login_id"),
                "icon_url", iconUrl(c, p), "name", displayName(p), "is_use_nickname", bool(p, "is_use_nickname", false));
        o.add("other_functions", seed.get("other_functions"));
        return o;
    }

    private Reply resetPassword(Call c) {
        String email = required(c, "email");
        JsonObject p = null;
        for (JsonObject q : players.values()) if (email.equalsIgnoreCase(str(q, "email"))) p = q;
        if (p == null) return new Reply(400, errors("email", "No account uses this e-mail address."));
        // A temporary password, "mailed" to the server's console; the next login must change it.
        String temp = "tmp-" + hex(new byte[] {(byte) RANDOM.nextInt(), (byte) RANDOM.nextInt(), (byte) RANDOM.nextInt()});
        p.addProperty("password_hash", sha256(temp));
        p.addProperty("password_change_required", true);
        p.addProperty("password_change_reason", 1);
        mail(email, "your temporary password is " + temp);
        return new Reply(200, obj("detail", "A temporary password has been sent to " + email + "."));
    }

    private Reply setPassword(Call c, JsonObject me) {
        String pass = required(c, "password"), confirm = required(c, "confirm");
        if (!pass.equals(confirm)) return new Reply(400, errors("password", "The two passwords do not match."));
        if (pass.equalsIgnoreCase(str(me, "password_hash"))) return new Reply(400, errors("password", "Choose a password other than the current one."));
        me.addProperty("password_hash", pass.toLowerCase());
        me.addProperty("password_change_required", false);
        me.addProperty("password_change_reason", 0);
        return new Reply(200, account(c, me));
    }

    private Reply changePassword(Call c, JsonObject me) {
        String current = required(c, "current_password"), pass = required(c, "password"), confirm = required(c, "confirm");
        if (!current.equalsIgnoreCase(str(me, "password_hash"))) return new Reply(400, errors("current_password", "The current password is wrong."));
        if (!pass.equals(confirm)) return new Reply(400, errors("password", "The two passwords do not match."));
        me.addProperty("password_hash", pass.toLowerCase());
        me.addProperty("password_change_required", false);
        me.addProperty("password_change_reason", 0);
        return new Reply(200, account(c, me));
    }

    private Reply setEmailSend(Call c, JsonObject me) {
        String email = required(c, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return new Reply(400, errors("email", "Enter a valid e-mail address."));
        for (JsonObject q : players.values())
            if (q != me && email.equalsIgnoreCase(str(q, "email"))) return new Reply(400, errors("email", "This e-mail address is already used."));
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        me.addProperty("pending_email", email);
        me.addProperty("pending_code", code);
        mail(email, "your verification code is " + code);
        return new Reply(200, obj("detail", "A verification code has been sent to " + email + "."));
    }

    private Reply setEmailVerify(Call c, JsonObject me) {
        String code = required(c, "sent_verification_code");
        if (str(me, "pending_code") == null || !code.trim().equals(str(me, "pending_code")))
            return new Reply(400, errors("sent_verification_code", "The verification code is wrong."));
        me.addProperty("email", str(me, "pending_email"));
        me.remove("pending_email");
        me.remove("pending_code");
        me.addProperty("is_email_set_required", false);
        return new Reply(200, account(c, me));
    }

    private void mail(String to, String text) {
        System.out.println("[stand-in mail] to " + to + ": " + text);
        outbox.add(to + ": " + text);
    }

    private Reply noticeSettings(Call c, JsonObject me) {
        if (!me.has("device_notice_settings")) {
            me.add("device_notice_settings", obj("device_token", "", "device_type", 2, "lang", "mn",
                    "push_is_allow_push", true, "push_is_allow_comment", true, "push_is_allow_review", true,
                    "push_is_allow_study_remind", false, "study_remind_push_time", "20:00"));
        }
        JsonObject s = me.getAsJsonObject("device_notice_settings");
        if (c.method.equals("POST")) {
            String time = str(c.body, "study_remind_push_time");
            if (time != null && !time.matches("\\d{1,2}:\\d{2}")) return new Reply(400, errors("study_remind_push_time", "Use H:MM."));
            for (String k : s.keySet().toArray(new String[0])) if (c.body.has(k)) s.add(k, c.body.get(k));
            return new Reply(200, s);
        }
        return c.method.equals("GET") ? new Reply(200, s) : notFound();
    }

    private Reply setNickname(Call c, JsonObject me) {
        String nick = required(c, "nickname").trim();
        if (nick.isEmpty()) return new Reply(400, errors("nickname", "This field may not be blank."));
        me.addProperty("nickname", nick);
        me.addProperty("is_use_nickname", true);
        return new Reply(200, playerInfo(c, me));
    }

    /** Multipart upload: field image_file; the picture is served back at media/icons/{pid}.png. */
    private Reply uploadIcon(Call c, JsonObject me) {
        String ct = c.contentType == null ? "" : c.contentType;
        int bi = ct.indexOf("boundary=");
        if (!ct.startsWith("multipart/form-data") || bi < 0) return new Reply(400, errors("image_file", "No file was submitted."));
        String boundary = "--" + ct.substring(bi + 9).replace("\"", "").split(";")[0];
        String body = new String(c.raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.substring(0, headEnd).contains("name=\"image_file\"")) continue;
            String data = part.substring(headEnd + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            if (data.isEmpty()) break;
            int pid = num(me, "id");
            icons.put(pid, data.getBytes(StandardCharsets.ISO_8859_1));
            me.addProperty("icon_url", "{base}media/icons/" + pid + ".png?v=" + (++nextId));
            return new Reply(200, obj("icon_url", iconUrl(c, me)));
        }
        return new Reply(400, errors("image_file", "No file was submitted."));
    }

    private String webPage(Call c) {
        String cookie = c.ex.getRequestHeaders().getFirst("Cookie");
        JsonObject p = null;
        if (cookie != null)
            for (String kv : cookie.split(";\\s*"))
                if (kv.startsWith("gooc_token=") && tokens.containsKey(kv.substring(11))) p = players.get(tokens.get(kv.substring(11)));
        String who = p == null ? "Not signed in." : "Signed in as " + esc(displayName(p)) + ".";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Web mode (stand-in)</title></head><body>"
                + "<h1>Web mode</h1><p>" + who + "</p>"
                + "<p><a href=\"" + c.base + "app/switch-native-engine\">Back to the app</a> | "
                + "<a href=\"" + c.base + "app/logout\">Log out</a></p></body></html>";
    }

    // =============================================================================================
    // players, users

    private String displayName(JsonObject p) {
        return bool(p, "is_use_nickname", false) && str(p, "nickname") != null ? str(p, "nickname") : str(p, "name");
    }

    private String iconUrl(Call c, JsonObject p) {
        return str(p, "icon_url");
    }

    private JsonObject user(Call c, int pid) {
        JsonObject p = players.get(pid);
        if (p == null) return obj("id", pid, "name", "?", "icon_url", null);
        return obj("id", pid, "name", displayName(p), "icon_url", iconUrl(c, p), "image_url", iconUrl(c, p));
    }

    // =============================================================================================
    // timeline, posts, comments, replies, likes

    private JsonObject post(int aid) {
        JsonObject p = posts.get(aid);
        if (p == null) throw new NotFound();
        return p;
    }

    private JsonObject comment(int aid, int cid) {
        return byId(arr(post(aid), "comments"), cid);
    }

    private JsonObject reply(int aid, int cid, int rid) {
        return byId(arr(comment(aid, cid), "replies"), rid);
    }

    private static JsonObject byId(JsonArray a, int id) {
        for (JsonElement e : a) if (num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        throw new NotFound();
    }

    /** Common fields of posts, comments, replies and card comments. */
    private JsonObject written(Call c, int pid, JsonObject w) {
        JsonArray liked = arr(w, "liked_by");
        return obj("id", num(w, "id"), "user", user(c, num(w, "player")), "text", str(w, "text"),
                "created_at", str(w, "created_at"), "date_text", dateText(str(w, "created_at")),
                "liked", liked.contains(new com.google.gson.JsonPrimitive(pid)), "like_count", liked.size(),
                "is_mine", num(w, "player") == pid);
    }

    private JsonObject postJson(Call c, int pid, JsonObject post) {
        JsonObject o = written(c, pid, post);
        o.addProperty("status", 0);
        o.addProperty("type", "post");
        o.addProperty("comment_count", arr(post, "comments").size());
        o.add("card", JsonNull.INSTANCE);
        return o;
    }

    private JsonObject commentJson(Call c, int pid, JsonObject comment) {
        JsonObject o = written(c, pid, comment);
        if (comment.has("replies")) o.addProperty("reply_count", arr(comment, "replies").size());
        return o;
    }

    private Reply timeline(Call c, int pid) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : posts.values()) items.add(postJson(c, pid, p));
        for (JsonObject cc : cardComments) items.add(cardCommentJson(c, pid, cc, true));
        JsonObject me = players.get(pid);
        for (JsonElement e : arr(me, "badges")) {
            JsonObject b = badgeJson(e.getAsJsonObject());
            items.add(obj("id", num(b, "id"), "status", 1, "created_at", str(b, "unlocked_at"), "badge", b));
        }
        // Points of the player's latest day with points.
        JsonArray points = arr(me, "points");
        if (points.size() > 0) {
            String day = str(points.get(points.size() - 1).getAsJsonObject(), "created_at").substring(0, 10);
            JsonArray reasons = new JsonArray();
            int total = 0;
            for (JsonElement e : points) {
                JsonObject pt = e.getAsJsonObject();
                if (str(pt, "created_at").startsWith(day)) {
                    reasons.add(obj("reason", str(pt, "reason"), "point", num(pt, "point")));
                    total += num(pt, "point");
                }
            }
            JsonObject quiz = obj("title", "Points on " + day.replace('-', '/'), "points", total, "index", 0);
            quiz.add("answers", reasons);
            JsonObject item = obj("id", 0, "status", 2, "created_at", day + "T23:59:59");
            item.add("quiz", quiz);
            items.add(item);
        }
        items.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, "created_at"))).thenComparing(o -> num(o, "id")).reversed());
        int count = (int) reviews.stream().filter(r -> num(r, "player") == pid).count();
        if (count > 0) items.add(0, obj("id", 0, "status", 4, "review_count", count, "created_at", null));

        JsonObject page = page(c, items, "api/v3/players/" + pid + "/timeline/");
        if (num(c.query, "page", 1) == 1) {
            JsonObject next = nextLearning(pid);
            if (str(next, "type").equals("next_card")) {
                Loc l = cards.get(num(next.getAsJsonObject("contents"), "card_id"));
                JsonObject ns = new JsonObject();
                ns.add("section", sectionJson(c, pid, l.section, true));
                ns.add("card", cardJson(c, pid, l));
                page.add("next_section", ns);
            }
        }
        return new Reply(200, page);
    }

    /** One page (?page=N, from 1) of items: {"results": [...], "count": n, "left": n, "next": url|null}. */
    private static JsonObject page(Call c, List<JsonObject> items, String path) {
        int page = Math.max(1, num(c.query, "page", 1));
        int from = Math.min(items.size(), (page - 1) * PAGE), to = Math.min(items.size(), from + PAGE);
        JsonArray results = new JsonArray();
        for (JsonObject o : items.subList(from, to)) results.add(o);
        JsonObject o = obj("count", items.size(), "left", items.size() - to,
                "next", to < items.size() ? c.base + path + "?page=" + (page + 1) : null);
        o.add("results", results);
        return o;
    }

    private Reply newPost(Call c, int pid) {
        String text = required(c, "text").trim();
        if (text.isEmpty()) return new Reply(400, errors("text", "This field may not be blank."));
        if (!seed.getAsJsonObject("app_setting").get("is_allow_post_timeline").getAsBoolean())
            return new Reply(403, obj("detail", "Posting is not allowed."));
        JsonObject post = obj("id", ++nextId, "player", pid, "text", text, "created_at", now());
        post.add("liked_by", new JsonArray());
        post.add("comments", new JsonArray());
        posts.put(num(post, "id"), post);
        unlockBadges(pid, "post");
        return new Reply(201, postJson(c, pid, post));
    }

    private Reply post(Call c, int pid, int aid) {
        JsonObject post = post(aid);
        if (c.method.equals("GET")) return new Reply(200, postJson(c, pid, post));
        if (!c.method.equals("DELETE")) return notFound();
        if (num(post, "player") != pid) return new Reply(403, obj("detail", "Only the author can delete this post."));
        posts.remove(aid);
        return new Reply(204, null);
    }

    private Reply toggleLike(int pid, JsonObject w) {
        JsonArray liked = arr(w, "liked_by");
        com.google.gson.JsonPrimitive me = new com.google.gson.JsonPrimitive(pid);
        boolean now = !liked.contains(me);
        if (now) liked.add(me); else liked.remove(me);
        return new Reply(200, obj("id", num(w, "id"), "liked", now, "like_count", liked.size()));
    }

    /**
     * The players who liked something, in the order they liked it, 10 (or ?page_size) at a time
     * after ?since_id (a player id; 0 or less = from the start):
     * {"results":[{id,name,icon_url}], "more_count": n, "since_id": last id, "next": url|null}.
     */
    private Reply likePage(Call c, JsonObject w) {
        JsonArray liked = arr(w, "liked_by");
        int size = Math.max(1, num(c.query, "page_size", PAGE)), since = num(c.query, "since_id", 0), from = 0;
        if (since > 0)
            for (int i = 0; i < liked.size(); i++) if (liked.get(i).getAsInt() == since) from = i + 1;
        int to = Math.min(liked.size(), from + size);
        JsonArray results = new JsonArray();
        for (int i = from; i < to; i++) results.add(user(c, liked.get(i).getAsInt()));
        int last = to > from ? liked.get(to - 1).getAsInt() : since;
        String next = null;
        if (to < liked.size()) {
            String path = c.ex.getRequestURI().getRawPath();
            next = c.base + path.replaceFirst("^/+", "") + "?since_id=" + last + (c.query.containsKey("page_size") ? "&page_size=" + size : "");
        }
        JsonObject o = obj("count", liked.size(), "more_count", liked.size() - to, "since_id", last, "next", next);
        o.add("results", results);
        return new Reply(200, o);
    }

    /**
     * Comments (or replies) by id, the newest 10 before ?since_id, newest first (the post details
     * screen puts each one in at the same place, so it shows them oldest at the top):
     * {"results": [...], "remaining_count": older ones left, "next_since_id": id to ask with, or -1}.
     */
    private Reply commentPage(Call c, int pid, JsonArray all) {
        int since = num(c.query, "since_id", 0);
        List<JsonObject> older = new ArrayList<>();
        for (JsonElement e : all) if (since <= 0 || num(e.getAsJsonObject(), "id") < since) older.add(e.getAsJsonObject());
        older.sort(Comparator.comparingInt(o -> num(o, "id")));
        int from = Math.max(0, older.size() - PAGE);
        JsonArray results = new JsonArray();
        for (int i = older.size() - 1; i >= from; i--) results.add(commentJson(c, pid, older.get(i)));
        JsonObject o = obj("count", all.size(), "remaining_count", from,
                "next_since_id", from > 0 ? num(older.get(from), "id") : -1);
        o.add("results", results);
        return new Reply(200, o);
    }

    private JsonObject newWritten(Call c, int pid) {
        String text = required(c, "text").trim();
        if (text.isEmpty()) throw new BadRequest("text", "This field may not be blank.");
        JsonObject w = obj("id", ++nextId, "player", pid, "text", text, "created_at", now());
        w.add("liked_by", new JsonArray());
        return w;
    }

    private Reply newComment(Call c, int pid, JsonObject post) {
        JsonObject w = newWritten(c, pid);
        w.add("replies", new JsonArray());
        arr(post, "comments").add(w);
        if (num(post, "player") != pid)
            addNotice(num(post, "player"), pid, 33, displayName(players.get(pid)) + " commented on your post.", num(post, "id"), -1);
        return new Reply(201, commentJson(c, pid, w));
    }

    private Reply newReply(Call c, int pid, int aid, JsonObject comment) {
        JsonObject w = newWritten(c, pid);
        arr(comment, "replies").add(w);
        if (num(comment, "player") != pid)
            addNotice(num(comment, "player"), pid, 33, displayName(players.get(pid)) + " replied to your comment.", aid, -1);
        return new Reply(201, commentJson(c, pid, w));
    }

    private Reply deleteComment(int pid, JsonObject post, int cid) {
        JsonObject comment = byId(arr(post, "comments"), cid);
        if (num(comment, "player") != pid && num(post, "player") != pid)
            return new Reply(403, obj("detail", "Only the author can delete this comment."));
        arr(post, "comments").remove(comment);
        return new Reply(204, null);
    }

    private Reply deleteReply(int pid, JsonObject comment, int rid) {
        JsonObject reply = byId(arr(comment, "replies"), rid);
        if (num(reply, "player") != pid) return new Reply(403, obj("detail", "Only the author can delete this reply."));
        arr(comment, "replies").remove(reply);
        return new Reply(204, null);
    }

    private void addNotice(int to, int from, int type, String text, int actionId, int courseId) {
        notices.add(obj("id", ++nextId, "to", to, "player", from, "type", type, "text", text,
                "is_important", false, "action_id", actionId, "course_id", courseId, "created_at", now()));
    }

    // =============================================================================================
    // card comments

    private JsonObject cardComment(Loc card, int id) {
        for (JsonObject cc : cardComments) if (num(cc, "id") == id && num(cc, "card") == num(card.card, "id")) return cc;
        throw new NotFound();
    }

    /** A card comment; in the timeline (status 3) it also names the course, chapter, section and card. */
    private JsonObject cardCommentJson(Call c, int pid, JsonObject cc, boolean timeline) {
        JsonObject o = written(c, pid, cc);
        if (timeline) {
            Loc l = cards.get(num(cc, "card"));
            o.addProperty("status", 3);
            o.addProperty("type", "card_comment");
            o.addProperty("course_id", num(l.course, "id"));
            o.addProperty("section_id", num(l.section, "id"));
            o.add("course", obj("id", num(l.course, "id"), "name", str(l.course, "title")));
            o.add("chapter", obj("id", num(l.chapter, "id"), "name", str(l.chapter, "name")));
            o.add("section", obj("id", num(l.section, "id"), "name", str(l.section, "name")));
            o.add("card", cardJson(c, pid, l));
        }
        return o;
    }

    private List<JsonObject> commentsOf(Loc card) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject cc : cardComments) if (num(cc, "card") == num(card.card, "id")) list.add(cc);
        list.sort(Comparator.comparingInt(o -> num(o, "id")));
        return list;
    }

    /** The first comment, the one after it, the latest, and how many are left out between (as the app shows them). */
    private Reply cardCommentSummary(Call c, int pid, Loc card) {
        List<JsonObject> list = commentsOf(card);
        int n = list.size();
        JsonArray sub = new JsonArray();
        for (int i = 1; i < Math.min(2, n - 1); i++) sub.add(cardCommentJson(c, pid, list.get(i), false));
        JsonObject o = obj("count", n, "omitted_count", Math.max(0, n - 2 - sub.size()));
        o.add("first_comment", n > 0 ? cardCommentJson(c, pid, list.get(0), false) : JsonNull.INSTANCE);
        o.add("sub_comments", sub);
        o.add("latest_comment", n > 1 ? cardCommentJson(c, pid, list.get(n - 1), false) : JsonNull.INSTANCE);
        return new Reply(200, o);
    }

    /**
     * The next 10 comments after ?since_id, oldest first, without the latest (the app shows it
     * already and puts these before it), and how many are left between them and the latest.
     */
    private Reply cardComments(Call c, int pid, Loc card) {
        int since = num(c.query, "since_id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject cc : commentsOf(card)) if (num(cc, "id") > since) list.add(cc);
        if (!list.isEmpty()) list.remove(list.size() - 1);
        int to = Math.min(PAGE, list.size());
        JsonArray out = new JsonArray();
        for (JsonObject cc : list.subList(0, to)) out.add(cardCommentJson(c, pid, cc, false));
        JsonObject o = obj("omission_count", list.size() - to, "count", list.size());
        o.add("comments", out);
        return new Reply(200, o);
    }

    private Reply newCardComment(Call c, int pid, Loc card) {
        if (!seed.getAsJsonObject("app_setting").get("is_allow_study_card_comment").getAsBoolean())
            return new Reply(403, obj("detail", "Card comments are not allowed."));
        JsonObject w = newWritten(c, pid);
        w.addProperty("card", num(card.card, "id"));
        cardComments.add(w);
        return new Reply(201, cardCommentJson(c, pid, w, false));
    }

    // =============================================================================================
    // courses, sections, cards

    private JsonObject course(int id) {
        for (JsonObject co : courses) if (num(co, "id") == id) return co;
        throw new NotFound();
    }

    private Loc section(int id) {
        Loc l = sections.get(id);
        if (l == null) throw new NotFound();
        return l;
    }

    private Loc card(int sectionId, int cardId) {
        Loc l = cards.get(cardId);
        if (l == null || num(l.section, "id") != sectionId) throw new NotFound();
        return l;
    }

    private JsonObject progressOf(int pid, int cardId) {
        return progress.computeIfAbsent(pid + ":" + cardId, k -> obj("player", pid, "card", cardId, "status", 0));
    }

    private int[] clearedOf(int pid, JsonObject course) {
        int cleared = 0, total = 0;
        for (Loc l : cards.values()) {
            if (l.course != course) continue;
            total++;
            if (num(progressOf(pid, num(l.card, "id")), "status") == 2) cleared++;
        }
        return new int[] {cleared, total};
    }

    /** Status 0 not started, 20 studying, 30 cleared, 80 locked, 90 period over. */
    private int courseStatus(int pid, JsonObject course) {
        if (bool(course, "locked", false)) return 80;
        if (bool(course, "expired", false)) return 90;
        int[] ct = clearedOf(pid, course);
        return ct[0] == 0 ? 0 : ct[0] == ct[1] ? 30 : 20;
    }

    private JsonObject courseJson(Call c, int pid, JsonObject course, boolean full) {
        int[] ct = clearedOf(pid, course);
        int status = courseStatus(pid, course);
        JsonObject o = obj("id", num(course, "id"), "title", str(course, "title"), "name", str(course, "title"),
                "description", str(course, "description"), "image_url", str(course, "image_url"),
                "status", status, "status_name", status == 80 ? "locked" : status == 90 ? "period_over" : status == 30 ? "cleared" : status == 20 ? "studying" : "not_started",
                "progress", ct[1] == 0 ? 0 : ct[0] * 100 / ct[1], "cleared_card_count", ct[0], "card_count", ct[1]);
        if (full) {
            JsonArray chapters = new JsonArray();
            for (JsonElement e : arr(course, "chapters")) {
                JsonObject ch = e.getAsJsonObject();
                JsonArray secs = new JsonArray();
                boolean all = true, any = false;
                for (JsonElement s : arr(ch, "sections")) {
                    JsonObject sj = sectionJson(c, pid, s.getAsJsonObject(), true);
                    secs.add(sj);
                    all &= num(sj, "status") == 2;
                    any |= num(sj, "status") > 0;
                }
                int chs = all ? 2 : any ? 1 : 0;
                JsonObject cj = obj("id", num(ch, "id"), "name", str(ch, "name"), "description", str(ch, "description"),
                        "image_url", str(ch, "image_url"), "status", chs, "status_name", chs == 2 ? "cleared" : chs == 1 ? "studying" : "not_started");
                cj.add("sections", secs);
                chapters.add(cj);
            }
            o.add("chapters", chapters);
        }
        return o;
    }

    private Reply coursesList(Call c, int pid) {
        JsonArray a = new JsonArray(); // a top-level array, as CoursesLoader reads it
        for (JsonObject co : courses) a.add(courseJson(c, pid, co, false));
        return new Reply(200, a);
    }

    /** Section: status 2 when completed, 1 when started, 0 otherwise; a test set adds test_set. */
    private JsonObject sectionJson(Call c, int pid, JsonObject s, boolean withCards) {
        int sid = num(s, "id");
        boolean started = false;
        for (JsonElement e : arr(s, "cards")) started |= num(progressOf(pid, num(e.getAsJsonObject(), "id")), "status") > 0;
        int status = completedSections.contains(pid + ":" + sid) ? 2 : started ? 1 : 0;
        JsonObject o = obj("id", sid, "name", str(s, "name"), "title", str(s, "name"), "is_test_set", bool(s, "is_test_set", false),
                "status", status, "count", arr(s, "cards").size());
        if (bool(s, "is_test_set", false)) o.add("test_set", testSetJson(pid, s));
        if (withCards) {
            JsonArray a = new JsonArray();
            for (JsonElement e : arr(s, "cards")) a.add(cardJson(c, pid, cards.get(num(e.getAsJsonObject(), "id"))));
            o.add("cards", a);
        }
        return o;
    }

    private JsonObject testSetJson(int pid, JsonObject s) {
        JsonObject t = s.getAsJsonObject("test_set");
        List<JsonObject> tries = attempts.getOrDefault(pid + ":" + num(s, "id"), List.of());
        boolean passed = tries.stream().anyMatch(r -> bool(r.getAsJsonObject("section"), "is_passed", false));
        int max = num(t, "max_answer", 0);
        boolean can = !passed && (max == 0 || tries.size() < max);
        return obj("test_desc", str(t, "test_desc"), "limit_time", num(t, "limit_time", 0),
                "scoring_type", num(t, "scoring_type", 0), "scoring_type_name", str(t, "scoring_type_name"),
                "max_answer", max, "clear_line", String.valueOf(num(t, "clear_line", 0)),
                // Shown as is on the intro; the app tells "passed" apart by the wording (ChapterCardBinder).
                "answer_status", passed ? "Passed the exam" : tries.isEmpty() ? "Not taken yet"
                        : can && max > 0 ? (max - tries.size()) + " times left to take the exam" : "You have taken the exam",
                "can_answer", can, "answer_count", tries.size());
    }

    /** A card as CardParser reads it, with this player's status, clip and answer. */
    private JsonObject cardJson(Call c, int pid, Loc l) {
        JsonObject card = l.card, pr = progressOf(pid, num(card, "id"));
        JsonArray cs = arr(l.section, "cards");
        int status = num(pr, "status");
        int cid = num(card, "id");
        JsonObject o = obj("id", cid, "name", str(card, "name"), "description", str(card, "description"),
                "primary_image_url", str(card, "primary_image_url"), "primary_image_scale_type", num(card, "primary_image_scale_type", 3),
                "icon_type", num(card, "icon_type", 0), "icon_name", str(card, "icon_name"),
                "status", status, "status_name", status == 2 ? "cleared" : status == 1 ? "studying" : "not_started",
                "is_stay", bool(pr, "is_stay", false), "is_clipped", clipOf(pid, cid) != null,
                "card_type", num(card, "card_type", 0), "card_type_name", str(card, "card_type_name"),
                "limit_time", num(card, "limit_time", 0), "allocation_marks", num(card, "allocation_marks", 0),
                "next_card_id", l.index + 1 < cs.size() ? num(cs.get(l.index + 1).getAsJsonObject(), "id") : -1,
                "previous_card_id", l.index > 0 ? num(cs.get(l.index - 1).getAsJsonObject(), "id") : -1,
                "has_comment", !commentsOf(l).isEmpty(),
                "number_in_section", l.index + 1, "count_in_section", cs.size(),
                "is_correct", bool(pr, "is_correct", false), "question", str(card, "question"), "comment_card_id", cid,
                "course_id", num(l.course, "id"), "chapter_id", num(l.chapter, "id"));
        o.add("section", obj("id", num(l.section, "id"), "name", str(l.section, "name"), "is_test_set", bool(l.section, "is_test_set", false)));
        o.add("modules", arr(card, "modules"));
        if (pr.has("answer")) o.add("answer", pr.get("answer"));
        return o;
    }

    private Reply sectionCards(Call c, int pid, Loc s) {
        JsonArray a = new JsonArray(); // a top-level array, as CardsLoader reads it
        for (JsonElement e : arr(s.section, "cards")) a.add(cardJson(c, pid, cards.get(num(e.getAsJsonObject(), "id"))));
        Reply r = new Reply(200, a);
        // A session cookie for the card media (the app keeps it as mov_cookie for its video player).
        r.headers.put("Set-Cookie", "mov_session=" + sha256(pid + ":" + num(s.section, "id")).substring(0, 32) + "; Path=/");
        return r;
    }

    private Reply stay(Call c, int pid, Loc l) {
        JsonObject pr = progressOf(pid, num(l.card, "id"));
        pr.addProperty("is_stay", true);
        if (num(pr, "status") == 0) pr.addProperty("status", 1);
        return new Reply(200, cardJson(c, pid, l));
    }

    /** Leaving a card: a plain card counts as cleared; a quiz card only once it was answered. */
    private Reply end(Call c, int pid, Loc l) {
        JsonObject pr = progressOf(pid, num(l.card, "id"));
        pr.addProperty("is_stay", false);
        if (quizModule(l.card) == null || pr.has("answer")) clear(pr);
        else if (num(pr, "status") == 0) pr.addProperty("status", 1);
        return new Reply(200, cardJson(c, pid, l));
    }

    private static void clear(JsonObject pr) {
        if (num(pr, "status") != 2) {
            pr.addProperty("status", 2);
            pr.addProperty("cleared_at", now());
        }
    }

    /** The card's question module (type 50..55, 60, 61, 70), or null for a plain card. */
    private static JsonObject quizModule(JsonObject card) {
        for (JsonElement e : arr(card, "modules")) {
            String t = str(e.getAsJsonObject(), "type");
            if (t != null && t.matches("5[0-5]|6[01]|70")) return e.getAsJsonObject();
        }
        return null;
    }

    /** Right or wrong against the module: choice = the same set of option ids; words = each blank in order. */
    private static boolean isRight(JsonObject module, JsonArray given) {
        String type = str(module, "type");
        if (type.matches("5[0-2]")) {
            Set<Integer> right = new HashSet<>(), got = new HashSet<>();
            for (JsonElement e : arr(module, "options"))
                if (bool(e.getAsJsonObject(), "is_correct", false)) right.add(num(e.getAsJsonObject(), "id"));
            for (JsonElement e : given) got.add(e.getAsInt());
            return right.equals(got);
        }
        JsonArray answers = arr(module, "answers");
        if (answers.size() != given.size()) return false;
        for (int i = 0; i < answers.size(); i++) {
            String typed = given.get(i).isJsonNull() ? "" : given.get(i).getAsString().trim();
            boolean ok = false;
            for (String alt : answers.get(i).getAsString().split("//", -1)) ok |= alt.trim().equalsIgnoreCase(typed);
            if (!ok) return false;
        }
        return true;
    }

    private Reply answer(Call c, int pid, Loc l, String key) {
        JsonObject module = quizModule(l.card);
        if (module == null || !(key.equals("options") ? str(module, "type").matches("5[0-2]") : str(module, "type").matches("5[3-5]")))
            return new Reply(400, errors("module", "This card does not take this answer."));
        if (!c.body.has(key) || !c.body.get(key).isJsonArray()) throw new BadRequest(key, "This field is required.");
        JsonArray given = c.body.getAsJsonArray(key);
        boolean right = isRight(module, given);
        JsonObject pr = progressOf(pid, num(l.card, "id"));
        boolean firstRight = right && !bool(pr, "is_correct", false);
        pr.addProperty("is_correct", right);
        pr.add("answer", obj(key, given));
        pr.addProperty("seconds", num(pr, "seconds", 0) + Math.max(0, num(c.body, "seconds", 0)));
        clear(pr);
        int points = 0;
        int cid = num(l.card, "id");
        reviews.removeIf(r -> num(r, "player") == pid && num(r, "card") == cid);
        if (right) {
            if (firstRight) points = addPoints(pid, num(l.card, "allocation_marks", 1), "Right answer: " + str(l.card, "name"));
            unlockBadges(pid, "correct_answer");
        } else {
            reviews.add(obj("player", pid, "card", cid, "created_at", now()));
        }
        JsonObject o = obj("is_correct", right, "points", points);
        o.add("card", cardJson(c, pid, l));
        return new Reply(200, o);
    }

    /** Survey choices and reports have no right answer: they are stored and the card is cleared. */
    private Reply survey(Call c, int pid, Loc l, String key) {
        JsonObject module = quizModule(l.card);
        if (module == null || (key.equals("options") ? !str(module, "type").equals("60") : !str(module, "type").matches("61|70")))
            return new Reply(400, errors("module", "This card does not take this answer."));
        JsonElement v = c.body.get(key);
        if (v == null || v.isJsonNull() || (key.equals("report") && v.getAsString().trim().isEmpty()))
            throw new BadRequest(key, "This field may not be blank.");
        if (key.equals("options")) {
            Set<Integer> ids = new HashSet<>();
            for (JsonElement e : arr(module, "options")) ids.add(num(e.getAsJsonObject(), "id"));
            for (JsonElement e : v.getAsJsonArray()) if (!ids.contains(e.getAsInt())) throw new BadRequest("options", "Unknown option " + e + ".");
        }
        JsonObject pr = progressOf(pid, num(l.card, "id"));
        JsonObject answer = new JsonObject();
        answer.add(key, v);
        pr.add("answer", answer);
        pr.addProperty("is_correct", true);
        clear(pr);
        JsonObject o = obj("is_correct", true);
        o.add("card", cardJson(c, pid, l));
        return new Reply(200, o);
    }

    private JsonObject clipOf(int pid, int cardId) {
        for (JsonObject cl : clips) if (num(cl, "player") == pid && num(cl, "card") == cardId) return cl;
        return null;
    }

    private Reply toggleClip(int pid, Loc l) {
        int cid = num(l.card, "id");
        JsonObject cl = clipOf(pid, cid);
        if (cl != null) clips.remove(cl);
        else clips.add(obj("id", ++nextId, "player", pid, "card", cid, "created_at", now()));
        return new Reply(200, obj("is_clipped", cl == null));
    }

    private Reply completeSection(Call c, int pid, Loc s) {
        JsonObject sec = s.section;
        // Plain cards count as read; questions left unanswered stay so.
        for (JsonElement e : arr(sec, "cards"))
            if (quizModule(e.getAsJsonObject()) == null) clear(progressOf(pid, num(e.getAsJsonObject(), "id")));
        boolean first = completedSections.add(pid + ":" + num(sec, "id"));
        if (first) {
            addPoints(pid, 10, "Section cleared: " + str(sec, "name"));
            unlockBadges(pid, "section_complete");
        }
        JsonObject me = players.get(pid);
        JsonObject o = new JsonObject();
        o.add("player", obj("id", pid, "name", displayName(me), "total_points", totalPoints(me)));
        o.add("course", courseJson(c, pid, s.course, false));
        JsonObject chapter = null;
        for (JsonElement e : courseJson(c, pid, s.course, true).getAsJsonArray("chapters"))
            if (num(e.getAsJsonObject(), "id") == num(s.chapter, "id")) chapter = e.getAsJsonObject();
        o.add("chapter", chapter);
        o.add("section", sectionJson(c, pid, sec, false));
        JsonObject next = nextLearning(pid);
        JsonObject nc = next.get("contents").isJsonObject() ? next.getAsJsonObject("contents") : null; // null after all is done
        o.add("next_section", nc != null ? sectionJson(c, pid, sections.get(num(nc, "section_id")).section, true) : JsonNull.INSTANCE);
        o.add("action", obj("id", 0, "status", 0, "footer", "I finished \"" + str(sec, "name") + "\" of " + str(s.course, "title") + "!"));
        return new Reply(200, o);
    }

    /**
     * What to study next: the first card not yet cleared, in course order, of a course that is
     * open. {"type": "next_card" | "testset_explain" | "no_next", "contents": {...}}.
     */
    private JsonObject nextLearning(int pid) {
        for (Loc l : cards.values()) {
            int st = courseStatus(pid, l.course);
            if (st == 80 || st == 90) continue;
            if (completedSections.contains(pid + ":" + num(l.section, "id"))) continue;
            if (bool(l.section, "is_test_set", false)) {
                if (!testSetJson(pid, l.section).get("can_answer").getAsBoolean()) continue;
            } else if (num(progressOf(pid, num(l.card, "id")), "status") == 2) {
                continue;
            }
            boolean test = bool(l.section, "is_test_set", false);
            JsonObject contents = obj("course_id", num(l.course, "id"), "chapter_id", num(l.chapter, "id"),
                    "section_id", num(l.section, "id"), "card_id", num(l.card, "id"), "target_section_id", num(l.section, "id"));
            JsonObject o = obj("type", test ? "testset_explain" : "next_card");
            o.add("contents", contents);
            return o;
        }
        JsonObject o = obj("type", "no_next");
        o.add("contents", JsonNull.INSTANCE);
        return o;
    }

    // =============================================================================================
    // test sets

    /**
     * {"testset_section_id": id, ...answers}: answers are read from "cards"/"answers" (arrays of
     * {"id" or "card_id", "options" or "words"}) or from keys named by the card id.
     */
    private Reply submitTestset(Call c, int pid) {
        int sid = num(c.body, "testset_section_id", -1);
        Loc s = sections.get(sid);
        if (s == null || !bool(s.section, "is_test_set", false)) throw new BadRequest("testset_section_id", "Not a test set.");
        if (!testSetJson(pid, s.section).get("can_answer").getAsBoolean())
            return new Reply(400, errors("non_field_errors", "This test can't be taken again."));
        Map<Integer, JsonObject> given = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
            if (e.getValue().isJsonArray() && (e.getKey().equals("cards") || e.getKey().equals("answers"))) {
                for (JsonElement a : e.getValue().getAsJsonArray()) {
                    JsonObject ao = a.getAsJsonObject();
                    given.put(ao.has("card_id") ? num(ao, "card_id") : num(ao, "id"), ao);
                }
            } else if (e.getKey().matches("\\d+") && e.getValue().isJsonObject()) {
                given.put(Integer.parseInt(e.getKey()), e.getValue().getAsJsonObject());
            }
        }
        int score = 0, total = 0;
        JsonArray results = new JsonArray();
        for (JsonElement e : arr(s.section, "cards")) {
            Loc l = cards.get(num(e.getAsJsonObject(), "id"));
            JsonObject module = quizModule(l.card), a = given.get(num(l.card, "id"));
            int marks = num(l.card, "allocation_marks", 1);
            total += marks;
            boolean right = false;
            if (module != null && a != null) {
                JsonElement v = a.has("options") ? a.get("options") : a.get("words");
                right = v != null && v.isJsonArray() && isRight(module, v.getAsJsonArray());
            }
            if (right) score += marks;
            JsonObject pr = progressOf(pid, num(l.card, "id"));
            pr.addProperty("is_correct", right);
            if (a != null) pr.add("answer", a);
            clear(pr);
            results.add(cardJson(c, pid, l));
        }
        int line = num(s.section.getAsJsonObject("test_set"), "clear_line", 0);
        boolean passed = total > 0 && score * 100 / total >= line;
        JsonObject result = new JsonObject();
        result.add("section", obj("id", sid, "name", str(s.section, "name"), "is_test_set", true, "score", score, "total", total,
                "is_passed", passed, "result_text", (passed ? "Passed: " : "Not passed: ") + score + " / " + total + " (pass line " + line + "%)"));
        result.add("cards", results);
        result.add("lesson", obj("id", 0, "status", 0, "footer", "I scored " + score + " / " + total + " in \"" + str(s.section, "name") + "\"."));
        attempts.computeIfAbsent(pid + ":" + sid, k -> new ArrayList<>()).add(result);
        if (passed) {
            completedSections.add(pid + ":" + sid);
            addPoints(pid, score, "Test passed: " + str(s.section, "name"));
        }
        return new Reply(200, result);
    }

    private Reply testResult(Call c, int pid, Loc s) {
        List<JsonObject> tries = attempts.get(pid + ":" + num(s.section, "id"));
        if (tries == null || tries.isEmpty()) return new Reply(404, obj("detail", "This test has not been taken."));
        return new Reply(200, tries.get(tries.size() - 1));
    }

    // =============================================================================================
    // ranking, my page, stats, lists

    private int totalPoints(JsonObject p) {
        int t = num(p, "base_points", 0);
        for (JsonElement e : arr(p, "points")) t += num(e.getAsJsonObject(), "point");
        return t;
    }

    private int addPoints(int pid, int points, String reason) {
        arr(players.get(pid), "points").add(obj("created_at", now(), "point", points, "reason", reason));
        return points;
    }

    private void unlockBadges(int pid, String event) {
        JsonObject p = players.get(pid);
        for (JsonObject b : badges.values()) {
            if (!event.equals(str(b, "unlock_on"))) continue;
            boolean has = false;
            for (JsonElement e : arr(p, "badges")) has |= num(e.getAsJsonObject(), "badge") == num(b, "id");
            if (!has) arr(p, "badges").add(obj("badge", num(b, "id"), "unlocked_at", now()));
        }
    }

    /** A player's badge as BadgeNeo reads it. */
    private JsonObject badgeJson(JsonObject owned) {
        JsonObject b = badges.get(num(owned, "badge"));
        String at = str(owned, "unlocked_at");
        long days = at == null ? 0 : ChronoUnit.DAYS.between(LocalDateTime.parse(at).toLocalDate(), LocalDate.now());
        return obj("id", num(b, "id"), "name", str(b, "name"), "message", str(b, "message"), "description", str(b, "description"),
                "image_lock_url", str(b, "image_lock_url"), "image_unlock_url", str(b, "image_unlock_url"),
                "unlocked_at", at, "since_unlocked", days == 0 ? "today" : days == 1 ? "1 day ago" : days + " days ago");
    }

    /** Points earned in this course by each player, highest first. */
    private Reply ranking(Call c, int pid, JsonObject course) {
        if (!seed.getAsJsonObject("app_setting").get("is_allow_ranking").getAsBoolean())
            return new Reply(403, obj("detail", "Ranking is not available."));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : players.values()) {
            if (!bool(p, "is_active", true)) continue;
            int points = 0;
            for (Loc l : cards.values())
                if (l.course == course && bool(progressOf(num(p, "id"), num(l.card, "id")), "is_correct", false))
                    points += num(l.card, "allocation_marks", 1);
            JsonObject row = obj("points", points, "is_mine", num(p, "id") == pid);
            row.add("user", user(c, num(p, "id")));
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt((JsonObject r) -> -num(r, "points")));
        JsonArray out = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject r = rows.get(i);
            // Equal points share a rank.
            r.addProperty("rank", i > 0 && num(rows.get(i - 1), "points") == num(r, "points") ? num(rows.get(i - 1), "rank") : i + 1);
            out.add(r);
        }
        JsonObject o = obj("course_id", num(course, "id"));
        o.add("results", out);
        return new Reply(200, o);
    }

    private Reply myPage(Call c, int pid, JsonObject me) {
        JsonObject o = obj("total_points", totalPoints(me), "continuous_login_days", num(me, "continuous_login_days", 0));
        JsonArray b = new JsonArray();
        for (JsonElement e : arr(me, "badges")) b.add(badgeJson(e.getAsJsonObject()));
        // Then the badges not earned yet, with no unlock date: the app's grid shows them locked.
        Set<Integer> earned = new HashSet<>();
        for (JsonElement e : arr(me, "badges")) earned.add(num(e.getAsJsonObject(), "badge"));
        for (int id : badges.keySet()) if (!earned.contains(id)) b.add(badgeJson(obj("badge", id)));
        o.add("badges", b);
        JsonArray cl = new JsonArray();
        for (JsonObject x : clips) if (num(x, "player") == pid) cl.add(clipJson(c, pid, x));
        o.add("clips", cl);
        o.add("links", obj("clips", c.base + "api/v1/players/" + pid + "/clips/", "reviews", c.base + "api/v1/players/" + pid + "/reviews/",
                "notices", c.base + "api/v1/players/" + pid + "/notices/"));
        JsonArray ps = new JsonArray();
        for (JsonElement e : arr(me, "points")) ps.add(obj("created_at", str(e.getAsJsonObject(), "created_at"), "point", num(e.getAsJsonObject(), "point")));
        o.add("point_status", ps);
        return new Reply(200, o);
    }

    private JsonObject clipJson(Call c, int pid, JsonObject clip) {
        Loc l = cards.get(num(clip, "card"));
        JsonObject o = obj("id", num(clip, "id"), "clip_id", num(clip, "id"), "course_id", num(l.course, "id"),
                "section_id", num(l.section, "id"), "created_at", str(clip, "created_at"));
        o.add("section", sectionJson(c, pid, l.section, false));
        o.add("card", cardJson(c, pid, l));
        return o;
    }

    private Reply clipPage(Call c, int pid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : clips) if (num(x, "player") == pid) list.add(clipJson(c, pid, x));
        return new Reply(200, page(c, list, "api/v1/players/" + pid + "/clips/"));
    }

    /** Cards answered wrong, to study again; a right answer takes the card off the list. */
    private Reply reviewPage(Call c, int pid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : reviews) {
            if (num(r, "player") != pid) continue;
            Loc l = cards.get(num(r, "card"));
            JsonObject o = obj("id", num(r, "card"), "clip_id", num(r, "card"), "course_id", num(l.course, "id"), "section_id", num(l.section, "id"), "created_at", str(r, "created_at"));
            o.add("section", sectionJson(c, pid, l.section, false));
            o.add("card", cardJson(c, pid, l));
            list.add(o);
        }
        return new Reply(200, page(c, list, "api/v1/players/" + pid + "/reviews/"));
    }

    /** Notices for everyone ("to": null) and for this player, newest first. */
    private Reply noticePage(Call c, int pid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : notices) {
            if (n.has("to") && !n.get("to").isJsonNull() && num(n, "to") != pid) continue;
            JsonObject o = obj("id", num(n, "id"), "type", num(n, "type"), "text", str(n, "text"),
                    "is_important", bool(n, "is_important", false), "created_at", str(n, "created_at"),
                    "date_text", dateText(str(n, "created_at")), "action_id", num(n, "action_id", -1), "course_id", num(n, "course_id", -1));
            o.add("user", user(c, num(n, "player")));
            list.add(o);
        }
        list.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, "created_at"))).thenComparing(o -> num(o, "id")).reversed());
        return new Reply(200, page(c, list, "api/v1/players/" + pid + "/notices/"));
    }

    private Reply courseProgresses(int pid) {
        JsonArray a = new JsonArray(); // a top-level array, as CourseProgressLoader reads it
        for (JsonObject co : courses) {
            int[] ct = clearedOf(pid, co);
            a.add(obj("id", num(co, "id"), "name", str(co, "title"), "achievement_rate", ct[1] == 0 ? 0 : ct[0] * 100 / ct[1]));
        }
        return new Reply(200, a);
    }

    /**
     * Cleared cards over the last ?day_count (default 30) days, counted up to each day (status 0),
     * and a forecast at the average pace of those days (status 1).
     */
    private Reply clearedCardCounts(Call c, int pid) {
        int days = Math.max(2, num(c.query, "day_count", 30));
        List<LocalDate> cleared = new ArrayList<>();
        int max = 0;
        for (Loc l : cards.values()) {
            if (courseStatus(pid, l.course) == 80) continue;
            max++;
            JsonObject pr = progressOf(pid, num(l.card, "id"));
            if (num(pr, "status") == 2 && str(pr, "cleared_at") != null) cleared.add(LocalDateTime.parse(str(pr, "cleared_at")).toLocalDate());
        }
        LocalDate today = LocalDate.now();
        JsonArray range = new JsonArray(), forecast = new JsonArray();
        int first = 0, last = 0;
        for (int d = days - 1; d >= 0; d--) {
            LocalDate day = today.minusDays(d);
            int n = (int) cleared.stream().filter(x -> !x.isAfter(day)).count();
            if (d == days - 1) first = n;
            last = n;
            range.add(obj("date", day.toString(), "count", n, "status", 0));
        }
        double pace = (last - first) / (double) (days - 1);
        for (int d = 1; d <= days; d++)
            forecast.add(obj("date", today.plusDays(d).toString(), "count", Math.min(max, (int) Math.round(last + pace * d)), "status", 1));
        JsonObject o = obj("error", false, "current_value", cleared.size(), "max_card_count", max);
        o.add("range", range);
        o.add("forecast", forecast);
        return new Reply(200, o);
    }

    private Reply learningHours(int pid, JsonObject me) {
        long seconds = num(me, "learning_seconds", 0);
        for (JsonObject pr : progress.values()) if (num(pr, "player") == pid) seconds += num(pr, "seconds", 0);
        return new Reply(200, obj("learning_hours", Math.round(seconds / 360.0) / 10.0));
    }

    // =============================================================================================
    // JSON and small helpers

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    private static JsonArray arr(JsonObject o, String k) {
        if (o == null) throw new NotFound();
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    private static int num(JsonObject o, String k) {
        return o.get(k).getAsInt();
    }

    private static int num(JsonObject o, String k, int def) {
        try {
            return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : def;
        } catch (RuntimeException e) {
            throw new BadRequest(k, "A whole number is required.");
        }
    }

    private static int num(Map<String, String> q, String k, int def) {
        try {
            return q.containsKey(k) ? Integer.parseInt(q.get(k)) : def;
        } catch (NumberFormatException e) {
            throw new BadRequest(k, "A whole number is required.");
        }
    }

    private static boolean bool(JsonObject o, String k, boolean def) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsBoolean() : def;
    }

    private static int toInt(String s) {
        return s.matches("\\d+") ? Integer.parseInt(s) : -1;
    }

    private static String required(Call c, String k) {
        String v = str(c.body, k);
        if (v == null) throw new BadRequest(k, "This field is required.");
        return v;
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).toString();
    }

    private static String dateText(String iso) {
        return iso == null ? null : LocalDateTime.parse(iso).format(DATE_TEXT);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
