/*
 * Exercises the posts screens of the app under Robolectric: users and posts are created through
 * TestSupport.call requests, then real activities are started and their views tapped, and the
 * results are checked both on screen and by reading the server back. The static helpers form a
 * small toolkit: start launches an activity and records its controller in OPEN, which close tears
 * down after each test; item, texts and row bind or lay out RecyclerView rows so their texts can
 * be read and clicked; pick, picture, document and keyboard fake what the phone would hand the
 * screens. Replies arrive asynchronously, so most checks poll through waitFor instead of asserting
 * once. Each test tags its content with System.nanoTime so rows left by earlier runs never match.
 */
package com.company.schoolsv.posts;

import static com.company.schoolsv.TestSupport.call;
import static com.company.schoolsv.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.bean.DynamicStateBannerBean;
import com.company.schoolsv.ui.DynamicStateDetailsActivity;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.MyPublicActivity;
import com.company.schoolsv.ui.NoticShowActivity;
import com.company.schoolsv.ui.PublicDynamicStateActivity;
import com.company.schoolsv.ui.SchoolSearchActivity;
import com.company.schoolsv.ui.fragment.home.dynamicstate.DynamicStateDefaultFragment;
import com.company.schoolsv.utils.SPUtil;
import com.google.gson.Gson;
import com.youth.banner.Banner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** The posts tab, reading a post, publishing and editing one. Helpers shared with MarketTest. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /**
     * Every controller started through start, in start order; static so helpers called from other
     * test classes record into it too, and emptied by close after each test.
     */
    static final List<ActivityController<?>> OPEN = new ArrayList<>();

    @After
    public void close() {
        // Walks backwards so screens started later, such as a details screen opened over home, are
        // torn down before the screens beneath them.
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            try {
                // Catching per controller means one that fails to pause or stop does not leave the
                // ones before it in the list open.
                OPEN.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // Emptied so the next test never tries to tear down controllers that were already
        // destroyed.
        OPEN.clear();
    }

    /** Starts the screen with a copy of the intent, its extras parcelled as between two screens of a phone. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Writing and then reading the intent through a Parcel yields a new Intent, so every extra
        // must survive parcelling just as it must when one screen starts another, and the new
        // activity does not share the caller's Intent object.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds to the start before reading; otherwise createFromParcel would begin reading at
        // the end of what was written.
        p.setDataPosition(0);
        // setup drives the activity through create, start and resume, so its views exist and its
        // first requests are already sent when this returns.
        ActivityController<T> c = Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(p)).setup();
        p.recycle();
        // Recorded so close can destroy it after the test even when the test never finishes it.
        OPEN.add(c);
        return c.get();
    }

    static String phone() {
        // "13" followed by 100000000 plus a value from 0 to 899999998, which is always nine
        // digits, giving an eleven-digit number; a draw of 5, for example, gives "13100000005".
        return "13" + (100000000 + new Random().nextInt(899999999));
    }

    /** Logs a new user in at the school (the device keeps the last one logged in); returns the token. */
    static String user(String school) throws Exception {
        // A fresh random phone logs in a new account each time, so tests do not share likes,
        // follows or favourites.
        String token = TestSupport.logIn(phone()).getString("token");
        // The nickname is built from the first six characters of the token, so the token must be
        // at least six characters long; the school code set here is what the home screen later
        // picks up as the user's school.
        call("PUT", "/app/user/userInfo", token, new JSONObject().put("nickName", "n" + token.substring(0, 6))
                .put("schoolCode", school));
        return token;
    }

    /** Home, once the user's school is stored. */
    static HomeActivity home() {
        // Started with an empty "path" extra, like the other screens started here.
        HomeActivity home = start(HomeActivity.class, new Intent().putExtra("path", ""));
        // The SPUtil default "" counts as not yet stored, so this polls until the home screen has
        // saved a non-empty school code for the logged-in user.
        waitFor("the user", () -> !SPUtil.getString(home, "schoolCode", "").isEmpty());
        return home;
    }

    /** Publishes a post without pictures and returns its id. */
    static String post(String token, String content, String school) throws Exception {
        // An empty attachment list gives a post with text only.
        call("POST", "/app/dynamic", token, new JSONObject().put("content", content).put("schoolCode", school)
                .put("sysAttachList", new JSONArray()));
        // The post request's reply is not used; the id is read back as the newest row of the
        // author's own posts, which relies on that list putting the newest first.
        return mine(token, "/app/user/dynamic/page").getString("id");
    }

    /** The newest of my rows at this list. */
    static JSONObject mine(String token, String path) throws Exception {
        // Takes row 0 of the page's "rows" array, so it throws when the list is empty.
        return call("GET", path, token, null).getJSONArray("rows").getJSONObject(0);
    }

    /** The row at pos as the list's adapter binds it for the user. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View item(RecyclerView rv, int pos) {
        // Raw types let any adapter be driven without knowing its holder type.
        RecyclerView.Adapter a = rv.getAdapter();
        // A fresh holder is created outside layout, so this works for rows that are not on screen;
        // the view is never attached to rv, though, so it has no position in the list's layout.
        RecyclerView.ViewHolder vh = a.createViewHolder(rv, a.getItemViewType(pos));
        // bindViewHolder runs the adapter's own binding for pos, setting the texts and click
        // listeners the user would see.
        a.bindViewHolder(vh, pos);
        return vh.itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The shown texts of a list's rows. */
    static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        // A missing list or adapter yields an empty list, so waitFor conditions can poll before a
        // fragment has inflated its list.
        for (int i = 0; rv != null && rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            // Each row is bound into a new holder, so every call rebinds the whole list; for
            // duplicate texts the earlier row comes first.
            out.add(text(item(rv, i), id));
        }
        return out;
    }

    /** The row showing text: the one on screen (laid out as on a phone), else one bound for it. */
    static View row(RecyclerView rv, int id, String text) {
        // The first row whose text matches exactly; the assertion fails the test with the text in
        // its message when no row matches.
        int i = texts(rv, id).indexOf(text);
        assertTrue(text + " listed", i >= 0);
        View root = rv.getRootView();
        // Measuring and laying out the whole window at 1080 by 1920 makes the RecyclerView attach
        // holders for the rows that fit, as on a phone, so a tap goes to the real attached row.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Gives null for a position outside the laid-out area; such a row is then bound detached
        // through item.
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(i);
        return vh != null ? vh.itemView : item(rv, i);
    }

    static RecyclerView list(Activity a, int parent, int id) {
        View p = a.findViewById(parent);
        // Null while the parent is not inflated yet, such as before a tab's fragment is added, so
        // callers can poll on it.
        return p == null ? null : (RecyclerView) p.findViewById(id);
    }

    static int drawable(ImageView v) {
        // Robolectric's record of the resource the drawable was built from, letting a test compare
        // an icon against R.drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Only sets the text; the send still has to be tapped separately.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Shows or hides the keyboard as the screen measures it: Robolectric's visible frame is the display, so the window grows by the keyboard. */
    static void keyboard(Activity a, boolean shown) {
        View root = a.getWindow().getDecorView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // With a frame bottom of 1000, for example, the window is laid out 1500 high while shown
        // and 1000 high while hidden, so only the gap between layout height and visible frame
        // changes between the two states.
        int h = frame.bottom + (shown ? frame.bottom / 2 : 0);
        root.measure(View.MeasureSpec.makeMeasureSpec(frame.right, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, frame.right, h);
        // Fires the global layout listeners straight away, since nothing draws frames here that
        // would trigger them.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /**
     * Taps reply on the first comment, closes the keyboard, then writes text: it must be a direct
     * comment on the target, its second one.
     */
    static void replyDroppedThenComment(Activity a, RecyclerView comments, String id, String text) throws Exception {
        // Tapping the comment's row makes the screen target that comment for a reply.
        item(comments, 0).findViewById(R.id.rl_comment).performClick();
        // The keyboard goes up, down and up again: closing it after the reply tap is the step
        // under test, and it is raised again so the text is typed and sent with the keyboard up.
        keyboard(a, true);
        keyboard(a, false);
        keyboard(a, true);
        type(a, R.id.edt_bottom, text);
        a.findViewById(R.id.tv_lxmj).performClick();
        waitFor("the direct comment", () -> texts(comments, R.id.tv_message_content).contains(text));
        // parentId=0 counts top-level comments of the post without a token; 2 means the existing
        // first comment plus the new text, so the text did not go in as a reply.
        assertEquals(2, call("GET", "/app/sign/comment/page?targetId=" + id + "&parentId=0", null, null).getInt("total"));
    }

    /** A picture file as a camera or gallery would hand it in. */
    static Uri picture(String name) throws Exception {
        // Written into the app's cache directory as name.png, replacing any earlier file of that
        // name.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // A 64 by 48 RGB image: its contents are irrelevant, it only has to be a PNG the app can
        // decode and compress.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        try (FileOutputStream out = new FileOutputStream(f)) {
            ImageIO.write(img, "png", out);
        }
        return Uri.fromFile(f);
    }

    /** Taps the add tile, then the popup's option, and hands the file to the gallery request; returns the request. */
    static Intent pick(FragmentActivity a, int option, Uri file) {
        // A single picked file arrives as the result's data Uri.
        return pick(a, option, new Intent().setData(file));
    }

    static Intent pick(FragmentActivity a, int option, Intent result) {
        // Granted up front so the screen's permission checks pass without a prompt that nothing
        // here would answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        RecyclerView grid = a.findViewById(R.id.rcv);
        // The add tile is the grid's last item, so the picked files land before it; with one
        // picture the grid holds two items.
        item(grid, grid.getAdapter().getItemCount() - 1).findViewById(R.id.rl_add).performClick();
        // option is a view id inside the popup the add tile just showed, such as R.id.tv_way2 or
        // R.id.tv_way4.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        // The request the option started; the screen must have started it for a result, or this is
        // null and the next line fails.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // Delivers RESULT_OK with result to the activity's onActivityResult under that request's
        // code.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, result);
        // Returned so callers can check what was asked for, such as the video test checking its
        // data Uri.
        return asked.intent;
    }

    /**
     * Authority of the Downloads documents provider, under which the app sees files picked from
     * Downloads.
     */
    static final String DOWNLOADS = "com.android.providers.downloads.documents";

    /** The file as a document of a documents provider at authority, under the document id. */
    static Uri document(String authority, String id, Uri file) throws Exception {
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = authority;
        provider.providerInfo.packageName = authority;
        provider.providerInfo.name = "Documents";
        // Registers a provider at the authority answering DocumentsContract.PROVIDER_INTERFACE,
        // which is what DocumentsContract.isDocumentUri looks for before treating a Uri of that
        // authority as a document.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        Uri doc = DocumentsContract.buildDocumentUri(authority, id);
        // The content resolver serves the file's bytes when the app opens doc; the stream is
        // opened here, so the file must exist when this is called.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(doc, new FileInputStream(file.getPath()));
        return doc;
    }

    /** Opens the school search the screen asked for and picks the school by name. */
    static void pickSchool(Intent asked, String name) {
        // Location is granted so the search screen does not stop to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Started with the very intent the screen recorded, extras included, such as the "type"
        // extra the posts tab sends.
        SchoolSearchActivity search = start(SchoolSearchActivity.class, asked);
        RecyclerView rv = search.findViewById(R.id.rcv);
        waitFor("schools", () -> texts(rv, R.id.tv_school_name).contains(name));
        // Taps the laid-out row's clickable area, as a user would on the named school.
        row(rv, R.id.tv_school_name, name).findViewById(R.id.rl_search_school).performClick();
        // Picking a school finishes the search screen; returning its result to the caller is up to
        // the test.
        assertTrue(search.isFinishing());
    }

    static RecyclerView postsTab(HomeActivity home) {
        // The list lives in a fragment added when the tab is tapped, so it is polled for instead
        // of looked up once.
        home.findViewById(R.id.tv_tab_dynamic).performClick();
        waitFor("the posts tab", () -> list(home, R.id.dsd_refreshLayout, R.id.rcv) != null);
        // Looked up again because the lambda above cannot hand its result out.
        return list(home, R.id.dsd_refreshLayout, R.id.rcv);
    }

    @Test
    public void postsTabShowsHotPostsNoticesMySchoolAndAnotherSchool() throws Exception {
        String tag = "t10-" + System.nanoTime();
        // Two authors post in two schools; the user logged in last, at S1001, is the one the
        // device keeps.
        post(user("S2001"), tag + " harbour", "S2001");
        post(user("S1001"), tag + " riverside", "S1001");
        HomeActivity home = home();
        RecyclerView hot = postsTab(home);
        // The hot list spans schools, so both posts appear there.
        waitFor("hot posts", () -> texts(hot, R.id.tv_content).containsAll(
                java.util.Arrays.asList(tag + " harbour", tag + " riverside")));

        Banner<?, ?> banner = home.findViewById(R.id.dsd_banner);
        waitFor("the notices", () -> banner.getRealCount() == 2);
        // The ViewPager2's first child is its internal RecyclerView, so its pages can be bound and
        // clicked like list rows.
        item((RecyclerView) banner.getViewPager2().getChildAt(0), 1).performClick();
        Intent notice = shadowOf(home).getNextStartedActivity();
        assertEquals(NoticShowActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("Welcome to the campus community", notice.getStringExtra("title"));
        assertTrue(notice.getStringExtra("path").endsWith("/notice/welcome.html"));

        // The school list is a separate fragment list filtered by the chosen school: at first only
        // the S1001 post shows.
        RecyclerView school = list(home, R.id.dss_refreshLayout, R.id.dss_rcv);
        waitFor("my school's posts", () -> texts(school, R.id.tv_content).contains(tag + " riverside"));
        assertFalse(texts(school, R.id.tv_content).contains(tag + " harbour"));
        com.google.android.material.tabs.TabLayout tabs = home.findViewById(R.id.ty_ds);
        // The tab shows the first four characters of the school name followed by "..."; for
        // "Harbour Technical University" that is "Harb...".
        assertEquals("Rive...", text(tabs.getTabAt(1).getCustomView(), R.id.tab_item_text));

        home.findViewById(R.id.iv_select_school).performClick();
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertEquals(SchoolSearchActivity.class.getName(), asked.getComponent().getClassName());
        // The school picker is started with the "type" extra 10000 from the posts tab.
        assertEquals(10000, asked.getIntExtra("type", -1));
        pickSchool(asked, "Harbour Technical University");
        // After the pick, the school list switches to the other school's posts only.
        waitFor("the other school's posts", () -> texts(school, R.id.tv_content).contains(tag + " harbour"));
        assertFalse(texts(school, R.id.tv_content).contains(tag + " riverside"));
        assertEquals("Harb...", text(tabs.getTabAt(1).getCustomView(), R.id.tab_item_text));
    }

    @Test
    public void aNoticeTapOpensTheNoticeShownWhenEntriesWithoutPicturesAreSkipped() {
        FragmentActivity host = start(FragmentActivity.class, new Intent());
        DynamicStateDefaultFragment f = new DynamicStateDefaultFragment();
        // commitNow adds the fragment synchronously, so its banner exists before the data is
        // handed in.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // Calls the fragment's success callback directly with a parsed reply, with no network
        // involved; the first entry has an empty attachment list, the second has one picture.
        f.success("dynamicNotice", new Gson().fromJson("{\"code\":200,\"data\":["
                + "{\"title\":\"no picture\",\"url\":\"http://n/a.html\",\"sysAttachList\":[]},"
                + "{\"title\":\"shown\",\"url\":\"http://n/b.html\",\"sysAttachList\":[{\"url\":\"http://n/b.png\"}]}]}",
                DynamicStateBannerBean.class));
        Banner<?, ?> banner = host.findViewById(R.id.dsd_banner);
        item((RecyclerView) banner.getViewPager2().getChildAt(0), 1).performClick();
        Intent notice = shadowOf(host).getNextStartedActivity();
        assertEquals("shown", notice.getStringExtra("title"));
        assertEquals("http://n/b.html", notice.getStringExtra("path"));
        // Removed before close destroys the host.
        host.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
    }

    @Test
    public void readAPostLikeFavouriteFollowCommentAndReply() throws Exception {
        String tag = "t11-" + System.nanoTime();
        String author = user("S3001");
        // The target is posted between two other posts of the same author, so later checks can
        // tell it from its neighbours.
        post(author, tag + " second", "S3001");
        String id = post(author, tag + " first", "S3001");
        post(author, tag + " third", "S3001");
        // The reader logs in last, so the home screen shows this user.
        String me = user("S1001");
        HomeActivity home = home();
        RecyclerView hot = postsTab(home);
        waitFor("the posts", () -> texts(hot, R.id.tv_content).contains(tag + " first"));

        View card = row(hot, R.id.tv_content, tag + " first");
        card.findViewById(R.id.ll_dianzan).performClick();
        // The post is new, so one like shows "1" on the card itself.
        waitFor("the like", () -> text(card, R.id.ds_tv_dianzan).equals("1"));
        // The comment icon opens the post without its place in the feed.
        card.findViewById(R.id.ll_pinglu).performClick();
        // The feed screen recorded the intent; starting it by hand opens the details screen it
        // asked for.
        DynamicStateDetailsActivity d = start(DynamicStateDetailsActivity.class, shadowOf(home).getNextStartedActivity());

        d.findViewById(R.id.iv_shoucang).performClick();
        // The favourite icon switches to R.drawable.shoucang_s once the server accepts.
        waitFor("the favourite", () -> drawable(d.findViewById(R.id.iv_shoucang)) == R.drawable.shoucang_s);
        d.findViewById(R.id.tv_guanzhu).performClick();
        waitFor("the follow", () -> text(d, R.id.tv_guanzhu).equals("已关注"));

        RecyclerView comments = d.findViewById(R.id.comment_rv);
        type(d, R.id.edt_bottom, tag + " nice");
        d.findViewById(R.id.tv_lxmj).performClick();
        waitFor("the comment", () -> texts(comments, R.id.tv_message_content).contains(tag + " nice"));
        // The comment count label must show the new total of 1.
        waitFor("the total", () -> text(d, R.id.tv_pinglun).equals("评论（1）"));

        // Tapping the comment row targets it, so the next send becomes a reply listed in that
        // comment's child list.
        item(comments, 0).findViewById(R.id.rl_comment).performClick();
        type(d, R.id.edt_bottom, tag + " thanks");
        d.findViewById(R.id.tv_lxmj).performClick();
        waitFor("the reply under its comment", () ->
                texts(item(comments, 0).findViewById(R.id.child_rv), R.id.tv_message_content).contains(tag + " thanks"));
        // The reply stays nested: there is still only one top-level row.
        assertEquals(1, comments.getAdapter().getItemCount());
        waitFor("the new total", () -> text(d, R.id.tv_pinglun).equals("评论（2）"));
        // The feed card behind the details screen must show the new count of two, comment and
        // reply together.
        waitFor("the feed's count", () -> text(row(hot, R.id.tv_content, tag + " first"), R.id.ds_tv_huifu).equals("2"));

        // Read back from the server: the newest favourite is this post, one author is followed,
        // and the post has two comments in total.
        assertEquals(id, mine(me, "/app/user/favorite/dynamic/page").getString("id"));
        assertEquals(1, call("GET", "/app/user/follow/page", me, null).getInt("total"));
        assertEquals(2, call("GET", "/app/sign/comment/total?targetId=" + id, null, null).getInt("data"));

        // The feed keeps the favourite on that post only, not on another row or post of its author.
        row(hot, R.id.tv_content, tag + " first").findViewById(R.id.rl_dynamicstate).performClick();
        DynamicStateDetailsActivity first = start(DynamicStateDetailsActivity.class, shadowOf(home).getNextStartedActivity());
        // A second details screen for the same post starts with the favourite already shown.
        assertEquals(R.drawable.shoucang_s, drawable(first.findViewById(R.id.iv_shoucang)));
        row(hot, R.id.tv_content, tag + " second").findViewById(R.id.rl_dynamicstate).performClick();
        DynamicStateDetailsActivity second = start(DynamicStateDetailsActivity.class, shadowOf(home).getNextStartedActivity());
        // A neighbouring post of the same author shows no favourite but still shows the author
        // followed, since the follow belongs to the author.
        assertEquals(R.drawable.shoucang_us_black, drawable(second.findViewById(R.id.iv_shoucang)));
        assertEquals("已关注", text(second, R.id.tv_guanzhu));
    }

    @Test
    public void publishAPostWithAPictureThenEditIt() throws Exception {
        String tag = "t12-" + System.nanoTime();
        String me = user("S1001");
        HomeActivity home = home();
        postsTab(home);
        // Home starts the editor for a result, so home receives what the editor returns.
        home.findViewById(R.id.ll_public).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        PublicDynamicStateActivity editor = start(PublicDynamicStateActivity.class, asked.intent);
        pick(editor, R.id.tv_way2, picture(tag));
        // Two grid items: the picked picture and the add tile.
        waitFor("the picture", () -> ((RecyclerView) editor.findViewById(R.id.rcv)).getAdapter().getItemCount() == 2);
        type(editor, R.id.edt_content, tag);
        // The next button finishes the editor with the post as JSON in the "data" extra, which
        // carries the user's school.
        editor.findViewById(R.id.tv_next).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("S1001", new JSONObject(shadowOf(editor).getResultIntent().getStringExtra("data")).getString("schoolCode"));
        // Handing the editor's result to home is what sends the picture and the post to the
        // server.
        shadowOf(home).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor("the post", () -> "发布动态成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject post = mine(me, "/app/user/dynamic/page");
        assertEquals(tag, post.getString("content"));
        JSONObject picture = post.getJSONArray("sysAttachList").getJSONObject(0);
        assertEquals("image", picture.getString("type"));
        // The stored picture's url must serve a non-empty body.
        assertTrue(fetch(picture.getString("url")) > 0);

        // MyPublicActivity with type 0 lists the user's own posts.
        MyPublicActivity mine = start(MyPublicActivity.class, new Intent().putExtra("type", 0));
        RecyclerView rows = mine.findViewById(R.id.dss_rcv);
        waitFor("my posts", () -> texts(rows, R.id.tv_content).contains(tag));
        row(rows, R.id.tv_content, tag).findViewById(R.id.tv_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(mine).getNextStartedActivityForResult();
        PublicDynamicStateActivity editor2 = start(PublicDynamicStateActivity.class, edit.intent);
        // The editor opens prefilled with the post's current text.
        assertEquals(tag, ((EditText) editor2.findViewById(R.id.edt_content)).getText().toString());
        type(editor2, R.id.edt_content, tag + " edited");
        editor2.findViewById(R.id.tv_next).performClick();
        // Here the list screen receives the result and sends the update.
        shadowOf(mine).receiveResult(edit.intent, shadowOf(editor2).getResultCode(), shadowOf(editor2).getResultIntent());
        waitFor("the edited post listed", () -> texts(rows, R.id.tv_content).contains(tag + " edited"));
        // The upload bar is hidden again once the update succeeds.
        assertEquals(View.GONE, mine.findViewById(R.id.rl_progress_bar).getVisibility());
        post = mine(me, "/app/user/dynamic/page");
        assertEquals(tag + " edited", post.getString("content"));
        // The edit kept the attachment exactly as it was stored before.
        assertEquals(picture.toString(), post.getJSONArray("sysAttachList").getJSONObject(0).toString());
    }

    @Test
    public void aVideoPostStartedFromAPostReachesHomeAndIsPublished() throws Exception {
        String tag = "t12v-" + System.nanoTime();
        post(user("S2001"), tag + " read", "S2001");
        String me = user("S1001");
        HomeActivity home = home();
        RecyclerView hot = postsTab(home);
        waitFor("the post", () -> texts(hot, R.id.tv_content).contains(tag + " read"));
        row(hot, R.id.tv_content, tag + " read").findViewById(R.id.rl_dynamicstate).performClick();
        DynamicStateDetailsActivity d = start(DynamicStateDetailsActivity.class, shadowOf(home).getNextStartedActivity());
        // The publish button on the details screen; the request is then read from home, so home is
        // the one that starts the editor and receives its result.
        d.findViewById(R.id.ll_public).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        PublicDynamicStateActivity editor = start(PublicDynamicStateActivity.class, asked.intent);

        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), tag + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 2048 zero bytes named .mp4; the length is checked after upload.
            out.write(new byte[2048]);
        }
        // Robolectric's metadata retriever returns this bitmap as the frame at time 0 of that
        // path, so the editor can build a thumbnail for the video.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Option tv_way4 asks for a video, with MediaStore's external video Uri as the request's
        // data.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick(editor, R.id.tv_way4, Uri.fromFile(video)).getData());
        // A video item shows its play icon, and it is the grid's first item.
        waitFor("the video", () -> item(editor.findViewById(R.id.rcv), 0).findViewById(R.id.iv_play).getVisibility() == View.VISIBLE);
        type(editor, R.id.edt_content, tag);
        editor.findViewById(R.id.tv_next).performClick();
        shadowOf(home).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor("the post", () -> "发布动态成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject post = mine(me, "/app/user/dynamic/page");
        assertEquals(tag, post.getString("content"));
        JSONObject attached = post.getJSONArray("sysAttachList").getJSONObject(0);
        assertEquals("video", attached.getString("type"));
        // The served body must be exactly the 2048 bytes that were picked.
        assertEquals(2048, fetch(attached.getString("url")));
    }

    @Test
    public void aPictureFromDownloadsJoinsAPostAndAnUnreadDocumentAddsNothing() throws Exception {
        String tag = "t12d-" + System.nanoTime();
        // An editor started with an empty intent, as for a new post.
        PublicDynamicStateActivity editor = start(PublicDynamicStateActivity.class, new Intent());
        RecyclerView grid = editor.findViewById(R.id.rcv);
        Intent several = new Intent();
        // A multiple pick arrives as ClipData instead of a data Uri; here it holds one Downloads
        // document with an "msf:" id.
        several.setClipData(ClipData.newRawUri("", document(DOWNLOADS, "msf:12", picture(tag))));
        pick(editor, R.id.tv_way2, several);
        waitFor("the picture from Downloads", () -> grid.getAdapter().getItemCount() == 2);
        pick(editor, R.id.tv_way2, picture(tag + "-2"));
        // A plain file Uri then adds a second picture, making three items with the add tile.
        waitFor("the second picture", () -> grid.getAdapter().getItemCount() == 3);
        // A document of the external storage provider, which must leave the grid as it is.
        pick(editor, R.id.tv_way2, document("com.android.externalstorage.documents", "primary:x.png", picture(tag + "-3")));
        // Waits until no thread named gdcompress is alive, so that pick's background compression
        // is over before counting.
        waitFor("the compression", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("gdcompress")));
        // Runs whatever the compression posted back to the main thread before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void aPostTakesTheLocationWhenOnlyBackgroundLocationIsDeclined() throws Exception {
        // Foreground location is granted and GPS reports a last fix of latitude 23.5, longitude
        // 113.25.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.5);
        fix.setLongitude(113.25);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        PublicDynamicStateActivity editor = start(PublicDynamicStateActivity.class, new Intent());
        // The editor asks for background location as it starts, which is the permission declined
        // here.
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, asked.requestedPermissions[0]);
        // Answers that request with a denial, as the system would hand it back.
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        type(editor, R.id.edt_content, "here");
        editor.findViewById(R.id.tv_next).performClick();
        // The published data still carries the fix: its latitude is the string "23.5".
        assertEquals("23.5", new JSONObject(shadowOf(editor).getResultIntent().getStringExtra("data")).getString("latitude"));
    }

    @Test
    public void aFailedEditOfMyPostHidesTheUploadBar() throws Exception {
        String tag = "t12f-" + System.nanoTime();
        String me = user("S1001");
        String id = post(me, tag, "S1001");
        // Home is opened only so the user's school is stored; the screen itself is not used.
        home();
        MyPublicActivity mine = start(MyPublicActivity.class, new Intent().putExtra("type", 0));
        RecyclerView rows = mine.findViewById(R.id.dss_rcv);
        waitFor("my post", () -> texts(rows, R.id.tv_content).contains(tag));
        // The picture added in the editor is gone from the phone before its upload.
        row(rows, R.id.tv_content, tag).findViewById(R.id.tv_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(mine).getNextStartedActivityForResult();
        PublicDynamicStateActivity editor = start(PublicDynamicStateActivity.class, edit.intent);
        // The picture is deleted after being added but before the post is sent.
        Uri gone = picture(tag);
        pick(editor, R.id.tv_way2, gone);
        waitFor("the picture", () -> ((RecyclerView) editor.findViewById(R.id.rcv)).getAdapter().getItemCount() == 2);
        assertTrue(new File(gone.getPath()).delete());
        editor.findViewById(R.id.tv_next).performClick();
        shadowOf(mine).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The failed upload shows its toast, and the upload bar must be hidden afterwards.
        waitFor("the failed upload", () -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, mine.findViewById(R.id.rl_progress_bar).getVisibility());
        // The post is removed elsewhere while it is edited: its update fails.
        row(rows, R.id.tv_content, tag).findViewById(R.id.tv_edit).performClick();
        // A second edit is opened, and the post is deleted through the API before it is saved.
        edit = shadowOf(mine).getNextStartedActivityForResult();
        PublicDynamicStateActivity editor2 = start(PublicDynamicStateActivity.class, edit.intent);
        call("DELETE", "/app/dynamic/" + id, me, null);
        editor2.findViewById(R.id.tv_next).performClick();
        shadowOf(mine).receiveResult(edit.intent, shadowOf(editor2).getResultCode(), shadowOf(editor2).getResultIntent());
        // The update of a deleted post fails, and the bar must still end up hidden.
        waitFor("the failed update", () -> mine.findViewById(R.id.rl_progress_bar).getVisibility() == View.GONE);
    }

    /** The size of what the storage stand-in serves at url. */
    static int fetch(String url) throws Exception {
        // Fetched without a token; the response is closed by try-with-resources.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            // A non-2xx reply gives -1, otherwise the body's length in bytes.
            return r.isSuccessful() ? r.body().bytes().length : -1;
        }
    }

    static Fragment fragment(FragmentActivity a, Class<?> type, String arg) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // With arg null the first fragment of the type is taken; otherwise its "default"
            // argument must equal arg, and such a fragment must have arguments.
            if (type.isInstance(f) && (arg == null || arg.equals(f.getArguments().getString("default")))) {
                return f;
            }
        }
        // Null when no fragment matches.
        return null;
    }

    @Test
    public void aReplyDroppedWithTheKeyboardLeavesADirectComment() throws Exception {
        String tag = "t11k-" + System.nanoTime();
        String author = user("S3001");
        String id = post(author, tag, "S3001");
        // The author adds a top-level comment (type "2", parentId "0") on the post through the
        // API, so the first row of the comment list belongs to it.
        call("POST", "/app/user/comment", author, new JSONObject().put("content", tag + " first").put("type", "2").put("parentId", "0").put("targetId", id));
        // The reader's token is not kept: home and details use the device's last logged-in user.
        user("S1001");
        HomeActivity home = home();
        RecyclerView hot = postsTab(home);
        waitFor("the post", () -> texts(hot, R.id.tv_content).contains(tag));
        row(hot, R.id.tv_content, tag).findViewById(R.id.rl_dynamicstate).performClick();
        DynamicStateDetailsActivity d = start(DynamicStateDetailsActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView comments = d.findViewById(R.id.comment_rv);
        waitFor("the comment", () -> texts(comments, R.id.tv_message_content).contains(tag + " first"));

        // The reply target is dropped with the keyboard, so the text becomes the post's second
        // direct comment.
        replyDroppedThenComment(d, comments, id, tag + " second");
    }
}
