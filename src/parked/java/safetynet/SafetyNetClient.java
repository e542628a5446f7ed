/*
 * Configures a BaseGmsClient for the SafetyNet service and keeps the Context so manifest meta-data
 * can be read later. The base class receives fixed constructor values. The overrides supply the
 * minimum APK version, start action and descriptor, and a converter from binder to
 * SafetyNetServiceProxy. AttestRequest falls back on getMetaDataValue when no API key was passed
 * in.
 */
package safetynet;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.client.BaseGmsClient;
import api.client.ClientSettings;

public final class SafetyNetClient extends BaseGmsClient {

    /**
     * Kept so getMetaDataValue can reach the PackageManager and the package name after
     * construction.
     */
    public final Context context;

    public SafetyNetClient(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            com.google.android.gms.common.api.OooO0o0_2.OooO0O0_2 connectionCallbacks,
            com.google.android.gms.common.api.OooO0o0_2.OooO0OO_2 connectionFailedListeners) {
        super(
                context,
                looper,
                45,
                clientSettings,
                connectionCallbacks,
                connectionFailedListeners
        );
        this.context = context;
    }

    @Override
    public final int getMinApkVersion() {
        return 12200000;
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.safetynet.service.START";
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface =
                iBinder.queryLocalInterface("com.google.android.gms.safetynet.internal.ISafetyNetService");
        // A local object is reused only if it already is a SafetyNetServiceProxy; every other
        // binder gets a new proxy, so any non-null result is a SafetyNetServiceProxy.
        return queryLocalInterface instanceof SafetyNetServiceProxy
                ? (SafetyNetServiceProxy) queryLocalInterface
                : new SafetyNetServiceProxy(iBinder);
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.safetynet.internal.ISafetyNetService";
    }

    @Override
    public final boolean requiresGooglePlayServices() {
        return true;
    }

    /**
     * Returns the application's manifest meta-data value stored under the given key, or an empty
     * string if it is not available.
     *
     * @param metaDataValue the name of the metadata value to retrieve
     */
    public final String getMetaDataValue(String metaDataValue) {
        // Each missing link in the chain, whether the PackageManager, the ApplicationInfo or the
        // meta-data bundle, yields "" rather than null, so callers only ever test for an empty
        // string.
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return "";
            }
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), 128);
            if (applicationInfo == null) {
                return "";
            }
            BaseBundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                return "";
            }
            // For a key absent from the bundle, get returns null, which maps to "" like the other
            // gaps; only NameNotFoundException is caught. For example, a manifest without
            // ATTEST_API_KEY gives "".
            String value = (String) metaData.get(metaDataValue);
            return value == null ? "" : value;
        }catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
