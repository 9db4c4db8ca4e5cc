/*
 * Exercises profile editing and the school picker against the backend reached through
 * `TestSupport`, using native graphics so that real bitmaps are drawn, encoded and decoded. The
 * helpers fake a GPS fix, wait for the school list to hold a given number of rows, read the name
 * from a row, and carry a picked picture through the gallery result and the uCrop activity back
 * into `UserInfoActivity`. The first test edits every field, uploads an avatar and a background,
 * saves, and checks the server record, the stored images and the My page. The second checks the
 * order of save validation and the school the server returns. The third opens the picker once for
 * each caller type and checks that exactly one school event of the matching class is posted.
 */
package com.company.schoolsv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.base.BaseStatusData;
import com.company.schoolsv.bean.event.school.CallDynamicStateSchoolEventBus;
import com.company.schoolsv.bean.event.school.CallMarketSchoolEventBus;
import com.company.schoolsv.bean.event.school.CallPublicDynamicStateSchoolEventBus;
import com.company.schoolsv.bean.event.school.CallPublicGoodsSchoolEventBus;
import com.company.schoolsv.bean.event.school.CallPublicVideoSchoolEventBus;
import com.company.schoolsv.bean.event.school.CallUserInfoSchoolEventBus;
import com.company.schoolsv.utils.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Edit the profile (school, sex, avatar and background upload), pick a school near the current location. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends SignInScreens {

    /** Hears every event, as the screens that opened the school picker do. */
    public static class Heard {
        /**
         * Events are kept in arrival order, and the picker test clears the list before each pick
         * so only that pick's events are counted.
         */
        final List<Object> events = new ArrayList<>();

        /**
         * EventBus delivers by the event's type hierarchy, so a parameter of type `Object`
         * receives every posted event.
         */
        @Subscribe
        public void on(Object event) {
            events.add(event);
        }
    }

    /**
     * The view must be an `EditText`, or the cast throws.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Grants both location permissions, enables the GPS provider and pushes one fix stamped with
     * the current time into the shadow `LocationManager`.
     */
    private static void standAt(double lat, double lng) {
        Context app = BaseApplication.newIns;
        shadowOf(BaseApplication.newIns).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
    }

    /**
     * Waits until the adapter holds exactly `rows` items and at least one child is laid out,
     * because callers read rows through `getChildAt`.
     */
    private static RecyclerView schools(SchoolSearchActivity picker, int rows) {
        RecyclerView rcv = picker.findViewById(R.id.rcv);
        TestSupport.waitFor(rows + " schools", () -> rcv.getAdapter().getItemCount() == rows && rcv.getChildCount() > 0);
        return rcv;
    }

    /**
     * `row` is the index of a laid-out child, not an adapter position, so it matches list order
     * only while the first item is the first child.
     */
    private static String name(RecyclerView rcv, int row) {
        return ((TextView) rcv.getChildAt(row).findViewById(R.id.tv_school_name)).getText().toString();
    }

    /** Picks a picture from the gallery for the open photo popup; it is cropped, compressed and uploaded. */
    private void pickPicture(UserInfoActivity info, File picture) {
        // `tv_way2` in the photo popup takes the gallery route, which the next assertion checks by
        // its `ACTION_GET_CONTENT` action.
        shadowOf(BaseApplication.newIns).getLatestPopupWindow().getContentView().findViewById(R.id.tv_way2).performClick();
        Intent gallery = waitStarted("the gallery");
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery answer is a `file:` URI to the PNG written by the test.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropping = waitStarted("the crop screen");
        // The crop intent is run as a real `UCropActivity`, and its result code and data are then
        // passed back to the profile screen as the system would do.
        Activity crop = start(com.yalantis.ucrop.UCropActivity.class, cropping);
        TestSupport.waitFor("the crop", crop::isFinishing);
        shadowOf(info).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static Bitmap fetch(String url) throws Exception {
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            byte[] bytes = r.body().bytes();
            // JPEG data begins with the `0xFF 0xD8` start marker, so only the first byte is
            // checked before decoding.
            assertEquals((byte) 0xFF, bytes[0]); // a JPEG
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    @Test
    public void profileEditSavesSchoolSexAndUploadedPicturesThatComeBackOnMyPage() throws Exception {
        BaseApplication app = BaseApplication.newIns;
        String token = TestSupport.logIn(freshPhone()).getString("token");
        HomeActivity home = start(HomeActivity.class, null);
        standAt(31.03, 121.44);
        File picture = new File(app.getFilesDir(), "picked.png");
        // A solid 1200×900 PNG goes in, and later both stored images are asserted to be 800×800
        // JPEGs. The aspect ratio therefore changes on the way through crop, compression and
        // upload.
        Bitmap drawn = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.rgb(30, 140, 60));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        UserInfoActivity info = start(UserInfoActivity.class, null);
        type(info, R.id.tv_nickname, "Ann Lee");
        type(info, R.id.tv_sign, "Runs at dawn");
        click(info, R.id.rl_sex);
        // `tv_sex2` is the second popup choice. The form shows it at once, and after saving the
        // server holds it as "1".
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sex2).performClick();
        assertEquals("女", ((TextView) info.findViewById(R.id.tv_sex_v)).getText().toString());

        click(info, R.id.rl_school);
        SchoolSearchActivity picker = next(SchoolSearchActivity.class);
        type(picker, R.id.search_edt_search, "Harbour");
        click(picker, R.id.tv_search);
        // Searching "Harbour" leaves one row. Tapping it closes the picker and fills the form with
        // that school, whose code the server later holds as S2001.
        schools(picker, 1).getChildAt(0).findViewById(R.id.rl_search_school).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("Harbour Technical University", ((TextView) info.findViewById(R.id.tv_school)).getText().toString());

        click(info, R.id.iv_header);
        pickPicture(info, picture);
        // The avatar upload is done once `imageResult` holds a URL. The background upload is done
        // once `rl_add` is hidden.
        TestSupport.waitFor("the avatar upload", () -> info.imageResult.startsWith("http"));
        click(info, R.id.rl_add);
        pickPicture(info, picture);
        TestSupport.waitFor("the background upload", () -> info.findViewById(R.id.rl_add).getVisibility() == View.GONE);

        click(info, R.id.tv_title_save);
        TestSupport.waitFor("the save", info::isFinishing);
        // The saved profile is read back from the server with the same token, not from the app's
        // state.
        JSONObject me = TestSupport.call("GET", "/app/user/userInfo", token, null).getJSONObject("data");
        assertEquals("Ann Lee", me.getString("nickName"));
        assertEquals("Runs at dawn", me.getString("signInfo"));
        assertEquals("1", me.getString("sex"));
        assertEquals("S2001", me.getString("schoolCode"));
        assertEquals(info.imageResult, me.getString("avatar"));
        assertEquals(info.imageBgResult, me.getString("background"));
        // Downloads each stored picture and checks its size as a decoded bitmap.
        for (String url : new String[]{me.getString("avatar"), me.getString("background")}) {
            Bitmap stored = fetch(url);
            assertEquals(800, stored.getWidth());
            assertEquals(800, stored.getHeight());
        }
        // Saving the profile leaves the user logged in.
        assertTrue(app.isLogin);

        click(home, R.id.tv_tab_my);
        View my = home.findViewById(R.id.fl_page);
        TextView name = my.findViewById(R.id.tv_my_name);
        // Waits for the new nickname on the My page before checking the school and signature shown
        // beside it.
        TestSupport.waitFor("My page", () -> "Ann Lee".equals(name.getText().toString()));
        assertEquals("Harbour Technical University", ((TextView) my.findViewById(R.id.tv_school)).getText().toString());
        assertEquals("Runs at dawn", ((TextView) my.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void profileSaveChecksNameSignAndSchoolAndKeepsTheServersSchool() throws Exception {
        BaseApplication app = BaseApplication.newIns;
        String token = TestSupport.logIn(freshPhone()).getString("token");
        // The school is set on the server before any screen opens, so the app can only learn it
        // from the server.
        TestSupport.call("PUT", "/app/user/userInfo", token, new JSONObject().put("schoolCode", "S1001"));
        start(HomeActivity.class, null);
        // `HomeActivity` copies the server's school code into preferences, and the profile screen
        // reads it from there.
        TestSupport.waitFor("the stored school", () -> "S1001".equals(SPUtil.getString(app, "schoolCode", "")));

        UserInfoActivity info = start(UserInfoActivity.class, null);
        assertEquals("Riverside University", ((TextView) info.findViewById(R.id.tv_school)).getText().toString());
        // Validation runs in order: the empty nickname is reported first, then the empty
        // signature, and the screen stays open after each toast.
        type(info, R.id.tv_nickname, "");
        click(info, R.id.tv_title_save);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(info, R.id.tv_nickname, "Bo");
        type(info, R.id.tv_sign, "");
        click(info, R.id.tv_title_save);
        assertEquals("请输入签名", ShadowToast.getTextOfLatestToast());
        type(info, R.id.tv_sign, "Hi");
        click(info, R.id.tv_title_save);
        TestSupport.waitFor("the save", info::isFinishing);
        assertEquals("Hi", TestSupport.call("GET", "/app/user/userInfo", token, null).getJSONObject("data").getString("signInfo"));

        // Once the stored code is cleared, saving is refused with the choose-school toast and the
        // screen stays open, although the server still holds S1001.
        SPUtil.setString(app, "schoolCode", "");
        UserInfoActivity noCode = start(UserInfoActivity.class, null);
        click(noCode, R.id.tv_title_save);
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        assertFalse(noCode.isFinishing());
    }

    @Test
    public void schoolPickerListsNearbySchoolsByNameAndAnswersEachCaller() {
        // The fix is placed so that the expected nearest-first order of the five schools holds.
        standAt(39.99, 116.32);
        Object[][] callers = {
                {BaseStatusData.CALL_SCHOOL_SELECT_DYNAMICSTATE, CallDynamicStateSchoolEventBus.class},
                {BaseStatusData.CALL_SCHOOL_SELECT_MARKET, CallMarketSchoolEventBus.class},
                {BaseStatusData.CALL_SCHOOL_SELECT_USERINFO, CallUserInfoSchoolEventBus.class},
                {BaseStatusData.CALL_SCHOOL_SELECT_PUBLIC_VIDEO, CallPublicVideoSchoolEventBus.class},
                {BaseStatusData.CALL_SCHOOL_SELECT_PUBLIC_GOODS, CallPublicGoodsSchoolEventBus.class},
                {BaseStatusData.CALL_SCHOOL_SELECT_PUBLIC_DYNAMICSTATE, CallPublicDynamicStateSchoolEventBus.class}};
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        try {
            for (Object[] caller : callers) {
                SchoolSearchActivity picker = start(SchoolSearchActivity.class,
                        new Intent(BaseApplication.newIns, SchoolSearchActivity.class).putExtra("type", (int) caller[0]));
                // Opened: every school, nearest first.
                RecyclerView rcv = schools(picker, 5);
                assertEquals("Riverside University", name(rcv, 0));
                assertEquals("Riverside Normal College", name(rcv, 1));
                // The search "normal" narrows the list to one row.
                type(picker, R.id.search_edt_search, "normal");
                click(picker, R.id.tv_search);
                rcv = schools(picker, 1);
                // Clears the list just before the tap so only events from this pick are counted.
                heard.events.clear();
                rcv.getChildAt(0).findViewById(R.id.rl_search_school).performClick();
                assertTrue(picker.isFinishing());
                Object answer = null;
                // Only events whose class name contains `.school.Call` count as answers. The
                // `null` check fails if a second one arrives, and the final assertion requires
                // that class to match this caller's type.
                for (Object e : heard.events) {
                    if (e.getClass().getName().contains(".school.Call")) {
                        assertEquals(null, answer);
                        answer = e;
                    }
                }
                assertEquals(caller[1], answer.getClass());
            }
        } finally {
            // The default EventBus lives for the whole process, so the subscriber is removed even
            // when an assertion fails.
            EventBus.getDefault().unregister(heard);
        }
    }
}
