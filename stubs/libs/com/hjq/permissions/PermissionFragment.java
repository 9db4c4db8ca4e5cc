// Part of the XXPermissions stand-in (com.hjq.permissions, not served): headless fragment that asks the platform and routes the answer back.
package com.hjq.permissions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks in steps, as the platform wants: the dialog permissions, then background location on its own
 * (Android 10+), then the install permission in the system settings (Android 8+).
 */
@SuppressWarnings("deprecation")
public class PermissionFragment extends Fragment {
    private static final int STEP_DIALOG = 1, STEP_BACKGROUND = 2, STEP_SETTINGS = 3;

    private List<String> permissions;
    private OnPermissionCallback callback;

    static void start(FragmentActivity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment f = new PermissionFragment();
        f.permissions = permissions;
        f.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(f, "xxpermissions-" + f.hashCode())
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) { // re-created by the system: the caller is gone
            remove();
            return;
        }
        next(STEP_DIALOG);
    }

    private void next(int step) {
        List<String> denied = XXPermissions.denied(requireContext(), permissions);
        if (step <= STEP_DIALOG) {
            List<String> ask = new ArrayList<>(denied);
            ask.remove(Permission.REQUEST_INSTALL_PACKAGES);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ask.remove(Permission.ACCESS_BACKGROUND_LOCATION);
            if (!ask.isEmpty()) {
                requestPermissions(ask.toArray(new String[0]), STEP_DIALOG);
                return;
            }
        }
        if (step <= STEP_BACKGROUND && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && denied.contains(Permission.ACCESS_BACKGROUND_LOCATION)) {
            requestPermissions(new String[]{Permission.ACCESS_BACKGROUND_LOCATION}, STEP_BACKGROUND);
            return;
        }
        if (step <= STEP_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && denied.contains(Permission.REQUEST_INSTALL_PACKAGES)) {
            try {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + requireContext().getPackageName())), STEP_SETTINGS);
                return;
            } catch (ActivityNotFoundException ignored) {
                // no settings page: reported as denied
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
        next(requestCode + 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == STEP_SETTINGS) finish();
    }

    private void finish() {
        remove();
        XXPermissions.report(requireActivity(), permissions, callback);
    }

    private void remove() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
