/*
 * Wraps a remote IBinder and sends prepared parcels through it, rethrowing remote failures to the
 * caller. asBinder exposes the wrapped binder.
 */
package app.lantetra.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Proxy that forwards transactions to a remote binder.
 */
public final class FpnvCallbacksProxy implements FpnvCallbacksInterface, IInterface {
  public final IBinder remote;

  public FpnvCallbacksProxy(IBinder binder) {
    this.remote = binder;
  }

  public final IBinder asBinder() {
    return this.remote;
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException del(Throwable e) throws T {
    // The unchecked cast lets a checked exception such as RemoteException escape transactAndCheck
    // without a throws clause.
    throw (T)e;
  }

  /**
   * Sends the parcel to the remote side using the passed-in transaction code,
   * then rethrows any exception written to the reply. Both parcels are recycled.
   *
   * @param data The Parcel to send.
   * @param code The transaction code to use.
   */
  public final void transactAndCheck(Parcel data, int code) {
    try {
      Parcel reply = Parcel.obtain();

      try {
        // Flag 0 makes the call synchronous, so reply is filled before readException runs.
        this.remote.transact(code, data, reply, 0);
        reply.readException();
      } finally {
        // Recycling in finally releases both parcels even when transact or readException throws,
        // so callers must not touch data afterwards.
        data.recycle();
        reply.recycle();
      }

    } catch (Throwable e) {
      del(e);
    }
  }
}
