/*
 * Checks the My tab's page under Robolectric. It covers the logged-in user's card, counts and
 * newest videos; the stored card shown on a later start before any reply; and the login screen
 * opened from each entry when nobody is logged in. Users and data are made on the test server
 * through People. Home is started by People.home, which waits until a logged-in user's preferences
 * are stored.
 */
package com.company.schoolsv.people;

import static com.company.schoolsv.people.People.count;
import static com.company.schoolsv.people.People.image;
import static com.company.schoolsv.people.People.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.ui.FansActivity;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.LoginActivity;
import com.company.schoolsv.ui.ProductMoreActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My page in the My tab. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    @Test
    public void showsMyCardCountsLatestVideosAndOpensMyLists() throws Exception {
        String nick = "me" + People.fresh();
        // Sex "1" is expected to show the girl icon; UserPageTest shows "0" giving the boy icon.
        JSONObject me = People.me(nick, "1");
        People.video(me, "first " + nick);
        People.video(me, "second " + nick);
        // One fan and no follows give the counts 1 and 0 checked below.
        People.follow(People.other("fan" + nick, "0"), me);

        HomeActivity home = People.home();
        home.findViewById(R.id.tv_tab_my).performClick();
        View page = home.findViewById(R.id.fl_page);
        // The stored card shows first; the server's reply brings the counts and the sex icon.
        TestSupport.waitFor("my card and videos", () -> text(page, R.id.tv_zuopin).equals("短视频 2")
                && text(page, R.id.tv_my_name).equals(nick) && image(page, R.id.iv_sex) == R.drawable.girl);
        assertEquals("1", text(page, R.id.tv_fensi_v));
        assertEquals("0", text(page, R.id.tv_guanzhu_v));
        assertEquals(View.GONE, page.findViewById(R.id.tv_unlogin).getVisibility());
        // The two videos posted above give two rows in the page's list.
        assertEquals(2, count(page.findViewById(R.id.rcv)));

        page.findViewById(R.id.ll_fans).performClick();
        // The page stays inside Home, so each entry's click is read from Home's started intents.
        People.next(home, FansActivity.class);
        page.findViewById(R.id.tv_more).performClick();
        People.next(home, ProductMoreActivity.class);
    }

    @Test
    public void reopenedPageShowsTheStoredCardBeforeTheReply() throws Exception {
        String nick = "cached" + People.fresh();
        People.me(nick, "1");
        HomeActivity first = People.home();
        first.findViewById(R.id.tv_tab_my).performClick();
        // The first start fetches the card and stores it; waiting for the name makes sure it is
        // stored before the second start.
        TestSupport.waitFor("my card", () -> text(first.findViewById(R.id.fl_page), R.id.tv_my_name).equals(nick));

        // A second start reads the stored card (the sex stored as text) before any reply.
        HomeActivity again = People.home();
        again.findViewById(R.id.tv_tab_my).performClick();
        View page = again.findViewById(R.id.fl_page);
        // No wait here: the name and the icon must come from the stored card at once.
        assertEquals(nick, text(page, R.id.tv_my_name));
        assertEquals(R.drawable.girl, image(page, R.id.iv_sex));
    }

    @Test
    public void loggedOutEntriesOpenLogin() {
        // Only the server is prepared and no user logs in, so People.home does not wait for
        // preferences.
        TestSupport.server();
        HomeActivity home = People.home();
        home.findViewById(R.id.tv_tab_my).performClick();
        View page = home.findViewById(R.id.fl_page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_unlogin).getVisibility());
        // getNextStartedActivity removes the intent it returns, so each People.next call sees the
        // intent that entry's click started.
        for (int id : new int[]{R.id.tv_unlogin, R.id.ll_guanzhu, R.id.ll_fans, R.id.ll_shoucang, R.id.ll_all}) {
            page.findViewById(id).performClick();
            People.next(home, LoginActivity.class);
        }
    }
}
