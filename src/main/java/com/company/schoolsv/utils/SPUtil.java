package com.company.schoolsv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session values, all in one SharedPreferences file.
 */
public class SPUtil {
    private static final String FILE_NAME = "schoolsv";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    /** Removes every entry of the file but the consent given once ("isFirst"). */
    public static void clear(Context context) {
        sp(context).edit().clear().putBoolean("isFirst", getBoolean(context, "isFirst", true)).apply();
    }
}
