/*
 * Measures and clears the app's cache. It always covers the internal cache directory and covers
 * the external one only while external storage is mounted. Sizes are summed recursively over all
 * files and formatted into a short string in binary 1024 steps. Deletion walks each tree
 * depth-first and also removes the cache directories themselves.
 */
package com.veldavio.chain.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheManager {

    /**
     * 获取缓存大小
     */
    public static String getCacheSize(Context context) throws Exception {
        long size = 0;
        size += getFileSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += getFileSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    /**
     * 清理缓存
     */
    public static void clearCache(Context context) {
        deleteFile(context.getCacheDir());
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            deleteFile(context.getExternalCacheDir());
        }
    }

    /**
     * 循环删除
     */
    private static boolean deleteFile(File dir) {
        // Children are deleted before their directory because File.delete removes only empty
        // directories. The first failure stops the walk and returns false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFile(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 循环计算文件大小
     */
    public static long getFileSize(File f) throws Exception {
        long size = 0;
        try {
            // Directories add the size of their contents through recursion. When an exception
            // occurs it is printed and the total gathered so far is returned, so a failing subtree
            // counts only what it summed before the failure.
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String formatSize(double size) {
        double kiloByte = size / 1024;
        // Anything below 1024 bytes gives "0K". Otherwise, for example, 1536 bytes gives kiloByte
        // 1.5 and the text "1.50KB", rounded half up to two places.
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString rounds the printed decimal value rather than the exact
            // binary expansion of the double.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2  = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";

    }

}
