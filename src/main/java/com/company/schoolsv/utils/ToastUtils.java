/*
 * Shows toasts with the application context and posts them to the main thread when called from
 * another thread; an empty message, or a call made before BaseApplication.newIns is set, shows
 * nothing.
 */
package com.company.schoolsv.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.company.schoolsv.base.BaseApplication;

/**
 * Toasts shown with the application context, from any thread.
 */
public class ToastUtils {

    public static void showShortToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        if (TextUtils.isEmpty(msg) || BaseApplication.newIns == null) {
            return;
        }
        // On the main thread the toast shows at once; otherwise it is posted, since a Toast needs
        // a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.newIns, msg, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.newIns, msg, duration).show();
                }
            });
        }
    }
}
