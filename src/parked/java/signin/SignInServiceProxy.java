/*
 * Sends sign-out and access-revocation requests to a remote sign-in service. Each call writes the
 * callbacks binder and then the options into a parcel from obtainRequestParcel, and sends it under
 * its own transaction code. Both methods return void, so any outcome has to come back through the
 * callbacks object.
 */
package signin;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import auth.identity.client.ParcelHelper;
import auth.identity.client.RemoteProxy;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Client proxy for the sign-in service binder.
 */
public final class SignInServiceProxy extends RemoteProxy
        implements IInterface {

    public SignInServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.auth.api.signin.internal.ISignInService");
    }

    public final void signOut(SignInCallbacks callbacks, GoogleSignInOptions options) {
        Parcel data = obtainRequestParcel();
        ParcelHelper.writeStrongInterface(data, callbacks);
        ParcelHelper.writeParcelable(data, options);
        // Code 103 selects sign-out, while 102 below selects revocation.
        transactAndRead(103, data);
    }

    public final void revokeAccess(SignInCallbacks callbacks, GoogleSignInOptions options) {
        Parcel data = obtainRequestParcel();
        ParcelHelper.writeStrongInterface(data, callbacks);
        ParcelHelper.writeParcelable(data, options);
        transactAndRead(102, data);
    }
}
