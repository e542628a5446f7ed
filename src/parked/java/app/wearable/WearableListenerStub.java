/*
 * Receives IWearableListener binder transactions and turns each transaction code into one call on
 * the WearableListener methods that subclasses implement. Each case unmarshals its arguments with
 * the matching CREATOR and calls ParcelHelper.enforceNoDataAvail before the handler runs, so
 * handlers see only fully read arguments. Code 13 also resolves a reply-callback binder, and
 * unlisted codes report false to the caller.
 */
package app.wearable;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import binder.BinderStub;
import binder.ParcelHelper;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.internal.zzao;
import com.google.android.gms.wearable.internal.zzbf;
import com.google.android.gms.wearable.internal.zzcf;
import com.google.android.gms.wearable.internal.zzfx;
import com.google.android.gms.wearable.internal.zzgm;
import com.google.android.gms.wearable.internal.zzi;
import com.google.android.gms.wearable.internal.zzl;

import java.util.ArrayList;

/**
 * Binder stub that dispatches IWearableListener transactions to {@link WearableListener}.
 */
public abstract class WearableListenerStub extends BinderStub implements WearableListener {
    public WearableListenerStub() {
        super("com.google.android.gms.wearable.internal.IWearableListener");
    }

    @Override
    public final boolean dispatchTransaction(int what, Parcel in, Parcel out, int flags) {
        zzfx payload;
        RpcResponseCallback callback;
        switch (what) {
            case 1:
                DataHolder holder = (DataHolder) ParcelHelper.readTypedObject(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);
                onDataHolder(holder);
                break;
            case 2:
                zzfx payload2 = (zzfx) ParcelHelper.readTypedObject(in, zzfx.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);
                onDataItem(payload2);
                break;
            case 3:
                zzgm namedFlag = (zzgm) ParcelHelper.readTypedObject(in, zzgm.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);
                onAssetDeleted(namedFlag);
                break;
            case 4:
                zzgm namedFlag2 = (zzgm) ParcelHelper.readTypedObject(in, zzgm.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);
                onAssetChanged(namedFlag2);
                break;
            case 5:
                // Code 5 carries a typed list of zzgm, read directly with
                // Parcel.createTypedArrayList rather than as a single object.
                ArrayList nodes = in.createTypedArrayList(zzgm.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);
                onNodes(nodes);
                break;
            case 6:
                zzl message = (zzl) ParcelHelper.readTypedObject(in, zzl.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);
                onMessage(message);
                break;
            case 7:
                zzbf node = (zzbf) ParcelHelper.readTypedObject(in, zzbf.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);
                onNodeChanged(node);
                break;
            case 8:
                zzao capability = (zzao) ParcelHelper.readTypedObject(in, zzao.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);
                onCapability(capability);
                break;
            case 9:
                zzi peer = (zzi) ParcelHelper.readTypedObject(in, zzi.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);
                onPeer(peer);
                break;
            // Codes 10 to 12 and any code not listed return false, signalling that this stub did
            // not handle the transaction.
            case 10:
            case 11:
            case 12:
            default:
                return false;
            case 13:
                payload = (zzfx) ParcelHelper.readTypedObject(in, zzfx.CREATOR);
                // The callback binder follows the payload, so this read order must mirror the
                // sender's write order.
                IBinder readStrongBinder = in.readStrongBinder();
                // A null binder leaves callback null, and onDataItemWithCallback receives that
                // null.
                if (readStrongBinder == null) {
                    callback = null;
                } else {
                    IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.wearable.internal.IRpcResponseCallback");
                    // queryLocalInterface returns a local RpcResponseCallback when the binder
                    // lives in this process; otherwise the raw binder is wrapped in a new
                    // RpcResponseCallback.
                    callback = queryLocalInterface instanceof RpcResponseCallback ? (RpcResponseCallback) queryLocalInterface : new RpcResponseCallback(readStrongBinder);
                }
                ParcelHelper.enforceNoDataAvail(in);
                onDataItemWithCallback(payload, callback);
                break;
            case 14:
                // Consumed from the parcel but not dispatched.
                zzcf ignored = (zzcf) ParcelHelper.readTypedObject(in, zzcf.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);
                break;
        }
        // Every handled code, including 14, reaches this point and reports the transaction as
        // handled.
        return true;
    }
}
