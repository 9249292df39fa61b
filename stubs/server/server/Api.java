// Part of the stand-in for the app's REST server (see ApiServer.java): the /api/ endpoints.
package server;

import static server.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import server.Store.*;

/** The endpoints under /api/, as the app calls them. Callers hold the server's lock. */
final class Api {
    static final class Http extends RuntimeException {
        final int status;

        Http(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Set<String> OPEN = Set.of("user/userlogin", "user/emailpassword", "user/userregistration");
    private static final Set<String> SKIP = Set.of("", "null", "0", "all", "any", "both", "none", "select");
    /** Search filter slots (1-based segment, field) per caller layout: the home feed's, My tiles' and each kind's own. */
    private static final Map<String, String> SPEC = Map.of("home", "1type 2ink 3country 6privacy 7tag 8color 9city 10surface 11name 13date",
            "mytile", "2type 3ink 5privacy 6tag 7color 8surface 9name 12country 13city", "artists", "4city 5country 8tag 13name", "messages", "7text 11name 12name 13date",
            "mosaics", "7tag 11name 13date",
            "stepout", "2text 5name 8tag", "tangle", "2text 9text");
    private final Store st;

    Api(Store st) { this.st = st; }

    // ---- input helpers ----

    /** First non-blank value under any of the keys (else the first non-null one, else null). */
    static String s(JsonObject b, String... keys) {
        String fallback = null;
        for (String k : keys) {
            JsonElement e = b.get(k);
            if (e == null || e.isJsonNull()) continue;
            String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            if (!blank(v)) return v;
            if (fallback == null) fallback = v;
        }
        return fallback;
    }

    /** First non-zero number under any of the keys, else 0. */
    static int i(JsonObject b, String... keys) {
        for (String k : keys) {
            String v = s(b, k);
            if (!blank(v) && num(v) != 0) return num(v);
        }
        return 0;
    }

    /** A JSON array of ids or a comma-separated string of them. */
    static List<Integer> ints(JsonObject b, String... keys) {
        List<Integer> out = new ArrayList<>();
        for (String k : keys) {
            JsonElement e = b.get(k);
            if (e == null || e.isJsonNull()) continue;
            if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(num(x.getAsString()));
            else for (String x : e.getAsString().split(",")) if (!blank(x)) out.add(num(x));
            return out;
        }
        return out;
    }

    static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new Http(400, "not a number: " + v);
        }
    }

    static String arg(String[] p, int n) {
        if (n >= p.length) throw new Http(400, "missing path segment " + (n + 1));
        return p[n];
    }

    /** The verb of each route the app calls with a body; every other route is a GET. */
    private static final Map<String, String> VERBS = new HashMap<>();

    static {
        String verb = "";
        for (String w : ("POST user/userlogin user/userregistration user/updatedevicetoken user/userappreciation user/showhidefeed "
                + "user/sendmessage user/sendfeedback tiles/gethomeupdates tiles/getwaterfall tiles/reportflagtile tiles/addtile "
                + "tiles/addcomment tiles/appreciatetile tiles/uploadtile mosaic/createmosaic mosaic/addatiletomosaic mosaic/addcomment "
                + "mosaic/appreciatemosaic PUT user/reactivation user/usernotificationsettings tiles/tileviewmode DELETE user/logout "
                + "user/deleteuser tiles/deletetile tiles/deletecomments mosaic/deletecomments user/deletemessage "
                + "POST|PUT user/updateprofiledetails tiles/updatetile").split(" "))
            if (w.contains("/")) VERBS.put(w, verb);
            else verb = w;
    }

    static void verb(String route, String method) {
        String want = VERBS.getOrDefault(route, "GET");
        if (!Arrays.asList(want.split("\\|")).contains(method)) throw new Http(405, "use " + want);
    }

    static JsonObject ok(String msg, Object... kv) { return put(o("success", 1, "msg", msg, "code", 200), kv); }
    static JsonObject fail(String msg, Object... kv) { return put(o("success", 0, "msg", msg, "code", 400), kv); }
    static <T extends Item> T own(T item, int uid) { return item != null && item.owner == uid ? item : null; }

    /** Newest first by dateKey. A date at or after the newest item, or not yyyy-MM-dd…, anchors the list and
     *  offset pages it; an older date is a cursor: the items before it, offset ignored. */
    static JsonObject paged(JsonObject reply, List<JsonObject> all, String dk, int off, String date, int size, String listKey, String moreKey) {
        Function<JsonObject, String> d = j -> j.has(dk) && !j.get(dk).isJsonNull() ? j.get(dk).getAsString() : "";
        List<JsonObject> l = new ArrayList<>(all);
        l.sort((a, b) -> d.apply(b).compareTo(d.apply(a)));
        String dt = date == null ? "" : date.trim();
        if (dt.matches("\\d{4}-.*") && dt.compareTo("2000") > 0 && !l.isEmpty() && dt.compareTo(d.apply(l.get(0))) < 0) {
            l.removeIf(j -> d.apply(j).compareTo(dt) >= 0);
            off = 0;
        }
        off = Math.max(off, 0);
        int end = Math.min(l.size(), off + size);
        reply.add(listKey, arr(off < end ? l.subList(off, end) : List.of()));
        reply.addProperty(moreKey, end < l.size() ? ("next_call".equals(moreKey) ? end : 1) : 0);
        return reply;
    }

