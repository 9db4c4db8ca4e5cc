package com.company.schoolsv.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.company.schoolsv.TestSupport;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the sign-in, profile and settings tests: screens started as the app starts them, closed after each test. */
public abstract class SignInScreens {
    private final List<ActivityController<?>> started = new ArrayList<>();

    static String freshPhone() {
        return "138" + String.format("%08d", Math.abs(System.nanoTime()) % 100000000L);
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        TestSupport.server();
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Starts the screen the app asked for next, asserting its class. */
    <T extends Activity> T next(Class<T> type) {
        Intent intent = waitStarted(type.getSimpleName());
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return start(type, intent);
    }

    /** Waits for the next screen the app starts (replies arrive on the main looper). */
    static Intent waitStarted(String what) {
        final Intent[] got = new Intent[1];
        TestSupport.waitFor(what, () -> (got[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return got[0];
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Stale screens would still hear the events of the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop();
            } catch (RuntimeException ignored) {
                // already paused or stopped
            }
            try {
                c.destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
    }
}
