/*
 * Measures and empties the internal and external cache directories. getTotalCacheSize walks both
 * trees recursively, summing file lengths, and formats the total. clearAllCache deletes everything
 * inside the two directories but keeps the directories themselves.
 */
package com.velvinex.wanglezhuanche.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * The app's cache (internal and external cache folders): its size as text, and clearing it.
 */
public class CleanMessageUtil {

    public static String getTotalCacheSize(Context context) throws Exception {
        // A null external cache directory, as on devices without external storage, counts as 0
        // bytes through folderSize's null check.
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                // Children are emptied first because a directory can only be deleted once it is
                // empty.
                child.delete();
            }
        }
    }

    /** Bytes as text in the largest unit that is at least 1: "0K", "512.00KB", "1.50MB", … */
    public static String formatSize(double size) {
        double kilo = size / 1024;
        if (kilo < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        // Example with 1,572,864 bytes: kilo is 1536, which is at least 1024, so it becomes 1.5 in
        // MB and prints "1.50MB". Anything under 1024 bytes prints "0K". The unit never goes past
        // TB, however large the size.
        while (kilo >= 1024 && unit < units.length - 1) {
            kilo /= 1024;
            unit++;
        }
        // Rounds half up to two decimals; toPlainString keeps the number out of exponent notation.
        return new BigDecimal(kilo).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
