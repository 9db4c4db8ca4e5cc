/*
 * Robolectric tests of SplashActivity. On the first start it shows a consent dialog, and
 * confirming opens Home and stores isFirst as false. Later starts, with isFirst preset to false,
 * refresh the token with the server, count down 3, 2, 1 and then open Home, passing on the
 * intent's type and id. A failed refresh logs out but still opens Home. Time moves only through
 * SystemClock.sleep and the idle and idleFor calls on the main looper's shadow, so each assertion
 * runs at a known point of the countdown.
 */
package com.company.schoolsv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.company.schoolsv.R;
import com.company.schoolsv.TestSupport;
import com.company.schoolsv.base.BaseApplication;
import com.company.schoolsv.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Consent on the first start; later starts refresh the token, count down and open Home. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest extends SignInScreens {

    @Test
    public void firstStartAsksConsentThenOpensHome() {
        SplashActivity splash = start(SplashActivity.class, null);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.tv_dialog_confirm).performClick();
        // The confirm click starts Home at once, so no wait is needed before reading the started
        // intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(consent.isShowing());
        assertTrue(splash.isFinishing());
        // The default is true, so reading false proves that the flag was written.
        assertFalse(SPUtil.getBoolean(splash, "isFirst", true));
    }

    @Test
    public void laterStartRefreshesTokenCountsDownAndOpensHomeWithTheSharedItem() throws Exception {
        BaseApplication app = BaseApplication.newIns;
        String phone = freshPhone();
        String oldToken = TestSupport.logIn(phone).getString("token");
        // Skips the consent dialog, as on any start after the first.
        SPUtil.setBoolean(app, "isFirst", false);
        // A shared item's type and id must reach Home unchanged.
        Intent shared = new Intent(app, SplashActivity.class).putExtra("type", "1").putExtra("id", "42");
        SplashActivity splash = start(SplashActivity.class, shared);
        assertNull(ShadowDialog.getLatestDialog());
        TextView count = splash.findViewById(R.id.splash_downtime);
        // The token is read right after "3" shows, so the countdown is expected to start only
        // after the refresh has stored the new token.
        TestSupport.waitFor("the refreshed token", () -> "3".equals(count.getText().toString()));
        String token = SPUtil.getString(app, "token", "");
        assertNotEquals(oldToken, token);
        JSONObject me = TestSupport.call("GET", "/app/user/userInfo", token, null);
        assertEquals(200, me.getInt("code"));
        assertEquals(phone, me.getJSONObject("data").getString("phone"));

        // As on a device, the tick comes a few ms late: 1995 ms left still reads 2.
        SystemClock.sleep(1005);
        // Runs the tasks now due after the sleep; the tick that arrives late must still show 2,
        // not 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", count.getText().toString());
        // At 1 second left, Home has not been started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // One more second ends the countdown and opens Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("type"));
        assertEquals("42", home.getStringExtra("id"));
        assertTrue(splash.isFinishing());
        assertTrue(app.isLogin);
    }

    @Test
    public void failedRefreshLogsOutStillOpensHomeAndKeepsTheConsent() throws Exception {
        BaseApplication app = BaseApplication.newIns;
        TestSupport.logIn(freshPhone());
        SPUtil.setBoolean(app, "isFirst", false);
        // The stored code is replaced with one the server refuses, so the refresh on start fails.
        SPUtil.setString(app, "code", "000000-expired");
        SplashActivity splash = start(SplashActivity.class, null);
        TestSupport.waitFor("the logout", () -> !app.isLogin);
        assertEquals("", SPUtil.getString(app, "token", ""));
        assertFalse(SPUtil.getBoolean(app, "isLogin", false));
        // Three seconds cover the whole countdown even after a failed refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The next start of a logged-out user: no consent dialog again, the refresh fails, Home opens.
        SplashActivity again = start(SplashActivity.class, null);
        // The logout keeps isFirst false, so the consent is not asked again.
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.waitFor("the countdown", () -> "3".equals(((TextView) again.findViewById(R.id.splash_downtime)).getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
