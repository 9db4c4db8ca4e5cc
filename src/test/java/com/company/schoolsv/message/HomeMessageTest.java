/*
 * Drives the video comment screen under Robolectric against the test server that TestSupport.call
 * reaches. Users, videos, comments and likes are made through that call and the helpers imported
 * from VideoFeedTest, and then a freshly logged-in app user opens the screen with the video's id
 * and its author. Each test polls with TestSupport.waitFor until the rows and tab titles match,
 * because replies arrive asynchronously, and then reads the server's own pages so that the screen
 * and the stored data agree. The comments tab title carries its total in parentheses, and the
 * likers list loads 20 rows per page. One test follows the home feed's player while the screen is
 * opened and closed.
 */
package com.company.schoolsv.message;

import static com.company.schoolsv.home.VideoFeedTest.page;
import static com.company.schoolsv.home.VideoFeedTest.phone;
import static com.company.schoolsv.home.VideoFeedTest.publish;
import static com.company.schoolsv.home.VideoFeedTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.people.People;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.HomeMessageActivity;
import com.company.schoolsv.ui.adapter.ShortVideoExoPlayAdapter.RecyclerHolder;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A video's comments and likers over the feed. */
@RunWith(RobolectricTestRunner.class)
public class HomeMessageTest {

    /**
     * Builds the screen the way the feed opens it: targetId is the video and targetUserId is the
     * author's element 0, which the tests compare with a server userId.
     */
    private static HomeMessageActivity open(String[] author, String videoId) {
        Intent intent = new Intent().putExtra("targetId", videoId).putExtra("targetUserId", author[0]);
        return Robolectric.buildActivity(HomeMessageActivity.class, intent).setup().get();
    }

    /**
     * Reads a tab title as shown: index 0 is the comments tab and index 1 is the likers tab.
     */
    private static String tab(HomeMessageActivity a, int i) {
        return String.valueOf(((TabLayout) a.findViewById(R.id.ty_message)).getTabAt(i).getText());
    }

