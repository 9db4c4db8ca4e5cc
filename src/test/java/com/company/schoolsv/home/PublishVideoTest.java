/*
 * Drives publishing from HomeActivity. The publish tab opens a content picker, and the test
 * answers it with a small file from the cache directory, fills in the text of the dialog that
 * follows and picks the first school in SchoolSearchActivity. One test follows a successful
 * publish to the server, checks the stored bytes and content, and waits for My page's count and
 * the recommend feed to update without the hidden feed playing or counting a view. The other
 * expires the token before the upload, then checks for the toast, for no HomeUpdateEventBus and
 * for a hidden progress layout.
 */
package com.company.schoolsv.home;

import static com.company.schoolsv.home.VideoFeedTest.page;
import static com.company.schoolsv.home.VideoFeedTest.phone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.bean.event.updateData.HomeUpdateEventBus;
import com.company.schoolsv.people.People;
import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.SchoolSearchActivity;
import com.company.schoolsv.utils.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Publishing a video from Home. */
@RunWith(RobolectricTestRunner.class)
public class PublishVideoTest {

    /** Counts the feeds' reload announcements. */
    public static class Updates {
        /**
         * Incremented once per HomeUpdateEventBus delivered to on(); it only counts while the
         * object is registered on a bus.
         */
        public int count;

        @Subscribe
        public void on(HomeUpdateEventBus event) {
            count++;
        }
    }

    /**
     * Depth-first search from v for the first EditText, returning null when neither v nor any
     * descendant is one. It reaches the dialog's text field without knowing its id.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** Picks the file as the gallery would, writes the text and picks the nearest school. */
    private static void publish(HomeActivity home, File file, String content) {
        // The publish tab must start a content picker for result; the test answers that request
        // with the file's Uri as if the user had chosen it.
        home.findViewById(R.id.tv_tab_publish).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Picking the file brings up a dialog: the text goes into its first EditText, and the
        // positive button confirms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(content);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm run before the school search request is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult school = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(10003, school.requestCode);
        assertEquals(10003, school.intent.getIntExtra("type", -1));
        // Location permissions are granted before the search activity is built, because the next
        // line sets it up in full.
        shadowOf(BaseApplication.newIns).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SchoolSearchActivity search = Robolectric.buildActivity(SchoolSearchActivity.class, school.intent).setup().get();
        RecyclerView schools = search.findViewById(R.id.rcv);
        // The first row is taken as the school, and the method returns right after the tap without
        // waiting for the upload.
        TestSupport.waitFor("the schools", () -> schools.findViewHolderForAdapterPosition(0) != null);
        schools.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_search_school).performClick();
    }

    private static File clip(HomeActivity home) throws Exception {
        // The name carries a random phone() so each call writes a new file. The content is plain
        // text, not a real video, and differs per call so the stored copy can be matched byte for
        // byte.
        File file = new File(home.getCacheDir(), "clip" + phone() + ".mp4");
        Files.write(file.toPath(), ("not really a video " + phone()).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void publishedVideoIsStoredAndShowsInMyVideosAndTheFeed() throws Exception {
        // Every media source reports a 1000 ms duration, so the player shadow accepts the text
        // file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String token = TestSupport.logIn(phone()).getString("token");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_tab_my).performClick();
        TextView mine = home.findViewById(R.id.tv_zuopin);
        // Before publishing, the label on My page has no count; after it, the same label followed
        // by " 1" is awaited.
        TestSupport.waitFor("my videos", () -> "短视频".equals(mine.getText().toString()));
        File file = clip(home);
        String content = "my clip " + phone();
        publish(home, file, content);

        // The server is polled until the user has exactly one video. A failed call ends the wait
        // with an AssertionError rather than counting as not yet.
        TestSupport.waitFor("the video published", () -> {
            try {
                return TestSupport.call("GET", "/app/user/video/page", token, null).getInt("total") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject row = TestSupport.call("GET", "/app/user/video/page", token, null).getJSONArray("rows").getJSONObject(0);
        assertEquals(content, row.getString("content"));
        try (InputStream in = new URL(row.getString("playUrl")).openStream()) {
            // The buffer is one byte longer than the file, so if the server returned extra bytes,
            // n could exceed the file length and the comparison would fail.
            byte[] stored = new byte[(int) file.length() + 1];
            int n = in.read(stored);
            assertArrayEquals(Files.readAllBytes(file.toPath()), java.util.Arrays.copyOf(stored, n));
        }
        TestSupport.waitFor("my videos updated", () -> {
            // Each check first advances the main looper by 200 ms so updates posted with a delay
            // get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "短视频 1".equals(mine.getText().toString());
        });
        // The feed reloads behind My page: it neither plays nor counts a view until Home is shown.
        TestSupport.waitFor("the feed updated", () -> content.equals(
                page(home, R.id.fl_home_recommend, 0).tv_user_desc.getText().toString()));
        People.settled();
        assertFalse(People.shows(page(home, R.id.fl_home_recommend, 0).playerView, true));
        // With a null token, the counts are read without a user.
        assertEquals("0", VideoFeedTest.video(row.getString("id"), null).getJSONObject("xyTargetCount").getString("browseCount"));
        home.findViewById(R.id.tv_tab_home).performClick();
        TestSupport.waitFor("the feed playing", () -> People.shows(page(home, R.id.fl_home_recommend, 0).playerView, true));
    }

    @Test
    public void aFailedPublishSaysWhyAndAnnouncesNoNewVideo() throws Exception {
        TestSupport.logIn(phone());
        // Updates is registered on the process-wide default bus and unregistered in finally, so it
        // sees this publish's events but does not go on counting in later tests.
        Updates updates = new Updates();
        EventBus.getDefault().register(updates);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // The session has expired by the time the video is sent.
            SPUtil.setString(BaseApplication.newIns, "token", "expired");
            publish(home, clip(home), "never " + phone());
            TestSupport.waitFor("the refusal", () -> "please log in".equals(ShadowToast.getTextOfLatestToast()));
            // Idling after the toast runs any announcement still queued, so a count of 0 means
            // none was posted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, updates.count);
            assertEquals(View.GONE, home.findViewById(R.id.rl_pb).getVisibility());
        } finally {
            EventBus.getDefault().unregister(updates);
        }
    }
}
