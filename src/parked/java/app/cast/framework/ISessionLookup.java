/*
 * Declares lookups for the application id, a wrapped session keyed by a string, and availability.
 */
package app.cast.framework;

import android.os.IInterface;

import app.lifecycle.IObjectWrapper;

public interface ISessionLookup extends IInterface {
    String getApplicationId();

    IObjectWrapper getSession(String str);

    boolean isSessionAvailable();
}
