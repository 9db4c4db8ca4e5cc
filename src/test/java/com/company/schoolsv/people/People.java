package com.company.schoolsv.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.TestSupport;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.utils.SPUtil;
import com.lzy.okgo.OkGo;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Dispatcher;

/** Helpers of the people, search, chat and report tests: users on the server and what screens show. */
public final class People {

    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /** A phone number and nick name part no other test uses. */
    public static String fresh() {
        return String.valueOf(15000000000L + SEQ.incrementAndGet() % 1000000000L);
    }

    /** Logs a fresh phone in as the app's user, with this nick name and sex; returns its login reply. */
    public static JSONObject me(String nickName, String sex) throws Exception {
        JSONObject login = TestSupport.logIn(fresh());
        profile(login, nickName, sex);
        return login;
    }

    /** Another user, registered on the server only; returns its login reply (token, userId, userName). */
    public static JSONObject other(String nickName, String sex) throws Exception {
        JSONObject login = TestSupport.serverLogIn(fresh());
        profile(login, nickName, sex);
        return login;
    }

    private static void profile(JSONObject login, String nickName, String sex) throws Exception {
        ok(TestSupport.call("PUT", "/app/user/userInfo", login.getString("token"),
                new JSONObject().put("nickName", nickName).put("sex", sex)));
    }

    public static void follow(JSONObject who, JSONObject whom) throws Exception {
        ok(TestSupport.call("POST", "/app/user/follow?userId=" + whom.getString("userId"), who.getString("token"), null));
    }

    public static void video(JSONObject who, String content) throws Exception {
        ok(TestSupport.call("POST", "/app/video", who.getString("token"), new JSONObject().put("content", content)
                .put("playUrl", TestSupport.BASE + "/v/" + content + ".mp4").put("coverUrl", "")));
    }

    /** The names of the users this user follows, as the server keeps them. */
    public static String following(JSONObject who) throws Exception {
        return TestSupport.call("GET", "/app/user/follow/page", who.getString("token"), null).getJSONArray("rows").toString();
    }

    public static JSONObject ok(JSONObject reply) throws Exception {
        assertEquals(reply.toString(), 200, reply.getInt("code"));
        return reply;
    }

    /** Home, started as the launcher would; logged in, it waits until the user's preferences (chat name) are stored. */
    public static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        if (BaseApplication.newIns.isLogin) {
            TestSupport.waitFor("the user's info", () -> !SPUtil.getString(home, "userName", "").isEmpty());
        }
        return home;
    }

    /** The screen the activity asked to start, which must be of this class, started. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until none of the app's requests is on its way, so no late reply lands after the next one's. */
    public static void settled() {
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        TestSupport.waitFor("the app's replies", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether the player shows its video playing (neither the cover nor the start button) or, for
     * playing false, paused (the start button over the frame).
     */
    public static boolean shows(ViewGroup player, boolean playing) {
        return player.getChildAt(1).getVisibility() != View.VISIBLE
                && (player.getChildAt(2).getVisibility() == View.VISIBLE) != playing;
    }

    /** Lets the main looper run its frames, so lists lay out their rows. */
    public static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row view at this position of a list, laid out. */
    public static View row(RecyclerView rcv, int position) {
        frames();
        return rcv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The drawable resource an image view shows. */
    public static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static int count(View rcv) {
        return ((RecyclerView) rcv).getAdapter().getItemCount();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The visible texts of a view and its children. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    private People() {
    }
}
