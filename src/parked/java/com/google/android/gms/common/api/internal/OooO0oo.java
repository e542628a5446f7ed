/*
 * Binder callback interface that delivers one Status. The nested stub registers its interface
 * descriptor, reads transaction 1 and hands the Status to o00OO00O, which subclasses implement.
 */
package com.google.android.gms.common.api.internal;

import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import app.rpc.ParcelHelper;
import app.rpc.RemoteStub;

public interface OooO0oo extends IInterface {

    public abstract static class OooO00o_2 extends RemoteStub implements OooO0oo {

        public OooO00o_2() {
            super("com.google.android.gms.common.api.internal.IStatusCallback");
        }

        // Transaction code 1 carries a single Status for the callback
        @Override
        public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            // Any other code returns false and is left unhandled by this stub.
            if (code != 1) {
                return false;
            }
            Status result = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
            ParcelHelper.enforceNoDataAvail(data);
            // Returning true after the callback marks code 1 as handled.
            o00OO00O(result);
            return true;
        }
    }

    void o00OO00O(Status result);
}
