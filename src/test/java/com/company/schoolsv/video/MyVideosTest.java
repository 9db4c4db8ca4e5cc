/*
 * Robolectric tests of ProductMoreActivity, which lists the user's own videos in an outer
 * RecyclerView of days with an inner RecyclerView per day, and of VideoPlayActivity opened with
 * several type codes. Videos, users and the WeChat and share checks come from the static helpers
 * of VideoFeedTest. Activities are built directly with Robolectric, so SignInScreens' closing of
 * screens after each test does not apply here. One test pages through 21 videos and checks that a
 * page whose request failed is asked for again.
 */
package com.company.schoolsv.video;

import static com.company.schoolsv.home.VideoFeedTest.PLAY;
import static com.company.schoolsv.home.VideoFeedTest.phone;
import static com.company.schoolsv.home.VideoFeedTest.popup;
import static com.company.schoolsv.home.VideoFeedTest.publish;
import static com.company.schoolsv.home.VideoFeedTest.user;
import static com.company.schoolsv.home.VideoFeedTest.video;
import static com.company.schoolsv.home.VideoFeedTest.share;
import static com.company.schoolsv.home.VideoFeedTest.wechat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.bean.BannerImageBean;
import com.company.schoolsv.bean.MyVideoBean;
import com.company.schoolsv.bean.VideoBean;
import com.company.schoolsv.people.People;
import com.company.schoolsv.ui.ProductMoreActivity;
import com.company.schoolsv.ui.VideoPlayActivity;
import com.company.schoolsv.utils.SPUtil;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.youth.banner.Banner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My videos by day, and watching, sharing and deleting in VideoPlayActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    static VideoPlayActivity play(Intent intent) {
        // setClass changes the given intent itself, so both an empty new Intent() and an intent
        // caught from another screen open the player.
        return Robolectric.buildActivity(VideoPlayActivity.class, intent.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), VideoPlayActivity.class)).setup().get();
    }

    static void playing(VideoPlayActivity player) {
        TestSupport.waitFor("playing", () -> People.shows(player.playerView, true));
    }

    @Test
    public void myVideosByDayPlayShareAndDeleteMine() throws Exception {
        String token = TestSupport.logIn(phone()).getString("token");
        // Both are published on the same day, so they fall into one day row; "newer" is published
        // last.
        publish(token, "older");
        String id = publish(token, "newer");
        List<BaseReq> sent = wechat();
        ProductMoreActivity more = Robolectric.buildActivity(ProductMoreActivity.class).setup().get();
        RecyclerView days = more.findViewById(R.id.rcv);
        TestSupport.waitFor("my videos", () -> days.findViewHolderForAdapterPosition(0) != null);
        // One day row holds both videos (427).
        assertEquals(1, days.getAdapter().getItemCount());
        RecyclerView day = days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rcv);
        assertEquals(2, day.getAdapter().getItemCount());
        assertEquals("0", ((TextView) day.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.liulan)).getText().toString());

        // Position 0 is "newer", as the player's description at 434 confirms, so the list shows
        // the newest first.
        day.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pg).performClick();
        Intent opened = shadowOf(more).getNextStartedActivity();
        // Type 0 marks a video opened from the user's own list.
        assertEquals(0, opened.getIntExtra("type", -1));
        VideoPlayActivity player = play(opened);
        assertEquals("newer", ((TextView) player.findViewById(R.id.tv_user_desc)).getText().toString());
        playing(player);
        // The shared content must carry this video's id.
        assertTrue(share(player.findViewById(R.id.ll_share), sent).contains("id=" + id));

        player.findViewById(R.id.ll_share).performClick();
        // On the user's own video, the share popup offers delete.
        View delete = popup().getContentView().findViewById(R.id.ll_shanchu);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Delete asks for confirmation first; the player finishes after the server deletes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        TestSupport.waitFor("the delete", player::isFinishing);
        // The server keeps one of the two videos.
        assertEquals(1, TestSupport.call("GET", "/app/user/video/page", token, null).getInt("total"));
        // The list reloads by itself, and the day row drops to one item.
        TestSupport.waitFor("my videos reloaded", () -> days.findViewHolderForAdapterPosition(0) != null
                && ((RecyclerView) days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rcv)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgain() throws Exception {
        String token = TestSupport.logIn(phone()).getString("token");
        // 21 videos give a full first page of 20 (458) and a second page with one.
        for (int i = 0; i < 21; i++) {
            publish(token, "v" + i);
        }
        ProductMoreActivity more = Robolectric.buildActivity(ProductMoreActivity.class).setup().get();
        RecyclerView days = more.findViewById(R.id.rcv);
        SmartRefreshLayout pages = more.findViewById(R.id.video_refreshLayout);
        TestSupport.waitFor("the first page", () -> shown(days) == 20);
        // The session lapses while the next page is asked for; once logged in again, a pull asks for it again.
        SPUtil.setString(more, "token", "lapsed");
        pages.autoLoadMore();
        People.settled();
        // Lets the failed load end before the token is put back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SPUtil.setString(more, "token", token);
        // If the failed page were skipped, a third page would be asked for and the count would
        // stay at 20 instead of reaching 21.
        pages.autoLoadMore();
        TestSupport.waitFor("the second page", () -> shown(days) == 21);
    }

    /**
     * Gives the item count of the first day row, or 0 while that row is not bound yet.
     */
    private static int shown(RecyclerView days) {
        People.frames();
        return days.findViewHolderForAdapterPosition(0) == null ? 0
                : ((RecyclerView) days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rcv)).getAdapter().getItemCount();
    }

    @Test
    public void eachOpenersTypePlaysAndSharesWithoutDeletingOthersVideos() throws Exception {
        // The author is another user: author[1] is passed to publish as a token, and the login
        // that follows switches to a different phone.
        String[] author = user();
        String id = publish(author[1], "theirs " + phone());
        TestSupport.logIn(phone());
        List<BaseReq> sent = wechat();
        Gson gson = new Gson();
        // One video row is parsed into both bean types used by types 3 and 5.
        JSONObject row = video(id, null);

        // 1: a post's video by its path; 2: a post's pictures.
        playing(play(new Intent().putExtra("type", 1).putExtra("path", PLAY)));
        List<BannerImageBean> pictures = new ArrayList<>(Arrays.asList(new BannerImageBean("a.png"), new BannerImageBean("b.png")));
        // The pictures go in as a Serializable list, starting at the second one.
        VideoPlayActivity banner = play(new Intent().putExtra("type", 2).putExtra("data", (Serializable) pictures).putExtra("currentPosition", 1));
        assertEquals(View.VISIBLE, banner.findViewById(R.id.pic_banner).getVisibility());
        assertEquals(2, ((Banner<?, ?>) banner.findViewById(R.id.pic_banner)).getRealCount());

        // 3: a search result; 5: a video on a user's page.
        Serializable[] beans = {gson.fromJson(row.toString(), VideoBean.DataBean.class),
                gson.fromJson(row.toString(), MyVideoBean.RowsBean.class)};
        // types[i] is paired with beans[i]: 3 takes the VideoBean row and 5 the MyVideoBean row.
        int[] types = {3, 5};
        for (int i = 0; i < types.length; i++) {
            VideoPlayActivity player = play(new Intent().putExtra("type", types[i]).putExtra("data", beans[i]).putExtra("path", PLAY));
            playing(player);
            assertTrue(share(player.findViewById(R.id.ll_share), sent).contains("id=" + id));
            // Unlike type 0 on the user's own video, delete stays hidden for someone else's video.
            assertEquals(View.GONE, popup().getContentView().findViewById(R.id.ll_shanchu).getVisibility());
        }
    }
}
