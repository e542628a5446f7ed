/*
 * Extends LifecycleObserver with onStart, onStop and onDestroy methods, each receiving a
 * LifecycleOwner as its only argument.
 */
package app.common2;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public interface LifecycleListener extends LifecycleObserver {
    void onDestroy(LifecycleOwner owner);

    void onStop(LifecycleOwner owner);

    void onStart(LifecycleOwner owner);
}