    int auth(String key, String route) {
        Integer uid = key == null ? null : st.sessions.get(key);
        if (uid == null) throw new Http(401, key == null ? "SessionKey header missing" : "unknown or expired session");
        if (st.gone(uid) && !route.equals("user/reactivation") && !route.equals("user/logout"))
            throw new Http(401, "account deleted");
        return uid;
    }

    // ---- dispatch ----

    JsonObject call(String method, String[] p, JsonObject b, String key) {
        if (p.length < 2) throw new Http(404, "unknown endpoint");
        String route = (p[0] + "/" + p[1]).toLowerCase(Locale.ROOT);
        boolean mosaic = p[0].equalsIgnoreCase("mosaic");
        verb(route, method);
        int uid = OPEN.contains(route) ? 0 : auth(key, route);
        User me = st.user(uid);
        switch (route) {
            case "user/userlogin": return login(b);
            case "user/emailpassword": {
                User u = byLogin(arg(p, 2));
                if (u == null) return fail("Email_Nf");
                if (u.deleted) return fail("acc_del");
                u.resetMail = st.now();
                return ok("mail_sent");
            }
            case "user/logout":
                if (num(arg(p, 2)) != uid) return fail("user_notidntfy");
                st.sessions.remove(key);
                return ok("logout_success", "id", String.valueOf(uid));
            case "user/reactivation":
                if (i(b, "userId", "user_id", "id") != uid) return fail("user_notidntfy");
                me.deleted = false; me.modified = st.now();
                return ok("reactivated");
            case "user/userregistration": return register(b);
            case "user/updateprofiledetails": return updateProfile(me, b);
            case "user/userprofile": {
                User u = st.user(num(arg(p, 2)));
                if (u == null) return fail("user_notidntfy");
                if (u.id != uid && ("0".equals(u.publicProfile) || "N".equalsIgnoreCase(u.publicProfile))) return fail("profile_Error");
                return ok("", "user_details", st.profile(u));
            }
            case "user/deleteuser":
                if (num(arg(p, 2)) != uid) return fail("user_notidntfy");
                me.deleted = true; me.modified = st.now();
                st.sessions.values().removeIf(v -> v == uid);
                return ok("acc_deleted", "id", String.valueOf(uid));
            case "user/updatedevicetoken": {
                String tok = s(b, "token", "deviceToken", "device_token");
                if (blank(tok)) return fail("token_req");
                me.deviceToken = tok;
                return ok("token_updated", "subscription_status", me.subscription, "payment_type", me.paymentType, "androidbadge", me.badge);
            }
            case "user/autosuggest": return suggest(uid, arg(p, 2), arg(p, 3));

            case "tiles/gettiles":
                return paged(ok("", "val_code", ""), feed(uid), "created_date", num(arg(p, 2)), arg(p, 4), 25, "tiles", "nxt_call");
            case "tiles/gethomeupdates": return homeUpdates(uid, b);
            case "tiles/getwaterfall": return waterfall(uid, b);
            case "tiles/getmytiles":
                return paged(ok("", "val_code", ""), list(st.tiles.values(), t -> t.owner == uid, t -> st.waterFlow(t, uid)),
                        "created_date", num(arg(p, 2)), arg(p, 3), 25, "tiles", "nxt_call");
            case "tiles/getuserstiles": {
                int owner = num(arg(p, 2));
                List<JsonObject> l = list(st.tiles.values(), t -> t.owner == owner && st.listed(t, uid), t -> st.tile(t, uid));
                return paged(ok("", "val_code", 0, "total_count", l.size()), l, "created_date", num(arg(p, 3)), null, 25, "tiles", "nxt_call");
            }
            case "tiles/gettiledetails": {
                Tile t = st.tiles.get(num(arg(p, 2)));
                if (t == null || !st.canSee(t, uid)) return fail("tile_notidntfy");
                return ok("", "tile_dtls", put(st.tile(t, uid), "success", "1", "msg", "", "code", "200"));
            }
            case "tiles/deletetile": {
                Tile t = own(st.tiles.get(num(arg(p, 2))), uid);
                if (t == null) return fail("tile_notidntfy");
                st.tiles.remove(t.id);
                for (Mosaic m : st.mosaics.values()) m.tiles.remove(Integer.valueOf(t.id));
                if (t.img != null) for (String f : t.img) st.files.remove(f);
                return ok("tile_deleted");
            }
            case "tiles/tileviewmode": {
                Tile t = own(st.tiles.get(i(b, "tileId", "tile_id")), uid);
                String vm = s(b, "viewMode", "view_mode");
                if (t == null || !("PV".equals(vm) || "PB".equals(vm))) return fail("appr_error");
                t.viewMode = vm; t.modified = st.now();
                return ok("viewmode_updated");
            }
            case "tiles/reportflagtile": return flag(uid, b);
            case "tiles/getmosaicstilesscroll":
                return paged(o("success", 1), list(st.tiles.values(), t -> t.img != null && (t.owner == uid || (t.appr.contains(uid)
                        && st.canSee(t, uid))), t -> st.tile(t, uid)), "created_date", num(arg(p, 2)), arg(p, 3), 100, "tiles", "nxt_call");
            case "tiles/addtile": return ok("tile_added", "tile_det", st.tile(st.createTile(uid, b), uid));
            case "tiles/updatetile": {
                int id = i(b, "tileId", "tile_id");
                if (id == 0) return fail("tileid_req");
                Tile t = own(st.tiles.get(id), uid);
                if (t == null) return fail("tile_notidntfy");
                String v;
                if ((v = s(b, "surface")) != null) t.surface = v;
                if ((v = s(b, "color")) != null) t.color = v;
                if ((v = s(b, "ink")) != null) t.ink = v;
                if ((v = s(b, "tileType", "tile_type")) != null) t.type = v;
                if ((v = s(b, "description")) != null) t.description = v;
                if ((v = s(b, "creatorsName", "creators_name")) != null) t.creator = v;
                if ((v = s(b, "latitude")) != null) t.lat = v;
                if ((v = s(b, "longitude")) != null) t.lon = v;
                Store.setModes(t, b);
                t.modified = st.now();
                return ok("tile_updated", "id", String.valueOf(t.id));
            }

            case "mosaic/createmosaic": return saveMosaic(uid, b);
            case "mosaic/getmosaicstiles": {
                Mosaic m = st.mosaics.get(num(arg(p, 2)));
                if (m == null || !st.canSee(m, uid)) return fail("mosaic_notidntfy");
                return put(st.mosaic(m, uid), "success", 1, "msg", "", "code", 200);
            }
            case "mosaic/getmosacislists": return mosaicList(uid, num(arg(p, 2)), num(arg(p, 3)), arg(p, 4));
            case "mosaic/getusersmosaicsnamelist":
                return ok("", "mosaic_name", arr(list(st.mosaics.values(), m -> m.owner == uid, m -> o("mosaic_name", m.name, "id", m.id))));
            case "mosaic/addatiletomosaic": {
                Mosaic m = own(st.mosaics.get(i(b, "mosaicId", "mosaic_id")), uid);
                Tile t = st.tiles.get(i(b, "tileId", "tile_id"));
                if (m == null) return fail("mosaic_notidntfy");
                if (t == null || !st.canSee(t, uid)) return fail("tile_notidntfy");
                if (m.tiles.contains(t.id)) return fail("tile_exists");
                m.tiles.add(t.id);
                m.modified = st.now();
                return ok("tile_added");
            }

            case "tiles/addcomment":
            case "mosaic/addcomment": {
                Item it = item(mosaic ? i(b, "mosaicId", "mosaic_id", "tileId") : i(b, "tileId", "tile_id"), mosaic);
                String text = s(b, "comment", "commentDescription", "comment_desc");
                if (it == null || !st.canSee(it, uid)) return fail(mosaic ? "mosaic_notidntfy" : "tile_notidntfy");
                if (blank(text)) return fail("cmmnt_req");
                return ok("cmmnt_added", "id", st.addComment(it, uid, text, mosaic).id);
            }
            case "tiles/getcomments":
            case "mosaic/getcomments": {
                Item it = item(num(arg(p, 2)), mosaic);
                if (it == null || !st.canSee(it, uid))
                    return o("success", "0", "msg", mosaic ? "mosaic_notidntfy" : "tile_notidntfy", "code", "404", "comments", new JsonArray());
                return o("success", "1", "msg", "", "code", "200", "comments", arr(list(it.comments, c -> true, c -> st.comment(c, mosaic))));
            }
            case "tiles/deletecomments":
            case "mosaic/deletecomments": {
                int cid = num(arg(p, 2)), author = num(arg(p, 3));
                Collection<? extends Item> items = mosaic ? st.mosaics.values() : st.tiles.values();
                for (Item it : items)
                    for (Comment c : it.comments)
                        if (c.id == cid && c.user == author) {
                            if (c.user != uid && it.owner != uid) return fail("not_owner");
                            it.comments.remove(c);
                            return ok("cmmnt_deleted", "id", c.id);
                        }
                return fail("cmmnt_notidntfy");
            }

            case "tiles/appreciatetile":
            case "mosaic/appreciatemosaic": {
                Item it = item(i(b, "tileId", "mosaicId", "tile_id", "mosaic_id"), mosaic);
                if (it == null || !st.canSee(it, uid)) return fail("appr_error");
                boolean on = it.appr.add(uid);
                if (!on) it.appr.remove(uid);
                it.modified = st.now();
                if (on) st.note(it.owner, uid, it.id, mosaic ? "MOSAIC_APPRECIATION_NOTIFICATION" : "TILE_APPRECIATION_NOTIFICATION");
                return ok(on ? "appr_Succss" : "unappr_Succss", "id", String.valueOf(it.id));
            }
            case "user/userappreciation": {
                User a = st.user(i(b, "id", "tileId", "artistId"));
                if (a == null || a.deleted || a.id == uid) return fail("appr_error");
                if (me.follows.remove(a.id) != null) return ok("unappr_Succss");
                follow(me, a.id, s(b, "message"));
                return ok("appr_Succss");
            }
            case "user/checkappreciation": return ok("", "appreciated", me.follows.containsKey(num(arg(p, 2))) ? "Y" : "N");
            case "user/showhidefeed": {
                Follow f = me.follows.get(i(b, "id", "userId", "artistId"));
                if (f == null) return fail("appr_error");
                f.showFeed = "N".equals(f.showFeed) ? "Y" : "N";
                return ok("feed_updated", "show_feed", f.showFeed);
            }
            case "user/useriappreciated":
                return paged(ok("", "code", "200"), list(me.follows.entrySet(), e -> true, e -> st.artist(st.user(e.getKey()), e.getValue())),
                        "created_date", num(arg(p, 2)), arg(p, 3), 25, "users", "nxt_call");

            case "user/getmessages":
                return withoutEmpty(paged(ok(""), list(st.convs.values(), c -> inbox(c, uid), st::thread), "modified_date", num(arg(p, 2)), arg(p, 3), 25, "msgs", "nxt_cal"), "msgs");
            case "user/getmessagehistory": {
                Conv c = conv(num(arg(p, 2)), uid);
                if (c == null) return fail("thread_notidntfy");
                return ok("", "subject", c.subject, "conversation_thread", arr(list(c.msgs, m -> true, m -> st.message(c, m))));
            }
            case "user/sendmessage": return sendMessage(uid, b);
            case "user/deletemessage": {
                Conv c = conv(num(arg(p, 2)), uid);
                if (c == null) return fail("thread_notidntfy");
                if (c.a == uid) c.delA = true;
                else c.delB = true;
                return ok("msg_deleted", "id", c.id);
            }

            case "user/getusersnotificationlist": {
                JsonObject r = paged(ok(""), list(st.notes, n -> n.user == uid, st::notification), "modified_date", num(arg(p, 2)), arg(p, 3),
                        25, "notification_list", "nxt_cal");
                for (Note n : st.notes) if (n.user == uid) n.read = true;
                me.badge = 0;
                return r;
            }
            case "search/advancedsearchv2": return search(me, p);
            case "stepout/getstepout": {
                // {lastId}: the step-outs older than that one (0 = from the newest); next_call is the last one sent, the next cursor.
                int last = num(arg(p, 2));
                JsonObject r = paged(o("success", "1", "code", "200", "msg", ""), list(st.stepOuts.values(), x -> last == 0 || x.id < last,
                        st::stepOut), "created_date", 0, null, 25, "stepout", "next_call");
                JsonArray sent = r.getAsJsonArray("stepout");
                r.addProperty("next_call", sent.isEmpty() ? last : sent.get(sent.size() - 1).getAsJsonObject().get("id").getAsInt());
                return r;
            }
            case "tangle/gettangle":
                return paged(ok(""), list(st.tangles.values(), x -> true, st::tangle), "created_at", num(arg(p, 2)), null, 25, "data", "next_call");
            case "user/usernotificationsettings": {
                String v;
                if ((v = s(b, "appreciation")) != null) me.nAppr = v;
                if ((v = s(b, "comment")) != null) me.nComment = v;
                if ((v = s(b, "message")) != null) me.nMessage = v;
                if ((v = s(b, "artwork")) != null) me.nArtwork = v;
                return ok("settings_updated");
            }
            case "user/sendfeedback": {
                String subject = s(b, "subject"), message = s(b, "message");
                if (blank(message)) return fail("fdbk_req");
                st.feedback.add(o("user_id", uid, "subject", subject, "message", message, "created_date", st.now()));
                return ok("feedback_sent");
            }
            case "user/getandroidpackages":
                return ok("", "package_info", arr(List.of(
                        o("title", "Zenrovel Mosaic monthly", "price", "$1.99", "productId", "mosaic_monthly"),
                        o("title", "Zenrovel Mosaic yearly", "price", "$19.99", "productId", "mosaic_yearly"))));
            default:
                throw new Http(404, "unknown endpoint " + route);
        }
    }

