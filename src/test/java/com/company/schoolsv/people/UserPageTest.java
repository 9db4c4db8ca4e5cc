/*
 * Opens another user's page, UserDetailsActivity, with an explicit intent carrying the user id,
 * and checks what it loads from the test server. A user with one video is set up, then the tests
 * follow her from the page and compare the counts with the server. They also open the chat with
 * her user name as the conversation. The chat button must do nothing when the profile did not
 * load, and the follow button must be hidden on one's own page.
 */
package com.company.schoolsv.people;

import static com.company.schoolsv.people.People.count;
import static com.company.schoolsv.people.People.image;
import static com.company.schoolsv.people.People.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.chat.ChatActivity;
import com.company.schoolsv.ui.UserDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another user's page: their card and videos, follow, chat. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

    private static UserDetailsActivity open(String userId) {
        // As the lists and the feed open it.
        return Robolectric.buildActivity(UserDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserDetailsActivity.class).putExtra("userId", userId).putExtra("isFollow", false)).setup().get();
    }

    @Test
    public void showsTheirPageFollowsThemAndOpensTheChat() throws Exception {
        String n = People.fresh();
        JSONObject me = People.me("me" + n, "0");
        JSONObject her = People.other("her" + n, "1");
        People.video(her, "clip " + n);

        UserDetailsActivity page = open(her.getString("userId"));
        // The video count and the name come from separate replies, so the wait checks both; one
        // clip gives 1.
        TestSupport.waitFor("her page", () -> text(page, R.id.tv_zuopin).equals("作品 1") && text(page, R.id.tv_ud_name).equals("her" + n));
        // Sex "1" shows the girl drawable.
        assertEquals(R.drawable.girl, image(page.getWindow().getDecorView(), R.id.iv_sex));
        assertEquals(1, count(page.findViewById(R.id.rcv)));
        assertEquals("0", text(page, R.id.tv_fensi_v));

        // Following her from this page makes the app user her one fan.
        page.findViewById(R.id.tv_guanzhu_control).performClick();
        TestSupport.waitFor("followed", () -> text(page, R.id.tv_guanzhu_control).equals("取消关注"));
        // She has one fan more; whom she follows stays.
        assertEquals("1", text(page, R.id.tv_fensi_v));
        assertEquals("0", text(page, R.id.tv_guanzhu_v));
        // Her profile on the server, read with my token, agrees: fansCount is 1.
        assertEquals("1", TestSupport.call("GET", "/app/user/userInfo?userId=" + her.getString("userId"),
                me.getString("token"), null).getJSONObject("data").getString("fansCount"));

        page.findViewById(R.id.ll_message).performClick();
        // The chat intent names her by userName as the conversation, while its title carries her
        // nick name.
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(her.getString("userName"), chat.getStringExtra("conversationId"));
        assertEquals(her.getString("userName"), chat.getStringExtra("userName"));
        assertEquals("her" + n, chat.getStringExtra("title"));
    }

    @Test
    public void chatOnAPageThatDidNotLoadDoesNothing() throws Exception {
        People.me("me" + People.fresh(), "0");
        // A user id the server does not know, so the page has no user loaded to chat with.
        UserDetailsActivity page = open("no-such-user");
        // The profile's error is not shown; the videos' reply comes.
        TestSupport.waitFor("the page's replies", () -> text(page, R.id.tv_zuopin).equals("作品 0"));
        page.findViewById(R.id.ll_message).performClick();
        // Null means the tap started no activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void myOwnPageHasNoFollowButton() throws Exception {
        String nick = "me" + People.fresh();
        UserDetailsActivity page = open(People.me(nick, "0").getString("userId"));
        // Asserted before any wait, so the follow button is hidden from the start for one's own
        // id.
        assertEquals(View.GONE, page.findViewById(R.id.tv_guanzhu_control).getVisibility());
        TestSupport.waitFor("my page", () -> text(page, R.id.tv_ud_name).equals(nick));
        // Sex "0" shows the boy drawable.
        assertEquals(R.drawable.boy, image(page.getWindow().getDecorView(), R.id.iv_sex));
    }
}
