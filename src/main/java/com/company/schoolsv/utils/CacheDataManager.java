/*
 * Measures and empties the internal and external cache directories of a Context. getTotalCacheSize
 * sums a recursive walk of both directories and formats the byte count in 1024-based units.
 * clearAllCache removes everything below both directories, depth first. A null directory, as
 * getExternalCacheDir can return, counts as zero bytes and is skipped.
 */
package com.company.schoolsv.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's cache folders (internal and external cache dir).
 */
public class CacheDataManager {

    /** Total size of the cache folders, e.g. "0MB", "512.00KB", "3.25MB". */
    public static String getTotalCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir());
        size += sizeOf(context.getExternalCacheDir());
        return formatSize(size);
    }

    /** Deletes everything inside the cache folders; the folders themselves stay. */
    public static void clearAllCache(Context context) {
        deleteContent(context.getCacheDir());
        deleteContent(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, so that file's own length is counted instead.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void deleteContent(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A directory's children are deleted first because File.delete fails on a non-empty
            // directory.
            deleteContent(child);
            child.delete();
        }
    }

    private static String formatSize(long size) {
        if (size == 0) {
            return "0MB";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        BigDecimal value = BigDecimal.valueOf(size);
        int unit = 0;
        // For example, 3407872 bytes becomes 3328 and then 3.25, giving "3.25MB". The unit bound
        // keeps huge sizes in TB.
        while (value.compareTo(BigDecimal.valueOf(1024)) >= 0 && unit < units.length - 1) {
            // Dividing by 1024, a power of two, always gives a terminating decimal, so the
            // unscaled divide cannot throw.
            value = value.divide(BigDecimal.valueOf(1024));
            unit++;
        }
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }
}
