/*
 * Receives incoming calls for the ISignInCallbacks descriptor. dispatchTransaction switches on the
 * transaction code, reads that code's parcelables from data and calls ensureFullyRead. Code 8 is
 * passed to the subclass through onResolveAccount, and the other listed codes are read and then
 * acknowledged.
 */
package signin.internal;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import app.rpc.ParcelHelper;
import app.rpc.RemoteStub;

public abstract class SignInCallbacksStub extends RemoteStub implements SignInCallbacks {

	public SignInCallbacksStub() {
		super("com.google.android.gms.signin.internal.ISignInCallbacks");
	}

	@Override
	public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
		switch (code) {
			case 3: {
				ParcelHelper.readParcelable(data, ConnectionResult.CREATOR);
				ParcelHelper.readParcelable(data, zaa.CREATOR);
				ParcelHelper.ensureFullyRead(data);
				break;
			}
			case 4: {
				ParcelHelper.readParcelable(data, Status.CREATOR);
				ParcelHelper.ensureFullyRead(data);
				break;
			}
			case 6: {
				ParcelHelper.readParcelable(data, Status.CREATOR);
				ParcelHelper.ensureFullyRead(data);
				break;
			}
			case 7: {
				ParcelHelper.readParcelable(data, Status.CREATOR);
				ParcelHelper.readParcelable(data, GoogleSignInAccount.CREATOR);
				ParcelHelper.ensureFullyRead(data);
				break;
			}
			case 8: {
				// The zak is read and checked in full before the callback runs, so
				// onResolveAccount only ever sees a complete message.
				zak response = (zak) ParcelHelper.readParcelable(data, zak.CREATOR);
				ParcelHelper.ensureFullyRead(data);
				onResolveAccount(response);
				break;
			}
			case 9: {
				ParcelHelper.readParcelable(data, zag.CREATOR);
				ParcelHelper.ensureFullyRead(data);
				break;
			}
			default:
				// Unknown codes return false without writing a reply.
				return false;
		}

		// Only handled codes reach this point; writeNoException tells the caller the call
		// succeeded.
		reply.writeNoException();
		return true;
	}
}
