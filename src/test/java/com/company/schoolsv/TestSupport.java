package com.company.schoolsv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.utils.SPUtil;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.AppServer;

/** Shared by the tests: the server's stand-in, waiting for replies, and a stored login. */
public final class TestSupport {

    public static final String BASE = "http://app.campus-video.example:9082";
    private static AppServer server;
    private static final OkHttpClient http = new OkHttpClient();

    public static synchronized AppServer server() {
        if (server == null) {
            server = AppServer.start(9082);
        }
        return server;
    }

    /** Runs the main looper (where replies are delivered) until done holds, or fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends a JSON or form request to the server's stand-in and returns the reply. */
    public static JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        Request.Builder b = new Request.Builder().url(BASE + path).header("header_device", "app");
        if (token != null) {
            b.header("Authorization", token);
        }
        b.method(method, body == null ? (method.equals("GET") ? null : RequestBody.create(null, new byte[0]))
                : RequestBody.create(MediaType.parse("application/json"), body.toString()));
        try (okhttp3.Response r = http.newCall(b.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** Logs a phone in on the server only, as that phone's owner would; returns the login reply. */
    public static JSONObject serverLogIn(String phone) throws Exception {
        server();
        call("POST", "/app/sign/send/msg?phone=" + phone, null, null);
        return call("POST", "/login", null, new JSONObject().put("username", phone)
                .put("code", server.lastSmsCode(phone)).put("userType", "phone").put("unionId", ""));
    }

    /**
     * Logs a phone in on the server and stores the session as the login screen does,
     * so screens start logged in. Returns the login reply.
     */
    public static JSONObject logIn(String phone) throws Exception {
        JSONObject login = serverLogIn(phone);
        BaseApplication app = BaseApplication.newIns;
        SPUtil.setString(app, "token", login.getString("token"));
        SPUtil.setString(app, "userId", login.getString("userId"));
        SPUtil.setString(app, "phone", phone);
        SPUtil.setString(app, "code", login.getString("lastVerificationCode"));
        SPUtil.setString(app, "userType", "phone");
        SPUtil.setBoolean(app, "isLogin", true);
        app.isLogin = true;
        return login;
    }
}
