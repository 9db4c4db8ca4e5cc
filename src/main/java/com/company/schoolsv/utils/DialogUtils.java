/*
 * Wraps a caller-supplied view in a non-cancelable AlertDialog. initDialog must run first;
 * showDialog and closeDialog do nothing until it has. Every listed child id forwards its clicks to
 * the single listener, which tells them apart by the clicked View.
 */
package com.company.schoolsv.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.company.schoolsv.R;

public class DialogUtils {
    Context context;
    AlertDialog dialog;

    public void initDialog(Context ctx, View view, int[] id, onDialogClickListener listener) {
        context = ctx;
        dialog = new AlertDialog.Builder(ctx, R.style.dialog_normal)
                .setView(view)
                .setCancelable(false)
                .create();
        for (int i = 0; i < id.length; i++) {
            view.findViewById(id[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.click(v);
                }
            });
        }
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
            // Width is set after show() to about 95% of the screen, with division first: a
            // 1080-pixel screen gives 1080/100*95 = 950, not 1026.
            dialog.getWindow().setLayout(getScreenWidth(context) / 100 * 95, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface onDialogClickListener {
        void click(View view);
    }
}
