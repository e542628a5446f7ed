/*
 * Acts as the client-side Binder proxy for a remote interface whose descriptor is passed to the
 * superclass. Every method follows the same path. It gets a fresh request parcel from o00OoOoO,
 * writes the arguments in a fixed order and sends the parcel with a numeric transaction code
 * through o00oOoo0. It then reads the answer from the reply parcel and recycles that reply. Object
 * results arrive as strong binders and are wrapped by the matching stub's asInterface. Only the
 * superclass holds state, so calls do not depend on one another or on call order.
 */
package com.google.android.gms.internal.cast;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.cast.framework.CastOptions;

import java.util.Map;

import app.cast.framework.CastChannelOptions;
import app.cast.framework.CastConnectionController;
import app.cast.framework.CastContextStub;
import app.cast.framework.CastFrameworkBinder;
import framework.CastFrameworkStub;
import app.cast.framework.CastLoaderBinder;
import app.cast.framework.CastSessionBinder;
import framework.CastSessionStub;
import app.cast.framework.IRemoteSessionController;
import framework.RemoteSessionControllerStub;
import app.lifecycle.ObjectWrapper;
import app.cast.media.CastContextBinder;
import media.CastContextBinderStub;
import app.cast.media.CastContextCallback;

public final class OooOO0O extends OooO00o_2 implements OooOO0o_2 {
    public OooOO0O(IBinder iBinder) {
        // The proxy and the remote side must agree on this descriptor string; it is handed to the
        // superclass together with the binder.
        super(iBinder, "com.google.android.gms.cast.framework.internal.ICastDynamiteModule");
    }

    @Override // com.google.android.gms.internal.cast.OooOO0o_2
    public final int zze() throws RemoteException {
        // Transaction 8 sends nothing beyond what o00OoOoO puts in the parcel, and its reply holds
        // a single int.
        Parcel reply = o00oOoo0(8, o00OoOoO());
        int readInt = reply.readInt();
        // The int is read before recycling, because a recycled parcel can be reused and must not
        // be read afterwards.
        reply.recycle();
        return readInt;
    }

    @Override // com.google.android.gms.internal.cast.OooOO0o_2
    public final IRemoteSessionController o00OoOo0(String firstText, String secondText, CastChannelOptions castChannelOptions) throws RemoteException {
        Parcel data = o00OoOoO();
        data.writeString(firstText);
        data.writeString(secondText);
        // This write order is the wire format: the remote side reads two strings and then the
        // options in exactly this sequence, so reordering breaks the call.
        Oooo0o_2.OooO0o0(data, castChannelOptions);
        Parcel reply = o00oOoo0(2, data);
        // The reply carries one binder, which asInterface turns into a callable
        // IRemoteSessionController.
        IRemoteSessionController result = RemoteSessionControllerStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override // com.google.android.gms.internal.cast.OooOO0o_2
    public final CastLoaderBinder o0o0Oo(ObjectWrapper objectWrapper, CastOptions castOptions, OooOOO_2 protoSerializerHolder, Map map) throws RemoteException {
        Parcel data = o00OoOoO();
        Oooo0o_2.OooO0o0(data, objectWrapper);
        Oooo0o_2.OooO0OO(data, castOptions);
        Oooo0o_2.OooO0o0(data, protoSerializerHolder);
        // writeMap stores each key and value through Parcel.writeValue, so an entry of an
        // unsupported type makes this call throw a RuntimeException.
        data.writeMap(map);
        Parcel reply = o00oOoo0(1, data);
        CastLoaderBinder result = CastContextStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override // com.google.android.gms.internal.cast.OooOO0o_2
    public final CastFrameworkBinder o00Ooooo(CastOptions castOptions, ObjectWrapper objectWrapper, CastConnectionController castConnectionController) throws RemoteException {
        Parcel data = o00OoOoO();
        Oooo0o_2.OooO0OO(data, castOptions);
        Oooo0o_2.OooO0o0(data, objectWrapper);
        Oooo0o_2.OooO0o0(data, castConnectionController);
        Parcel reply = o00oOoo0(3, data);
        CastFrameworkBinder result = CastFrameworkStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override // com.google.android.gms.internal.cast.OooOO0o_2
    public final CastSessionBinder o00Oo0O(ObjectWrapper objectWrapper, ObjectWrapper secondObjectWrapper, ObjectWrapper thirdObjectWrapper) throws RemoteException {
        Parcel data = o00OoOoO();
        Oooo0o_2.OooO0o0(data, objectWrapper);
        Oooo0o_2.OooO0o0(data, secondObjectWrapper);
        Oooo0o_2.OooO0o0(data, thirdObjectWrapper);
        Parcel reply = o00oOoo0(5, data);
        CastSessionBinder result = CastSessionStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override // com.google.android.gms.internal.cast.OooOO0o_2
    public final CastContextBinder o00Ooo00(ObjectWrapper objectWrapper, CastContextCallback castContextCallback, int firstValue, int secondValue, boolean flag, long longValue, int thirdValue, int fourthValue, int fifthValue) throws RemoteException {
        Parcel data = o00OoOoO();
        Oooo0o_2.OooO0o0(data, objectWrapper);
        Oooo0o_2.OooO0o0(data, castContextCallback);
        data.writeInt(firstValue);
        data.writeInt(secondValue);
        data.writeInt(0);
        data.writeLong(2097152L);
        data.writeInt(5);
        data.writeInt(333);
        data.writeInt(10000);
        // Transaction 6 returns a binder that CastContextBinderStub wraps; the ints and the long
        // must stay in the order written above.
        Parcel reply = o00oOoo0(6, data);
        CastContextBinder result = CastContextBinderStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override // com.google.android.gms.internal.cast.OooOO0o_2
    public final CastContextBinder o000O00(ObjectWrapper objectWrapper, ObjectWrapper secondObjectWrapper, CastContextCallback castContextCallback, int firstValue, int secondValue, boolean flag, long longValue, int thirdValue, int fourthValue, int fifthValue) throws RemoteException {
        Parcel data = o00OoOoO();
        Oooo0o_2.OooO0o0(data, objectWrapper);
        Oooo0o_2.OooO0o0(data, secondObjectWrapper);
        Oooo0o_2.OooO0o0(data, castContextCallback);
        data.writeInt(firstValue);
        data.writeInt(secondValue);
        data.writeInt(0);
        data.writeLong(2097152L);
        data.writeInt(5);
        data.writeInt(333);
        data.writeInt(10000);
        // Transaction 7 uses the same layout as transaction 6, with one extra wrapper written
        // before the callback.
        Parcel reply = o00oOoo0(7, data);
        CastContextBinder result = CastContextBinderStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
