/*
 * Exercises the market under Robolectric: goods are published on the test server with user tokens,
 * then the app shows, searches, details, publishes, edits and manages them. It relies on
 * PostsTest's helpers to log in a user of a school, start screens, type, find rows and fragments,
 * and pick pictures. PostsTest's close runs after every test. Goods come in two kinds, recommend
 * (grid "0") and old (grid "1"). Prices are stored in hundredths, so "1250" shows as 12.50, and
 * deliverFlag 1 or 2 chooses one of two delivery texts. One test replaces the app's IWXAPI with a
 * proxy that records share requests.
 */
package com.company.schoolsv.posts;

import static com.company.schoolsv.posts.PostsTest.*;
import static com.company.schoolsv.TestSupport.call;
import static com.company.schoolsv.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.MarketBean;
import com.company.schoolsv.chat.ChatActivity;
import com.company.schoolsv.people.People;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.MarketDetailsActivity;
import com.company.schoolsv.ui.MyPublicActivity;
import com.company.schoolsv.ui.PublicGoodsActivity;
import com.company.schoolsv.ui.adapter.MarketAdapter;
import com.company.schoolsv.ui.fragment.home.market.MarketChildFragment;
import com.company.schoolsv.ui.fragment.mypublic.MyPublicFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The market, goods details, publishing goods, managing my posts and goods. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    @After
    public void close() {
        // Reuses PostsTest's cleanup after each test, so both classes share one teardown.
        new PostsTest().close();
    }

    /** Publishes goods of the kind ("recommend" or "old"), without a picture, as the token's user; returns the stored row. */
    static JSONObject goods(String token, String kind, String name, String school, int deliver) throws Exception {
        // Price "1250" is in hundredths and shows as 12.50; deliverFlag is sent as text. The reply
        // is not read, and the row returned comes from the user's own list of this kind through
        // mine.
        call("POST", "/app/goods/" + kind, token, new JSONObject().put("goodsName", name)
                .put("content", name + " text").put("price", "1250").put("deliverFlag", "" + deliver).put("schoolCode", school));
        return mine(token, "/app/user/" + kind + "/page");
    }

    static RecyclerView grid(FragmentActivity a, String kind) {
        // kind is the fragment's tag: "0" is the recommended grid and "1" the second-hand grid, as
        // the tests use them.
        return fragment(a, MarketChildFragment.class, kind).getView().findViewById(R.id.rcv);
    }

    static RecyclerView marketTab(HomeActivity home) {
        // Switches Home to the market tab before looking up the recommended grid.
        home.findViewById(R.id.tv_tab_market).performClick();
        return grid(home, "0");
    }

    static void confirm(String question) {
        // Takes the latest dialog Robolectric recorded and checks its question before pressing
        // confirm, so a wrong question fails before anything is confirmed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.tv_dialog_content));
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
    }

    /** Lets the list's pull-to-refresh animation run. */
    static void settle() {
        // Advances the main looper by two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void marketShowsMySchoolsGoodsOfBothKindsSearchedAndAnotherSchool() throws Exception {
        // A unique tag per run keeps rows from earlier runs out of the name checks and searches.
        String tag = "m13-" + System.nanoTime();
        String seller = user("S3001");
        // School S3001 gets three goods: two recommended (delivery 1 and 2) and one second-hand.
        // School S4001 gets one recommended, which should appear only after switching school.
        goods(seller, "recommend", tag + " lamp", "S3001", 1);
        goods(seller, "recommend", tag + " desk", "S3001", 2);
        goods(seller, "old", tag + " bike", "S3001", 2);
        goods(user("S4001"), "recommend", tag + " kettle", "S4001", 1);
        // A fresh S3001 user, not the seller, views the market.
        user("S3001");
        HomeActivity home = home();
        RecyclerView good = marketTab(home);
        waitFor("my school's goods", () -> texts(good, R.id.tv_market_name).containsAll(Arrays.asList(tag + " lamp", tag + " desk")));
        // The recommended grid must leave out both the other school's goods and the second-hand
        // kind.
        assertFalse(texts(good, R.id.tv_market_name).contains(tag + " kettle"));
        assertFalse(texts(good, R.id.tv_market_name).contains(tag + " bike"));
        View lamp = row(good, R.id.tv_market_name, tag + " lamp");
        assertEquals("本校可送货至宿舍", text(lamp, R.id.tv_market_songhuo));
        // 1250 hundredths shows as 12.50 after the currency sign and a space.
        assertEquals("¥ 12.50", text(lamp, R.id.price));
        // deliverFlag 2 gives the other delivery text.
        assertEquals("本校自取", text(row(good, R.id.tv_market_name, tag + " desk"), R.id.tv_market_songhuo));

        home.findViewById(R.id.tv_market_old).performClick();
        RecyclerView old = grid(home, "1");
        waitFor("second-hand goods", () -> texts(old, R.id.tv_market_name).contains(tag + " bike"));
        assertFalse(texts(old, R.id.tv_market_name).contains(tag + " lamp"));

        home.findViewById(R.id.tv_market_good).performClick();
        type(home, R.id.edt_market_search, tag + " lamp");
        home.findViewById(R.id.tv_market_search).performClick();
        // The full name narrows the list to exactly the lamp.
        waitFor("the search", () -> texts(good, R.id.tv_market_name).equals(Collections.singletonList(tag + " lamp")));
        type(home, R.id.edt_market_search, tag);
        home.findViewById(R.id.tv_market_search).performClick();
        // The tag alone matches lamp and desk, 2 rows: the bike is the other kind and the kettle
        // belongs to another school.
        waitFor("the wider search", () -> texts(good, R.id.tv_market_name).size() == 2);

        home.findViewById(R.id.tv_market_school).performClick();
        // The school picker is started for a result, with both the request code and the type extra
        // set to 10001.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(10001, asked.requestCode);
        assertEquals(10001, asked.intent.getIntExtra("type", -1));
        pickSchool(asked.intent, "Pearl River Polytechnic");
        // After the pick, only the kettle, the one goods of S4001, should remain, and the bar
        // shows the school picked.
        waitFor("the other school's goods", () -> texts(good, R.id.tv_market_name).equals(Collections.singletonList(tag + " kettle")));
        assertEquals("Pearl River Polytechnic", text(home, R.id.tv_market_school));
    }

    @Test
    public void goodsDetailsCommentReplyContactTheSellerAndShare() throws Exception {
        String tag = "m14-" + System.nanoTime();
        // A flag-1 goods of an S3001 seller; details then logs in a different S3001 user to view
        // it.
        JSONObject lamp = goods(user("S3001"), "recommend", tag + " lamp", "S3001", 1);
        MarketDetailsActivity m = details(tag + " lamp");
        // The details price reads 12.50, without the currency sign the grid shows.
        assertEquals("12.50", text(m, R.id.tv_price));
        assertEquals("本校可送货至宿舍", text(m, R.id.tv_songhuo));

        RecyclerView comments = m.findViewById(R.id.market_rv);
        type(m, R.id.edt_bottom, tag + " still there?");
        // With text in the box, the bottom button shows the send text; after each send empties the
        // box, it shows the contact text again.
        assertEquals("发送", text(m, R.id.tv_lxmj));
        m.findViewById(R.id.tv_lxmj).performClick();
        waitFor("the comment", () -> texts(comments, R.id.tv_message_content).contains(tag + " still there?"));
        waitFor("the count", () -> text(m, R.id.tv_liuyan).equals("留言(1)"));
        // Tapping the comment makes the next send a reply to it.
        item(comments, 0).findViewById(R.id.rl_comment).performClick();
        type(m, R.id.edt_bottom, tag + " yes");
        m.findViewById(R.id.tv_lxmj).performClick();
        // The reply goes into the child list of comment row 0 rather than a new top-level row, yet
        // still raises the count to 2.
        waitFor("the reply under its comment", () ->
                texts(item(comments, 0).findViewById(R.id.child_rv), R.id.tv_message_content).contains(tag + " yes"));
        waitFor("the new count", () -> text(m, R.id.tv_liuyan).equals("留言(2)"));

        assertEquals("联系卖家", text(m, R.id.tv_lxmj));
        // With the box empty after the send, the same button now opens the chat.
        m.findViewById(R.id.tv_lxmj).performClick();
        Intent chat = shadowOf(m).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The seller's userName, from the goods' sysUser, is both the chat's conversation id and
        // its user name.
        String seller = lamp.getJSONObject("sysUser").getString("userName");
        assertEquals(seller, chat.getStringExtra("conversationId"));
        assertEquals(seller, chat.getStringExtra("userName"));

        List<Object> sent = new ArrayList<>();
        // Replaces the app's IWXAPI with a dynamic proxy that records each sendReq argument. It
        // answers true for boolean methods, 0 for int methods and null otherwise.
        BaseApplication.newIns.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (p, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add(args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0 : null;
                });
        // The goods have no picture: the share goes out without a thumbnail.
        m.findViewById(R.id.iv_share1).performClick();
        // The share button opens a popup, and the WeChat entry in it sends the request.
        shadowOf(m.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_weixin).performClick();
        waitFor("the WeChat request", () -> !sent.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // WXSceneSession is the SDK's scene for sharing to a chat.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(tag + " lamp", req.message.title);
        // The shared link carries type=3 and the goods id, followed by more parameters, hence the
        // trailing ampersand.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("type=3&id=" + lamp.getString("id") + "&"));
        // The server counted the share: shareCount becomes 1.
        assertEquals("1", call("GET", "/app/sign/goods/info?id=" + lamp.getString("id"), null, null)
                .getJSONObject("data").getJSONObject("xyTargetCount").getString("shareCount"));
    }

    @Test
    public void publishGoodsOfBothKindsThenEditKeepingTheDelivery() throws Exception {
        String tag = "m15-" + System.nanoTime();
        // user returns the new S3001 user's token, used below to read that user's own goods.
        String me = user("S3001");
        HomeActivity home = home();
        RecyclerView good = marketTab(home);
        home.findViewById(R.id.tv_market_public).performClick();
        Intent asked = shadowOf(home).getNextStartedActivity();
        // From the recommended tab, the publish screen is asked for with type "0".
        assertEquals("0", asked.getStringExtra("type"));
        PublicGoodsActivity p = start(PublicGoodsActivity.class, asked);
        type(p, R.id.edt_title, tag + " lamp");
        type(p, R.id.edt_content, "bright");
        // Typed as 12.5, stored as 1250 hundredths.
        type(p, R.id.edt_price, "12.5");
        // The switch turns delivery on, giving deliverFlag 1; the bike below leaves it off and
        // gets 2.
        p.findViewById(R.id.iv_switch).performClick();
        pick(p, R.id.tv_way2, picture(tag));
        // One uploaded picture is expected to make the picture list count 2.
        waitFor("the uploaded picture", () -> ((RecyclerView) p.findViewById(R.id.rcv)).getAdapter().getItemCount() == 2);
        p.findViewById(R.id.tv_next).performClick();
        // The screen finishing marks a successful publish.
        waitFor("the goods published", p::isFinishing);
        JSONObject lamp = mine(me, "/app/user/recommend/page");
        assertEquals(tag + " lamp", lamp.getString("goodsName"));
        assertEquals("1250", lamp.getString("price"));
        assertEquals(1, lamp.getInt("deliverFlag"));
        // The attached URL must serve content, so fetch must return a positive value.
        assertTrue(fetch(lamp.getJSONArray("sysAttachList").getJSONObject(0).getString("url")) > 0);
        settle();
        // After the publish screen closes, the market grid is expected to show the new lamp.
        waitFor("the market reloaded", () -> texts(good, R.id.tv_market_name).contains(tag + " lamp"));

        home.findViewById(R.id.tv_market_old).performClick();
        // Publishing from the second-hand tab, so the goods land in the old list.
        home.findViewById(R.id.tv_market_public).performClick();
        PublicGoodsActivity p2 = start(PublicGoodsActivity.class, shadowOf(home).getNextStartedActivity());
        type(p2, R.id.edt_title, tag + " bike");
        type(p2, R.id.edt_content, "fast");
        // The price field refuses a lone point, typed or left by a deletion.
        type(p2, R.id.edt_price, ".");
        // A lone point is no price, so the screen shows a toast and stays open.
        p2.findViewById(R.id.tv_next).performClick();
        assertEquals("请输入物品价格", ShadowToast.getTextOfLatestToast());
        type(p2, R.id.edt_price, "3.");
        ((EditText) p2.findViewById(R.id.edt_price)).getText().delete(0, 1);
        assertEquals("3.", text(p2, R.id.edt_price));
        p2.findViewById(R.id.tv_next).performClick();
        waitFor("the second-hand goods published", p2::isFinishing);
        JSONObject bike = mine(me, "/app/user/old/page");
        assertEquals(tag + " bike", bike.getString("goodsName"));
        // "3." is stored as 300 hundredths.
        assertEquals("300", bike.getString("price"));
        assertEquals(2, bike.getInt("deliverFlag"));

        // type 1 opens the goods side of my posts; fragment "2" is the recommended goods list.
        MyPublicActivity mine = start(MyPublicActivity.class, new Intent().putExtra("type", 1));
        RecyclerView rows = fragment(mine, MyPublicFragment.class, "2").getView().findViewById(R.id.rcv);
        waitFor("my goods", () -> texts(rows, R.id.tv_goods_name).contains(tag + " lamp"));
        row(rows, R.id.tv_goods_name, tag + " lamp").findViewById(R.id.tv_edit).performClick();
        PublicGoodsActivity edit = start(PublicGoodsActivity.class, shadowOf(mine).getNextStartedActivity());
        // The edit form shows the stored flag 1 as the open switch and the price back in units,
        // 12.50.
        assertEquals(R.drawable.switch_open, drawable(edit.findViewById(R.id.iv_switch)));
        assertEquals("12.50", text(edit, R.id.edt_price));
        type(edit, R.id.edt_price, "20");
        edit.findViewById(R.id.tv_next).performClick();
        waitFor("the edit", edit::isFinishing);
        lamp = mine(me, "/app/user/recommend/page");
        // Only the price changed: 20 becomes 2000 and deliverFlag stays 1.
        assertEquals("2000", lamp.getString("price"));
        assertEquals(1, lamp.getInt("deliverFlag"));
        // The list reloads and shows the new price as 20.00.
        waitFor("my goods reloaded", () -> text(row(rows, R.id.tv_goods_name, tag + " lamp"), R.id.tv_price).equals("¥ 20.00"));
    }

    @Test
    public void manageMyPostsAndGoods() throws Exception {
        String tag = "m16-" + System.nanoTime();
        String me = user("S3001");
        post(me, tag + " post", "S3001");
        goods(me, "old", tag + " bike", "S3001", 2);
        // type 0 opens the list of my posts.
        MyPublicActivity a = start(MyPublicActivity.class, new Intent().putExtra("type", 0));
        RecyclerView posts = a.findViewById(R.id.dss_rcv);
        waitFor("my posts", () -> texts(posts, R.id.tv_content).contains(tag + " post"));
        row(posts, R.id.tv_content, tag + " post").findViewById(R.id.tv_down).performClick();
        confirm("是否删除该动态？");
        waitFor("the post removed", () -> !texts(posts, R.id.tv_content).contains(tag + " post"));
        // A total of 0 on the server shows the confirm deleted the post there, not only from the
        // list.
        assertEquals(0, call("GET", "/app/user/dynamic/page", me, null).getInt("total"));

        ((TabLayout) a.findViewById(R.id.ty_mypublic)).getTabAt(2).select();
        // The second-hand list is tab 2, tagged "3"; its fragment and its view appear only after
        // selection, hence both checks.
        waitFor("the second-hand tab", () -> fragment(a, MyPublicFragment.class, "3") != null
                && fragment(a, MyPublicFragment.class, "3").getView() != null);
        RecyclerView rows = fragment(a, MyPublicFragment.class, "3").getView().findViewById(R.id.rcv);
        waitFor("my goods", () -> texts(rows, R.id.tv_goods_name).contains(tag + " bike"));
        // The public market query for this tag in S3001 counts the bike only while it is on sale.
        String market = "/app/goods/old/page?schoolCode=S3001&content=" + tag;
        assertEquals(1, call("GET", market, null, null).getInt("total"));

        row(rows, R.id.tv_goods_name, tag + " bike").findViewById(R.id.tv_down).performClick();
        confirm("是否下架该商品？");
        // Once taken down, the row stays and its button shows the taken-down text, while the
        // public count drops to 0.
        waitFor("taken down", () -> text(row(rows, R.id.tv_goods_name, tag + " bike"), R.id.tv_down).equals("已下架"));
        assertEquals(0, call("GET", market, null, null).getInt("total"));

        row(rows, R.id.tv_goods_name, tag + " bike").findViewById(R.id.tv_down).performClick();
        // Pressing the same button again asks to put the goods back on sale, and the public count
        // returns to 1.
        confirm("是否上架该商品？");
        waitFor("back on sale", () -> text(row(rows, R.id.tv_goods_name, tag + " bike"), R.id.tv_down).equals("下架"));
        assertEquals(1, call("GET", market, null, null).getInt("total"));

        // The long press must be consumed (it returns true) and must ask to delete the goods.
        assertTrue(row(rows, R.id.tv_goods_name, tag + " bike").findViewById(R.id.rl_public_goods).performLongClick());
        confirm("是否删除该商品？");
        waitFor("the goods removed", () -> texts(rows, R.id.tv_goods_name).isEmpty());
        // After deletion, the user's own second-hand list on the server is empty as well.
        assertEquals(0, call("GET", "/app/user/old/page", me, null).getInt("total"));
    }

    @Test
    public void myGoodsWithoutAPictureShowNoneAfterAReload() throws Exception {
        String tag = "m16p-" + System.nanoTime();
        String me = user("S3001");
        // Posted with one attached picture, so the lamp's row gets an image.
        call("POST", "/app/goods/recommend", me, new JSONObject().put("goodsName", tag + " lamp").put("content", "x").put("price", "100")
                .put("deliverFlag", "1").put("schoolCode", "S3001").put("sysAttachList", new JSONArray()
                        .put(new JSONObject().put("url", "http://schoolsv.oss.campus-video.example:9082/video/spring.png"))));
        MyPublicActivity a = start(MyPublicActivity.class, new Intent().putExtra("type", 1));
        View page = fragment(a, MyPublicFragment.class, "2").getView();
        RecyclerView rows = page.findViewById(R.id.rcv);
        waitFor("the lamp's picture", () -> texts(rows, R.id.tv_goods_name).contains(tag + " lamp")
                && ((ImageView) row(rows, R.id.tv_goods_name, tag + " lamp").findViewById(R.id.iv_goods)).getDrawable() != null);
        // The desk has no picture; posted after the lamp, it becomes the newest.
        goods(me, "recommend", tag + " desk", "S3001", 1);
        ((SmartRefreshLayout) page.findViewById(R.id.public_refreshLayout)).autoRefresh();
        // Newest first: the desk takes position 0, where the lamp's picture was shown before the
        // refresh.
        waitFor("the desk first", () -> texts(rows, R.id.tv_goods_name).equals(Arrays.asList(tag + " desk", tag + " lamp")));
        // The desk's image must be empty, so a rebound row must not keep the lamp's picture.
        assertNull(((ImageView) row(rows, R.id.tv_goods_name, tag + " desk").findViewById(R.id.iv_goods)).getDrawable());
    }

    @Test
    public void aReplyDroppedWithTheKeyboardLeavesATopLevelComment() throws Exception {
        String tag = "m14k-" + System.nanoTime();
        String seller = user("S3001");
        String id = goods(seller, "recommend", tag + " lamp", "S3001", 1).getString("id");
        // Type 3 with parentId 0 is a top-level comment on goods, where the video tests use type
        // 1.
        call("POST", "/app/user/comment", seller, new JSONObject().put("content", tag + " first").put("type", "3").put("parentId", "0").put("targetId", id));
        MarketDetailsActivity m = details(tag + " lamp");
        RecyclerView comments = m.findViewById(R.id.market_rv);
        waitFor("the comment", () -> texts(comments, R.id.tv_message_content).contains(tag + " first"));

        replyDroppedThenComment(m, comments, id, tag + " second");
    }

    @Test
    public void aPictureFromDownloadsJoinsTheGoods() throws Exception {
        user("S3001");
        home();
        // Opened directly with type "0", the recommended kind, after home() has started the
        // logged-in app.
        PublicGoodsActivity p = start(PublicGoodsActivity.class, new Intent().putExtra("type", "0"));
        Intent several = new Intent();
        // The picture comes as a Downloads document inside ClipData, the multi-pick form, rather
        // than as the intent's data.
        several.setClipData(ClipData.newRawUri("", document(DOWNLOADS, "msf:7", picture("m15d-" + System.nanoTime()))));
        pick(p, R.id.tv_way2, several);
        // A count of 2 matches the publish test's count after one picture.
        waitFor("the uploaded picture", () -> ((RecyclerView) p.findViewById(R.id.rcv)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void myPostAndGoodsRemovedElsewhereLeaveNoRowAfterAPull() throws Exception {
        String tag = "m16r-" + System.nanoTime();
        String me = user("S3001");
        String post = post(me, tag + " post", "S3001");
        String lamp = goods(me, "recommend", tag + " lamp", "S3001", 1).getString("id");
        MyPublicActivity a = start(MyPublicActivity.class, new Intent().putExtra("type", 0));
        RecyclerView posts = a.findViewById(R.id.dss_rcv);
        // shown counts laid-out rows, so a stale row left on screen would keep the count at 1.
        waitFor("my post's row", () -> shown(posts) == 1);
        // Deleted on the server behind the screen; only the pull reloads the list.
        call("DELETE", "/app/dynamic/" + post, me, null);
        ((SmartRefreshLayout) a.findViewById(R.id.dss_refreshLayout)).autoRefresh();
        waitFor("no post's row", () -> shown(posts) == 0);

        // A second screen, type 1, whose fragment "2" lists the recommended goods.
        MyPublicActivity b = start(MyPublicActivity.class, new Intent().putExtra("type", 1));
        View page = fragment(b, MyPublicFragment.class, "2").getView();
        RecyclerView rows = page.findViewById(R.id.rcv);
        waitFor("my goods' row", () -> shown(rows) == 1);
        call("DELETE", "/app/goods/" + lamp, me, null);
        ((SmartRefreshLayout) page.findViewById(R.id.public_refreshLayout)).autoRefresh();
        waitFor("no goods' row", () -> shown(rows) == 0);
    }

    /** Logs a new user of S3001 in and opens, from Home's market tab, the details of the goods named. */
    private static MarketDetailsActivity details(String name) throws Exception {
        // A fresh S3001 user, not the seller, views the goods.
        user("S3001");
        HomeActivity home = home();
        RecyclerView good = marketTab(home);
        waitFor("the goods", () -> texts(good, R.id.tv_market_name).contains(name));
        row(good, R.id.tv_market_name, name).findViewById(R.id.rl_market).performClick();
        // The details screen is started with the intent that the market row asked for.
        return start(MarketDetailsActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** The rows a list shows, once laid out. */
    private static int shown(RecyclerView rv) {
        // Runs frames first, because getChildCount counts only rows that have been laid out.
        People.frames();
        return rv.getChildCount();
    }

    @Test
    public void aSellerWithoutANicknameShowsNoneOnARecycledRow() {
        // Two sellers parsed with Gson's lenient single quotes: Ann, then an empty nick name.
        List<MarketBean.RowsBean> rows = new Gson().fromJson("[{price:'100',sysUser:{nickName:'Ann'},sysAttachList:[]},"
                + "{price:'100',sysUser:{nickName:''},sysAttachList:[]}]", new TypeToken<List<MarketBean.RowsBean>>() {}.getType());
        FragmentActivity a = start(FragmentActivity.class, new Intent());
        MarketAdapter adapter = new MarketAdapter(a, rows);
        // The holder is created and bound by hand, outside any RecyclerView, so one holder serves
        // both rows the way a recycled row would.
        MarketAdapter.RecyclerHolder h = adapter.createViewHolder(new FrameLayout(a), 0);
        adapter.bindViewHolder(h, 0);
        assertEquals("Ann", h.tv_market_username.getText().toString());
        adapter.bindViewHolder(h, 1);
        // Binding the second row must overwrite Ann with empty text rather than keep the old name.
        assertEquals("", h.tv_market_username.getText().toString());
    }
}
