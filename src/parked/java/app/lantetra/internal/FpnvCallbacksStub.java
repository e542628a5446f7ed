/*
 * Receives Binder transactions for IFpnvCallbacks and turns each one into a single callback call.
 * onTransact first checks the interface token. For codes 3, 4 and 5 it then unparcels a Status, a
 * result object and an ApiMetadata, in that order, and passes them to onInfoListResult,
 * onTokenResult or onPhoneResult. Those methods are reached by casting this to FpnvCallbacksImpl;
 * this class only unmarshals and dispatches.
 */
package app.lantetra.internal;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.Status;
import com.google.firebase.pnv.c;
import com.google.firebase.pnv.j0;
import com.google.firebase.pnv.m0;

/**
 * Base implementation for the remote callback interface {@code IFpnvCallbacks}.
 */
public abstract class FpnvCallbacksStub extends Binder implements IInterface {
  public FpnvCallbacksStub() {
    // Registers this object under the descriptor, so getInterfaceDescriptor returns the string
    // that enforceInterface checks below.
    attachInterface(this, "com.google.firebase.pnv.internal.IFpnvCallbacks");
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    boolean result = false;
    // Codes above 0x00FFFFFF, Binder's last user transaction code, are system transactions and go
    // to Binder; user codes must begin with this interface's token.
    if (code > 16777215) {
      result = super.onTransact(code, data, reply, flags);
    } else {
      // Throws SecurityException when the sender wrote a different token, so no callback runs for
      // it.
      data.enforceInterface(this.getInterfaceDescriptor());
    }

    if (result) {
      return true;
    } else {
      FpnvCallbacks callback = (FpnvCallbacksImpl)this;
      // Reads must follow the sender's write order exactly; a swapped read would misparse the
      // parcel.
      switch(code) {
        case 3: {
          Parcelable.Creator<Status> creator = Status.CREATOR;
          // Reading the field makes sure ParcelConstants is initialized.
          int PARCELABLE_WRITE_RETURN_VALUE = ParcelConstants.DEFAULT_FLAGS;
          Status status1 = null;
          // An int flag comes before each argument: 0 leaves the argument null, and any other
          // value means the parcelable follows. For example, flags 1, 0, 1 give a Status, a null
          // result and an ApiMetadata.
          if (data.readInt() != 0) {
            status1 = (Status)creator.createFromParcel(data);
          }

          Parcelable.Creator<j0> creator1 = j0.CREATOR;
          j0 result3 = null;
          if (data.readInt() != 0) {
            result3 = (j0)creator1.createFromParcel(data);
          }

          Parcelable.Creator<ApiMetadata> creator2 = ApiMetadata.CREATOR;
          ApiMetadata result2 = null;
          if (data.readInt() != 0) {
            result2 = (ApiMetadata)creator2.createFromParcel(data);
          }

          // dataAvail counts unread bytes; any leftover means the sender wrote more than these
          // three reads consumed, so the call is rejected before the callback runs.
          int dataPosition = data.dataAvail();
          if (dataPosition > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + dataPosition);
          }

          callback.onInfoListResult(status1, result3, result2);
          break;
        }
        case 4: {
          Parcelable.Creator<Status> creator = Status.CREATOR;
          // Reading the field makes sure ParcelConstants is initialized.
          int PARCELABLE_WRITE_RETURN_VALUE = ParcelConstants.DEFAULT_FLAGS;
          Status status = null;
          if (data.readInt() != 0) {
            status = (Status)creator.createFromParcel(data);
          }

          Parcelable.Creator<c> creator1 = c.CREATOR;
          c result2 = null;
          if (data.readInt() != 0) {
            result2 = (c)creator1.createFromParcel(data);
          }

          Parcelable.Creator<ApiMetadata> creator2 = ApiMetadata.CREATOR;
          ApiMetadata metadata = null;
          if (data.readInt() != 0) {
            metadata = (ApiMetadata)creator2.createFromParcel(data);
          }

          int dataPosition = data.dataAvail();
          if (dataPosition > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + dataPosition);
          }

          callback.onTokenResult(status, result2, metadata);
          break;
        }
        case 5: {
          Parcelable.Creator<Status> creator = Status.CREATOR;
          // Reading the field makes sure ParcelConstants is initialized.
          int PARCELABLE_WRITE_RETURN_VALUE = ParcelConstants.DEFAULT_FLAGS;
          Status result1 = null;
          if (data.readInt() != 0) {
            result1 = (Status)creator.createFromParcel(data);
          }

          Parcelable.Creator<m0> creator1 = m0.CREATOR;
          m0 result3 = null;
          if (data.readInt() != 0) {
            result3 = (m0)creator1.createFromParcel(data);
          }

          Parcelable.Creator<ApiMetadata> creator2 = ApiMetadata.CREATOR;
          ApiMetadata result2 = null;
          if (data.readInt() != 0) {
            result2 = (ApiMetadata)creator2.createFromParcel(data);
          }

          int dataPosition = data.dataAvail();
          if (dataPosition > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + dataPosition);
          }

          callback.onPhoneResult(result1, result3, result2);
          break;
        }
        // Unmatched codes, including system codes that Binder declined, return false; handled
        // codes return true below.
        default:
          return false;
      }

      return true;
    }
  }
}
