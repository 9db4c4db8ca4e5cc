/*
 * Tests HomeActivity's recommend and follow feeds against the server, and holds helpers the other
 * test classes import: random phone numbers, users, publishing a video, reading a video's stored
 * counts and recording WeChat share requests. Feeds are ViewPager2 pagers whose inner RecyclerView
 * holders are reached through page(), which waits for a position to be bound. The tests cover
 * playing, view counting and loading page two, and the follow feed for logged-out and following
 * users. They also cover like, favourite, follow and share on one video, retrying a failed page
 * request, a failed reload's spinner and an expanded description kept across a rebind.
 */
package com.company.schoolsv.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.event.updateData.HomeUpdateEventBus;
import com.company.schoolsv.people.People;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.HomeMessageActivity;
import com.company.schoolsv.ui.LoginActivity;
import com.company.schoolsv.ui.UserDetailsActivity;
import com.company.schoolsv.ui.adapter.ShortVideoExoPlayAdapter.RecyclerHolder;
import com.company.schoolsv.utils.SPUtil;
import com.google.android.material.tabs.TabLayout;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/** The home feeds, and what a user does on a video. */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedTest {

    /**
     * The playback address every video from publish() uses; publish registers a 1000 ms media info
     * for it so the player shadow can prepare it.
     */
    public static final String PLAY = "http://schoolsv.oss.campus-video.example:9082/video/spring.mp4";
    /**
     * The cover address shared by all published videos, and by the post in CollectTest.
     */
    public static final String COVER = "http://schoolsv.oss.campus-video.example:9082/video/spring.png";


    /**
     * Returns "13" followed by 100000000 + nextInt(900000000), a number from 100000000 to
     * 999999999, so the result is always 11 characters; nextInt returning 5 gives "13100000005".
     * Tests also use it as a random tag in texts and file names.
     */
    public static String phone() {
        return "13" + (100000000 + ThreadLocalRandom.current().nextInt(900000000));
    }

    /** A fresh user logged in on the server only (the app's preferences untouched): {userId, token}. */
    public static String[] user() throws Exception {
        // Index 0 of the result is the user id and index 1 the token, as the tests read them.
        JSONObject r = TestSupport.serverLogIn(phone());
        return new String[]{r.getString("userId"), r.getString("token")};
    }

    /** Publishes a video as the token's user; returns its id. */
    public static String publish(String token, String content) throws Exception {
        // The media info is added before each publish so the player shadow knows a 1000 ms
        // duration for PLAY when a feed plays the video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PLAY), new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestSupport.call("POST", "/app/video", token, new JSONObject().put("content", content)
                .put("playUrl", PLAY).put("coverUrl", COVER).put("schoolCode", "S1001"));
        // The id comes from the first row of a one-item page of the user's own videos, which the
        // tests take to be the video just published.
        return TestSupport.call("GET", "/app/user/video/page?pageNum=1&pageSize=1", token, null)
                .getJSONArray("rows").getJSONObject(0).getString("id");
    }

    public static JSONObject video(String id, String token) throws Exception {
        // Reads the stored video with its counters and flags. The token may be null to read it
        // without a user, or a user's token, under which the tests check currentStar,
        // currentFavorite and currentFollow.
        return TestSupport.call("GET", "/app/sign/video/info?id=" + id, token, null).getJSONObject("data");
    }

    /** Plays WeChat's side of a share: records the requests the app sends it. */
    public static List<BaseReq> wechat() {
        final List<BaseReq> sent = new ArrayList<>();
        // Replaces the app's IWXAPI with a dynamic proxy. sendReq appends its request to sent and
        // reports success, and every other method answers false, 0 or null according to its return
        // type.
        BaseApplication.newIns.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
                    if (m.getName().equals("sendReq")) {
                        sent.add((BaseReq) a[0]);
                        return true;
                    }
                    return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                });
        // The list is live: requests sent after this call keep arriving in it.
        return sent;
    }

    public static String webpage(BaseReq req) {
        // Expects a SendMessageToWX.Req carrying a web page object; any other request fails with a
        // ClassCastException.
        return ((WXWebpageObject) ((SendMessageToWX.Req) req).message.mediaObject).webpageUrl;
    }

    static boolean shows(ImageView iv, int drawable) {
        // Drawables loaded from the same resource share one ConstantState, so comparing states
        // tells whether iv shows that resource.
        return iv.getDrawable().getConstantState() == ContextCompat.getDrawable(iv.getContext(), drawable).getConstantState();
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a share button, then a WeChat chat in the popup; returns the page link sent. */
    public static String share(View button, List<BaseReq> sent) {
        // before marks where the new request will land, so the wait needs exactly one more and the
        // link is read from that entry, not from an older share.
        int before = sent.size();
        button.performClick();
        // The WeChat chat entry is taken from the latest popup window; the request may arrive
        // after the click returns, hence the wait.
        popup().getContentView().findViewById(R.id.ll_weixin).performClick();
        TestSupport.waitFor("the share sent to WeChat", () -> sent.size() == before + 1);
        return webpage(sent.get(before));
    }


    static RecyclerView feed(HomeActivity home, int frame) {
        // A ViewPager2 keeps its pages in a RecyclerView that is its first child; frame selects
        // the feed container, recommend or follow.
        return (RecyclerView) ((ViewPager2) home.findViewById(frame).findViewById(R.id.videoViewPager)).getChildAt(0);
    }

    public static RecyclerHolder page(HomeActivity home, int frame, int position) {
        // Holders exist only for positions that have been laid out, so it waits until the pager
        // has bound the requested one.
        TestSupport.waitFor("feed page " + position, () -> feed(home, frame).findViewHolderForAdapterPosition(position) != null);
        return (RecyclerHolder) feed(home, frame).findViewHolderForAdapterPosition(position);
    }

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }


    @Test
    public void recommendedFeedPlaysCountsViewsAndLoadsTheNextPage() throws Exception {
        String[] author = user();
        String tag = phone();
        // Publishes 21 videos, one more than the first page holds. With the feed newest first, #20
        // sits at position 0 and #0 falls on page 2 at position 20.
        String[] ids = new String[21];
        for (int i = 0; i < 21; i++) {
            ids[i] = publish(author[1], tag + " #" + i);
        }
        HomeActivity home = home();
        RecyclerHolder first = page(home, R.id.fl_home_recommend, 0);
        assertEquals(tag + " #20", first.tv_user_desc.getText().toString());
        TestSupport.waitFor("the first video playing",
                () -> People.shows(first.playerView, true));

        ViewPager2 pager = home.findViewById(R.id.fl_home_recommend).findViewById(R.id.videoViewPager);
        // Moving to position 1 without animation shows the second newest, ids[19]; its server
        // browse count reaching 1 shows the view was counted.
        pager.setCurrentItem(1, false);
        TestSupport.waitFor("the view counted", () -> {
            try {
                return "1".equals(video(ids[19], null).getJSONObject("xyTargetCount").getString("browseCount"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(ids[19], home.currentVideo.getId());
        TestSupport.waitFor("the second video playing",
                () -> People.shows(page(home, R.id.fl_home_recommend, 1).playerView, true));
        // Only the current page plays, so the first holder must have stopped.
        assertFalse(People.shows(first.playerView, true));

        // The last video of page 1 asks for page 2.
        pager.setCurrentItem(19, false);
        // Position 19 is the last of the first 20 rows. Reaching it appends the next page, so the
        // count grows past 20, and row 20 holds the oldest video.
        TestSupport.waitFor("page 2", () -> pager.getAdapter().getItemCount() > 20);
        assertEquals(tag + " #0", page(home, R.id.fl_home_recommend, 20).tv_user_desc.getText().toString());
    }

    @Test
    public void followFeedShowsFollowedAuthorsAndAsksLoggedOutUsersToLogIn() throws Exception {
        // This activity is built before any logIn in the test, so the follow tab shows the login
        // prompt, and its button opens LoginActivity.
        HomeActivity out = home();
        out.findViewById(R.id.tv_home_follow).performClick();
        View login = out.findViewById(R.id.fl_home_follow).findViewById(R.id.rl_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.findViewById(R.id.tv_login_jump).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        String[] author = user();
        String content = "followed " + phone();
        publish(author[1], content);
        // A second author's video must stay out: the follow feed holds only the followed author's
        // video, one row.
        publish(user()[1], "not followed " + phone());
        String token = TestSupport.logIn(phone()).getString("token");
        TestSupport.call("POST", "/app/user/follow?userId=" + author[0], token, null);
        HomeActivity home = home();
        home.findViewById(R.id.tv_home_follow).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.fl_home_follow).findViewById(R.id.rl_login).getVisibility());
        assertEquals(content, page(home, R.id.fl_home_follow, 0).tv_user_desc.getText().toString());
        assertEquals(1, feed(home, R.id.fl_home_follow).getAdapter().getItemCount());
    }


    @Test
    public void likeFavouriteFollowShareAndOpenTheAuthor() throws Exception {
        String[] author = user();
        String id = publish(author[1], "act " + phone());
        // newer is published after id, so the recommend feed shows newer at position 0 and id at
        // position 1.
        String newer = publish(author[1], "newer " + phone());
        String token = TestSupport.logIn(phone()).getString("token");
        List<BaseReq> sent = wechat();
        HomeActivity home = home();
        page(home, R.id.fl_home_recommend, 0);
        ((ViewPager2) home.findViewById(R.id.fl_home_recommend).findViewById(R.id.videoViewPager)).setCurrentItem(1, false);
        RecyclerHolder h = page(home, R.id.fl_home_recommend, 1);
        assertEquals(id, home.currentVideo.getId());

        h.ll_dianzan.performClick();
        // Each action is checked three ways: the count text, the drawable (the _s variant after
        // doing it, _us after taking it back) and the server flag for this viewer.
        TestSupport.waitFor("the like", () -> "1".equals(h.tv_dianzan.getText().toString()));
        assertTrue(shows(h.iv_dianzan, R.drawable.dianzan_s));
        assertTrue(video(id, token).getBoolean("currentStar"));
        h.ll_shoucang.performClick();
        TestSupport.waitFor("the favourite", () -> "1".equals(h.tv_shoucang.getText().toString()));
        assertTrue(shows(h.iv_shoucang, R.drawable.shoucang_s));
        assertTrue(video(id, token).getBoolean("currentFavorite"));

        // Opening the comments rebinds the row when their total arrives: the counts stay.
        h.ll_message.performClick();
        Intent comments = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeMessageActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(id, comments.getStringExtra("targetId"));
        HomeMessageActivity message = Robolectric.buildActivity(HomeMessageActivity.class, comments).setup().get();
        TestSupport.waitFor("the comment total", () -> "评论(0)".equals(String.valueOf(
                ((TabLayout) message.findViewById(R.id.ty_message)).getTabAt(0).getText())));
        // The holder at position 1 is looked up again after the rebind, and its counts must still
        // be 1.
        RecyclerHolder again = page(home, R.id.fl_home_recommend, 1);
        assertEquals("1", again.tv_dianzan.getText().toString());
        assertEquals("1", again.tv_shoucang.getText().toString());

        again.ll_dianzan.performClick();
        TestSupport.waitFor("the like taken back", () -> "0".equals(again.tv_dianzan.getText().toString()));
        assertTrue(shows(again.iv_dianzan, R.drawable.dianzan_us));
        again.ll_shoucang.performClick();
        TestSupport.waitFor("the favourite taken back", () -> "0".equals(again.tv_shoucang.getText().toString()));
        assertTrue(shows(again.iv_shoucang, R.drawable.shoucang_us));
        JSONObject stored = video(id, token);
        assertFalse(stored.getBoolean("currentStar"));
        assertFalse(stored.getBoolean("currentFavorite"));

        // The follow button shows for an author not yet followed and hides once the follow
        // succeeds.
        assertEquals(View.VISIBLE, again.iv_guanzhu.getVisibility());
        again.iv_guanzhu.performClick();
        TestSupport.waitFor("the follow", () -> again.iv_guanzhu.getVisibility() == View.GONE);
        assertTrue(video(id, token).getBoolean("currentFollow"));

        String link = share(again.ll_share, sent);
        assertTrue(link, link.contains("id=" + id));
        // The first request sent, this share, targets the chat session scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) sent.get(0)).scene);
        // The server's share count for the video becomes 1 after this single share.
        assertEquals("1", video(id, token).getJSONObject("xyTargetCount").getString("shareCount"));
        // The follow reloaded the hidden follow feed, whose first video is the newer one: each feed
        // shares the video it shows, also after switching there and back.
        home.findViewById(R.id.tv_home_follow).performClick();
        link = share(page(home, R.id.fl_home_follow, 0).ll_share, sent);
        assertTrue(link, link.contains("id=" + newer));
        home.findViewById(R.id.tv_home_recommend).performClick();
        link = share(again.ll_share, sent);
        assertTrue(link, link.contains("id=" + id));

        again.ll_user.performClick();
        Intent user = shadowOf(home).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(author[0], user.getStringExtra("userId"));
    }

    @Test
    public void aFailedFollowFeedPageIsAskedForAgainAndAFailedReloadStopsItsSpinner() throws Exception {
        String[] author = user();
        // Publishes 21 videos again so the follow feed has a second page to ask for.
        for (int i = 0; i < 21; i++) {
            publish(author[1], "f" + i);
        }
        String token = TestSupport.logIn(phone()).getString("token");
        TestSupport.call("POST", "/app/user/follow?userId=" + author[0], token, null);
        HomeActivity home = home();
        home.findViewById(R.id.tv_home_follow).performClick();
        page(home, R.id.fl_home_follow, 0);
        View follow = home.findViewById(R.id.fl_home_follow);
        ViewPager2 pager = follow.findViewById(R.id.videoViewPager);
        // The session lapses while the next page is asked for; once logged in again, the last video asks again.
        SPUtil.setString(home, "token", "lapsed");
        pager.setCurrentItem(19, false);
        People.settled();
        SPUtil.setString(home, "token", token);
        // Leaving position 19 and coming back is what asks for the next page again. The count must
        // then be exactly 21, so the failed attempt added nothing.
        pager.setCurrentItem(18, false);
        pager.setCurrentItem(19, false);
        TestSupport.waitFor("the second page", () -> pager.getAdapter().getItemCount() == 21);

        // A reload after a new upload fails: its spinner stops.
        SPUtil.setString(home, "token", "lapsed");
        // Posting HomeUpdateEventBus triggers the reload, which fails under the lapsed token, and
        // the spinner must not be left running.
        EventBus.getDefault().post(new HomeUpdateEventBus());
        People.settled();
        assertFalse("the spinner", ((SwipeRefreshLayout) follow.findViewById(R.id.srl)).isRefreshing());
    }

    @Test
    public void anExpandedDescriptionStaysExpandedWhenItsRowIsRebound() throws Exception {
        // new String(new char[40]).replace("\0", ...) repeats the phrase 40 times, making the
        // description long enough for the expand toggle to appear.
        String id = publish(user()[1], "long " + phone() + new String(new char[40]).replace("\0", " many words here"));
        HomeActivity home = home();
        RecyclerHolder h = page(home, R.id.fl_home_recommend, 0);
        assertEquals(id, home.currentVideo.getId());
        TestSupport.waitFor("the expand toggle", () -> h.tv_chakan.getVisibility() == View.VISIBLE);
        h.tv_chakan.performClick();
        // After the tap, the toggle shows its collapse text; the row's 100-line limit is checked
        // after the rebind below.
        assertEquals("收起", h.tv_chakan.getText().toString());
        // Opening the comments rebinds the row when their total arrives: it stays expanded.
        h.ll_message.performClick();
        HomeMessageActivity message = Robolectric.buildActivity(HomeMessageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestSupport.waitFor("the comment total", () -> "评论(0)".equals(String.valueOf(
                ((TabLayout) message.findViewById(R.id.ty_message)).getTabAt(0).getText())));
        // One more second of main-looper time lets the rebind triggered by the comment total run
        // before the row is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerHolder again = page(home, R.id.fl_home_recommend, 0);
        assertEquals(100, again.tv_user_desc.getMaxLines());
        assertEquals("收起", again.tv_chakan.getText().toString());
    }
}
