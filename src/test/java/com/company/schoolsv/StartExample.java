/*
 * Runs the app's start path on Robolectric, once. It starts SplashActivity, confirms the consent
 * dialog, starts HomeActivity with the intent the splash screen launched, and waits until the
 * recommended feed has items. At each stop it prints the visible texts and draws the window into a
 * PNG.
 */
package com.company.schoolsv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.company.schoolsv.ui.HomeActivity;
import com.company.schoolsv.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start example (not part of the test run): starts the server's stand-in, launches
 * the manifest's launcher as the host would, and prints each screen's visible texts, saving a PNG
 * of each under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /**
     * Counts the screens shown. It numbers both the printed headings and the file names.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        // The server comes up before any activity, since both screens send requests on start.
        TestSupport.server();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        show("first start: the consent dialog", consent.getWindow().getDecorView());
        consent.findViewById(R.id.tv_dialog_confirm).performClick();

        // Confirming the dialog makes the splash screen start the next screen. That intent is
        // replayed here, because Robolectric does not start it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Feed items arrive only after network replies are delivered on the main looper, which
        // waitFor keeps running.
        TestSupport.waitFor("the recommended feed", () -> {
            ViewPager2 feed = home.findViewById(R.id.fl_home_recommend).findViewById(R.id.videoViewPager);
            return feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0;
        });
        show("Home: tabs and the recommended feed", home.getWindow().getDecorView());
    }

    private void show(String title, View root) throws Exception {
        screen++;
        System.out.println("== screen " + screen + ": " + title);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.print(texts);
        int w = 1080, h = 1920;
        // A view tree that was never attached has no size. Measuring it exactly at 1080 by 1920
        // and laying it out gives it one to draw at.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is filled white first, so transparent areas show white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File("target/start/screen-" + screen + ".png");
        // Creates target/start/ on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + file + ")");
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view's whole subtree is skipped, including visible children under a GONE
        // parent.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts come out depth-first in child order, and empty ones are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
