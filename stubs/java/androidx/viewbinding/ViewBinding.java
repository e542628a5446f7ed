/*
 * Stand-in for androidx.viewbinding (the view binding runtime of the Android Gradle plugin), which
 * the package registry here does not serve: the interface that generated binding classes implement.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
