// Stands in for the app's server (http://app.campus-video.example:9082) and its object storage (bucket "schoolsv").
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Store.s;

public class AppServer {
    static final String BUCKET = "schoolsv";
    private static final Pattern BY_ID = Pattern.compile("(POST|DELETE) /app/(video|dynamic|goods|goods/sold|goods/soldUp)/([^/]+)");

    private final Store store;
    /**
     * Objects are kept only in this map, so every upload is gone once the process ends, unlike
     * OSS, which keeps stored objects.
     */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> objectTypes = new ConcurrentHashMap<>();

    private AppServer(int port, JsonObject seed) throws IOException {
        store = new Store(seed);
        for (JsonElement e : seed.getAsJsonArray("objects")) {
            JsonObject o = e.getAsJsonObject();
            byte[] bytes = o.has("color") ? png(s(o, "color")) : s(o, "text").getBytes(StandardCharsets.UTF_8);
            put(s(o, "key"), bytes, s(o, "contentType"));
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(bindAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts the server on the given port with the seed file (stubs/server/seed.json, or -Dstubserver.seed). */
    public static AppServer start(int port) {
        try {
            return new AppServer(port, readSeed());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Where the app's host name points (the hosts file given to the JVM), else the loopback address. */
    private static InetAddress bindAddress() {
        try {
            return InetAddress.getByName("app.campus-video.example");
        } catch (IOException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    /** The last code "texted" to this phone: what the phone's owner would read. */
    public String lastSmsCode(String phone) {
        return store.smsCode(phone);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9082;
        start(port);
        System.out.println("[stubserver] app server and object storage on port " + port);
    }

    private static JsonObject readSeed() throws IOException {
        String given = System.getProperty("stubserver.seed");
        for (String f : given != null ? new String[]{given} : new String[]{"stubs/server/seed.json", "seed.json"}) {
            Path path = Paths.get(f);
            if (Files.isRegularFile(path))
                return JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        throw new IOException("seed.json not found: run from the project folder or set -Dstubserver.seed");
    }

    private static byte[] png(String color) throws IOException {
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 320, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT);
        boolean bucketHost = host.startsWith(BUCKET + ".");
        boolean api = !bucketHost && !host.startsWith("oss.")
                && (path.equals("/login") || path.equals("/logout") || path.startsWith("/app/"));
        try {
            if (api) {
                JsonObject reply;
                try {
                    reply = call(method, path, params(ex), ex.getRequestHeaders().getFirst("Authorization"));
                } catch (Store.Fail f) {
                    reply = Store.reply(f.code, f.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = Store.reply(500, "server error: " + e);
                }
                send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                String key = path.startsWith("/") ? path.substring(1) : path;
                if (!bucketHost && key.startsWith(BUCKET + "/")) key = key.substring(BUCKET.length() + 1);
                storage(ex, method, key);
            }
        } finally {
            ex.close();
        }
    }

    /** Query string, then a form or JSON body on top; keys are trimmed (the app sends "userId " and "receiveFlag "). */
    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        form(p, ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                    p.add(e.getKey().trim(), e.getValue());
            } catch (JsonParseException | IllegalStateException ignored) {
                // not JSON after all: nothing to read
            }
        } else {
            form(p, body);
        }
        return p;
    }

    private static void form(JsonObject p, String encoded) throws IOException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.addProperty(URLDecoder.decode(k, "UTF-8").trim(), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    // ---------------------------------------------------------------- routes

    private JsonObject call(String m, String path, JsonObject p, String token) {
        String uid = store.userOfToken(token);
        switch (m + " " + path) {
            case "POST /login": return store.login(p);
            case "POST /logout": return store.logout(token);
            case "POST /app/sign/send/msg": return store.sendSms(s(p, "phone").trim());
            case "POST /app/sign/refreshToken": return store.refreshToken(p);
            case "POST /app/sign/active": return store.active(p, uid);
            case "POST /app/sign/browse": return store.browse(p);
            case "GET /app/sign/school/page": return store.schoolPage(p);
            case "GET /app/sign/recommend/video": return store.recommendVideos(p, uid);
            case "GET /app/sign/video/info": return store.info(s(p, "id"), Store.VIDEO, uid);
            case "GET /app/sign/dynamic/info": return store.info(s(p, "id"), Store.POST, uid);
            case "GET /app/sign/goods/info": return store.info(s(p, "id"), Store.GOODS, uid);
            case "GET /app/sign/hot/dynamic": return store.hotPosts(p, uid);
            case "GET /app/sign/dynamic/notice/list": return store.notices();
            case "GET /app/sign/comment/page": return store.commentPage(p);
            case "GET /app/sign/comment/total": return store.commentTotal(s(p, "targetId"));
            case "GET /app/sign/target/star/user/page": return store.starUsers(p, uid);
            case "GET /app/sign/user/page": return store.searchUsers(p, uid);
            case "GET /app/sign/set/privacy":
            case "GET /app/user/set/privacy": return store.agreement(false);
            case "GET /app/user/set/serve": return store.agreement(true);
            case "GET /app/sign/upgrade": return store.upgrade();
            case "GET /app/user/userInfo": return store.userInfo(s(p, "userId"), uid);
            case "PUT /app/user/userInfo": return store.putUserInfo(p, uid);
            case "GET /app/user/userInfo/username": return store.userByName(s(p, "username"));
            case "POST /app/user/follow": return store.follow(s(p, "userId"), uid, true);
            case "POST /app/user/follow/cancel": return store.follow(s(p, "userId"), uid, false);
            case "GET /app/user/follow/page": return store.followPage(p, uid);
            case "GET /app/user/fans/page": return store.fansPage(p, uid);
            case "POST /app/user/favorite": return store.favorite(s(p, "targetId"), uid, true);
            case "POST /app/user/favorite/cancel": return store.favorite(s(p, "targetId"), uid, false);
            case "POST /app/user/star": return store.star(s(p, "targetId"), uid, true);
            case "POST /app/user/star/cancel": return store.star(s(p, "targetId"), uid, false);
            case "GET /app/user/favorite/video/page": return store.favoriteList(Store.VIDEO, p, uid);
            case "GET /app/user/favorite/dynamic/page": return store.favoriteList(Store.POST, p, uid);
            case "GET /app/user/video/page": return store.userVideos(p, uid);
            case "GET /app/user/dynamic/page": return store.myPosts(p, uid);
            case "GET /app/user/recommend/page": return store.market("recommend", p, uid, true);
            case "GET /app/user/old/page": return store.market("old", p, uid, true);
            case "POST /app/user/comment": return store.sendComment(p, uid);
            case "POST /app/user/share": return store.share(p, uid);
            case "POST /app/user/accusation": return store.report(p, uid);
            case "POST /app/video": return store.publishVideo(p, uid);
            case "GET /app/video/follow/video": return store.followVideos(p, uid);
            case "POST /app/dynamic": return store.publishPost(p, uid, false);
            case "POST /app/dynamic/edit": return store.publishPost(p, uid, true);
            case "GET /app/dynamic/page": return store.schoolPosts(p, uid);
            case "POST /app/goods/recommend": return store.publishGoods(p, uid, "recommend");
            case "POST /app/goods/old": return store.publishGoods(p, uid, "old");
            case "POST /app/goods/edit": return store.publishGoods(p, uid, null);
            case "GET /app/goods/recommend/page": return store.market("recommend", p, uid, false);
            case "GET /app/goods/old/page": return store.market("old", p, uid, false);
            default: break;
        }
        Matcher byId = BY_ID.matcher(m + " " + path);
        if (byId.matches()) {
            String what = byId.group(2), id = byId.group(3);
            if (what.equals("video")) return store.removeItem(id, Store.VIDEO, uid);
            if (what.equals("dynamic")) return store.removeItem(id, Store.POST, uid);
            if (what.equals("goods")) return store.removeItem(id, Store.GOODS, uid);
            return store.goodsStatus(id, uid, what.equals("goods/sold") ? 2 : 0);
        }
        return Store.reply(404, "no such endpoint: " + m + " " + path);
    }

    // ---------------------------------------------------------------- object storage

    private void put(String key, byte[] bytes, String type) {
        objects.put(key, bytes);
        String guess = URLConnection.guessContentTypeFromName(key);
        objectTypes.put(key, type != null && !type.isEmpty() ? type : guess != null ? guess : "application/octet-stream");
    }

    /**
     * Storage requests are served without checking the Authorization signature or any bucket
     * access rule. OSS rejects unsigned or wrongly signed requests to a private bucket.
     */
    private void storage(HttpExchange ex, String method, String key) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
        // A Content-MD5 header is not checked, although OSS refuses a body that does not match it.
        // User metadata headers (x-oss-meta-*) are neither kept nor returned, and an existing
        // object is simply replaced.
        if (method.equals("PUT")) {
            byte[] bytes = readAll(ex.getRequestBody());
            put(key, bytes, ex.getRequestHeaders().getFirst("Content-Type"));
            h.set("ETag", etag(bytes));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        // Only PUT, GET and HEAD are handled, so DELETE of an object and POST form uploads, which
        // OSS supports, get 405 here.
        if (!method.equals("GET") && !method.equals("HEAD")) {
            send(ex, 405, "text/plain", ("method not allowed: " + method).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = objects.get(key);
        if (bytes == null) {
            // OSS's NoSuchKey error also carries the Key, and its HostId is the bucket's full
            // endpoint host rather than just the bucket name used here.
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message>"
                    + "<RequestId>" + h.getFirst("x-oss-request-id") + "</RequestId><HostId>" + BUCKET + "</HostId></Error>";
            if (method.equals("HEAD")) ex.sendResponseHeaders(404, -1);
            else send(ex, 404, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
            return;
        }
        // No Last-Modified header is sent, and If-None-Match and If-Modified-Since are ignored. A
        // revalidating client therefore always gets the whole object again, where OSS can answer
        // 304.
        h.set("ETag", etag(bytes));
        if (method.equals("HEAD")) {
            h.set("Content-Type", objectTypes.get(key));
            h.set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(200, -1);
        } else {
            // A Range header is ignored, so the whole object always comes back with 200. OSS
            // answers a valid range with 206 and only those bytes.
            send(ex, 200, objectTypes.get(key), bytes);
        }
    }

    private static String etag(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02X", b));
            return sb.append('"').toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
