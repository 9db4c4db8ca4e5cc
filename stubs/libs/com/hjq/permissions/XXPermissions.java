// Stand-in for XXPermissions' com.hjq.permissions.XXPermissions (not served): asks the platform for permissions and reports back.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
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
        if (permission != null && !permissions.contains(permission)) permissions.add(permission);
        return this;
    }

    /**
     * Granted permissions go straight to onGranted; otherwise the platform is asked through a headless
     * fragment of the activity, and the result comes back on the main thread.
     */
    public void request(OnPermissionCallback callback) {
        List<String> all = new ArrayList<>(permissions);
        if (denied(context, all).isEmpty()) {
            callback.onGranted(all, true);
            return;
        }
        Activity activity = findActivity(context);
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            PermissionFragment.start((FragmentActivity) activity, all, callback);
        } else {
            report(context, all, callback);
        }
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
    static void report(Context context, List<String> all, OnPermissionCallback callback) {
        Activity activity = findActivity(context);
        List<String> denied = denied(context, all);
        List<String> granted = new ArrayList<>(all);
        granted.removeAll(denied);
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (denied.isEmpty()) return;
        boolean never = false;
        for (String p : denied) {
            if (activity != null && !Permission.REQUEST_INSTALL_PACKAGES.equals(p)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                never = true;
            }
        }
        callback.onDenied(denied, never);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
