/*
 * Narrows session lifecycle notifications to one Session subclass and relays them to a
 * SessionManagerListener. Each notify method unwraps the IObjectWrapper with ServiceLocator.unwrap
 * and casts the result to Session. It calls the matching callback method only when that session is
 * an instance of sessionClass and a callback is set; otherwise the event is dropped with no error.
 * The int, boolean or String detail passes through unchanged.
 */
package app.cast.framework;

import app.lifecycle.IObjectWrapper;
import app.lifecycle.ServiceLocator;

public final class TypedSessionListener extends SessionListenerBase {
    /**
     * May be null; every notify method checks it before calling, so a null callback turns every
     * event into a no-op.
     */
    public final SessionManagerListener callback;
    /**
     * Used as a runtime filter. For example, if this is some subclass S, an event for a session of
     * a sibling Session type fails isInstance and never reaches the callback.
     */
    public final Class sessionClass;

    public TypedSessionListener(SessionManagerListener sessionManagerListener, Class cls) {
        this.callback = sessionManagerListener;
        this.sessionClass = cls;
    }

    @Override
    public final IObjectWrapper getWrappedSession() {
        // Returns a wrapper around the callback object, not around any session.
        return ServiceLocator.wrap(this.callback);
    }

    @Override
    public final void notifySessionEnded(IObjectWrapper iObjectWrapper, int i) {
        // The cast to Session runs before the filter, so an unwrapped object that is not a Session
        // throws ClassCastException here rather than being dropped; a null passes the cast.
        Session session = (Session) ServiceLocator.unwrap(iObjectWrapper);
        // Class.isInstance returns false for null, so a null session stops here before the
        // callback check is reached.
        if (this.sessionClass.isInstance(session) && this.callback != null) {
            // Class.cast re-checks a type that isInstance has just confirmed, so it cannot throw
            // at this point.
            this.callback.onSessionEnded((Session) this.sessionClass.cast(session), i);
        }
    }

    @Override
    public final void notifySessionEnding(IObjectWrapper iObjectWrapper) {
        Session session = (Session) ServiceLocator.unwrap(iObjectWrapper);
        if (this.sessionClass.isInstance(session) && this.callback != null) {
            this.callback.onSessionEnding((Session) this.sessionClass.cast(session));
        }
    }

    @Override
    public final void notifySessionResumeFailed(IObjectWrapper iObjectWrapper, int i) {
        Session session = (Session) ServiceLocator.unwrap(iObjectWrapper);
        if (this.sessionClass.isInstance(session) && this.callback != null) {
            this.callback.onSessionResumeFailed((Session) this.sessionClass.cast(session), i);
        }
    }

    @Override
    public final void notifySessionResumed(IObjectWrapper iObjectWrapper, boolean z) {
        Session session = (Session) ServiceLocator.unwrap(iObjectWrapper);
        if (this.sessionClass.isInstance(session) && this.callback != null) {
            this.callback.onSessionResumed((Session) this.sessionClass.cast(session), z);
        }
    }

    @Override
    public final void notifySessionResuming(IObjectWrapper iObjectWrapper, String str) {
        Session session = (Session) ServiceLocator.unwrap(iObjectWrapper);
        if (this.sessionClass.isInstance(session) && this.callback != null) {
            this.callback.onSessionResuming((Session) this.sessionClass.cast(session), str);
        }
    }

    @Override
    public final void notifySessionStartFailed(IObjectWrapper iObjectWrapper, int i) {
        Session session = (Session) ServiceLocator.unwrap(iObjectWrapper);
        if (this.sessionClass.isInstance(session) && this.callback != null) {
            this.callback.onSessionStartFailed((Session) this.sessionClass.cast(session), i);
        }
    }

    @Override
    public final void notifySessionStarted(IObjectWrapper iObjectWrapper, String str) {
        Session session = (Session) ServiceLocator.unwrap(iObjectWrapper);
        if (this.sessionClass.isInstance(session) && this.callback != null) {
            this.callback.onSessionStarted((Session) this.sessionClass.cast(session), str);
        }
    }

    @Override
    public final void notifySessionStarting(IObjectWrapper iObjectWrapper) {
        Session session = (Session) ServiceLocator.unwrap(iObjectWrapper);
        if (this.sessionClass.isInstance(session) && this.callback != null) {
            this.callback.onSessionStarting((Session) this.sessionClass.cast(session));
        }
    }

    @Override
    public final void notifySessionSuspended(IObjectWrapper iObjectWrapper, int i) {
        Session session = (Session) ServiceLocator.unwrap(iObjectWrapper);
        if (this.sessionClass.isInstance(session) && this.callback != null) {
            this.callback.onSessionSuspended((Session) this.sessionClass.cast(session), i);
        }
    }
}
