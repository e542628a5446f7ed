/*
 * Unpacks begin-sign-in replies that arrive over Binder and passes them to onBeginSignInResult.
 * InterfaceStub has already checked the interface token before dispatchTransaction runs.
 */
package auth.identity.client;

import android.os.Parcel;

import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.common.api.Status;

public abstract class BeginSignInCallbackStub extends InterfaceStub implements BeginSignInCallbackInterface {

    public BeginSignInCallbackStub() {
        super("com.google.android.gms.auth.api.identity.internal.IBeginSignInCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Only transaction 1 is understood. Any other code returns false, which tells Binder the
        // transaction was not handled.
        if (code == 1) {
            Status status = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
            BeginSignInResult result = (BeginSignInResult) ParcelHelper.readParcelable(data, BeginSignInResult.CREATOR);
            // Both values are read, in the order Status then result, before this check runs, and
            // only then is the callback invoked.
            ParcelHelper.enforceNoDataAvail(data);

            onBeginSignInResult(status, result);
            return true;
        } else
            return false;
    }
}
