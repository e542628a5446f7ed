/*
 * Holds a package name and two flags, filled in by CertPolicyBuilder, and converts them into a zzp
 * whose binder comes from ServiceLocator.wrap on the given Context.
 */
package app.play.services;

import android.content.Context;
import android.os.IBinder;

import app.lifecycle.ServiceLocator;
import com.google.android.gms.common.zzp;

public final class CertPolicy {

    public final String packageName;
    public final boolean allowTestKeys;
    public final boolean googleOrPlatformOnly;

    public CertPolicy(String packageName, boolean allowTestKeys, boolean flag2, boolean flag3, boolean googleOrPlatformOnly, boolean flag5, byte[] ignored) {
        this.packageName = packageName;
        this.allowTestKeys = allowTestKeys;
        this.googleOrPlatformOnly = googleOrPlatformOnly;
    }

    public final boolean isGoogleOrPlatformOnly() {
        return this.googleOrPlatformOnly;
    }

    /**
     * Fixed constants fill the other zzp positions; the wrap result is cast to IBinder, so it must
     * implement that interface.
     */
    public final zzp toParcelable(Context context) {
        return new zzp(this.packageName, this.allowTestKeys, false, (IBinder) ServiceLocator.wrap(context), false, true, false);
    }
}
