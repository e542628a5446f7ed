/*
 * Declares a session lifecycle listener as an Android IInterface, with one notify method per
 * transition: starting, started, start failed, ending, ended, resuming, resumed, resume failed and
 * suspended. Each method receives the session as an IObjectWrapper, and some also take an int,
 * boolean or String detail.
 */
package app.cast.framework;

import android.os.IInterface;

import app.lifecycle.IObjectWrapper;

public interface ISessionListener extends IInterface {
    IObjectWrapper getWrappedSession();

    void notifySessionEnded(IObjectWrapper objectWrapper, int i);

    void notifySessionEnding(IObjectWrapper objectWrapper);

    void notifySessionResumeFailed(IObjectWrapper objectWrapper, int i);

    void notifySessionResumed(IObjectWrapper objectWrapper, boolean z);

    void notifySessionResuming(IObjectWrapper objectWrapper, String str);

    void notifySessionStartFailed(IObjectWrapper objectWrapper, int i);

    void notifySessionStarted(IObjectWrapper objectWrapper, String str);

    void notifySessionStarting(IObjectWrapper objectWrapper);

    void notifySessionSuspended(IObjectWrapper objectWrapper, int i);
}
