/*
 * Lifecycle observer contract whose start, stop and destroy hooks each receive the triggering
 * LifecycleOwner.
 */
package com.lanmerex.banner.util;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public interface BannerLifecycleObserver extends LifecycleObserver {
    void onStart(LifecycleOwner owner);
    void onStop(LifecycleOwner owner);
    void onDestroy(LifecycleOwner owner);
}
