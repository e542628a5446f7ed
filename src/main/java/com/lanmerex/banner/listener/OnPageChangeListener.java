package com.lanmerex.banner.listener;

/** Paging of a banner carousel, in real (not looped) positions. */
public interface OnPageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
