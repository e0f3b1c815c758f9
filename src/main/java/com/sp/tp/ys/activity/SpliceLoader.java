package com.sp.tp.ys.activity;

import android.widget.ScrollView;

import com.sp.tp.ys.ViewIds;

import f.d.a.p.e_2;

import h.x.d.Intrinsics;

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
        Intrinsics.d(scrollView, "sl_splicing");
        int width = scrollView.getWidth() - e_2.b(32);
        ScrollView scrollView1 = (ScrollView) this.activity.findViewCached(splicingId);
        Intrinsics.d(scrollView1, "sl_splicing");
        int height = scrollView1.getHeight() - e_2.b(32);
        PicSplicingActivity.showLoadingTip(this.activity, "");
        // Decodes the images on a background thread
        h.t.ThreadsKt.b(false, false, null, null, 0, new BitmapLoader(this, width, height), 31, null);
    }
}
