// A small working stand-in for the app's REST server, written from the app's calls (the requests it builds,
// the reply models it parses, the status values and msg strings it checks), for tests and the start command.
// It keeps users, sessions, tiles, mosaics, comments, messages and notifications in memory and serves the
// images it hands out under /files/. It is not the product's server.
package server;

import static server.Store.*;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Store.*;

public final class ApiServer {
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store = new Store();
    private final Api api = new Api(store);
    private final Gson gson = new Gson();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        store.fileBase = "http://127.0.0.1:" + http.getAddress().getPort() + "/files/";
    }

    /** Binds 127.0.0.1 on a free port. */
    public static ApiServer start() { return start(0); }

    private static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                serveFile(ex, method, URLDecoder.decode(path.substring(7), StandardCharsets.UTF_8));
                return;
            }
            if (!path.startsWith("/api/")) throw new Api.Http(404, "no such path");
            String[] seg = path.substring(5).split("/", -1);
            for (int i = 0; i < seg.length; i++) seg[i] = URLDecoder.decode(seg[i], StandardCharsets.UTF_8);
            String key = ex.getRequestHeaders().getFirst("SessionKey"), type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject out;
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                if (!String.join("/", seg).equalsIgnoreCase("tiles/uploadtile")) throw new Api.Http(400, "multipart is for tiles/uploadtile");
                Api.verb("tiles/uploadtile", method);
                Map<String, byte[]> parts = multipart(body, type);
                synchronized (this) {
                    out = api.upload(parts, key);
                }
            } else {
                JsonObject json = parse(body);
                synchronized (this) {
                    out = api.call(method, seg, json, key);
                }
            }
            send(ex, 200, out);
        } catch (Api.Http e) {
            send(ex, e.status, o("message", e.getMessage()));
        } catch (IllegalArgumentException | JsonParseException | IllegalStateException e) {
            send(ex, 400, o("message", "bad request: " + e.getMessage()));
        } catch (Exception e) {
            send(ex, 500, o("message", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static JsonObject parse(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(s);
        if (!e.isJsonObject()) throw new Api.Http(400, "the body must be a JSON object");
        return e.getAsJsonObject();
    }

    private void send(HttpExchange ex, int status, JsonObject json) {
        try {
            byte[] b = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** Serves a stored image, honouring "Range: bytes=a-b" with 206. */
    private void serveFile(HttpExchange ex, String method, String name) throws IOException {
        byte[] d = store.files.get(name);
        if (d == null) throw new Api.Http(404, "no such file");
        int from = 0, to = d.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ab = range.substring(6).split(",")[0].trim().split("-", -1);
            if (ab.length != 2 || !(ab[0] + ab[1]).matches("\\d+")) throw new Api.Http(400, "bad Range");
            if (ab[0].isEmpty()) from = Math.max(0, d.length - Integer.parseInt(ab[1]));
            else {
                from = Integer.parseInt(ab[0]);
                if (!ab[1].isEmpty()) to = Math.min(to, Integer.parseInt(ab[1]));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + d.length);
                throw new Api.Http(416, "range not satisfiable");
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + d.length);
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (method.equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, to - from + 1);
        ex.getResponseBody().write(d, from, to - from + 1);
    }

    private static Map<String, byte[]> multipart(byte[] body, String type) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) throw new Api.Http(400, "multipart boundary missing");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int head = indexOf(body, crlf2, start), next = head < 0 ? -1 : indexOf(body, delim, head + 4);
            if (next < 0) break;
            Matcher m = PART_NAME.matcher(new String(body, start, head - start, StandardCharsets.ISO_8859_1));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- calls for tests: seeding and reading what the server stored ----

    private static String enc(String text) { return URLEncoder.encode(text, StandardCharsets.UTF_8); }

    private User need(int userId) {
        User u = store.user(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        return u;
    }

    /** Registers an account (mosaic name = username), unsubscribed, with no session. */
    public synchronized int addUser(String username, String password, String email, String firstName, String lastName) {
        JsonObject r = api.register(o("userName", username, "password", password, "email", email, "firstName", firstName,
                "lastName", lastName, "mosaicName", username));
        if (r.get("success").getAsInt() != 1) throw new IllegalArgumentException(r.get("msg").getAsString());
        store.sessions.remove(r.get("session_key").getAsString());
        return r.get("id").getAsInt();
    }

    public synchronized void setSubscribed(int userId, boolean subscribed) { need(userId).subscription = subscribed ? 1 : 0; }

    public synchronized void setDeleted(int userId, boolean deleted) {
        need(userId).deleted = deleted;
        if (deleted) store.sessions.values().removeIf(v -> v == userId);
    }

    /** A public tile with a generated image; the description (plus " #tag" per tag) is stored URL-encoded, as the app sends it. */
    public synchronized int addTile(int ownerId, String description, String... hashTags) {
        need(ownerId);
        StringBuilder d = new StringBuilder(description);
        for (String h : hashTags) d.append(" #").append(h.replaceFirst("^#", ""));
        Tile t = store.createTile(ownerId, o("tile_name", "tile", "description", enc(d.toString().trim()), "surface", "Bijou tile",
                "color", "White", "ink", "Black", "tile_type", "Other", "creators_name", "", "view_mode", "PB", "permisson_type", "MO"));
        t.img = store.saveImage("tile" + t.id + "_" + store.nextId(), Store.solidPng(600, t.id));
        return t.id;
    }

    public synchronized int addMosaic(int ownerId, String name, int... tileIds) {
        need(ownerId);
        List<Integer> ids = new ArrayList<>();
        for (int id : tileIds) ids.add(id);
        JsonObject r = api.saveMosaic(ownerId, o("name", enc(name), "description", "", "tiles", arr(ids)));
        if (r.get("success").getAsInt() != 1) throw new IllegalArgumentException(r.get("msg").getAsString());
        return r.get("id").getAsInt();
    }

    public synchronized int addComment(int userId, int tileId, String text) {
        need(userId);
        Tile t = store.tiles.get(tileId);
        if (t == null) throw new IllegalArgumentException("no tile " + tileId);
        return store.addComment(t, userId, enc(text), false).id;
    }

    /** Starts a conversation; returns its thread id. */
    public synchronized int addMessage(int fromId, int toId, String subject, String text) {
        need(fromId);
        need(toId);
        return store.send(null, fromId, toId, enc(subject), enc(text)).id;
    }

    /** userId appreciates artistId, with the artist's tiles shown in userId's feed. */
    public synchronized void appreciateArtist(int userId, int artistId) {
        need(artistId);
        api.follow(need(userId), artistId, "Y");
    }

    public synchronized void appreciateTile(int userId, int tileId) {
        need(userId);
        if (store.tiles.get(tileId) == null) throw new IllegalArgumentException("no tile " + tileId);
        store.tiles.get(tileId).appr.add(userId);
    }

    public synchronized int addStepOut(String tangleName, String designer, String hashTag) {
        StepOut s = new StepOut();
        s.id = store.nextId(); s.name = tangleName; s.designer = s.creator = designer; s.hashTag = hashTag;
        s.created = store.now(); s.img = store.saveImage("stepout" + s.id, Store.solidPng(600, s.id));
        store.stepOuts.put(s.id, s);
        return s.id;
    }

    /** A published T3 tangle: a YouTube video id; the description is stored URL-encoded. */
    public synchronized int addTangle(String title, String description, String videoId) {
        Tangle t = new Tangle();
        t.id = store.nextId(); t.title = title; t.description = enc(description); t.video = videoId; t.created = store.now();
        t.img = store.saveImage("tangle" + t.id, Store.solidPng(600, t.id));
        store.tangles.put(t.id, t);
        return t.id;
    }

    public synchronized JsonObject user(int id) {
        User u = need(id);
        List<JsonObject> follows = new ArrayList<>();
        u.follows.forEach((a, f) -> follows.add(o("id", a, "show_feed", f.showFeed)));
        return put(store.profile(u), "username", u.username, "password", u.password, "language", u.language,
                "deleted", u.deleted, "subscription_status", u.subscription, "device_token", u.deviceToken,
                "notify_apprectiation", u.nAppr, "notify_comment", u.nComment, "notify_message", u.nMessage,
                "notify_appr_artwork", u.nArtwork, "androidbadge", u.badge, "password_reset_sent", u.resetMail,
                "sessions", (int) store.sessions.values().stream().filter(v -> v == id).count(), "appreciated_artists", arr(follows));
    }

    public synchronized List<JsonObject> tiles() {
        return list(store.tiles.values(), t -> true, t -> put(store.tile(t, 0), "latitude", t.lat, "longitude", t.lon, "appreciated_by",
                arr(t.appr), "flags", arr(t.flags).deepCopy(), "comments", arr(list(t.comments, c -> true, c -> store.comment(c, false)))));
    }

    public synchronized List<JsonObject> mosaics() {
        return list(store.mosaics.values(), m -> true, m -> put(store.mosaic(m, m.owner), "tile_ids", arr(m.tiles), "appreciated_by",
                arr(m.appr), "comments", arr(list(m.comments, c -> true, c -> store.comment(c, true)))));
    }

    /** Conversations, each with all its messages. */
    public synchronized List<JsonObject> messages() {
        return list(store.convs.values(), c -> true, c -> put(store.thread(c), "user1", c.a, "user2", c.b, "conversation_thread",
                arr(list(c.msgs, m -> true, m -> store.message(c, m)))));
    }

    public synchronized List<JsonObject> notifications(int userId) { return list(store.notes, n -> n.user == userId, store::notification); }

    public synchronized List<JsonObject> feedback() { return list(store.feedback, f -> true, JsonObject::deepCopy); }
}
