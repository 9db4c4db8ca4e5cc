/*
 * Drives the chat screens end to end on Robolectric. Each test creates its users through People
 * under a fresh suffix. Incoming messages are injected with receive, and results are checked on
 * the screens' lists and in the SQLite store read through ChatUtils.
 */
package com.company.schoolsv.chat;

import static com.company.schoolsv.people.People.count;
import static com.company.schoolsv.people.People.row;
import static com.company.schoolsv.people.People.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.bean.ChatMessageBean;
import com.company.schoolsv.bean.ChatUserBean;
import com.company.schoolsv.people.People;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.UserDetailsActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Chat with a user, the conversation kept in SQLite, the conversation list. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** A message of from to to, as the chat server hands it on. */
    private static void receive(JSONObject from, JSONObject to, String text) throws Exception {
        // The message is addressed to to's chat name and then given from's name as its sender.
        // Sent through the SDK, it arrives as from's message.
        EMMessage m = EMMessage.createTextSendMessage(text, to.getString("userName"));
        m.setFrom(from.getString("userName"));
        EMClient.getInstance().chatManager().sendMessage(m);
        People.frames();
    }

    /**
     * Takes the path a user takes. It opens the user's page, waits for their name to load, taps
     * the message button, and checks that the started screen is ChatActivity before building it.
     */
    private static ActivityController<ChatActivity> chatFromTheirPage(JSONObject user) throws Exception {
        UserDetailsActivity page = Robolectric.buildActivity(UserDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserDetailsActivity.class).putExtra("userId", user.getString("userId"))).setup().get();
        TestSupport.waitFor("the page", () -> !text(page, R.id.tv_ud_name).isEmpty());
        page.findViewById(R.id.ll_message).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, chat).setup();
    }

    /**
     * With senders set, each entry is "userName:text", so the tests can check who a stored message
     * is credited to.
     */
    private static List<String> stored(String conversationId, boolean senders) {
        List<String> out = new ArrayList<>();
        for (ChatMessageBean m : new ChatUtils(RuntimeEnvironment.getApplication()).findAllMessage(conversationId)) {
            out.add(senders ? m.getUsername() + ":" + m.getMessagetext() : m.getMessagetext());
        }
        return out;
    }

    @Test
    public void sendKeepsTheConversationListsItAndOpensItFromTheList() throws Exception {
        String n = People.fresh();
        JSONObject me = People.me("me" + n, "0"), friend = People.other("friend" + n, "1");
        HomeActivity home = People.home();
        ActivityController<ChatActivity> open = chatFromTheirPage(friend);
        ChatActivity chat = open.get();
        // Both users of the chat are kept for the conversation list.
        TestSupport.waitFor("the chat's users stored", () -> {
            List<String> names = new ArrayList<>();
            for (ChatUserBean u : new ChatUtils(chat).findAllUser()) {
                names.add(u.getNickName());
            }
            return names.contains("me" + n) && names.contains("friend" + n);
        });

        chat.findViewById(R.id.tv_send).performClick();
        // An empty box gives a toast and adds no row.
        assertEquals("请输入发送消息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(chat.rcv));
        ((EditText) chat.findViewById(R.id.edt_bottom)).setText("hello " + n);
        chat.findViewById(R.id.tv_send).performClick();
        String mine = me.getString("userName") + ":hello " + n, friendName = friend.getString("userName");
        // The stored entry carries my name as sender.
        TestSupport.waitFor("the message stored", () -> stored(friendName, true).contains(mine));
        // Row 0 is drawn on my side.
        assertEquals(View.VISIBLE, row(chat.rcv, 0).findViewById(R.id.rl_my).getVisibility());
        chat.findViewById(R.id.iv_c_back).performClick();
        // Closed as the device closes a finished screen: Home takes this chat's messages as unread again.
        open.pause().stop().destroy();

        // Arrives while no chat screen is open.
        receive(friend, me, "hi back " + n);
        home.findViewById(R.id.tv_home_chat).performClick();
        ChatListActivity list = People.next(home, ChatListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rcv);
        assertEquals(1, count(rows));
        View row = row(rows, 0);
        assertEquals("friend" + n, text(row, R.id.tv_chat_name));
        assertEquals("hi back " + n, text(row, R.id.tv_chat_message));
        // The one message that arrived after the chat closed counts as unread.
        assertEquals("1", text(row, R.id.tv_msg_count));
        // Arrives while the list is open. The same row updates its last text and unread count.
        receive(friend, me, "again " + n);
        assertEquals("again " + n, text(row(rows, 0), R.id.tv_chat_message));
        assertEquals("2", text(row(rows, 0), R.id.tv_msg_count));

        row(rows, 0).findViewById(R.id.rl_chat).performClick();
        ChatActivity again = People.next(list, ChatActivity.class);
        assertEquals("friend" + n, text(again, R.id.tv_title_title));
        // The two messages that came later follow the one sent from the chat.
        assertEquals(3, count(again.rcv));
        assertEquals(View.VISIBLE, row(again.rcv, 2).findViewById(R.id.rl_other).getVisibility());
        assertEquals(List.of("hello " + n, "hi back " + n, "again " + n), stored(friend.getString("userName"), false));
        // Opening the chat marks its messages read.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(friend.getString("userName")).getUnreadMsgCount());
    }

    @Test
    public void historyFromTheChatServerIsCreditedToItsSender() throws Exception {
        String n = People.fresh();
        JSONObject me = People.me("me" + n, "0"), friend = People.other("friend" + n, "0");
        People.home();
        // Sent from my other phone: in the chat server's history, not yet in this app's store.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTextSendMessage("from my phone", friend.getString("userName")));
        receive(friend, me, "answer");
        ChatActivity chat = chatFromTheirPage(friend).get();
        // Both the message from my other phone and the reply are stored, each under its own
        // sender.
        assertEquals(List.of(me.getString("userName") + ":from my phone", friend.getString("userName") + ":answer"),
                stored(friend.getString("userName"), true));
        assertEquals(View.VISIBLE, row(chat.rcv, 0).findViewById(R.id.rl_my).getVisibility());
        assertEquals(View.VISIBLE, row(chat.rcv, 1).findViewById(R.id.rl_other).getVisibility());
    }

    @Test
    public void anOpenChatTakesOnlyItsOwnMessagesAndScrollsToTheNewest() throws Exception {
        String n = People.fresh();
        JSONObject me = People.me("me" + n, "0"), friend = People.other("friend" + n, "0"), stranger = People.other("x" + n, "0");
        People.home();
        for (int i = 0; i < 19; i++) {
            receive(friend, me, "old " + i);
        }
        ChatActivity chat = chatFromTheirPage(friend).get();
        People.frames();
        // Of the 19 messages, 9 rows are shown when the chat opens.
        assertEquals(9, count(chat.rcv));
        // A message from another user adds no row to this chat.
        receive(stranger, me, "not for this chat");
        receive(friend, me, "newest");
        assertEquals(10, count(chat.rcv));
        People.frames();
        // The list is scrolled so its last row, the newest message, is visible.
        assertEquals(9, ((LinearLayoutManager) chat.rcv.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals("newest", text(row(chat.rcv, 9), R.id.tv_chat_message));
        // It is still stored, under its own conversation.
        assertTrue(stored(stranger.getString("userName"), false).contains("not for this chat"));
    }

    @Test
    public void aRowOfAnUnknownUserShowsNothingOfTheChatItsViewHeldBefore() throws Exception {
        String n = People.fresh();
        JSONObject me = People.me("me" + n, "0");
        HomeActivity home = People.home();
        // Of the 12 senders, only the first 3 are known to the app.
        for (int i = 0; i < 12; i++) {
            JSONObject other = People.other("user" + i + n, "0");
            if (i < 3) {
                // Known as a visit to their page makes them known.
                new ChatUtils(home).insertUser("user" + i + n, "", other.getString("userName"));
            }
            receive(other, me, "hi " + i);
        }
        home.findViewById(R.id.tv_home_chat).performClick();
        ChatListActivity list = People.next(home, ChatListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rcv);
        // The first row is one of the known users.
        assertEquals("user0" + n, text(row(rows, 0), R.id.tv_chat_name));
        // Scrolling 20 times by 100 px reuses row views that earlier held known users' chats.
        for (int i = 0; i < 20; i++) {
            rows.scrollBy(0, 100);
            People.frames();
        }
        // Every bound row of an unknown user shows no name and no unread count, and tapping it
        // starts nothing.
        for (int p = 3; p < 12; p++) {
            RecyclerView.ViewHolder shown = rows.findViewHolderForAdapterPosition(p);
            if (shown != null) {
                assertEquals("", text(shown.itemView, R.id.tv_chat_name));
                assertEquals(View.GONE, shown.itemView.findViewById(R.id.tv_msg_count).getVisibility());
                shown.itemView.findViewById(R.id.rl_chat).performClick();
                assertNull(shadowOf(list).getNextStartedActivity());
            }
        }
    }

    @Test
    public void aListWhoseConversationsAreGoneShowsNoRowOnReturn() throws Exception {
        String n = People.fresh();
        JSONObject me = People.me("me" + n, "0"), friend = People.other("friend" + n, "0");
        People.home();
        receive(friend, me, "hi " + n);
        ActivityController<ChatListActivity> open = Robolectric.buildActivity(ChatListActivity.class).setup();
        RecyclerView rows = open.get().findViewById(R.id.rcv);
        People.frames();
        // One row while the conversation exists.
        assertEquals(1, rows.getChildCount());
        // Signed out of chat elsewhere: the SDK has no conversation left when the list comes back.
        EMClient.getInstance().logout(true);
        // Resuming makes the list reload from the SDK.
        open.pause().resume();
        People.frames();
        assertEquals(0, rows.getChildCount());
        // With no conversations, the empty-state view shows.
        assertEquals(View.VISIBLE, open.get().findViewById(R.id.rl_nodata).getVisibility());
    }
}
