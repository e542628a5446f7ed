/*
 * Client-side proxy that asInterface returns when the object wrapper binder lives in another
 * process.
 */
package app.lifecycle;

import android.os.IBinder;

import app.binder.BinderProxy;

public final class ObjectWrapperProxy extends BinderProxy implements ObjectWrapper {
    public ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
