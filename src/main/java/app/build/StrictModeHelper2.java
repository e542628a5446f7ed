/*
 * Captures the current VM policy and, on S or later, installs a copy adjusted by
 * StrictModeHelper.allowUnsafeIntentLaunch, then returns the earlier policy so the caller can
 * restore it.
 */
package app.build;

import android.os.StrictMode;

public abstract class StrictModeHelper2
{
    // Returns the policy that was active before the call
    public static StrictMode.VmPolicy enableStrictMode()
    {
        final StrictMode.VmPolicy old = StrictMode.getVmPolicy();

        if (SdkVersion.isAtLeastS())
        {
            StrictMode.setVmPolicy(StrictModeHelper.allowUnsafeIntentLaunch(new StrictMode.VmPolicy.Builder(old)).build());
        }

        return old;
    }
}
