// Stand-in for XXPermissions' com.hjq.permissions.XXPermissions (not served): asks the platform for permissions and reports back.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    /**
     * Granted permissions go straight to onGranted; otherwise the platform is asked through a headless
     * fragment of the activity (every caller is one), and the result comes back on the main thread.
     */
    public void request(OnPermissionCallback callback) {
        if (denied(context, permissions).isEmpty()) {
            callback.onGranted(permissions, true);
            return;
        }
        PermissionFragment.start((FragmentActivity) context, permissions, callback);
    }

    static boolean isGranted(Context context, String permission) {
        if (Permission.REQUEST_INSTALL_PACKAGES.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getPackageManager().canRequestPackageInstalls()) {
            return true;
        }
        if (Permission.ACCESS_BACKGROUND_LOCATION.equals(permission) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permission = Permission.ACCESS_FINE_LOCATION; // no separate grant before Android 10
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static List<String> denied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) if (!isGranted(context, p)) denied.add(p);
        return denied;
    }

    /** Calls onGranted with the granted ones (if any), then onDenied with the denied ones (if any). */
    static void report(Activity activity, List<String> all, OnPermissionCallback callback) {
        List<String> denied = denied(activity, all);
        List<String> granted = new ArrayList<>(all);
        granted.removeAll(denied);
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (denied.isEmpty()) return;
        boolean never = false;
        for (String p : denied) {
            if (!Permission.REQUEST_INSTALL_PACKAGES.equals(p)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                never = true;
            }
        }
        callback.onDenied(denied, never);
    }
}
