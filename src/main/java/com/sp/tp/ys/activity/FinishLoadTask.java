/*
 * Runnable that, when run, calls PicSplicingActivity.dismissLoading on the activity reached
 * through bitmapLoader.spliceLoader.
 */
package com.sp.tp.ys.activity;

final class FinishLoadTask implements Runnable {
    final BitmapLoader bitmapLoader;

    FinishLoadTask(BitmapLoader loader) {
        bitmapLoader = loader;
    }

    @Override
    public final void run() {
        PicSplicingActivity.dismissLoading(bitmapLoader.spliceLoader.activity);
    }
}
