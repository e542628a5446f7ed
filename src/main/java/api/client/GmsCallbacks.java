/*
 * Binder interface through which a remote service reports post-init success or failure and
 * connection details, each with a status code.
 */
package api.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.internal.zzj;

public interface GmsCallbacks extends IInterface {
    void onPostInitComplete(int statusCode, IBinder binder, Bundle bundle);

    void onPostInitFailed(int statusCode, Bundle bundle);

    void onServiceConnected(int statusCode, IBinder binder, zzj connectionInfo);
}
