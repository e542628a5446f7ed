/*
 * Client side of a Binder interface: callers take a request parcel already stamped with the
 * descriptor, write arguments, then pass it to a two-way or one-way transact method, which always
 * recycles it. RemoteException is rethrown unchecked, so neither method declares it.
 */
package app.rpc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for Binder proxies that send parcels with an interface token to a remote Binder.
 */
public abstract class RemoteProxy implements IInterface {
  public final IBinder remote;
  public final String descriptor;

  public RemoteProxy(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  @Override
  public final IBinder asBinder() {
    return remote;
  }

  /**
   * Obtains and prepares a parcel for use in {@link #transactAndRead} or {@link #transactOneWay}.
   * The parcel starts with the interface descriptor for the underlying remote interface. This parcel
   * should not be sent to anything other than those 2 methods, as they will clean up the parcel
   * appropriately.
   */
  public final Parcel newRequestParcel() {
    Parcel data = Parcel.obtain();
    // RemoteStub checks this token with enforceInterface before dispatching user-range codes.
    data.writeInterfaceToken(descriptor);
    return data;
  }

  /**
   * Invokes {@link IBinder#transact} using the provided parcel.
   *
   * @param request A request {@link Parcel}. After calling this method it will be inaccessible.
   */
  public final void transactAndRead(int method, Parcel request) {
    try {
      Parcel data = Parcel.obtain();
      try {
        // Flags 0 makes the call synchronous, blocking until the remote writes its reply.
        remote.transact(method, request, data, /* flags= */ 0);
        // Rethrows an exception the remote wrote into the reply; nothing else is read and the
        // reply is recycled below, so no result reaches the caller.
        data.readException();
      } finally {
        // Recycling in finally runs even when transact or readException throws, so both parcels
        // are released on every path.
        request.recycle();
        data.recycle();
      }
    } catch (RemoteException e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Invokes {@link IBinder#transact} one-way with transaction code 1 using the provided parcel;
   * {@code method} is not used.
   *
   * @param request A request {@link Parcel}. After calling this method it will be inaccessible.
   */
  public final void transactOneWay(int method, Parcel request) {
    try {
      try {
        remote.transact(1, request, (Parcel) null, IBinder.FLAG_ONEWAY);
      } finally {
        request.recycle();
      }
    } catch (RemoteException e) {
      throw sneakyThrow(e);
    }
  }

  /** Rethrows a checked exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call sites, so the checked RemoteException passes
    // undeclared; the return type only lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
