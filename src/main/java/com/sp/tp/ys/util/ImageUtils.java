/*
 * Reads image files into bitmaps, rescales and re-encodes them to a target path, draws views into
 * bitmaps, and saves bitmaps to the app's pictures folder. All file output goes through
 * writeBitmap, which reports success as a boolean. Only saveBitmap checks that result, to decide
 * whether to ask the media scanner to index the new file. A missing or undecodable source makes
 * the compress methods return without writing anything.
 */
package com.sp.tp.ys.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.sp.tp.ys.App;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 按宽高压缩：缩放到 width*height 后以指定格式写出
     */
    public static void compressBySize(String path, float width, float height, Bitmap.CompressFormat format, String targetPath) {
        Bitmap source = loadBitmap(path);
        if (source == null) {
            return;
        }
        // Rounding with a floor of 1 keeps fractional or zero sizes valid, so 0.4 x 99.6 becomes 1
        // x 100. The aspect ratio is not kept.
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(width)), Math.max(1, Math.round(height)), true);
        // Quality is fixed at 100 here, so only the size changes the output.
        writeBitmap(scaled, format, 100, targetPath);
    }

    /**
     * 按比例与质量压缩：scale 为 1 时尺寸不变
     */
    public static void compressByQuality(String path, float scale, Bitmap.CompressFormat format, int quality, String targetPath) {
        Bitmap source = loadBitmap(path);
        if (source == null) {
            return;
        }
        Bitmap bitmap = source;
        // At scale 1 the decoded bitmap is written as is, skipping a scaled copy. Otherwise, for
        // example, 0.5 on 1000x750 gives 500x375.
        if (scale != 1f) {
            bitmap = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                    Math.max(1, Math.round(source.getHeight() * scale)), true);
        }
        writeBitmap(bitmap, format, quality, targetPath);
    }

    /**
     * 保存到应用的图片目录并通知媒体库
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        // The name comes from FileUtils.createFileName with a .jpg suffix under App's pictures
        // directory, and the scan runs only if the write succeeded.
        String path = App.getInstance().getPicturesDir() + "/" + FileUtils.createFileName() + ".jpg";
        if (writeBitmap(bitmap, Bitmap.CompressFormat.JPEG, 100, path)) {
            MediaUtils.scanFile(context, path);
        }
    }

    /**
     * 把整个View绘制成Bitmap
     */
    public static Bitmap createBitmapFromView(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String targetPath) {
        // A failed open or write prints the trace and returns false instead of throwing.
        try (FileOutputStream out = new FileOutputStream(targetPath)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
