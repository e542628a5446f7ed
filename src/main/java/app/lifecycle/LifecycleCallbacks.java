/*
 * Events the fragment forwards to its delegate, either directly or by replaying queued steps.
 */
package app.lifecycle;

import android.os.Bundle;

public interface LifecycleCallbacks {
    void onStop();

    void onSaveInstanceState(Bundle bundle);

    void onCreate(Bundle bundle);

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();

    void onStart();
}
