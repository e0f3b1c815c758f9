/*
 * Runs off the UI thread to decode each selected image and build two sized ImageViews per image,
 * one for the vertical strip and one for the horizontal strip. SpliceLoader supplies the media
 * list, the activity and the available width and height. Each pair of views goes back to the UI
 * thread through AddViewsTask, and FinishLoadTask is queued after the last pair.
 */
package com.sp.tp.ys.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sp.tp.ys.entity.MediaModel;
import com.sp.tp.ys.util.ImageUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;

final class BitmapLoader extends Lambda<Unit> implements Function0<Unit> {
    final SpliceLoader spliceLoader;
    final int width;
    final int height;

    BitmapLoader(SpliceLoader loader, int i, int i1) {
        super(0);
        spliceLoader = loader;
        width = i;
        height = i1;
    }

    public final void fillSplicedViews() {
        Iterator iterator = spliceLoader.mediaModels.iterator();
        while (iterator.hasNext()) {
            Bitmap bitmap = ImageUtils.loadBitmap(((MediaModel) iterator.next()).getPath());
            // Example: an 800x400 bitmap gives 2.0, so with width 1000 the vertical view is
            // 1000x500 and with height 1500 the horizontal view is 3000x1500; the int casts
            // truncate any fraction.
            float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            ImageView firstView = new ImageView(spliceLoader.activity);
            int viewWidth;
            firstView.setLayoutParams(new LinearLayout.LayoutParams(viewWidth = width, (int) (viewWidth / aspectRatio)));
            firstView.setScaleType(ImageView.ScaleType.FIT_XY);
            firstView.setImageBitmap(bitmap);
            ImageView secondView = new ImageView(spliceLoader.activity);
            int viewHeight;
            secondView.setLayoutParams(new LinearLayout.LayoutParams((int) (aspectRatio * (viewHeight = height)), viewHeight));
            secondView.setScaleType(ImageView.ScaleType.FIT_XY);
            secondView.setImageBitmap(bitmap);
            spliceLoader.activity.runOnUiThread(new AddViewsTask(firstView, secondView, this));
        }
        spliceLoader.activity.runOnUiThread(new FinishLoadTask(this));
    }

    @Override
    public Unit invoke() {
        fillSplicedViews();
        return Unit.INSTANCE;
    }
}