    /**
     * Throws while the row is not yet laid out, so the waits check
     * findViewHolderForAdapterPosition before calling this.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void readCommentReplyAndCountInTheTab() throws Exception {
        // Each user() pair holds the user id at index 0 and, at index 1, the value that
        // TestSupport.call takes as the caller's token.
        String[] author = user(), other = user();
        String id = publish(author[1], "talk " + phone());
        // Type 1 with parentId 0 makes a top-level comment on the video; it is posted before the
        // screen opens, so the first load already counts it.
        TestSupport.call("POST", "/app/user/comment", other[1], new JSONObject()
                .put("content", "first").put("targetId", id).put("type", "1").put("parentId", "0"));
        // A third, fresh user views the screen, so neither comment is its own.
        TestSupport.logIn(phone());
        HomeMessageActivity a = open(author, id);
        RecyclerView list = a.findViewById(R.id.comment_rv);
        // The title and the first row arrive separately, so the wait checks both.
        TestSupport.waitFor("the comments", () -> "评论(1)".equals(tab(a, 0)) && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("first", text(list, 0, R.id.tv_message_content));

        EditText box = a.findViewById(R.id.edt_comment);
        box.setText("mine");
        a.findViewById(R.id.tv_comment_send).performClick();
        // The new comment is expected at position 0, newest first, and the total moves from 1 to
        // 2.
        TestSupport.waitFor("my comment", () -> "评论(2)".equals(tab(a, 0)) && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(0) != null && "mine".equals(text(list, 0, R.id.tv_message_content)));

        // A tap on a comment replies to it; the reply shows under it.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_comment).performClick();
        // The tap turns the box into a reply to row 1, the other user's comment, which shows in
        // the box's hint prefix.
        assertTrue(String.valueOf(box.getHint()).startsWith("回复 @"));
        box.setText("my reply");
        a.findViewById(R.id.tv_comment_send).performClick();
        // The reply counts in the tab total (3 = two comments plus one reply) but adds no
        // top-level row; it appears in the child list of row 1, the comment replied to.
        TestSupport.waitFor("the reply", () -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
            RecyclerView children = row == null ? null : row.itemView.findViewById(R.id.child_rv);
            return "评论(3)".equals(tab(a, 0)) && children != null && children.getAdapter().getItemCount() == 1
                    && children.findViewHolderForAdapterPosition(0) != null
                    && "my reply".equals(text(children, 0, R.id.tv_message_content));
        });
        // Index 1 of the top-level page is expected to be the comment replied to, in the same
        // order the screen showed; its id, used as parentId, pages its replies.
        JSONArray top = TestSupport.call("GET", "/app/sign/comment/page?targetId=" + id + "&parentId=0", null, null).getJSONArray("rows");
        JSONArray replies = TestSupport.call("GET", "/app/sign/comment/page?targetId=" + id + "&parentId="
                + top.getJSONObject(1).getString("id"), null, null).getJSONArray("rows");
        assertEquals("my reply", replies.getJSONObject(0).getString("content"));
    }

    @Test
    public void likersTabCountsAllLikersAndFollowsOne() throws Exception {
        String[] author = user();
        String id = publish(author[1], "liked " + phone());
        String[] newest = null;
        // 21 distinct users like the video, one more than a 20-row page holds; newest keeps the
        // last of them.
        for (int i = 0; i < 21; i++) {
            newest = user();
            TestSupport.call("POST", "/app/user/star", newest[1], new JSONObject().put("targetId", id).put("targetType", "1"));
        }
        // The app user's token is kept so the test can later read whom this user follows.
        String token = TestSupport.logIn(phone()).getString("token");
        HomeMessageActivity a = open(author, id);
        ((TabLayout) a.findViewById(R.id.ty_message)).getTabAt(1).select();
        // The likers fragment's views exist only after its tab is selected, hence the null check;
        // the first page should hold 20 rows.
        TestSupport.waitFor("the likers", () -> a.findViewById(R.id.like_refreshLayout) != null
                && ((RecyclerView) a.findViewById(R.id.like_refreshLayout).findViewById(R.id.rcv)).getAdapter().getItemCount() == 20);
        // The title counts all 21 likers while only 20 rows are loaded, so the title is not
        // derived from the loaded rows.
        assertEquals("点赞(21)", tab(a, 1));

        RecyclerView likers = a.findViewById(R.id.like_refreshLayout).findViewById(R.id.rcv);
        TestSupport.waitFor("a liker's row", () -> likers.findViewHolderForAdapterPosition(0) != null);
        // Row 0 is expected to be the last liker, and its button starts unfollowed because the app
        // user is new.
        TextView follow = likers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_user_guanzhu);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        TestSupport.waitFor("the follow", () -> "已关注".equals(((TextView) likers.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tv_user_guanzhu)).getText().toString()));
        // The server must list that liker first among the follows, which shows the tap followed
        // row 0's user.
        JSONArray following = TestSupport.call("GET", "/app/user/follow/page", token, null).getJSONArray("rows");
        assertEquals(newest[0], following.getJSONObject(0).getString("userId"));
    }

    @Test
    public void feedPlaysOnUnderTheCommentsAndPausesAgainAfterBack() throws Exception {
        String[] author = user();
        publish(author[1], "over " + phone());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerHolder h = page(home.get(), R.id.fl_home_recommend, 0);
        // The first recommended item plays before the comment button is tapped.
        TestSupport.waitFor("playing", () -> People.shows(h.playerView, true));
        h.ll_message.performClick();
        // Pausing Home, as starting the comment screen does, must leave the video playing under
        // it.
        home.pause();
        assertTrue(People.shows(h.playerView, true));
        // Starts the very intent Home asked for, so the screen gets the extras the feed passes.
        ActivityController<HomeMessageActivity> message = Robolectric.buildActivity(HomeMessageActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        // Its total, however late, rebinds the feed's row: taken before going back, as a user sees it.
        TestSupport.waitFor("the comment total", () -> "评论(0)".equals(tab(message.get(), 0)));
        People.frames();
        message.get().onBackPressed();
        // Completes the comment screen's lifecycle before Home resumes, in the order the system
        // would run it.
        message.pause().stop().destroy();
        // Resuming and then pausing again checks that, after going back, a pause stops the video
        // once more.
        home.resume();
        home.pause();
        // The comments' total rebinds the row: its holder is looked up again.
        StandardGSYVideoPlayer player = page(home.get(), R.id.fl_home_recommend, 0).playerView;
        TestSupport.waitFor("paused", () -> People.shows(player, false));
    }

    @Test
    public void aPullAfterTheOnlyLikerTookTheLikeBackShowsNoLiker() throws Exception {
        String[] author = user(), liker = user();
        String id = publish(author[1], "unliked " + phone());
        // The only like on the video, given before the app user opens the screen.
        TestSupport.call("POST", "/app/user/star", liker[1], new JSONObject().put("targetId", id).put("targetType", "1"));
        TestSupport.logIn(phone());
        HomeMessageActivity a = open(author, id);
        ((TabLayout) a.findViewById(R.id.ty_message)).getTabAt(1).select();
        TestSupport.waitFor("the likers tab", () -> a.findViewById(R.id.like_refreshLayout) != null);
        SmartRefreshLayout pull = a.findViewById(R.id.like_refreshLayout);
        RecyclerView likers = pull.findViewById(R.id.rcv);
        // Frames run inside the wait so the list lays out its row; getChildCount counts laid-out
        // rows, not adapter items.
        TestSupport.waitFor("the liker's row", () -> {
            People.frames();
            return likers.getChildCount() == 1;
        });
        // Takes the like back on the server only, so the screen learns of it only through the
        // pull.
        TestSupport.call("POST", "/app/user/star/cancel?targetId=" + id + "&targetUserId=" + author[0], liker[1], null);
        pull.autoRefresh();
        // The empty view is a sibling of the pull layout, so it is found through the layout's
        // parent.
        View none = ((View) pull.getParent()).findViewById(R.id.rl_nodata);
        // Both conditions must hold: a refresh that returns no likers shows the empty view and
        // leaves no stale row laid out.
        TestSupport.waitFor("no liker's row", () -> {
            People.frames();
            return none.getVisibility() == View.VISIBLE && likers.getChildCount() == 0;
        });
    }
}
