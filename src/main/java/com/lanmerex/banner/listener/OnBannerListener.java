/*
 * Callback receiving the clicked banner item's data and its position.
 */
package com.lanmerex.banner.listener;

public interface OnBannerListener<T> {
    void OnBannerClick(T data, int position);
}
