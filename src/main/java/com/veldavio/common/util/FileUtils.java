/*
 * Static helpers for files on Android storage. They save Bitmaps as JPEG, ask the media scanner to
 * index a file, read and write whole text files, and copy files by stream or by FileChannel. They
 * also find a cache directory and list or recursively delete directory contents. The methods share
 * no state, and most catch I/O errors themselves, reporting failure through a null or false result
 * or not at all.
 */
package com.veldavio.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {

    // 保存内存中的bitmap 到本地
    public static String saveBitmap(Bitmap bitmap, String filePath, String fileName) {
        if (bitmap == null || filePath == null || fileName == null) {
            return null;
        }
        File path = new File(filePath);
        return saveBitmapToDir(bitmap, path, fileName);
    }

    /**
     * Creates the directory if it is missing, writes the bitmap as full-quality JPEG under
     * fileName, and returns its absolute path. Null comes back for null arguments, a directory
     * that cannot be created, or a write error.
     */
    public static String saveBitmapToDir(Bitmap bitmap, File path, String fileName) {
        if (bitmap == null || path == null || fileName == null) {
            return null;
        }
        OutputStream outStream = null;
        if (path.exists() || path.mkdirs()) {
            String result = null;
            File file = new File(path, fileName);
            result = file.getAbsolutePath();
            try {
                outStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
            } catch (IOException e) {
                result = null;
            } finally {
                // Closes the stream when compress or flush threw; after a normal close this second
                // call does nothing.
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return result;
        }
        return null;
    }

    public static void scanMedia(Activity act, File file) {
        // Asks the system media scanner to index the file so media apps can see it. Null MIME
        // types let the scanner infer the type, and no completion callback is registered.
        MediaScannerConnection.scanFile(act, new String[]{
                file.getAbsolutePath()
        }, null, null);
    }

    public static void scanMedia(Activity act, String filePath) {
        MediaScannerConnection.scanFile(act, new String[]{
                filePath
        }, null, null);
    }


    /**
     * 从文件读入
     */
    public static String readFile(File f) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(f));
            String s;
            // readLine strips line endings and none are put back, so the lines come out joined
            // without separators. On a read error, the text read so far, possibly empty, is
            // returned.
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
        } catch (IOException ignored) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * 数据写入文件
     */
    public static void writeFile(File f, String s) {
        BufferedWriter bw = null;
        try {
            // FileWriter replaces any existing content. Write errors are swallowed, so the caller
            // cannot tell that a write failed.
            bw = new BufferedWriter(new FileWriter(f));
            bw.write(s);
            bw.flush();
        } catch (IOException ignored) {
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // A missing source is silently skipped. The target is created or overwritten, and the
            // running byte total is printed for every chunk read.
            if (oldfile.exists()) { //文件存在时
                // Both streams close when the block ends, even on failure.
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    // 使用FileChannel的transferTo
    public static void copyFileChannel(File src, File dst) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fi = new FileInputStream(src);
            fo = new FileOutputStream(dst);
            in = fi.getChannel();    //得到对应的文件通道
            out = fo.getChannel();    //得到对应的文件通道
            // Copies the whole source in one transferTo call from offset 0, after the
            // FileOutputStream has truncated the target.
            in.transferTo(0, in.size(), out);    //连接两个通道，并且从in通道读取，然后写入out通道
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // A stream that failed to open is null and has nothing to close.
                if (fi != null) fi.close();
                if (in != null) in.close();
                if (fo != null) fo.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getCacheDirPath(Context context) {
        String cachePath = null;

        try {
            // External cache is preferred when storage is mounted or built in. getExternalCacheDir
            // can return null; the resulting exception is caught, so the code below falls back to
            // the internal cache.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                    !Environment.isExternalStorageRemovable()) {
                cachePath = context.getExternalCacheDir().getPath();
                if (StringUtils.isEmpty(cachePath)) {
                    cachePath = context.getCacheDir().getPath();
                }

            } else {
                cachePath = context.getCacheDir().getPath();
            }
        } catch (Exception e) {
        }

        if (StringUtils.isEmpty(cachePath)) {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    public static File getDefaultFile() {
        return null;
    }


    /**
     * 保存图片
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String url) {
        boolean isSaved = false;
        // 创建文件流，指向该目录中的文件
        try {
            File file = new File(url);

            // Any existing file is removed first. The result is true only after the JPEG is
            // written and the stream closed; a missing parent directory ends as false through
            // FileNotFoundException.
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream out = new FileOutputStream(file);


            // 利用compress函数来保存
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();
            isSaved = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSaved;
    }

    public static boolean containsFileName(String dir, String fileName) {
        File file = new File(dir);
        // Checks only the direct entries of dir for an exact name match; a missing path or a plain
        // file gives false.
        if (file.exists() && file.isDirectory()) {
            String[] tempList = file.list();
            for (int i = 0; i < tempList.length; i++) {
                if (fileName.equals(tempList[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 删除目录下所有文件
     *
     * @param path 文件夹完整绝对路径
     */
    public static void deleteContents(String path) {
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            String[] tempList = dir.list();
            File temp;
            for (int i = 0; i < tempList.length; i++) {
                // Avoids a doubled separator when path already ends with one.
                if (path.endsWith(File.separator)) {
                    temp = new File(path + tempList[i]);
                } else {
                    temp = new File(path + File.separator + tempList[i]);
                }
                if (temp.isFile()) {
                    temp.delete();
                }
                // A subdirectory is emptied first because File.delete removes only empty
                // directories; dir itself is left in place.
                if (temp.isDirectory()) {
                    deleteContents(path + '/' + tempList[i]);//先删除文件夹里面的文件
                    deleteDir(path + '/' + tempList[i]);//再删除空文件夹
                }
            }
        }
    }

    /**
     * 删除文件夹
     *
     * @param folderPath 文件夹完整绝对路径
     */
    public static void deleteDir(String folderPath) {
        try {
            // The folder can be deleted only after its contents are gone, so this order is
            // required.
            deleteContents(folderPath); //删除完里面所有内容
            File folder = new File(folderPath);
            folder.delete(); //删除空文件夹;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