    // ---- users ----

    User byLogin(String name) {
        for (User u : st.users.values())
            if (u.username.equalsIgnoreCase(name.trim()) || u.email.equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    private JsonObject login(JsonObject b) {
        String name = s(b, "username", "userName", "user_name"), pw = s(b, "password");
        if (blank(name) || pw == null) throw new Http(400, "username and password are required");
        User u = byLogin(name);
        if (u == null) return fail("user_notidntfy");
        if (!u.password.equals(pw)) return fail("invalid_password");
        String tok = s(b, "deviceToken", "device_token", "sessionKey", "deviceRegId");
        if (tok != null) u.deviceToken = tok;
        return st.login(u, st.newSession(u.id));
    }

    private boolean taken(Function<User, String> field, String value) {
        for (User u : st.users.values()) if (field.apply(u).equalsIgnoreCase(value.trim())) return true;
        return false;
    }

    JsonObject register(JsonObject b) {
        String fn = s(b, "firstName", "first_name"), ln = s(b, "lastName", "last_name"), mn = s(b, "mosaicName", "mosaicname", "mosaic_name"),
                em = s(b, "email"), un = s(b, "userName", "username", "user_name"), pw = s(b, "password");
        String err = blank(fn) ? "fname_req" : blank(ln) ? "lname_req" : blank(mn) ? "moscnme_req" : blank(em) ? "email_req"
                : !em.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "email_invld" : blank(un) ? "usrnme_req"
                : blank(pw) ? "pssw_req" : pw.length() < 6 ? "psw_min" : taken(u -> u.email, em) ? "email_unq"
                : taken(u -> u.mosaic, mn) ? "mosaicname_unq" : taken(u -> u.username, un) ? "usrnme_unq" : null;
        if (err != null) return o("success", 0, "msg", err, "code", "400");
        User u = st.addUser(un.trim(), pw, em.trim(), fn.trim(), ln.trim(), mn.trim());
        u.newsletter = "1".equals(s(b, "newsletterSubscribe", "newsletter_subscribe")) ? "1" : "0";
        String tok = s(b, "deviceRegId", "device_reg_id", "deviceToken");
        if (tok != null) u.deviceToken = tok;
        return o("success", 1, "msg", "reg_success", "code", "200", "session_key", st.newSession(u.id), "id", String.valueOf(u.id),
                "username", u.username, "mosaicname", u.mosaic, "email", u.email, "first_name", u.first, "last_name", u.last);
    }

    private JsonObject updateProfile(User me, JsonObject b) {
        int pid = i(b, "profileId", "profile_id");
        if (pid != 0 && pid != me.id) return fail("user_notidntfy");
        String v;
        if ((v = s(b, "firstName", "description")) != null) me.description = v;
        if ((v = s(b, "year", "date_of_birth")) != null && v.trim().matches("\\d{1,4}")) me.dob = num(v);
        if ((v = s(b, "language")) != null) me.language = v;
        if (!blank(v = s(b, "image"))) {
            byte[] data;
            try {
                data = Base64.getMimeDecoder().decode(v.trim());
            } catch (IllegalArgumentException e) {
                throw new Http(400, "image is not base64");
            }
            if (!me.image.isEmpty()) st.files.remove(me.image);
            me.image = "user" + me.id + "_" + st.nextId() + (data.length > 3 && (data[0] & 0xff) == 0x89 ? ".png" : ".jpg");
            st.files.put(me.image, data);
        }
        me.modified = st.now();
        return ok("profile_updated", "prof_img", st.url(me.image), "id", me.id);
    }

    void follow(User me, int artist, String showFeed) {
        Follow f = new Follow();
        f.showFeed = "N".equalsIgnoreCase(showFeed) ? "N" : "Y"; f.created = st.now();
        me.follows.put(artist, f);
        st.note(artist, me.id, artist, "USER_APPRECIATION_NOTIFICATION");
    }

    private JsonObject suggest(int uid, String term, String type) {
        String t = term.trim().replaceFirst("^[#@]", "").toLowerCase(Locale.ROOT);
        Set<String> all = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        if ("1".equals(type.trim())) {
            for (User u : st.users.values()) if (!u.deleted) all.add(u.mosaic);
        } else {
            for (Tile x : st.tiles.values()) if (st.canSee(x, uid)) all.addAll(Store.hashTags(x.description));
            for (Mosaic m : st.mosaics.values()) if (st.canSee(m, uid)) all.addAll(Store.hashTags(m.name + " " + m.description));
            for (StepOut s : st.stepOuts.values()) all.addAll(Store.hashTags("#" + s.hashTag.replace("#", "")));
        }
        List<String> out = new ArrayList<>();
        for (String x : all) if (x.toLowerCase(Locale.ROOT).startsWith(t) && out.size() < 10) out.add(x);
        return ok("", "type", num(type), "suggestions", arr(out));
    }

    // ---- tiles ----

    Item item(int id, boolean mosaic) { return mosaic ? st.mosaics.get(id) : st.tiles.get(id); }

    /** The home feed: my tiles and mosaics, those of artists I appreciate with their feed shown, published tangles. */
    private List<JsonObject> feed(int uid) {
        List<JsonObject> l = list(st.tiles.values(), t -> st.inFeed(t.owner, uid) && st.listed(t, uid), t -> st.tile(t, uid));
        l.addAll(list(st.mosaics.values(), m -> st.inFeed(m.owner, uid) && st.canSee(m, uid) && !m.tiles.isEmpty(), m -> st.feedMosaic(m, uid)));
        l.addAll(list(st.tangles.values(), t -> true, st::feedTangle));
        return l;
    }

    private JsonObject homeUpdates(int uid, JsonObject b) {
        String since = s(b, "last_cached_time", "lastCachedTime");
        since = since == null ? "" : since.trim().substring(0, Math.min(19, since.trim().length()));
        Set<String> ids = new HashSet<>();
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject j : feed(uid)) {
            ids.add(j.get("tile_id").getAsString());
            if (j.get("modified_date").getAsString().compareTo(since) > 0) changed.add(j);
        }
        List<String> tilesGone = new ArrayList<>(), tanglesGone = new ArrayList<>(), mosaicsGone = new ArrayList<>();
        for (int id : ints(b, "tileId")) if (!ids.contains(String.valueOf(id))) tilesGone.add(String.valueOf(id));
        for (Mosaic m : st.mosaics.values()) if (!ids.contains(String.valueOf(m.id))) mosaicsGone.add(String.valueOf(m.id));
        for (int id : ints(b, "tangleId")) if (!ids.contains(String.valueOf(id))) tanglesGone.add(String.valueOf(id));
        return ok("", "refreshType", since.isEmpty() ? "full" : "delta", "feeds", arr(changed), "deletedIds",
                arr(List.of(o("tileIds", arr(tilesGone), "mosaicIds", arr(mosaicsGone), "homeTileIds", arr(tanglesGone)))));
    }

    /** Indexes address the newest 2000 public tiles and the 200 most appreciated; none asked = the first ones. */
    private JsonObject waterfall(int uid, JsonObject b) {
        List<Tile> pub = new ArrayList<>(), liked = new ArrayList<>();
        for (Tile t : st.tiles.values())
            if (!"PV".equals(t.viewMode) && st.listed(t, uid)) {
                pub.add(t);
                if (!t.appr.isEmpty()) liked.add(t);
            }
        pub.sort((x, y) -> y.created.compareTo(x.created));
        liked.sort((x, y) -> x.appr.size() != y.appr.size() ? y.appr.size() - x.appr.size() : y.created.compareTo(x.created));
        pub = pub.subList(0, Math.min(2000, pub.size()));
        liked = liked.subList(0, Math.min(200, liked.size()));
        return ok("", "is_new", 0, "upperLimitTiles", String.valueOf(pub.size()), "upperLimitAppreciatedTiles", String.valueOf(liked.size()),
                "feeds", wall(pub, ints(b, "tileIndexes"), 16), "feedsAppr", wall(liked, ints(b, "appreciatedTileIndexes"), 9),
                "deletedIds", new JsonArray());
    }

    private JsonArray wall(List<Tile> l, List<Integer> idx, int n) {
        if (idx.isEmpty()) for (int k = 0; k < Math.min(n, l.size()); k++) idx.add(k);
        JsonArray a = new JsonArray();
        for (int k : idx)
            if (k >= 0 && k < l.size()) a.add(o("id", String.valueOf(l.get(k).id), "tileIndex", String.valueOf(k), "imageUrl", st.img(l.get(k).img, 1)));
        return a;
    }

    private JsonObject flag(int uid, JsonObject b) {
        int tid = i(b, "tileId", "tile_id"), owner = i(b, "userId", "user_id");
        String fl = s(b, "flag"), comment = s(b, "comment"), type = s(b, "type");
        Tile t = st.tiles.get(tid);
        int today = 0;
        String dayAgo = st.ago(86400);
        for (Tile x : st.tiles.values())
            for (JsonObject f : x.flags) if (f.get("user_id").getAsInt() == uid && f.get("created_date").getAsString().compareTo(dayAgo) > 0) today++;
        String msg = blank(type) ? "itm_req" : t == null ? "tile_notidntfy" : owner != t.owner || st.gone(owner) ? "user_notidntfy"
                : blank(fl) || !List.of("IC", "NP", "OT").contains(fl.trim()) ? "reason_req" : blank(comment) ? "commnt_req"
                : t.owner == uid || st.flaggedBy(t, uid) ? "flag_failed" : today >= 10 ? "flag_limit_exceed" : "flag_success";
        if (msg.equals("flag_success"))
            t.flags.add(o("user_id", uid, "flag", fl.trim(), "comment", comment, "type", type, "created_date", st.now()));
        return o("success", 1, "msg", msg, "code", 200, "id", String.valueOf(tid));
    }

    JsonObject upload(Map<String, byte[]> parts, String key) {
        if (key == null && parts.containsKey("SessionKey")) key = new String(parts.get("SessionKey"), StandardCharsets.UTF_8).trim();
        int uid = auth(key, "tiles/uploadtile");
        byte[] file = parts.get("tile_file_name"), id = parts.get("tile_id");
        if (file == null || file.length == 0 || id == null) throw new Http(400, "parts tile_file_name and tile_id are required");
        Tile t = own(st.tiles.get(num(new String(id, StandardCharsets.UTF_8))), uid);
        if (t == null) return o("success", 0, "code", 404, "dup_code", 0, "msg", "tile_notidntfy");
        boolean dup = t.img != null;
        if (!dup) {
            t.img = st.saveImage("tile" + t.id + "_" + st.nextId(), file); t.modified = st.now();
        }
        return o("success", 1, "code", dup ? 201 : 200, "dup_code", dup ? 201 : 0, "msg", dup ? "tile_exists" : "upload_success",
                "tile_id", t.id, "tile_thumb_path", st.img(t.img, 0), "tile_medium_path", st.img(t.img, 1), "tile_largeImage_path", st.img(t.img, 2));
    }

    // ---- mosaics ----

    JsonObject saveMosaic(int uid, JsonObject b) {
        String id = s(b, "mosaicId", "mosaic_id"), name = s(b, "mosaicName", "name", "mosaic_name"),
                desc = s(b, "mosaicDescription", "description", "mosaic_description"),
                vm = s(b, "mosaicViewMode", "viewMode", "view_mode", "mosaic_view_mode");
        String[] tileKeys = {"tileIds", "tiles", "tileIdsText", "tile_ids"};
        boolean create = blank(id) || num(id) == 0;
        Mosaic m = create ? null : own(st.mosaics.get(num(id)), uid);
        if (!create && m == null) return fail("mosaic_notidntfy");
        if (create && blank(name)) return fail("moscnme_req");
        if (!blank(name))
            for (Mosaic x : st.mosaics.values())
                if (x.owner == uid && x != m && decode(x.name).equalsIgnoreCase(decode(name))) return fail("mosaicname_unq");
        if (create) {
            m = new Mosaic();
            m.id = st.nextId(); m.owner = uid; m.description = ""; m.created = st.now();
            st.mosaics.put(m.id, m);
        }
        if (!blank(name)) m.name = name;
        if (desc != null) m.description = desc;
        if ("PV".equals(vm) || "PB".equals(vm)) m.viewMode = vm;
        if (Arrays.stream(tileKeys).anyMatch(b::has)) {
            m.tiles.clear();
            for (int t : ints(b, tileKeys)) {
                Tile x = st.tiles.get(t);
                if (x != null && st.canSee(x, uid) && !m.tiles.contains(t)) m.tiles.add(t);
            }
        }
        m.modified = st.now();
        if (create && !"PV".equals(m.viewMode))
            for (User u : st.users.values()) if (u.follows.containsKey(uid)) st.note(u.id, uid, m.id, "ADD_MOSAIC_NOTIFICATION");
        return o("success", 1, "msg", "mosaic_saved", "id", m.id);
    }

    private JsonObject mosaicList(int uid, int target, int off, String date) {
        User u = st.user(target);
        if (u == null) return fail("user_notidntfy");
        List<JsonObject> l = new ArrayList<>();
        for (Mosaic m : st.mosaics.values()) if (m.owner == target && st.canSee(m, uid)) l.add(st.mosaic(m, uid));
        JsonObject r = ok("", "owner_id", u.id, "owner_fname", u.first, "owner_country", u.country, "owner_city", u.city,
                "owner_profile_image", st.url(u.image));
        if (target == uid) {
            List<Integer> mine = new ArrayList<>(), others = new ArrayList<>(), liked = new ArrayList<>();
            for (Tile t : st.tiles.values())
                if (t.owner == uid) ("PU".equals(t.permission) ? others : mine).add(t.id);
                else if (t.appr.contains(uid) && st.canSee(t, uid)) liked.add(t.id);
            r.add("Primary_mosaic_details", o("myown", st.owner(u, 0, "myown", st.tilesOf(mine, uid)),
                    "others", st.owner(u, 0, "others", st.tilesOf(others, uid)), "appreciated", st.owner(u, 0, "appreciated", st.tilesOf(liked, uid))));
        }
        return paged(r, l, "created_date", off, date, 25, "mosaic_details", "nxt_cal");
    }

    // ---- messages ----

    /** A page of messages that is empty goes without its list: the app reads that as "nothing found". */
    private static JsonObject withoutEmpty(JsonObject page, String list) {
        if (page.getAsJsonArray(list).isEmpty()) page.remove(list);
        return page;
    }

    private static boolean inbox(Conv c, int uid) { return (c.a == uid && !c.delA) || (c.b == uid && !c.delB); }

    private Conv conv(int id, int uid) {
        Conv c = st.convs.get(id);
        return c != null && (c.a == uid || c.b == uid) ? c : null;
    }

    /** A reply names threadId; a new message names its recipient in messageId (or toUserId). */
    private JsonObject sendMessage(int uid, JsonObject b) {
        String text = s(b, "message", "description"), thread = s(b, "threadId", "thread_id");
        if (blank(text)) return fail("msg_req");
        Conv c = null;
        int to;
        if (!blank(thread) && num(thread) != 0) {
            if ((c = conv(num(thread), uid)) == null) return fail("thread_notidntfy");
            to = c.a == uid ? c.b : c.a;
        } else {
            to = i(b, "messageId", "message_id", "toUserId", "touser_id");
            if (st.gone(to) || to == uid) return fail("user_notidntfy");
        }
        st.send(c, uid, to, s(b, "subject"), text);
        return ok("msg_sent");
    }

    // ---- search ----

    private static final Map<String, String> KINDS = new HashMap<>();

    static {
        for (String k : ("tiles:alltiles,tiles,tile,mosaicscrolltile mytiles:mytiles uploaded:otherstilesiveuploaded,othertilesuploaded,uploaded "
                + "apprtiles:tilesiveappreciated,tilesappreciated,appreciated artists:artists,artist messages:messages,message mosaics:mymosaics,mosaics,mosaic feed:myfeed,feed "
                + "stepout:stepout,stepouts tangle:tangle,tangles,t3").split(" "))
            for (String w : k.split(":")[1].split(",")) KINDS.put(w, k.split(":")[0]);
    }

    private static String kind(String v) { return KINDS.get(v.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "")); }

