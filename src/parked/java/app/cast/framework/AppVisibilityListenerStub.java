/*
 * Binder stub that decodes incoming transactions by code and calls the matching
 * AppVisibilityListener method implemented by the subclass.
 */
package app.cast.framework;

import android.os.Parcel;

import app.lifecycle.ObjectWrapper;

public abstract class AppVisibilityListenerStub extends com.google.android.gms.internal.cast.OooOo_2 implements AppVisibilityListener {
    public AppVisibilityListenerStub() {
        super("com.google.android.gms.cast.framework.IAppVisibilityListener");
    }

    /**
     * Code 1 writes the wrapped object into the reply, 2 calls onAppHidden, 3 calls onAppVisible
     * and 4 replies with a fixed int. Any other code returns false, so the transaction is reported
     * as unhandled.
     */
    @Override
    public final boolean o00OoOoO(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            ObjectWrapper wrapped = getWrappedObject();
            // The no-exception header must be written before the payload, because the reading side
            // consumes that header first.
            reply.writeNoException();
            com.google.android.gms.internal.cast.Oooo0o_2.OooO0o0(reply, wrapped);
        } else if (code == 2) {
            onAppHidden();
            reply.writeNoException();
        } else if (code == 3) {
            onAppVisible();
            reply.writeNoException();
        } else if (code != 4) {
            return false;
        } else {
            reply.writeNoException();
            reply.writeInt(12451000);
        }
        return true;
    }
}
