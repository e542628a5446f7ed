/*
 * Abstract binder proxy for IWearableListener; subclasses must supply every WearableListener
 * method.
 */
package app.wearable;

import android.os.IBinder;

import binder.BinderProxy;

public abstract class WearableListenerProxy extends BinderProxy implements WearableListener {
    public WearableListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.wearable.internal.IWearableListener");
    }
}
