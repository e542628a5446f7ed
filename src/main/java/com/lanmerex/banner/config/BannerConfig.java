/*
 * Holds default indicator dimensions as pixel constants, each converted once from dp through
 * BannerUtils.dp2px when the class loads.
 */
package com.lanmerex.banner.config;

import com.lanmerex.banner.util.BannerUtils;

public class BannerConfig {
    // indicator sizes, in px
    public static final int INDICATOR_NORMAL_WIDTH = BannerUtils.dp2px(5);
    public static final int INDICATOR_SELECTED_WIDTH = BannerUtils.dp2px(7);
    public static final int INDICATOR_SPACE = BannerUtils.dp2px(5);
    public static final int INDICATOR_MARGIN = BannerUtils.dp2px(5);
    public static final int INDICATOR_HEIGHT = BannerUtils.dp2px(3);
    public static final int INDICATOR_RADIUS = BannerUtils.dp2px(3);
}
