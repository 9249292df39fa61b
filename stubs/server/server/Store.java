// Part of the stand-in for the app's REST server (see ApiServer.java): its in-memory state and reply shapes.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** In-memory state of the stand-in server and the JSON shapes of the app's reply models. */
final class Store {
    static final class User {
        int id, dob, badge, subscription, paymentType;
        boolean deleted;
        String username, password, email, first, last, mosaic, description = "", city = "", state = "", country = "",
                zip = "", language = "", image = "", deviceToken = "", newsletter = "0", publicProfile = "1",
                nAppr = "1", nComment = "1", nMessage = "1", nArtwork = "1", created, modified, resetMail;
        final Map<Integer, Follow> follows = new LinkedHashMap<>();
    }

    static final class Follow { String showFeed, created; }

    /** A tile or a mosaic: what can be appreciated and commented. */
    static class Item {
        int id, owner;
        String viewMode = "PB", created, modified;
        final Set<Integer> appr = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Tile extends Item {
        String name, surface, color, ink, type, description, lat, lon, permission = "MO", creator;
        String[] img;
        final List<JsonObject> flags = new ArrayList<>();
    }

    static final class Mosaic extends Item { String name, description; final List<Integer> tiles = new ArrayList<>(); }
    static final class Comment { int id, user, item; String text, created; }

    static final class Conv {
        int id, a, b;
        boolean delA, delB;
        String subject, created, modified;
        final List<Msg> msgs = new ArrayList<>();
    }

    static final class Msg { int id, from, to; String text, created; }
    static final class Note { int id, user, actor, item; boolean read; String type, created; }
    static final class StepOut { int id; String name, designer, creator, hashTag, created; String[] img; }
    static final class Tangle { int id; String title, description, video, created; String[] img; }

    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final Pattern TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)"), MENTION = Pattern.compile("@([\\p{L}\\p{N}_.]+)");

    final Map<Integer, User> users = new TreeMap<>();
    final Map<Integer, Tile> tiles = new TreeMap<>();
    final Map<Integer, Mosaic> mosaics = new TreeMap<>();
    final Map<Integer, Conv> convs = new TreeMap<>();
    final Map<Integer, StepOut> stepOuts = new TreeMap<>();
    final Map<Integer, Tangle> tangles = new TreeMap<>();
    final List<Note> notes = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final Map<String, Integer> sessions = new LinkedHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    String fileBase = "";
    private int userSeq, seq;
    private long lastSecond;

    /** Ids of everything but users come from one sequence, so feed entries never share an id. */
    int nextId() { return ++seq; }
    int nextUserId() { return ++userSeq; }

    /** UTC "yyyy-MM-dd HH:mm:ss", strictly increasing, so date cursors never tie. */
    String now() {
        lastSecond = Math.max(System.currentTimeMillis() / 1000, lastSecond + 1);
        return FMT.format(Instant.ofEpochSecond(lastSecond));
    }

    String ago(long seconds) { return FMT.format(Instant.ofEpochSecond(System.currentTimeMillis() / 1000 - seconds)); }

    User addUser(String username, String password, String email, String first, String last, String mosaic) {
        User u = new User();
        u.id = nextUserId(); u.username = username; u.password = password; u.email = email; u.first = first; u.last = last;
        u.mosaic = mosaic; u.created = u.modified = now();
        users.put(u.id, u);
        return u;
    }

