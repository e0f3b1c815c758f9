/*
 * Static file helpers: making a directory, making time-based file names that do not repeat,
 * picking a video suffix and deleting a plain file.
 */
package com.sp.tp.ys.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * Shared by calls to createFileName; the method is synchronized on the class, so two threads
     * cannot read and update them at once.
     */
    private static String lastName;
    private static int counter;

    /**
     * 创建目录（含父目录），目录已存在或创建成功返回true
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // isDirectory comes first, so an existing directory returns true without calling mkdirs;
        // mkdirs returns false if a plain file already sits on the path.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 由当前时间生成不重复的文件名（不含后缀）
     */
    public static synchronized String createFileName() {
        String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        // Two calls in the same millisecond get the same stamp: the second returns name_1 and a
        // third returns name_2, and the counter goes back to 0 once the stamp changes.
        if (name.equals(lastName)) {
            counter++;
            return name + "_" + counter;
        }
        lastName = name;
        counter = 0;
        return name;
    }

    /**
     * 视频文件名的后缀（含点），文件名没有后缀时为 .mp4
     */
    public static String videoSuffix(String path) {
        String name = new File(path).getName();
        // lastIndexOf takes the last dot, so "a.b.mov" gives ".mov"; a name with no dot gives
        // ".mp4".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? ".mp4" : name.substring(dot);
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // isFile makes a directory or a missing path return false without calling delete.
        return file.isFile() && file.delete();
    }
}
