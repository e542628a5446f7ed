/*
 * Receives sign-in result transactions arriving over a binder and turns each one into a call on
 * the SignInCallbacks methods that a subclass supplies. dispatchTransaction reads the arguments
 * for the transaction code from the data parcel in a fixed order and checks that nothing is left
 * over. It then calls the matching callback and marks the reply as free of exceptions.
 */
package signin;

import android.os.Parcel;

import auth.identity.client.InterfaceStub;
import auth.identity.client.ParcelHelper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends InterfaceStub
        implements SignInCallbacks {

    public SignInCallbacksStub() {
        super("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
    }

    @Override
    public final boolean dispatchTransaction(
            int transaction, Parcel data, Parcel reply, int flags) {
        // Codes 102 and 103 are the same numbers SignInServiceProxy sends for revokeAccess and
        // signOut.
        switch (transaction) {
            case 101: {
                // The account is read before the status, so the sender has to write them in that
                // order.
                GoogleSignInAccount arg0 = (GoogleSignInAccount) ParcelHelper.readParcelable(data,
                        GoogleSignInAccount.CREATOR);
                Status arg1 = (Status) ParcelHelper.readParcelable(data,
                        Status.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onAccountResult(arg0, arg1);
                break;
            }
            case 102: {
                Status arg0 = (Status) ParcelHelper.readParcelable(data,
                        Status.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onRevokeAccessResult(arg0);
                break;
            }
            case 103: {
                Status arg0 = (Status) ParcelHelper.readParcelable(data,
                        Status.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onSignOutResult(arg0);
                break;
            }
            // An unknown code returns false without writing anything to reply.
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
