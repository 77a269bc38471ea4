package mtx.andorid.mtxschool.systemmanager.cache;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

import mtx.andorid.MtxSchool;

/**
 * 缓存大小计算与清理
 */
public class DataCleanManager {

    /**
     * Total size of the files under dir, as display text ("0KB", "512.00KB", "3.25MB", "1.02GB").
     * A null or missing dir counts as empty.
     */
    public static String getCacheSize(File dir) throws Exception {
        return getFormatSize(getFolderSize(dir));
    }

    /**
     * Deletes the contents of the app's internal and external cache folders and of every given
     * folder, keeping the folders themselves. Databases, shared preferences and saved photos are
     * left alone.
     */
    public static void cleanApplicationData(Context context, String... dirs) {
        cleanInternalCache(context);
        cleanExternalCache(context);
        if (dirs != null) {
            for (String dir : dirs) {
                cleanCustomCache(dir);
            }
        }
        // Folders the app writes into without creating them (e.g. the camera folder) exist again.
        MtxSchool.initDir();
    }

    private static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void cleanExternalCache(Context context) {
        deleteContents(context.getExternalCacheDir());
    }

    private static void cleanCustomCache(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        deleteContents(new File(filePath));
    }

    /**
     * Deletes everything inside dir, recursively, but not dir itself.
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Bytes as KB / MB / GB / TB with two decimals; anything under 1 KB shows as "0KB".
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return format(gigaByte) + "GB";
        }
        return format(teraBytes) + "TB";
    }

    private static String format(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
