/*
 * Page indicator contract: receives page changes with count and position, and exposes its view and
 * configuration.
 */
package com.lanmerex.banner.indicator;

import android.view.View;

import com.lanmerex.banner.config.IndicatorConfig;
import com.lanmerex.banner.listener.OnPageChangeListener;

public interface Indicator extends OnPageChangeListener {
    void onPageChanged(int count, int position);
    View getIndicatorView();
    IndicatorConfig getIndicatorConfig();
}
