/*
 * Binder interface implemented through AppVisibilityListenerStub, which maps transaction codes 1
 * to 3 onto these methods.
 */
package app.cast.framework;

import android.os.IInterface;

import app.lifecycle.ObjectWrapper;

public interface AppVisibilityListener extends IInterface {
	void onAppHidden();
	void onAppVisible();
	ObjectWrapper getWrappedObject();
}
