/*
 * Client-side binder proxy that fetches notification actions and compact-view indices from a
 * remote provider. It sends numbered transactions and unmarshals the reply parcel.
 */
package cast.media2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.cast.framework.media.NotificationAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder proxy for the INotificationActionsProvider interface.
 */
public final class NotificationActionsProxy extends com.google.android.gms.internal.cast.OooO00o_2 implements NotificationActionsProvider {

    public NotificationActionsProxy(IBinder iBinder) {
        // The descriptor string is the interface token that both ends of the binder must agree on.
        super(iBinder, "com.google.android.gms.cast.framework.media.INotificationActionsProvider");
    }

    @Override
    public final List getNotificationActions() throws RemoteException {
        // Transaction code 3 returns the action list, which is decoded with
        // NotificationAction.CREATOR. The reply parcel is recycled once the list has been built.
        Parcel parcel = o00oOoo0(3, o00OoOoO());
        ArrayList createTypedArrayList = parcel.createTypedArrayList(NotificationAction.CREATOR);
        parcel.recycle();
        return createTypedArrayList;
    }

    @Override
    public final int[] getCompactViewIndices() throws RemoteException {
        // Code 4 returns the compact-view indices as a plain int array.
        Parcel parcel = o00oOoo0(4, o00OoOoO());
        int[] createIntArray = parcel.createIntArray();
        parcel.recycle();
        return createIntArray;
    }
}
