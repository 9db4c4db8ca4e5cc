package com.company.schoolsv.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.company.schoolsv.R;

/**
 * A confirm dialog: title, content, a confirm and a cancel button. Build it with initMessageView,
 * then showDialog; the listener decides what each tap does, closeDialog dismisses it. Back and
 * taps outside do not close it.
 */
public class MessageDialog {

    private Dialog dialog;

    public interface onDialogClickListener {
        /** The confirm button. */
        void click(View view);

        /** The cancel button. */
        void cancel(View view);

        /** The content text (e.g. a link to the policy). */
        void content(View view);
    }

    /** The consent form: rich content, buttons 同意并使用 and 不同意并退出. */
    public void initMessageView(Context context, String title, Spanned content, onDialogClickListener listener) {
        build(context, title, content, "同意并使用", "不同意并退出", listener);
    }

    public void initMessageView(Context context, String title, String content, String confirm, String cancel,
                                onDialogClickListener listener) {
        build(context, title, content, confirm, cancel, listener);
    }

    private void build(Context context, String title, CharSequence content, String confirm, String cancel,
                       final onDialogClickListener listener) {
        closeDialog();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
        TextView tvContent = view.findViewById(R.id.tv_dialog_content);
        tvContent.setText(content);
        TextView tvConfirm = view.findViewById(R.id.tv_dialog_confirm);
        tvConfirm.setText(confirm);
        TextView tvCancel = view.findViewById(R.id.tv_dialog_cancel);
        tvCancel.setText(cancel);
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.content(v);
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click(v);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancel(v);
            }
        });
        dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
    }

    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