    private static boolean match(List<String[]> conds, Map<String, String> fields) {
        for (String[] c : conds) {
            String hay = fields.get(c[0]);
            if (hay == null) continue;
            hay = hay.toLowerCase(Locale.ROOT);
            if (c[0].equals("tag") ? !(hay.contains("#" + c[1]) || hay.equals(c[1])) : !hay.contains(c[1])) return false;
        }
        return true;
    }

    private static String names(User u) { return u.first + " " + u.last + " " + u.mosaic + " " + u.username; }
    private static String nz(String v) { return v == null ? "" : v; }

    /** 13 filters, offset, date. The kind is named by segment 1, 4 or 13 (a search group or "stepout"/"tangle");
     *  a literal "null" date is the tangle search's. */
    private JsonObject search(User me, String[] p) {
        if (p.length < 17) throw new Http(400, "advancedsearchv2 takes 13 filters, an offset and a date");
        String[] f = Arrays.copyOfRange(p, 2, 15);
        String date = p[16].trim();
        int off = p[15].trim().matches("\\d+") ? num(p[15]) : 0, at = -1, uid = me.id;
        String kind = "null".equalsIgnoreCase(date) ? "tangle" : null;
        for (int k : new int[]{0, 3, 12})
            if (kind == null && !f[k].trim().matches("[#@].*") && (kind = kind(f[k])) != null) at = k;
        if (kind == null) kind = "tiles";
        // The home feed (its group in segment 4) sends a direction, 1 = newer than the date; step-outs send a page size.
        String layout = SPEC.containsKey(kind) ? kind : at == 3 ? "home" : "mytile";
        String newer = layout.equals("home") && off == 1 ? date : null;
        if (newer != null || kind.equals("stepout")) off = 0;
        Map<Integer, String> slots = new HashMap<>();
        Matcher sm = Pattern.compile("(\\d+)(\\w+)").matcher(SPEC.get(layout));
        while (sm.find()) slots.put(Integer.parseInt(sm.group(1)) - 1, sm.group(2));
        List<String[]> conds = new ArrayList<>();
        for (int k = 0; k < 13; k++) {
            String v = f[k].trim();
            if (k == at || SKIP.contains(v.toLowerCase(Locale.ROOT))) continue;
            String field = v.startsWith("#") ? "tag" : v.startsWith("@") ? "name" : slots.get(k);
            if (field != null) conds.add(new String[]{field, v.replaceFirst("^[#@]", "").toLowerCase(Locale.ROOT)});
        }
        String k = kind;
        switch (k) {
            case "artists":
                return paged(o("success", 1, "code", "200"), list(st.users.values(), u -> !u.deleted && u.id != uid && match(conds,
                        Map.of("city", u.city, "country", u.country, "tag", decode(u.description), "name", names(u))),
                        u -> st.artist(u, me.follows.get(u.id))), "created_date", off, date, 25, "user_detls", "nxt_call");
            case "messages":
                return withoutEmpty(paged(ok(""), list(st.convs.values(), c -> inbox(c, uid) && match(conds, Map.of("name", names(st.user(c.a == uid ? c.b : c.a)),
                        "text", decode(c.subject) + " " + c.msgs.stream().map(m -> decode(m.text)).collect(Collectors.joining(" ")),
                        "date", c.msgs.stream().map(m -> m.created).collect(Collectors.joining(" ")))),
                        st::thread), "modified_date", off, date, 25, "msgs", "nxt_cal"), "msgs");
            case "mosaics":
                return paged(ok(""), list(st.mosaics.values(), m -> m.owner == uid && match(conds, Map.of("tag", decode(m.name) + " "
                        + decode(m.description), "name", names(me), "date", m.created)), m -> st.mosaic(m, uid)), "created_date", off, date, 25, "mosaic_details", "nxt_cal");
            case "stepout":
                return paged(o("success", "1", "code", "200", "msg", ""), list(st.stepOuts.values(), x -> match(conds, Map.of("text", x.name + " "
                        + x.designer + " " + x.creator + " " + x.hashTag, "name", x.designer + " " + x.creator, "tag", x.hashTag)), st::stepOut),
                        "created_date", off, date, 25, "stepout", "next_call");
            case "tangle":
                return paged(ok(""), list(st.tangles.values(), t -> match(conds, Map.of("text", decode(t.title) + " " + decode(t.description))),
                        st::tangle), "created_at", off, null, 25, "tangle", "next_call");
            default:
                return paged(ok(""), list(st.tiles.values(), t -> (k.equals("mytiles") ? t.owner == uid : k.equals("uploaded")
                        ? t.owner == uid && "PU".equals(t.permission) : st.listed(t, uid) && (k.equals("apprtiles") ? t.appr.contains(uid)
                        : !k.equals("feed") || st.inFeed(t.owner, uid))) && (newer == null || t.created.compareTo(newer) > 0) && match(conds,
                        Map.of("type", nz(t.type), "ink", nz(t.ink), "country", st.user(t.owner).country, "city", st.user(t.owner).city,
                        "privacy", "PV".equals(t.viewMode) ? "private" : "public", "color", nz(t.color), "surface", nz(t.surface),
                        "tag", decode(t.description), "name", names(st.user(t.owner)) + " " + nz(t.creator), "date", t.created)),
                        t -> st.tile(t, uid)), "created_date", off, newer == null ? date : null, 25, "tiles", "nxt_call");
        }
    }
}
