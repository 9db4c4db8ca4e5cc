/*
 * Checks the two follow lists reached from the My tab against the test server. The app user
 * follows two others and is followed by a third, all set up through People before Home starts. The
 * test unfollows from the follow list and follows back from the fans list; each time it waits for
 * the row to change and then reads the server's follow page through People.following.
 */
package com.company.schoolsv.people;

import static com.company.schoolsv.people.People.count;
import static com.company.schoolsv.people.People.row;
import static com.company.schoolsv.people.People.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.ui.AttentionActivity;
import com.company.schoolsv.ui.FansActivity;
import com.company.schoolsv.ui.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Whom I follow (unfollow one) and my fans (follow one back), opened from the My tab. */
@RunWith(RobolectricTestRunner.class)
public class FollowListsTest {

    @Test
    public void unfollowFromMyFollowListAndFollowBackAFan() throws Exception {
        String n = People.fresh();
        JSONObject me = People.me("me" + n, "0");
        JSONObject first = People.other("first" + n, "0"), second = People.other("second" + n, "0");
        JSONObject fan = People.other("fan" + n, "1");
        // Order matters: second is followed last, so it is the newest follow and takes row 0.
        People.follow(me, first);
        People.follow(me, second);
        // Only the fan follows me, and me does not follow the fan, so the fan row's button starts
        // unfollowed.
        People.follow(fan, me);

        HomeActivity home = People.home();
        home.findViewById(R.id.tv_tab_my).performClick();
        View page = home.findViewById(R.id.fl_page);
        // The My tab's page stays inside Home, so this same view is used again below to open the
        // fans list.
        page.findViewById(R.id.ll_guanzhu).performClick();
        // People.next asserts that Home asked for the follow list and starts it with that intent.
        AttentionActivity attention = People.next(home, AttentionActivity.class);
        RecyclerView list = attention.findViewById(R.id.rcv);
        TestSupport.waitFor("whom I follow", () -> count(list) == 2);
        // The newest follow comes first.
        View row = row(list, 1);
        assertEquals("first" + n, text(row, R.id.tv_attention_user_name));
        // The unfollow button sits on the row itself; the tap should leave one row, second, at
        // position 0.
        row.findViewById(R.id.tv_attention_quxiaoguanzhu).performClick();
        TestSupport.waitFor("the row removed", () -> count(list) == 1);
        assertEquals("second" + n, text(row(list, 0), R.id.tv_attention_user_name));
        // People.following returns the server's rows as JSON text, so contains looks for the nick
        // name inside it.
        assertFalse(People.following(me).contains("first" + n));
        assertTrue(People.following(me).contains("second" + n));

        page.findViewById(R.id.ll_fans).performClick();
        FansActivity fans = People.next(home, FansActivity.class);
        RecyclerView fansList = fans.findViewById(R.id.rcv);
        TestSupport.waitFor("my fans", () -> count(fansList) == 1);
        View fanRow = row(fansList, 0);
        assertEquals("fan" + n, text(fanRow, R.id.tv_search_user_name));
        assertEquals("关注", text(fanRow, R.id.tv_user_guanzhu));
        fanRow.findViewById(R.id.tv_user_guanzhu).performClick();
        // The row is looked up again on each poll, because a rebind may put another view at
        // position 0.
        TestSupport.waitFor("followed back", () -> text(row(fansList, 0), R.id.tv_user_guanzhu).equals("已关注"));
        assertTrue(People.following(me).contains("fan" + n));
    }
}
