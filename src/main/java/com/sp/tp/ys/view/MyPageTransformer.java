/*
 * Shrinks ViewPager pages by their distance from the centre, from full size down to 0.8, and
 * shifts side pages slightly toward the centre.
 */
package com.sp.tp.ys.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * MyPageTransformer : ViewPager切换动画
 */
public class MyPageTransformer implements ViewPager.PageTransformer {

    private static final float MAX_SCALE = 1.0f;
    private static final float MIN_SCALE = 0.8f;//最小缩放

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position <= 1) { // [-Infinity,1]
            // Linear in distance: position 0 gives 1.0, ±0.5 gives 0.9, ±1 gives 0.8.
            float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);
            // Below -1 the formula falls under 0.8, so this holds it at the minimum.
            scaleFactor = Math.max(scaleFactor, MIN_SCALE);
            page.setScaleX(scaleFactor);
            if (position > 0) {
                // Offset is only about 1.6–2 pixels; right-side pages move left, left-side pages
                // right.
                page.setTranslationX(-scaleFactor * 2);
            } else if (position < 0) {
                page.setTranslationX(scaleFactor * 2);
            }
            page.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        }
    }
}
