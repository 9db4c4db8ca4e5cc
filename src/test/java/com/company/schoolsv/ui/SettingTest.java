/*
 * Covers the settings screen: showing and clearing the cache size, the update check that downloads
 * an APK and starts the installer, logging out, and cancelling the account. Each test seeds state
 * through `TestSupport` and `SPUtil`, then drives the screens with `start`, `click`, `next` and
 * `waitStarted` from `SignInScreens`. `assertLoggedOut` is shared by the two sign-out paths. It
 * waits for the in-memory flag to drop, checks the stored preferences, and confirms that the
 * server answers 401 to the old token.
 */
package com.company.schoolsv.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Settings: cache, update, log out; cancel the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends SignInScreens {

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // The file sits in a subfolder, so the size shown must include nested directories.
        File cached = new File(BaseApplication.newIns.getCacheDir(), "thumbs/a.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 * 1024 = 3072 bytes, which the screen formats as "3.00KB". After clearing, the
            // screen shows "0MB" and the file is gone.
            out.write(new byte[3 * 1024]);
        }
        SettingActivity settings = start(SettingActivity.class, null);
        TextView size = settings.findViewById(R.id.tv_cache);
        assertEquals("3.00KB", size.getText().toString());
        click(settings, R.id.rl_clear);
        assertEquals("0MB", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void aNewerVersionShowsTheDialogAndDownloadsTheApk() throws Exception {
        start(HomeActivity.class, null);
        SettingActivity settings = start(SettingActivity.class, null);
        assertEquals("V1.2.1", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        click(settings, R.id.rl_update);
        TestSupport.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The installed version is 1.2.1 and the server offers 1.2.2, so the dialog's message
        // starts with the new version.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("发现新版本1.2.2"));
        // Install permission is granted before the positive button is tapped, so the finished
        // download leads to an installer intent.
        shadowOf(BaseApplication.newIns.getPackageManager()).setCanRequestPackageInstalls(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = waitStarted("the installer");
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved under the app's external Download folder with the version in its name.
        // It is compared byte for byte with the file the server serves.
        File apk = new File(BaseApplication.newIns.getExternalFilesDir("Download"), "schoolsv-1.2.2.apk");
        try (InputStream served = new URL("http://schoolsv.oss.campus-video.example:9082/apk/schoolsv-1.2.2.apk").openStream()) {
            assertArrayEquals(readAll(served), Files.readAllBytes(apk.toPath()));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads 8 KB at a time until `read` returns -1. With a non-empty buffer, `read` does not
        // return 0 before the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The app forgets the session but keeps the consent, and the server no longer takes the token. */
    private static void assertLoggedOut(String token) throws Exception {
        BaseApplication app = BaseApplication.newIns;
        TestSupport.waitFor("the logout", () -> !app.isLogin);
        // Empty and missing values both pass for `token` and `userId`.
        assertEquals("", SPUtil.getString(app, "token", ""));
        assertEquals("", SPUtil.getString(app, "userId", ""));
        assertFalse(SPUtil.getBoolean(app, "isLogin", false));
        // The default is `true`, so this passes only if the stored `false` survives logout and has
        // not been removed or reset.
        assertFalse(SPUtil.getBoolean(app, "isFirst", true));
        // The server reports the rejection in the JSON body's `code` field.
        assertEquals(401, TestSupport.call("GET", "/app/user/userInfo", token, null).getInt("code"));
    }

    @Test
    public void logOutForgetsTheUserOnAppAndServer() throws Exception {
        String token = TestSupport.logIn(freshPhone()).getString("token");
        // `isFirst` is set to `false` first so `assertLoggedOut` can tell that logout kept it.
        SPUtil.setBoolean(BaseApplication.newIns, "isFirst", false);
        HomeActivity home = start(HomeActivity.class, null);
        click(home, R.id.tv_tab_my);
        // Waits until the real name fills the My page, so the later change back to the placeholder
        // proves the logout reached that page.
        TestSupport.waitFor("My page", () -> ((TextView) home.findViewById(R.id.tv_my_name)).getText().length() > 0);
        SettingActivity settings = start(SettingActivity.class, null);
        click(settings, R.id.rl_loginout);
        assertLoggedOut(token);
        assertEquals("账户名称", ((TextView) home.findViewById(R.id.tv_my_name)).getText().toString());
    }

    @Test
    public void cancellingTheAccountLogsOut() throws Exception {
        String token = TestSupport.logIn(freshPhone()).getString("token");
        SPUtil.setBoolean(BaseApplication.newIns, "isFirst", false);
        click(start(SettingActivity.class, null), R.id.rl_cancellation);
        Activity cancel = next(CancellationFirstActivity.class);
        click(cancel, R.id.rl_zhuxiao);
        // The account is cancelled only after the confirm button in the dialog is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertLoggedOut(token);
        assertTrue(cancel.isFinishing());
        Activity done = next(CancellationTwoActivity.class);
        // BaseActivity puts the page's layout into its content frame, progress overlay hidden.
        assertEquals(View.GONE, done.findViewById(R.id.rl_pb).getVisibility());
        // `iv_back` is looked up inside `layout_content`, the frame that holds the page's own
        // layout.
        done.findViewById(R.id.layout_content).findViewById(R.id.iv_back).performClick();
        assertTrue(done.isFinishing());
        // Leaving the final page does not restore the session.
        assertFalse(BaseApplication.newIns.isLogin);
    }
}
