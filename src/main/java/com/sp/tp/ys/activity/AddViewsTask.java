/*
 * Runnable that adds firstView to the ll_splicing_pic_v layout and secondView to
 * ll_splicing_pic_h. It reaches the activity through bitmapLoader.spliceLoader and looks up both
 * containers with findViewCached.
 */
package com.sp.tp.ys.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sp.tp.ys.ViewIds;

final class AddViewsTask implements Runnable {
    final ImageView firstView;
    final ImageView secondView;
    final BitmapLoader bitmapLoader;

    AddViewsTask(ImageView view, ImageView view1, BitmapLoader loader) {
        firstView = view;
        secondView = view1;
        bitmapLoader = loader;
    }

    /**
     * Adding views changes the view hierarchy, so this belongs on the UI thread. A view that
     * already has a parent makes addView throw.
     */
    @Override
    public final void run() {
        ((LinearLayout) bitmapLoader.spliceLoader.activity.findViewCached(ViewIds.ll_splicing_pic_v)).addView(firstView);
        ((LinearLayout) bitmapLoader.spliceLoader.activity.findViewCached(ViewIds.ll_splicing_pic_h)).addView(secondView);
    }
}
