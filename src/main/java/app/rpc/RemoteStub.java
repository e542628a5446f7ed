/*
 * Server side of a Binder interface: registers itself under a descriptor, checks the interface
 * token on each incoming user-range call, then hands the parcels to the subclass's
 * dispatchTransaction.
 */
package app.rpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for RPC implementations. This will delegate to {@link #dispatchTransaction} in order
 * to read and write appropriate parcels for {@link #onTransact(int, Parcel, Parcel, int)}.
 */
public abstract class RemoteStub extends Binder implements IInterface {

  public RemoteStub(String descriptor) {
    // Registering lets queryLocalInterface return this object to same-process callers asking for
    // the same descriptor.
    this.attachInterface(this, descriptor);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int method, Parcel data, Parcel reply, int flags)
      throws RemoteException {

    // Codes above the user range go to Binder first; others must carry the interface token
    if (method > 0xffffff) {
      // A system code that Binder does not handle still falls through to dispatchTransaction,
      // without any token check.
      if (super.onTransact(method, data, reply, flags)) {
        return true;
      }
    } else {
      data.enforceInterface(getInterfaceDescriptor());
    }

    return dispatchTransaction(method, data, reply, flags);
  }

 /**
  * Return true when the code was handled; false tells Binder the transaction is unknown.
  */
 public abstract  boolean dispatchTransaction(
      int id, Parcel in, Parcel out, int flags);
}
