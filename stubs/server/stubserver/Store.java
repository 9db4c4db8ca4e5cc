// Stands in for the app's server: its in-memory data and the rules of every endpoint.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Store {
    /** A business error: answered as HTTP 200 with this code and msg. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static final String VIDEO = "1", POST = "2", GOODS = "3";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final SecureRandom random = new SecureRandom();
    private long seq = 100;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();          // token -> userId
    private final Map<String, String> smsCodes = new HashMap<>();        // phone -> last code sent
    private final Map<String, JsonObject> schools = new LinkedHashMap<>();
    private final Map<String, JsonObject> items = new LinkedHashMap<>(); // videos, posts, goods; "_t" = targetType
    private final List<JsonObject> comments = new ArrayList<>();
    private final Map<String, Set<String>> following = new HashMap<>();  // userId -> followed userIds
    private final Map<String, Set<String>> favorites = new HashMap<>();  // userId -> targetIds
    private final Map<String, Set<String>> stars = new HashMap<>();      // targetId -> userIds
    private final Map<String, Integer> browses = new HashMap<>(), shares = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>(), notices = new ArrayList<>();
    private final Map<String, Long> active = new HashMap<>();            // appId or userId -> last ping
    private final JsonObject version;
    private final String privacyText, serviceText;

    Store(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("schools")) schools.put(s(e.getAsJsonObject(), "code"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("notices")) notices.add(e.getAsJsonObject());
        version = seed.getAsJsonObject("version");
        privacyText = s(seed, "privacy");
        serviceText = s(seed, "service");
        // Each seed video comes with its own author, so the feeds have something on a first start.
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject(), author = newUser();
            author.addProperty("nickName", s(v, "nickName"));
            author.addProperty("schoolCode", s(v, "schoolCode"));
            publishVideo(v, s(author, "userId"));
        }
    }

    // ---------------------------------------------------------------- helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k, int def) {
        try { return Integer.parseInt(s(o, k).trim()); } catch (NumberFormatException x) { return def; }
    }

    static JsonObject ok() { return reply(200, "ok"); }

    static JsonObject reply(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject data(JsonElement data) {
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    /** Table envelope; pageNum is 1-based, no pageSize means everything. */
    static JsonObject table(List<JsonObject> all, JsonObject p) {
        int size = num(p, "pageSize", 0), page = Math.max(1, num(p, "pageNum", 1));
        JsonArray rows = new JsonArray();
        int from = size > 0 ? (page - 1) * size : 0, to = size > 0 ? Math.min(all.size(), from + size) : all.size();
        for (int i = from; i < to; i++) rows.add(all.get(i));
        JsonObject o = ok();
        o.addProperty("total", all.size());
        o.add("rows", rows);
        return o;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private String now() { return LocalDateTime.now().format(TIME); }

    private String nextId() { return String.valueOf(++seq); }

    private static boolean has(String text, String part) {
        return part.isEmpty() || text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static <T> Set<T> set(Map<String, Set<T>> m, String k) {
        Set<T> v = m.get(k);
        if (v == null) m.put(k, v = new LinkedHashSet<>());
        return v;
    }

    static String need(String uid) {
        if (uid == null) throw new Fail(401, "please log in");
        return uid;
    }

    private JsonObject target(String id) {
        JsonObject t = items.get(id);
        if (t == null) throw new Fail(500, "target not found");
        return t;
    }

    private JsonObject own(String id, String type, String uid) {
        JsonObject t = items.get(id);
        if (t == null || !type.equals(s(t, "_t"))) throw new Fail(500, "not found");
        if (!s(t, "userId").equals(uid)) throw new Fail(403, "not yours");
        return t;
    }

    // ---------------------------------------------------------------- sign in

    synchronized String userOfToken(String token) {
        if (token == null) return null;
        token = token.trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7).trim();
        return tokens.get(token);
    }

    synchronized String smsCode(String phone) { return smsCodes.get(phone); }

    synchronized JsonObject sendSms(String phone) {
        if (!phone.matches("\\d{6,15}")) throw new Fail(500, "invalid phone number");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stubserver] SMS to " + phone + ": " + code);
        return ok();
    }

    private JsonObject findUser(String key, String value) {
        if (value.isEmpty()) return null;
        for (JsonObject u : users.values()) if (s(u, key).equals(value)) return u;
        return null;
    }

    private JsonObject newUser() {
        JsonObject u = new JsonObject();
        String id = nextId();
        u.addProperty("userId", id);
        u.addProperty("userName", "u" + id);
        u.addProperty("nickName", "user" + id);
        for (String k : new String[]{"avatar", "background", "signInfo", "schoolCode", "phone",
                "unionId", "wechatCode", "lastVerificationCode"}) u.addProperty(k, "");
        u.addProperty("sex", "0");
        u.addProperty("receiveFlag", "1");
        u.addProperty("createTime", now());
        users.put(id, u);
        return u;
    }

    synchronized JsonObject login(JsonObject p) {
        String phone = s(p, "username").trim(), code = s(p, "code").trim(), unionId = s(p, "unionId").trim();
        JsonObject u;
        boolean first = false;
        if ("wechat".equals(s(p, "userType"))) {
            if (code.isEmpty()) throw new Fail(500, "missing WeChat code");
            // No WeChat exchange here: the auth code handed in stands for the WeChat account.
            if (unionId.isEmpty()) unionId = "wx-" + code;
            u = findUser("unionId", unionId);
            if (u == null) {
                u = newUser();
                u.addProperty("unionId", unionId);
            }
            u.addProperty("wechatCode", code);
        } else {
            if (phone.isEmpty() || code.isEmpty()) throw new Fail(500, "phone and code are required");
            if (!code.equals(smsCodes.get(phone))) throw new Fail(500, "wrong verification code");
            u = findUser("phone", phone);
            JsonObject wx = findUser("unionId", unionId);
            if (wx != null && wx != u && !s(wx, "phone").isEmpty()) throw new Fail(500, "this WeChat account is bound to another phone");
            if (u == null) {
                first = true;
                u = wx != null ? wx : newUser();
                u.addProperty("phone", phone);
            } else if (wx != null && wx != u) {
                users.remove(s(wx, "userId"));                 // a bound WeChat account joins the phone's user
                tokens.values().removeIf(id -> id.equals(s(wx, "userId")));
                u.addProperty("wechatCode", s(wx, "wechatCode"));
            }
            if (!unionId.isEmpty()) u.addProperty("unionId", unionId);
            u.addProperty("lastVerificationCode", code);
        }
        return session(u, first);
    }

    synchronized JsonObject refreshToken(JsonObject p) {
        String phone = s(p, "username").trim(), code = s(p, "code").trim();
        if (code.isEmpty() || (phone.isEmpty() && s(p, "unionId").isEmpty())) throw new Fail(500, "not logged in");
        JsonObject u = !phone.isEmpty() ? findUser("phone", phone) : findUser("unionId", s(p, "unionId"));
        boolean wechat = "wechat".equals(s(p, "userType"));
        if (u == null || !code.equals(s(u, wechat ? "wechatCode" : "lastVerificationCode")))
            throw new Fail(500, "login expired, please log in again");
        return session(u, false);
    }

    private JsonObject session(JsonObject u, boolean first) {
        String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        tokens.put(token, s(u, "userId"));
        JsonObject o = ok();
        o.addProperty("token", token);
        for (String k : new String[]{"userId", "userName", "phone", "lastVerificationCode", "wechatCode", "unionId",
                "avatar", "nickName", "sex"}) o.addProperty(k, s(u, k));
        o.addProperty("firstLogin", first);
        return o;
    }

    synchronized JsonObject logout(String token) {
        if (token != null) tokens.remove(token.trim().replaceFirst("(?i)^Bearer ", "").trim());
        return ok();
    }

    synchronized JsonObject active(JsonObject p, String uid) {
        String who = !s(p, "userId").isEmpty() ? s(p, "userId") : uid != null ? uid : s(p, "appId");
        active.put(who, System.currentTimeMillis());
        return ok();
    }

    // ---------------------------------------------------------------- users

    private JsonObject user(String id) {
        JsonObject u = users.get(id);
        if (u == null) throw new Fail(500, "user not found");
        return u;
    }

    private JsonObject sysUser(String id) {
        JsonObject u = users.get(id), o = new JsonObject();
        for (String k : new String[]{"userId", "userName", "nickName", "avatar"}) o.addProperty(k, s(u, k));
        return o;
    }

    private JsonObject xySchool(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("name", s(schools.get(code), "name"));
        return o;
    }

    private int fans(String uid) {
        int n = 0;
        for (Set<String> f : following.values()) if (f.contains(uid)) n++;
        return n;
    }

    private boolean follows(String viewer, String uid) {
        return viewer != null && set(following, viewer).contains(uid);
    }

    synchronized JsonObject userInfo(String userId, String uid) {
        String id = userId.isEmpty() ? need(uid) : userId;
        JsonObject u = user(id), o = new JsonObject();
        for (String k : new String[]{"userId", "userName", "nickName", "avatar", "background", "sex", "signInfo",
                "schoolCode", "receiveFlag"}) o.addProperty(k, s(u, k));
        o.addProperty("phone", id.equals(uid) ? s(u, "phone") : "");
        o.addProperty("schoolName", s(schools.get(s(u, "schoolCode")), "name"));
        int starCount = 0;
        for (JsonObject it : items.values()) if (id.equals(s(it, "userId"))) starCount += set(stars, s(it, "id")).size();
        o.addProperty("followCount", String.valueOf(set(following, id).size()));
        o.addProperty("fansCount", String.valueOf(fans(id)));
        o.addProperty("starCount", String.valueOf(starCount));
        o.addProperty("favoriteCount", String.valueOf(set(favorites, id).size()));
        o.addProperty("currentFollow", follows(uid, id));
        return data(o);
    }

    synchronized JsonObject putUserInfo(JsonObject p, String uid) {
        JsonObject u = user(need(uid));
        String school = s(p, "schoolCode");
        if (!school.isEmpty() && !schools.containsKey(school)) throw new Fail(500, "unknown school");
        for (String k : new String[]{"userName", "nickName", "signInfo", "background", "schoolCode", "avatar", "sex",
                "receiveFlag"}) {
            String v = s(p, k);
            if (!v.isEmpty()) u.addProperty(k, v);
        }
        return ok();
    }

    synchronized JsonObject userByName(String name) {
        JsonObject u = findUser("userName", name);
        if (u == null) throw new Fail(500, "user not found");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"userId", "userName", "nickName", "avatar"}) o.addProperty(k, s(u, k));
        return data(o);
    }

    private JsonObject userRow(String id, String viewer) {
        JsonObject o = sysUser(id);
        o.addProperty("fansCount", String.valueOf(fans(id)));
        o.addProperty("currentFollow", follows(viewer, id));
        return o;
    }

    synchronized JsonObject searchUsers(JsonObject p, String uid) {
        List<JsonObject> rows = new ArrayList<>();
        String name = s(p, "name").trim();
        for (JsonObject u : users.values()) {
            String id = s(u, "userId");
            if (!id.equals(uid) && (has(s(u, "nickName"), name) || has(s(u, "userName"), name))) rows.add(userRow(id, uid));
        }
        return table(rows, p);
    }

    synchronized JsonObject follow(String userId, String uid, boolean on) {
        need(uid);
        user(userId);
        if (userId.equals(uid)) throw new Fail(500, "you cannot follow yourself");
        if (on) set(following, uid).add(userId); else set(following, uid).remove(userId);
        return ok();
    }

    synchronized JsonObject followPage(JsonObject p, String uid) {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : set(following, need(uid))) if (users.containsKey(id)) rows.add(0, userRow(id, uid));
        return table(rows, p);
    }

    synchronized JsonObject fansPage(JsonObject p, String uid) {
        need(uid);
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : following.entrySet()) {
            if (e.getValue().contains(uid) && users.containsKey(e.getKey()) && has(s(users.get(e.getKey()), "nickName"), s(p, "name")))
                rows.add(userRow(e.getKey(), uid));
        }
        return table(rows, p);
    }

    // ---------------------------------------------------------------- videos, posts, goods

    private JsonObject view(JsonObject it, String viewer) {
        JsonObject o = it.deepCopy();
        String id = s(it, "id"), owner = s(it, "userId"), type = s(it, "_t");
        o.remove("_t");
        o.remove("_g");
        o.add("sysUser", sysUser(owner));
        o.add("xySchool", xySchool(s(it, "schoolCode")));
        int favs = 0;
        for (Set<String> f : favorites.values()) if (f.contains(id)) favs++;
        JsonObject c = new JsonObject();
        c.addProperty("starCount", String.valueOf(set(stars, id).size()));
        c.addProperty("commentCount", String.valueOf(commentCount(id)));
        c.addProperty("favoriteCount", String.valueOf(favs));
        c.addProperty("browseCount", String.valueOf(browses.getOrDefault(id, 0)));
        c.addProperty("shareCount", String.valueOf(shares.getOrDefault(id, 0)));
        o.add("xyTargetCount", c);
        o.addProperty("targetType", type);
        o.addProperty("currentFollow", follows(viewer, owner));
        o.addProperty("currentFavorite", viewer != null && set(favorites, viewer).contains(id));
        o.addProperty("currentStar", viewer != null && set(stars, id).contains(viewer));
        if (!VIDEO.equals(type) && !o.has("sysAttachList")) o.add("sysAttachList", new JsonArray());
        return o;
    }

    private List<JsonObject> select(String type, String viewer, Filter f) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> all = new ArrayList<>(items.values());
        Collections.reverse(all);                                         // newest first
        for (JsonObject it : all) if (type.equals(s(it, "_t")) && f.keep(it)) out.add(view(it, viewer));
        return out;
    }

    interface Filter { boolean keep(JsonObject it); }

    private static boolean text(JsonObject it, String q) {
        return has(s(it, "content"), q) || has(s(it, "title"), q) || has(s(it, "goodsName"), q);
    }

    private static final String[] PLACE = {"schoolCode", "address", "areaCode", "areaName", "cityCode", "cityName",
            "provinceCode", "provinceName", "latitude", "longitude"};

    /** Copies the publish fields a body carries; a new item gets every field, an edit only the non-empty ones. */
    private void fill(JsonObject it, JsonObject p, boolean isNew, String... keys) {
        String school = s(p, "schoolCode");
        if (!school.isEmpty() && !schools.containsKey(school)) throw new Fail(500, "unknown school");
        for (String[] group : new String[][]{keys, PLACE}) {
            for (String k : group) {
                String v = s(p, k);
                if (isNew || !v.isEmpty()) it.addProperty(k, v);
            }
        }
    }

    private JsonObject create(String type, String uid, JsonObject p, String... keys) {
        need(uid);
        JsonObject it = new JsonObject();
        it.addProperty("id", nextId());
        it.addProperty("_t", type);
        it.addProperty("userId", uid);
        it.addProperty("publishTime", now());
        it.addProperty("status", 0);
        fill(it, p, true, keys);
        if (s(it, "schoolCode").isEmpty()) it.addProperty("schoolCode", s(users.get(uid), "schoolCode"));
        items.put(s(it, "id"), it);
        return it;
    }

    synchronized JsonObject publishVideo(JsonObject p, String uid) {
        if (s(p, "playUrl").isEmpty()) throw new Fail(500, "playUrl is required");
        JsonObject v = create(VIDEO, uid, p, "content", "playUrl", "coverUrl");
        v.addProperty("code", String.format("V%06d", Long.parseLong(s(v, "id"))));
        return ok();
    }

    synchronized JsonObject removeItem(String id, String type, String uid) {
        own(id, type, need(uid));
        items.remove(id);
        comments.removeIf(c -> s(c, "targetId").equals(id));
        return ok();
    }

    synchronized JsonObject info(String id, String type, String uid) {
        JsonObject it = items.get(id);
        if (it == null || !type.equals(s(it, "_t"))) throw new Fail(500, "not found");
        return data(view(it, uid));
    }

    synchronized JsonObject recommendVideos(JsonObject p, String uid) {
        String q = s(p, "content").trim();
        return data(array(page(select(VIDEO, uid, it -> text(it, q)), p)));
    }

    synchronized JsonObject followVideos(JsonObject p, String uid) {
        Set<String> f = set(following, need(uid));
        return data(array(page(select(VIDEO, uid, it -> f.contains(s(it, "userId"))), p)));
    }

    private static List<JsonObject> page(List<JsonObject> all, JsonObject p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(all, p).getAsJsonArray("rows")) rows.add(e.getAsJsonObject());
        return rows;
    }

    synchronized JsonObject userVideos(JsonObject p, String uid) {
        String id = s(p, "userId").isEmpty() ? need(uid) : s(p, "userId");
        return table(select(VIDEO, uid, it -> id.equals(s(it, "userId"))), p);
    }

    synchronized JsonObject favoriteList(String type, JsonObject p, String uid) {
        List<String> ids = new ArrayList<>(set(favorites, need(uid)));
        Collections.reverse(ids);
        List<JsonObject> rows = new ArrayList<>();
        String q = s(p, "content").trim(), school = s(p, "schoolCode");
        for (String id : ids) {
            JsonObject it = items.get(id);
            if (it != null && type.equals(s(it, "_t")) && text(it, q) && (school.isEmpty() || VIDEO.equals(type) || school.equals(s(it, "schoolCode"))))
                rows.add(view(it, uid));
        }
        return table(rows, p);
    }

    synchronized JsonObject publishPost(JsonObject p, String uid, boolean edit) {
        boolean attached = p.has("sysAttachList") && p.get("sysAttachList").isJsonArray() && p.getAsJsonArray("sysAttachList").size() > 0;
        if (!edit && s(p, "content").trim().isEmpty() && !attached) throw new Fail(500, "the post is empty");
        JsonObject it = edit ? own(s(p, "id"), POST, need(uid)) : create(POST, uid, p, "title", "content");
        if (edit) fill(it, p, false, "title", "content");
        JsonArray local = p.has("data") && p.get("data").isJsonArray() ? p.getAsJsonArray("data") : new JsonArray();
        if (p.has("sysAttachList") && p.get("sysAttachList").isJsonArray()) it.add("sysAttachList", attachments(p.getAsJsonArray("sysAttachList"), local));
        return ok();
    }

    /** Keeps url and type of each attachment; a missing type comes from data[] or the file extension. */
    private static JsonArray attachments(JsonArray in, JsonArray local) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            if (!e.isJsonObject()) continue;
            JsonObject a = e.getAsJsonObject(), o = new JsonObject();
            String url = s(a, "url"), type = s(a, "type");
            for (JsonElement d : local) {
                if (type.isEmpty() && d.isJsonObject() && url.endsWith(lastPart(s(d.getAsJsonObject(), "url")))) type = s(d.getAsJsonObject(), "type");
            }
            if (type.isEmpty()) type = url.toLowerCase(Locale.ROOT).matches(".*\\.(mp4|mov|3gp|m4v|avi|mkv|webm)$") ? "video" : "image";
            o.addProperty("url", url);
            o.addProperty("type", type);
            out.add(o);
        }
        return out;
    }

    private static String lastPart(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? "\u0000" : name;
    }

    synchronized JsonObject hotPosts(JsonObject p, String uid) {
        String q = s(p, "content").trim();
        List<JsonObject> rows = select(POST, uid, it -> text(it, q));
        rows.sort(Comparator.comparingInt(Store::heat).reversed());
        return table(rows, p);
    }

    private static int heat(JsonObject row) {
        JsonObject c = row.getAsJsonObject("xyTargetCount");
        return Integer.parseInt(s(c, "starCount")) + Integer.parseInt(s(c, "commentCount")) + Integer.parseInt(s(c, "browseCount"));
    }

    synchronized JsonObject schoolPosts(JsonObject p, String uid) {
        String q = s(p, "content").trim(), school = s(p, "schoolCode");
        return table(select(POST, uid, it -> text(it, q) && (school.isEmpty() || school.equals(s(it, "schoolCode")))), p);
    }

    synchronized JsonObject myPosts(JsonObject p, String uid) {
        String me = need(uid), q = s(p, "content").trim();
        return table(select(POST, uid, it -> me.equals(s(it, "userId")) && text(it, q)), p);
    }

    synchronized JsonObject notices() { return data(array(notices)); }

    synchronized JsonObject publishGoods(JsonObject p, String uid, String kind) {
        String[] keys = {"goodsName", "content", "price"};
        if (kind != null && s(p, "goodsName").trim().isEmpty()) throw new Fail(500, "goodsName is required");
        if ((kind != null || !s(p, "price").isEmpty()) && !s(p, "price").matches("\\d+")) throw new Fail(500, "price must be in whole cents");
        JsonObject it = kind == null ? own(s(p, "id"), GOODS, need(uid)) : create(GOODS, uid, p, keys);
        if (kind == null) fill(it, p, false, keys); else it.addProperty("_g", kind);
        if (kind != null || !s(p, "deliverFlag").isEmpty()) it.addProperty("deliverFlag", "2".equals(s(p, "deliverFlag")) ? 2 : 1);
        if (p.has("sysAttachList") && p.get("sysAttachList").isJsonArray()) it.add("sysAttachList", attachments(p.getAsJsonArray("sysAttachList"), new JsonArray()));
        return ok();
    }

    synchronized JsonObject goodsStatus(String id, String uid, int status) {
        own(id, GOODS, need(uid)).addProperty("status", status);
        return ok();
    }

    synchronized JsonObject market(String kind, JsonObject p, String uid, boolean mine) {
        String q = s(p, "content").trim(), school = s(p, "schoolCode");
        if (mine) need(uid);
        return table(select(GOODS, uid, it -> kind.equals(s(it, "_g")) && text(it, q)
                && (mine ? s(it, "userId").equals(uid) : num(it, "status", 0) == 0 && (school.isEmpty() || school.equals(s(it, "schoolCode"))))), p);
    }

    // ---------------------------------------------------------------- favourites, likes, views, shares, reports

    synchronized JsonObject favorite(String targetId, String uid, boolean on) {
        need(uid);
        if (on) { target(targetId); set(favorites, uid).add(targetId); } else set(favorites, uid).remove(targetId);
        return ok();
    }

    synchronized JsonObject star(String targetId, String uid, boolean on) {
        need(uid);
        if (on) { target(targetId); set(stars, targetId).add(uid); } else set(stars, targetId).remove(uid);
        return ok();
    }

    synchronized JsonObject starUsers(JsonObject p, String uid) {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : set(stars, s(p, "targetId"))) if (users.containsKey(id) && has(s(users.get(id), "nickName"), s(p, "name"))) rows.add(0, userRow(id, uid));
        return table(rows, p);
    }

    synchronized JsonObject browse(JsonObject p) {
        String id = s(p, "targetId");
        target(id);
        browses.merge(id, 1, Integer::sum);
        return ok();
    }

    synchronized JsonObject share(JsonObject p, String uid) {
        String id = s(p, "targetId");
        JsonObject t = target(id), o = new JsonObject();
        shares.merge(id, 1, Integer::sum);
        o.addProperty("id", nextId());
        o.addProperty("targetId", id);
        o.addProperty("targetType", s(t, "_t"));
        o.addProperty("shareUserId", uid == null ? "" : uid);
        return data(o);
    }

    synchronized JsonObject report(JsonObject p, String uid) {
        need(uid);
        if (!s(p, "type").matches("[1-4]")) throw new Fail(500, "pick a report reason");
        // a user is reported from the chat by the user name (the chat's conversation id)
        if (s(p, "targetId").isEmpty() && !users.containsKey(s(p, "targetUserId")) && findUser("userName", s(p, "targetUserId")) == null)
            throw new Fail(500, "nothing to report");
        JsonObject r = p.deepCopy();
        r.addProperty("id", nextId());
        r.addProperty("userId", uid);
        r.addProperty("createTime", now());
        reports.add(r);
        return ok();
    }

    // ---------------------------------------------------------------- comments

    private int commentCount(String targetId) {
        int n = 0;
        for (JsonObject c : comments) if (s(c, "targetId").equals(targetId)) n++;
        return n;
    }

    private JsonObject comment(String id) {
        for (JsonObject c : comments) if (s(c, "id").equals(id)) return c;
        return null;
    }

    synchronized JsonObject sendComment(JsonObject p, String uid) {
        need(uid);
        String content = s(p, "content").trim(), targetId = s(p, "targetId");
        JsonObject t = target(targetId);
        if (content.isEmpty()) throw new Fail(500, "the comment is empty");
        String parentId = s(p, "parentId").isEmpty() ? "0" : s(p, "parentId"), top = "0";
        if (!"0".equals(parentId)) {
            JsonObject parent = comment(parentId);
            if (parent == null || !targetId.equals(s(parent, "targetId"))) throw new Fail(500, "comment not found");
            top = "0".equals(s(parent, "commentParentId")) ? parentId : s(parent, "commentParentId");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId());
        c.addProperty("targetId", targetId);
        c.addProperty("type", s(t, "_t"));
        c.addProperty("targetUserId", s(t, "userId"));
        c.addProperty("userId", uid);
        c.addProperty("content", content);
        c.addProperty("parentId", parentId);
        c.addProperty("commentParentId", top);
        c.addProperty("commentTime", now());
        comments.add(c);
        return ok();
    }

    synchronized JsonObject commentPage(JsonObject p) {
        String targetId = s(p, "targetId"), parent = s(p, "parentId").isEmpty() ? "0" : s(p, "parentId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : comments) {
            if (!s(c, "targetId").equals(targetId)) continue;
            boolean top = "0".equals(s(c, "commentParentId"));
            if ("0".equals(parent) ? top : !top && (parent.equals(s(c, "commentParentId")) || parent.equals(s(c, "parentId")))) {
                JsonObject o = c.deepCopy();
                int replies = 0;
                for (JsonObject r : comments) if (s(c, "id").equals(s(r, "commentParentId"))) replies++;
                o.addProperty("commentTotal", String.valueOf(replies));
                o.add("sysUser", sysUser(s(c, "userId")));
                o.add("xySchool", xySchool(s(users.get(s(c, "userId")), "schoolCode")));
                o.add("childList", new JsonArray());
                JsonObject pc = comment(s(c, "parentId"));
                if (pc != null) {
                    JsonObject po = new JsonObject();
                    po.addProperty("content", s(pc, "content"));
                    po.add("sysUser", sysUser(s(pc, "userId")));
                    o.add("parentComment", po);
                }
                if (top) rows.add(0, o); else rows.add(o);      // comments newest first, replies in order
            }
        }
        return table(rows, p);
    }

    synchronized JsonObject commentTotal(String targetId) {
        JsonObject o = ok();
        o.addProperty("data", commentCount(targetId));
        return o;
    }

    // ---------------------------------------------------------------- schools, texts, upgrade

    synchronized JsonObject schoolPage(JsonObject p) {
        double lat = dbl(s(p, "latitude")), lng = dbl(s(p, "longitude"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject sc : schools.values()) {
            if (!has(s(sc, "name"), s(p, "name").trim())) continue;
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> e : sc.entrySet()) o.addProperty(e.getKey(), s(sc, e.getKey()));
            o.addProperty("distance", String.format(Locale.ROOT, "%.1f", metres(lat, lng, dbl(s(sc, "latitude")), dbl(s(sc, "longitude")))));
            rows.add(o);
        }
        rows.sort(Comparator.comparingDouble(o -> Double.parseDouble(s(o, "distance"))));
        return table(rows, p);
    }

    private static double dbl(String v) {
        try { return Double.parseDouble(v.trim()); } catch (NumberFormatException x) { return 0; }
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    JsonObject agreement(boolean service) {
        JsonObject o = new JsonObject();
        o.addProperty("content", service ? serviceText : privacyText);
        return data(o);
    }

    synchronized JsonObject upgrade() { return data(version.deepCopy()); }
}
