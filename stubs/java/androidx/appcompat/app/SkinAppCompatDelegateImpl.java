/* Stand-in for the skin-support-appcompat library's SkinAppCompatDelegateImpl (not served by a registry here). */
package androidx.appcompat.app;

import android.app.Activity;

/** The activity's AppCompat delegate; skinning here goes through skin.support's SkinCompatDelegate. */
public final class SkinAppCompatDelegateImpl {

    private SkinAppCompatDelegateImpl() {
    }

    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        return AppCompatDelegate.create(activity, callback);
    }
}
