/*
 * Adds permitUnsafeIntentLaunch to a StrictMode VmPolicy builder and returns the builder that call
 * gives back.
 */
package app.build;

import android.os.StrictMode;

import androidx.annotation.DoNotInline;

public abstract class StrictModeHelper {
    @DoNotInline
    public static StrictMode.VmPolicy.Builder allowUnsafeIntentLaunch(StrictMode.VmPolicy.Builder builder) {
        return builder.permitUnsafeIntentLaunch();
    }
}
