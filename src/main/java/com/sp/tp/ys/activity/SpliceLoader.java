/*
 * Posted to the vertical scroll view so it runs once that view has its size, then measures the
 * space for the images and starts BitmapLoader on a background thread with that width and height.
 */
package com.sp.tp.ys.activity;

import android.widget.ScrollView;

import com.sp.tp.ys.ViewIds;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import kotlin.concurrent.ThreadsKt;

import java.util.ArrayList;

final class SpliceLoader implements Runnable {
    final PicSplicingActivity activity;
    final ArrayList mediaModels;

    SpliceLoader(PicSplicingActivity activity, ArrayList list) {
        this.activity = activity;
        mediaModels = list;
    }

    @Override
    public final void run() {
        PicSplicingActivity activity = this.activity;
        int splicingId = ViewIds.sl_splicing;
        ScrollView scrollView = (ScrollView) activity.findViewCached(splicingId);
        // Example: a 1080-pixel-wide view at 3x density loses 96 pixels to the 32 dp inset,
        // leaving 984 for each vertical image.
        int width = scrollView.getWidth() - QMUIDisplayHelper.dpToPx(32);
        ScrollView scrollView1 = (ScrollView) this.activity.findViewCached(splicingId);
        int height = scrollView1.getHeight() - QMUIDisplayHelper.dpToPx(32);
        PicSplicingActivity.showLoadingTip(this.activity, "");
        // Decodes the images on a background thread
        ThreadsKt.thread(true, false, null, null, -1, new BitmapLoader(this, width, height));
    }
}
