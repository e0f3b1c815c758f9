/*
 * Forwards ViewPager page-selection events to the video pager adapter and ignores scroll progress
 * and scroll-state changes.
 */
package com.sp.tp.ys.activity;

import androidx.viewpager.widget.ViewPager;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Set once in the constructor, so a null adapter would throw on the first page selection.
     */
    final VidCompressionActivity.VideoPagerAdapter adapter;

    PageChangeListener(VidCompressionActivity.VideoPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        adapter.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