    /** A new random key per login or registration. */
    String newSession(int userId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, userId);
        return key;
    }

    // ---- images ----

    static byte[] png(BufferedImage im) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(im, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] solidPng(int size, int seed) {
        BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((seed * 0.137f) % 1f, 0.45f, 0.85f)));
        g.fillRect(0, 0, size, size);
        g.dispose();
        return png(im);
    }

    /** Stores thumb (150), medium (400) and large (as sent) versions; returns their file names. */
    String[] saveImage(String stem, byte[] data) {
        BufferedImage im = null;
        try {
            im = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException ignored) {
            // not an image ImageIO knows: every size is the bytes as sent
        }
        String ext = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "png" : "jpg";
        String[] names = {"thumb", "medium", "large"};
        for (int i = 0; i < 3; i++) {
            int size = i == 0 ? 150 : 400;
            byte[] bytes = data;
            if (im != null && i < 2) {
                BufferedImage s = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = s.createGraphics();
                g.drawImage(im, 0, 0, size, size, null);
                g.dispose();
                bytes = png(s);
            }
            names[i] = stem + "_" + names[i] + "." + (bytes == data ? ext : "png");
            files.put(names[i], bytes);
        }
        return names;
    }

    String url(String file) { return file == null || file.isEmpty() ? "" : fileBase + file; }
    String img(String[] img, int i) { return img == null ? "" : url(img[i]); }

    // ---- rules shared by the endpoints ----

    static String decode(String s) {
        if (s == null) return "";
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    User user(int id) { return users.get(id); }

    boolean gone(int userId) {
        User u = users.get(userId);
        return u == null || u.deleted;
    }

    boolean canSee(Item t, int viewer) { return t.owner == viewer || (!"PV".equals(t.viewMode) && !gone(t.owner)); }

    boolean flaggedBy(Tile t, int viewer) {
        for (JsonObject f : t.flags) if (f.get("user_id").getAsInt() == viewer) return true;
        return false;
    }

    /** Tiles shown in lists: visible, holding an image, not flagged away by the viewer. */
    boolean listed(Tile t, int viewer) { return canSee(t, viewer) && t.img != null && !flaggedBy(t, viewer); }

    boolean inFeed(int owner, int viewer) {
        Follow f = users.get(viewer).follows.get(owner);
        return owner == viewer || (f != null && !"N".equals(f.showFeed) && !gone(owner));
    }

    void note(int user, int actor, int item, String type) {
        User u = users.get(user);
        if (u == null || user == actor) return;
        Note n = new Note();
        n.id = nextId(); n.user = user; n.actor = actor; n.item = item; n.type = type; n.created = now();
        notes.add(n);
        u.badge++;
    }

    /** Notifies every artist named "@mosaicname" in the (URL-encoded) text. */
    void mentions(String text, int actor, int item, String type) {
        Matcher m = MENTION.matcher(decode(text));
        while (m.find())
            for (User u : users.values())
                if (!u.deleted && u.mosaic.equalsIgnoreCase(m.group(1))) note(u.id, actor, item, type);
    }

    static List<String> hashTags(String text) {
        List<String> out = new ArrayList<>();
        Matcher m = TAG.matcher(decode(text));
        while (m.find()) out.add(m.group(1));
        return out;
    }

    Tile createTile(int owner, JsonObject b) {
        Tile t = new Tile();
        t.id = nextId(); t.owner = owner; t.created = t.modified = now();
        t.name = Api.s(b, "tile_name", "tileName");
        t.surface = Api.s(b, "surface");
        t.color = Api.s(b, "color");
        t.ink = Api.s(b, "ink");
        t.type = Api.s(b, "tile_type", "tileType");
        t.description = Api.s(b, "description");
        t.lat = Api.s(b, "latitude");
        t.lon = Api.s(b, "longitude");
        t.creator = Api.s(b, "creators_name", "creatorsName");
        setModes(t, b);
        tiles.put(t.id, t);
        if (!"PV".equals(t.viewMode))
            for (User u : users.values()) if (u.follows.containsKey(owner)) note(u.id, owner, t.id, "ADD_TILE_NOTIFICATION");
        mentions(t.description, owner, t.id, "ADD_TILE_REF_NOTIFICATION");
        return t;
    }

    /** PV/PB is the view mode and PU/MO the upload permission, under whichever key the app sends them. */
    static void setModes(Tile t, JsonObject b) {
        for (String k : new String[]{"view_mode", "viewMode", "permisson_type", "permissionType", "uploadPermission", "upload_permission"}) {
            String v = Api.s(b, k);
            if ("PV".equals(v) || "PB".equals(v)) t.viewMode = v;
            else if ("PU".equals(v) || "MO".equals(v)) t.permission = v;
        }
    }

    Comment addComment(Item it, int user, String text, boolean mosaic) {
        Comment c = new Comment();
        c.id = nextId(); c.user = user; c.item = it.id; c.text = text; c.created = it.modified = now();
        it.comments.add(c);
        note(it.owner, user, it.id, mosaic ? "MOSAIC_COMMENT_USER_NOTIFICATION" : "COMMENT_USER_NOTIFICATION");
        mentions(text, user, it.id, mosaic ? "ADD_MOSAIC_COMMENT_REF_NOTIFICATION" : "ADD_TILE_COMMENT_REF_NOTIFICATION");
        return c;
    }

    Conv send(Conv c, int from, int to, String subject, String text) {
        if (c == null) {
            c = new Conv();
            c.id = nextId(); c.a = from; c.b = to; c.subject = subject == null ? "" : subject; c.created = now();
            convs.put(c.id, c);
        }
        Msg m = new Msg();
        m.id = nextId(); m.from = from; m.to = to; m.text = text; m.created = c.modified = now();
        c.msgs.add(m);
        c.delA = c.delB = false;
        note(to, from, c.id, "MESSAGE_USER_NOTIFICATION");
        return c;
    }

    // ---- JSON shapes (keys of com.zenrovel.mosaic.models.*) ----

    static JsonObject o(Object... kv) { return put(new JsonObject(), kv); }

    static JsonObject put(JsonObject j, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) j.add(k, (JsonElement) v);
            else if (v instanceof Number) j.addProperty(k, (Number) v);
            else if (v instanceof Boolean) j.addProperty(k, (Boolean) v);
            else j.addProperty(k, v == null ? null : v.toString());
        }
        return j;
    }

    static <T> List<JsonObject> list(Collection<T> items, Predicate<? super T> keep, Function<? super T, JsonObject> json) {
        List<JsonObject> out = new ArrayList<>();
        for (T x : items) if (keep.test(x)) out.add(json.apply(x));
        return out;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items) {
            if (x instanceof JsonElement) a.add((JsonElement) x);
            else if (x instanceof Number) a.add((Number) x);
            else a.add(String.valueOf(x));
        }
        return a;
    }

    int status(User u) { return u == null || u.deleted ? 1 : 0; }

    /** UserLoginResponse. */
    JsonObject login(User u, String key) {
        return o("success", 1, "msg", "login_success", "code", 200, "is_del", u.deleted ? "1" : "", "id", u.id,
                "username", u.username, "email", u.email, "first_name", u.first, "last_name", u.last, "mosaicname", u.mosaic,
                "description", u.description, "date_of_birth", u.dob, "country", u.country, "city", u.city, "state", u.state,
                "zip", u.zip, "prof_img", url(u.image), "public_profile", u.publicProfile, "newslettr_subscription", u.newsletter,
                "notify_apprectiation", u.nAppr, "notify_comment", u.nComment, "notify_message", u.nMessage,
                "notify_appr_artwork", u.nArtwork, "session_key", key, "subscription_status", u.subscription,
                "payment_type", u.paymentType, "androidbadge", u.badge);
    }

    /** ProfileResponseModel. */
    JsonObject profile(User u) {
        return o("id", u.id, "first_name", u.first, "last_name", u.last, "profile_image", url(u.image), "date_of_birth", u.dob,
                "description", u.description, "state", u.state, "country", u.country, "city", u.city, "zip", u.zip,
                "email", u.email, "user_accnt_status", status(u), "mosaicname", u.mosaic, "newslettr_subscription", u.newsletter,
                "public_profile", u.publicProfile, "view_own_tile", 1);
    }

    /** ApprArtistModel; created_date is the appreciation date when there is one. */
    JsonObject artist(User a, Follow f) {
        int count = 0, mcount = 0;
        for (Tile t : tiles.values()) if (t.owner == a.id && !"PV".equals(t.viewMode)) count++;
        for (Mosaic m : mosaics.values()) if (m.owner == a.id && !"PV".equals(m.viewMode)) mcount++;
        return o("id", a.id, "first_name", a.first, "last_name", a.last, "description", a.description, "profile_image", url(a.image),
                "show_feed", f == null ? "" : f.showFeed, "user_accnt_status", status(a), "mosaicname", a.mosaic,
                "tiles_count", count, "mosaic_count", mcount, "date_of_birth", a.dob, "city", a.city, "country", a.country,
                "state", a.state, "zip", a.zip, "modified_date", a.modified, "created_date", f == null ? a.created : f.created);
    }

    /** TilesRespModel / ArtistTileModel / MosaicTileModel keys (ints); see waterFlow for WaterFlowRespModel. */
    JsonObject tile(Tile t, int viewer) {
        User u = users.get(t.owner);
        int total = 0;
        for (Tile x : tiles.values()) if (x.owner == t.owner) total++;
        return o("tile_id", t.id, "user_id", t.owner, "users_name", u.first + " " + u.last, "users_image", url(u.image),
                "mosaicname", u.mosaic, "creators_name", t.creator, "tile_name", t.name, "tile_type", t.type, "surface", t.surface,
                "color", t.color, "ink", t.ink, "description", t.description, "city", u.city, "country", u.country,
                "view_mode", t.viewMode, "permisson_type", t.permission, "appr_count", t.appr.size(),
                "appr_id", t.appr.contains(viewer) ? 1 : 0, "enabled", t.appr.contains(viewer), "tiles_comments", t.comments.size(),
                "tangle_flag", 0, "created_date", t.created, "modified_date", t.modified, "tile_thumb_path", img(t.img, 0),
                "tile_medium_path", img(t.img, 1), "tile_largeImage_path", img(t.img, 2), "user_accnt_status", status(u),
                "total_tile_count", total, "moved_stat", t.img == null ? 0 : 1);
    }

    /** WaterFlowRespModel holds user_id and tiles_comments as Strings. */
    JsonObject waterFlow(Tile t, int viewer) {
        JsonObject j = tile(t, viewer);
        j.addProperty("user_id", String.valueOf(t.owner));
        j.addProperty("tiles_comments", String.valueOf(t.comments.size()));
        return j;
    }

    List<JsonObject> tilesOf(List<Integer> ids, int viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (int id : ids) {
            Tile t = tiles.get(id);
            if (t != null && canSee(t, viewer)) out.add(tile(t, viewer));
        }
        return out;
    }

    /** MosaicModel; name and description as sent. */
    JsonObject mosaic(Mosaic m, int viewer) {
        User u = users.get(m.owner);
        return put(owner(u, m.id, m.name, tilesOf(m.tiles, viewer)), "mosaic_description", m.description,
                "description", m.description, "mosaic_view_mode", m.viewMode, "view_mode", m.viewMode,
                "mosaic_created_date", m.created, "mosaic_modified_date", m.modified, "created_date", m.created,
                "modified_date", m.modified, "appr_stat", m.appr.contains(viewer) ? 1 : 0, "cmmnt_count", m.comments.size());
    }

    JsonObject owner(User u, int id, String name, List<JsonObject> tileList) {
        return o("mosaic_id", id, "mosaic_name", name, "mosaicname", u.mosaic, "owner_id", u.id, "owner_fname", u.first,
                "owner_lname", u.last, "owner_country", u.country, "owner_city", u.city, "owner_profile_image", url(u.image),
                "owner_accnt_status", status(u), "tiles", arr(tileList));
    }

    /** A mosaic as a home-feed entry (TilesRespModel, tangle_flag 2). */
    JsonObject feedMosaic(Mosaic m, int viewer) {
        User u = users.get(m.owner);
        List<JsonObject> inner = tilesOf(m.tiles, viewer);
        return o("tile_id", m.id, "user_id", m.owner, "users_name", u.first + " " + u.last, "users_image", url(u.image),
                "mosaicname", u.mosaic, "tile_name", m.name, "description", m.description, "view_mode", m.viewMode,
                "appr_count", m.appr.size(), "appr_id", m.appr.contains(viewer) ? 1 : 0, "tiles_comments", m.comments.size(),
                "tangle_flag", 2, "city", u.city, "country", u.country, "created_date", m.created, "modified_date", m.modified,
                "user_accnt_status", status(u), "tile_thumb_path", inner.isEmpty() ? "" : inner.get(0).get("tile_thumb_path").getAsString(),
                "mosaic_details", arr(inner));
    }

    /** A published tangle as a home-feed entry (TilesRespModel, tangle_flag 1). */
    JsonObject feedTangle(Tangle t) {
        return o("tile_id", t.id, "tangle_flag", 1, "tile_name", t.title, "description", t.description, "video_thumb", t.video,
                "tile_thumb_path", img(t.img, 0), "tile_medium_path", img(t.img, 1), "tile_largeImage_path", img(t.img, 2),
                "created_date", t.created, "modified_date", t.created);
    }

    /** T3ItemModel. */
    JsonObject tangle(Tangle t) {
        return o("id", t.id, "title", t.title, "description", t.description, "status", "1", "tangle_type", "video",
                "created_at", t.created, "updated_at", t.created, "position", t.id, "image", img(t.img, 2),
                "video_thumb", t.video, "video_url", "https://www.youtube.com/watch?v=" + t.video);
    }

    /** TangleStepOutModel. */
    JsonObject stepOut(StepOut s) {
        return o("id", s.id, "tangle_name", s.name, "designer_name", s.designer, "creator_name", s.creator, "hash_tag", s.hashTag,
                "instruction_file", img(s.img, 2), "thumb_path", img(s.img, 1), "thumb_path_150", img(s.img, 0),
                "thumb_path_300", img(s.img, 1), "created_date", s.created, "modified_date", s.created);
    }

    /** CommentsTiles and MosaicComment. */
    JsonObject comment(Comment c, boolean mosaic) {
        User u = users.get(c.user);
        return o("commnt_id", c.id, mosaic ? "mosaic_id" : "tile_id", c.item, "user_id", c.user, "name", u.first + " " + u.last,
                "mosaicname", u.mosaic, "prof_img", url(u.image), "user_accnt_status", status(u), "comment_title", "",
                "comment_desc", c.text, "created_date", c.created);
    }

    /** MessageModel: one inbox row per conversation, showing its latest message. */
    JsonObject thread(Conv c) {
        Msg m = c.msgs.get(c.msgs.size() - 1);
        User f = users.get(m.from), t = users.get(m.to);
        return o("id", m.id, "thread_id", c.id, "fromuser_id", m.from, "touser_id", m.to, "message", m.text,
                "from_mosaic_name", f.mosaic, "from_first_name", f.first, "to_mosaic_name", t.mosaic, "to_first_name", t.first,
                "created_date", c.created, "modified_date", c.modified, "subject", c.subject);
    }

    /** MessageConversationModel. */
    JsonObject message(Conv c, Msg m) {
        User f = users.get(m.from), t = users.get(m.to);
        return o("id", m.id, "thread_id", c.id, "sender_id", m.from, "receiver_id", m.to, "fromuser_id", m.from, "touser_id", m.to,
                "message", m.text, "user1_del", c.delA ? "1" : "0", "user2_del", c.delB ? "1" : "0", "status", "1",
                "time", m.created, "created_date", m.created, "modified_date", m.created, "from_username", f.first + " " + f.last,
                "to_username", t.first + " " + t.last, "from_mosaicname", f.mosaic, "to_mosaicname", t.mosaic);
    }

    /** NotificationModel. */
    JsonObject notification(Note n) {
        User a = users.get(n.actor);
        Tile t = tiles.get(n.item);
        Mosaic m = mosaics.get(n.item);
        List<String> thumbs = new ArrayList<>();
        if (m != null) for (int id : m.tiles) if (tiles.containsKey(id)) thumbs.add(img(tiles.get(id).img, 0));
        return o("id", n.id, "item_id", n.item, "actioned_user_id", n.actor, "notified_user_id", n.user,
                "unique_notificaiton_id", n.type, "created_date", n.created, "modified_date", n.created, "timestamp", n.created,
                "readStat", n.read ? 1 : 0, "mosaicname", a.mosaic, "first_name", a.first, "last_name", a.last,
                "profile_image", url(a.image), "tile_thumb_path", t == null ? "" : img(t.img, 0), "mosaic_tiles", arr(thumbs),
                "user_accnt_status", status(a));
    }
}
