/*
 * Base for callbacks that turn a connection outcome into a failure report on an ApiClientHolder.
 * handleResult ignores its argument. With errorCode 0 it asks the subclass's isValid and does
 * nothing more if that is true. Every failure path first calls updateState(1, null) on the holder
 * and then passes a ConnectionResult to deliverFailure.
 */
package api.client;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.Objects;

public abstract class ConnectionResultCallback extends ListenerCallback {
    public final Bundle extras;
    public final int errorCode;
    public final ApiClientHolder client;

    public ConnectionResultCallback(ApiClientHolder holder, int i, Bundle bundle) {
        // requireNonNull makes a null holder fail here, at construction, rather than later in
        // handleResult.
        super(Objects.requireNonNull(holder), Boolean.TRUE);
        this.client = holder;
        this.errorCode = i;
        this.extras = bundle;
    }

    public abstract boolean isValid();

    public abstract void deliverFailure(ConnectionResult connectionResult);

    @Override
    public final void handleResult(Object obj) {
        PendingIntent pendingIntent = null;
        if (this.errorCode == 0) {
            if (!isValid()) {
                this.client.updateState(1, null);
                // A zero code that fails isValid is still reported, with 8 in place of the zero.
                deliverFailure(new ConnectionResult(8, null));
                return;
            }
            return;
        }
        this.client.updateState(1, null);
        Bundle bundle = this.extras;
        if (bundle != null) {
            // The pending intent is optional: a null bundle or a missing key leaves it null, so
            // the ConnectionResult carries only the error code.
            pendingIntent = (PendingIntent) bundle.getParcelable("pendingIntent");
        }
        deliverFailure(new ConnectionResult(this.errorCode, pendingIntent));
    }
}
