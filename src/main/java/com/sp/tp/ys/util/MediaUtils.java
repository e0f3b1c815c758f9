/*
 * Lists images, videos or audio from the device media store as MediaModel lists. It also offers
 * helpers for media-scanner updates, file deletion, and time and size text. Each public load
 * method picks a content URI, a flag and a column list and hands them to load. load queries on a
 * new thread, newest first, and posts the finished list back on the main thread. The list is empty
 * when the query gives no cursor or no rows.
 */
package com.sp.tp.ys.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.sp.tp.ys.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MediaUtils {

    /**
     * These values are stored in MediaModel.flag and match the kinds listed in that field's
     * comment.
     */
    private static final int FLAG_PICTURE = 0;
    private static final int FLAG_AUDIO = 1;
    private static final int FLAG_VIDEO = 2;

    public static void loadImages(Context context, MediaPickerCallback callback) {
        // Images request no duration column, and load also skips reading one for FLAG_PICTURE.
        load(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FLAG_PICTURE, new String[]{
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT}, callback);
    }

    public static void loadVideos(Context context, MediaPickerCallback callback) {
        load(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, FLAG_VIDEO, new String[]{
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.Video.Media.DURATION}, callback);
    }

    public static void loadAudios(Context context, MediaPickerCallback callback) {
        // Audio requests no width or height, so getLong finds no column and both come out as 0.
        load(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, FLAG_AUDIO, new String[]{
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
                MediaStore.Audio.Media.DURATION}, callback);
    }

    // 在子线程查询媒体库，结果在主线程回调
    private static void load(Context context, final Uri uri, final int flag, final String[] projection,
                             final MediaPickerCallback callback) {
        // The application context is taken so the thread holds no reference to the calling
        // activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MediaModel> medias = new ArrayList<>();
                // Sorting by DATE_ADDED descending puts the newest files first in the list.
                Cursor cursor = appContext.getContentResolver().query(uri, projection, null, null,
                        MediaStore.MediaColumns.DATE_ADDED + " DESC");
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            String path = getString(cursor, MediaStore.MediaColumns.DATA);
                            // Rows without a file path are skipped, since the path is MediaModel's
                            // identity.
                            if (path == null) {
                                continue;
                            }
                            String name = getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME);
                            if (name == null) {
                                // Falls back to the last path segment when the display name is
                                // missing, so /sdcard/a/b.mp4 gives b.mp4.
                                name = new File(path).getName();
                            }
                            // Audio and video durations in milliseconds become mm:ss text, and a
                            // missing column gives 0 and so 00:00.
                            String duration = flag == FLAG_PICTURE ? ""
                                    : updateTime2(getLong(cursor, MediaStore.MediaColumns.DURATION));
                            medias.add(new MediaModel(path, name,
                                    formatSize(getLong(cursor, MediaStore.MediaColumns.SIZE)),
                                    (int) getLong(cursor, MediaStore.MediaColumns.WIDTH),
                                    (int) getLong(cursor, MediaStore.MediaColumns.HEIGHT),
                                    flag, duration));
                        }
                    } finally {
                        // Closing in finally releases the cursor even if reading a row throws.
                        cursor.close();
                    }
                }
                // Posting to the main looper lets the callback touch views, and the list is fully
                // built before it is handed over.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMediaSelected(medias);
                    }
                });
            }
        }).start();
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column absent from the projection gives index -1, which reads as null here and as 0 in
        // getLong.
        return index < 0 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    private static String formatSize(long bytes) {
        // Uses binary units with one decimal, so 1536 bytes gives 1.5KB and 5242880 gives 5.0MB,
        // while values under 1024 stay whole bytes.
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            // Locale.US keeps a dot as the decimal separator whatever the device language.
            return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1fGB", bytes / 1024f / 1024f / 1024f);
    }

    /**
     * 通知媒体库扫描文件
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * 删除文件并通知媒体库
     */
    public static void deleteFile(Context context, String path) {
        FileUtils.deleteFile(path);
        // The scan runs after the delete so the media store sees that the file is gone.
        scanFile(context, path);
    }

    /**
     * 毫秒转为 mm:ss
     */
    public static String updateTime2(long millis) {
        // Minutes are not capped at 59, so 3725000 ms gives 62:05, and sub-second remainders are
        // dropped.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 标签加上两个时间（毫秒）之差
     */
    public static String formatChangeText(String label, long endMillis, long startMillis) {
        // The label is prefixed with no separator, so ("Len ", 90000, 30000) gives "Len 01:00".
        return label + updateTime2(endMillis - startMillis);
    }

    /**
     * Receives the loaded list on the main thread, and load builds a fresh list for each call.
     */
    public interface MediaPickerCallback {
        void onMediaSelected(ArrayList<MediaModel> medias);
    }
}
