/*
 * Measures and clears the app's internal and external cache directories. getCacheSize adds up both
 * trees recursively and formats the byte count. clearCache deletes everything beneath both roots
 * but keeps the root directories themselves.
 */
package com.dalviren.fzuxiaoyoutong.framework;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存管理：应用内部与外部缓存目录（含 Glide 的图片缓存）的大小和清除
 */
public class CacheManager {

    /**
     * 缓存大小，如 "0B"、"12.50KB"、"3.20MB"
     */
    public static String getCacheSize(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable. folderSize
        // counts null as 0.
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Example: 5,242,880 bytes becomes 5120.0 (KB), then 5.0 (MB), giving "5.00MB". The loop
        // stops at GB, so larger sizes still show in GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // A fixed locale keeps the decimal point as '.'.
        return String.format(Locale.CHINA, "%.2f%s", value, units[unit]);
    }

    public static void clearCache(Context context) {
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

    /**
     * Works depth-first because File.delete fails on a directory that is not empty. The dir passed
     * in is never deleted, and failed deletes are ignored.
     */
    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }
}
