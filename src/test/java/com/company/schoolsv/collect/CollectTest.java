/*
 * Checks the favourites screen end to end against the server. One user publishes a video and a
 * post, and a second user collects both through the API. CollectActivity then lists them in two
 * pager tabs. Tapping the video opens the player, where sharing sends the video's link in the
 * recorded WeChat requests and deletion is hidden. Each favourite is then removed by a long press
 * and a confirm in the dialog, and the server's favourite pages are checked to be empty. longPress
 * and remove hold the touch and dialog steps a removal needs, in that order.
 */
package com.company.schoolsv.collect;

import static com.company.schoolsv.home.VideoFeedTest.COVER;
import static com.company.schoolsv.home.VideoFeedTest.phone;
import static com.company.schoolsv.home.VideoFeedTest.popup;
import static com.company.schoolsv.home.VideoFeedTest.publish;
import static com.company.schoolsv.home.VideoFeedTest.share;
import static com.company.schoolsv.home.VideoFeedTest.user;
import static com.company.schoolsv.home.VideoFeedTest.wechat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.ui.CollectActivity;
import com.company.schoolsv.ui.VideoPlayActivity;
import com.company.schoolsv.ui.adapter.BaseMainAdapter;
import com.tencent.mm.opensdk.modelbase.BaseReq;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Favourite videos and posts in CollectActivity. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View v) {
        // The down and the up share the down time t, and the up comes 1000 ms later to match the
        // second the main looper is advanced, so the pending long-press check has run before the
        // finger lifts.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling after the release runs whatever it posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the first row, confirms, and waits for the tab to show it has none left. */
    private static void remove(CollectActivity a, View tab, int row) {
        RecyclerView list = tab.findViewById(R.id.rcv);
        // The row argument is the id of the view inside the first row that receives the press, not
        // the whole row.
        longPress(list.findViewHolderForAdapterPosition(0).itemView.findViewById(row));
        assertNull("a long press only offers the removal", shadowOf(a).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // The wait needs both an empty adapter and the no-data view shown, so a list emptied
        // without its empty state fails.
        TestSupport.waitFor("the empty list", () -> list.getAdapter().getItemCount() == 0
                && tab.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void favouritesAreListedOpenedAndRemovedTillNoneAreLeft() throws Exception {
        // author is {userId, token} from user(). Its token publishes the video and the post, while
        // the user logged in below collects them.
        String[] author = user();
        String video = publish(author[1], "fav video " + phone());
        TestSupport.call("POST", "/app/dynamic", author[1], new JSONObject().put("content", "fav post").put("schoolCode", "S1001")
                .put("sysAttachList", new JSONArray().put(new JSONObject().put("url", COVER).put("type", "image"))));
        // The post id is read from the first row of the author's own post page, which holds only
        // this post because the author is new.
        String post = TestSupport.call("GET", "/app/user/dynamic/page", author[1], null).getJSONArray("rows").getJSONObject(0).getString("id");
        String token = TestSupport.logIn(phone()).getString("token");
        // Each pair is a target id and the targetType sent with it: the video goes with "1" and
        // the post with "2", both against the author's user id.
        for (String[] t : new String[][]{{video, "1"}, {post, "2"}}) {
            TestSupport.call("POST", "/app/user/favorite", token, new JSONObject()
                    .put("targetId", t[0]).put("targetType", t[1]).put("targetUserId", author[0]));
        }
        // wechat() is installed before the activity is built, and sent collects the requests the
        // share below makes.
        List<BaseReq> sent = wechat();
        CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
        BaseMainAdapter tabs = (BaseMainAdapter) ((ViewPager) a.findViewById(R.id.collect_vp)).getAdapter();
        // Each tab's fragment view comes from the pager's adapter: index 0 lists favourite videos
        // and index 1 favourite posts.
        View videos = tabs.getItem(0).getView(), posts = tabs.getItem(1).getView();
        RecyclerView videoList = videos.findViewById(R.id.rcv);
        TestSupport.waitFor("the favourite video", () -> videoList.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, videoList.getAdapter().getItemCount());
        View row = videoList.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) row.findViewById(R.id.tv_video_title)).getText().toString().startsWith("fav video"));

        // A tap plays it (type 4): it can be shared, but it is not mine to delete.
        row.findViewById(R.id.rl_video).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(4, opened.getIntExtra("type", -1));
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, opened).setup().get();
        assertTrue(share(player.findViewById(R.id.ll_share), sent).contains("id=" + video));
        // The popup checked is the latest one, the share popup just opened; its delete entry is
        // hidden because the viewer is not the author.
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.ll_shanchu).getVisibility());

        remove(a, videos, R.id.rl_video);
        // The server agrees with the screen: after the removal, the viewer's favourite video page
        // has a total of 0.
        assertEquals(0, TestSupport.call("GET", "/app/user/favorite/video/page", token, null).getInt("total"));

        ((com.google.android.material.tabs.TabLayout) a.findViewById(R.id.ty_collect)).getTabAt(1).select();
        // The post tab's list is read after the tab is selected, and its first row is awaited
        // before its title is checked.
        RecyclerView postList = posts.findViewById(R.id.rcv);
        TestSupport.waitFor("the favourite post", () -> postList.findViewHolderForAdapterPosition(0) != null);
        assertEquals("fav post", ((TextView) postList.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_ds_title)).getText().toString());
        remove(a, posts, R.id.rl_ds);
        assertEquals(0, TestSupport.call("GET", "/app/user/favorite/dynamic/page", token, null).getInt("total"));
    }
}
