/*
 * Drives the report screen from two entry points: the share popup of the video showing in the
 * feed, and the next button in a chat. `reportFromTheChat` opens `ChatActivity` with extras taken
 * from the given user's `userName` and returns the `ReportActivity` that the chat starts. `submit`
 * types a reason, taps submit, waits for the screen to finish and then checks the latest toast.
 * The third test ends the session on the server after the report screen is open and before it is
 * submitted, so the same `submit` sees the failure toast instead.
 */
package com.company.schoolsv.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.chat.ChatActivity;
import com.company.schoolsv.people.People;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.ReportActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Report a video (from the feed's share panel) or a user (from the chat). */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private static ReportActivity reportFromTheChat(JSONObject user) throws Exception {
        People.home();
        // Both `conversationId` and `userName` carry the other user's `userName`, so the chat and
        // the report that follows it refer to that user.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("conversationId", user.getString("userName")).putExtra("userName", user.getString("userName"))
                .putExtra("title", "them").putExtra("nickName", "them").putExtra("avatarUrl", "")).setup().get();
        // Here `tv_next` is what starts the report screen, and `People.next` takes the
        // `ReportActivity` that the chat started.
        chat.findViewById(R.id.tv_next).performClick();
        return People.next(chat, ReportActivity.class);
    }

    private static void submit(ReportActivity report, String reason, String toast) {
        ((EditText) report.findViewById(R.id.report_edt)).setText(reason);
        report.findViewById(R.id.tv_submit).performClick();
        // The toast is read only after the screen has finished, so the assertion sees the reply to
        // this submit.
        TestSupport.waitFor("the reply", report::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportAVideoFromTheFeed() throws Exception {
        People.me("me" + People.fresh(), "0");
        HomeActivity home = People.home();
        ViewPager2 feed = home.findViewById(R.id.fl_home_recommend).findViewById(R.id.videoViewPager);
        // The pager is not queried until `currentVideo` is set, so a view holder exists at the
        // current position.
        TestSupport.waitFor("the feed", () -> home.currentVideo != null);
        People.frames();
        ((RecyclerView) feed.getChildAt(0)).findViewHolderForAdapterPosition(feed.getCurrentItem())
                .itemView.findViewById(R.id.ll_share).performClick();
        // The share click opens a popup window, and `ll_jubao` inside its content starts the
        // report screen from the home activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_jubao).performClick();
        ReportActivity report = People.next(home, ReportActivity.class);
        report.findViewById(R.id.tip_zycy).performClick();
        // Expects the same toast text as the chat report.
        submit(report, "copied", "反馈已提交");
    }

    @Test
    public void reportAUserFromTheChat() throws Exception {
        String n = People.fresh();
        People.me("me" + n, "0");
        // The reason is empty here, yet the success toast is still expected, so this path accepts
        // a report with no text.
        submit(reportFromTheChat(People.other("rude" + n, "0")), "", "反馈已提交");
    }

    @Test
    public void aFailedReportTellsWhyAndCloses() throws Exception {
        String n = People.fresh();
        JSONObject me = People.me("me" + n, "0");
        ReportActivity report = reportFromTheChat(People.other("rude" + n, "0"));
        // The session ends on the server (e.g. logged out on another phone).
        People.ok(TestSupport.call("POST", "/logout", me.getString("token"), new JSONObject()));
        // The token was revoked before the tap, so the screen closes with the login message and
        // not the success toast.
        submit(report, "spam", "please log in");
    }
}
