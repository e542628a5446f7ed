/*
 * Client-facing identifier contract: identifyLanguage returns a Task, and close is bound to
 * ON_DESTROY, so an identifier added as a lifecycle observer is closed when its owner is
 * destroyed.
 */
package languageid.api;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.OooO0o;
import com.google.android.gms.tasks.Task;

import java.io.Closeable;

public interface LanguageIdentifier extends Closeable, LifecycleObserver, OooO0o {
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();
    Task identifyLanguage(String s);
}
