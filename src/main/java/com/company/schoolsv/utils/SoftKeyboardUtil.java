package com.company.schoolsv.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers: whether it is showing, a toggle, and a listener on its height.
 */
public class SoftKeyboardUtil {

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int height, boolean visible);
    }

    /** Height the keyboard covers at the bottom of the window, 0 when it is hidden. */
    private static int keyboardHeight(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decor.getWindowVisibleDisplayFrame(rect);
        int covered = decor.getRootView().getHeight() - rect.bottom;
        // A few dozen pixels are the navigation bar, not a keyboard.
        return covered > decor.getRootView().getHeight() / 5 ? covered : 0;
    }

    public static boolean isSoftShowing(Context context) {
        return keyboardHeight((Activity) context) > 0;
    }

    /** Shows the keyboard when it is hidden and hides it when it is shown. */
    public static void showSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void observeSoftKeyboard(Context context, final OnSoftKeyboardChangeListener listener) {
        final Activity activity = (Activity) context;
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    int lastHeight = -1;

                    @Override
                    public void onGlobalLayout() {
                        int height = keyboardHeight(activity);
                        if (height != lastHeight) {
                            lastHeight = height;
                            listener.onSoftKeyBoardChange(height, height > 0);
                        }
                    }
                });
    }
}
