/*
 * Wraps a remote session controller obtained at construction, forwarding session queries and state
 * notifications to it, while subclasses supply the lifecycle hooks and the active flag. Every
 * remote call is guarded the same way. A null controller makes the method return a neutral value
 * (null, false, 0 or nothing), and a RemoteException is logged as a warning and swallowed rather
 * than thrown. The query methods run a main-thread check before touching the controller; the
 * notify methods and getSessionWrapper do not.
 */
package app.cast.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import api.client.Preconditions;
import app.lifecycle.ObjectWrapper;
import cast.media.Logger2;

public abstract class Session {
    public static final Logger2 logger = new Logger2("Session");
    /**
     * Every method tests this for null before use, so a session whose factory call produced null
     * behaves as unconnected and returns defaults.
     */
    public final IRemoteSessionController sessionImpl;
    /**
     * Created in the field initializer, which runs before the constructor body, so it is already
     * non-null when passed to the factory below; it holds a reference back to this session.
     */
    public final SessionStateForwarder sessionStub = new SessionStateForwarder(this, null);

    public Session(Context appContext, String sessionName, String loaderClassName) {
        // The forwarder is passed in together with the context and the two names; the returned
        // controller is stored once, since the field is final.
        this.sessionImpl = com.google.android.gms.internal.cast.OooO0oo
                .OooO0Oo(appContext, sessionName, loaderClassName, sessionStub);
    }

    /**
     * Passes routeState straight to setRouteState. A remote failure is only logged, so the caller
     * gets no sign that the notification was lost.
     */
    public final void notifySessionEnded(int routeState) {
        if (sessionImpl == null) {
            return;
        }
        try {
            sessionImpl.setRouteState(routeState);
        } catch (RemoteException e) {
            logger.warn(e, "Unable to call %s on %s.", "notifySessionEnded",
                    IRemoteSessionController.class.getSimpleName());
        }
    }

    /**
	 * Gets the session ID associated with this session.
	 */
    public final String getSessionId() {
        // The main-thread check comes before the null test, so it applies even when sessionImpl is
        // null.
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (sessionImpl != null) {
            try {
                return sessionImpl.getSessionId();
            } catch (RemoteException e) {
                logger.warn(e, "Unable to call %s on %s.", "getSessionId",
                        IRemoteSessionController.class.getSimpleName());
            }
        }
        // Reached both when there is no controller and when the remote call threw; callers must
        // handle a null ID either way.
        return null;
    }

    /**
	 * Whether this session is connected to a receiver.
	 */
    public boolean isConnected() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (sessionImpl != null) {
            try {
                return sessionImpl.isActive();
            } catch (RemoteException e) {
                logger.warn(e, "Unable to call %s on %s.", "isConnected",
                        IRemoteSessionController.class.getSimpleName());
            }
        }
        // False covers a missing controller, a failed remote call and a genuine false answer
        // alike, so the result cannot tell these cases apart.
        return false;
    }

    /**
	 * Whether this session is resuming a previously connected session.
	 */
    public boolean isResuming() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (sessionImpl != null) {
            try {
                return sessionImpl.isMuted();
            } catch (RemoteException e) {
                logger.warn(e, "Unable to call %s on %s.", "isResuming",
                        IRemoteSessionController.class.getSimpleName());
            }
        }
        return false;
    }

    public boolean isConnecting() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (sessionImpl != null) {
            try {
                return sessionImpl.isConnected();
            } catch (RemoteException e) {
                logger.warn(e, "Unable to call %s on %s.", "isConnecting",
                        IRemoteSessionController.class.getSimpleName());
            }
        }
        return false;
    }

    /**
     * Forwards the error code through setActiveState. As with the other notify methods, there is
     * no main-thread check here.
     */
    public final void notifyFailedToResumeSession(int error) {
        if (sessionImpl == null) {
            return;
        }
        try {
            sessionImpl.setActiveState(error);
        } catch (RemoteException e) {
            logger.warn(e, "Unable to call %s on %s.", "notifyFailedToResumeSession",
                    IRemoteSessionController.class.getSimpleName());
        }
    }

    /**
     * Sends the error code through setVolumeLevel, with the same null and failure handling as
     * notifyFailedToResumeSession.
     */
    public final void notifyFailedToStartSession(int error) {
        if (sessionImpl == null) {
            return;
        }
        try {
            sessionImpl.setVolumeLevel(error);
        } catch (RemoteException e) {
            logger.warn(e, "Unable to call %s on %s.", "notifyFailedToStartSession",
                    IRemoteSessionController.class.getSimpleName());
        }
    }

    /**
     * Supplied by each subclass; nothing in this class calls it.
     */
    public abstract long getCreationTime();

    /**
	 * Returns the session start type, or 0 when it is unavailable or the remote
	 * implementation is older than version 211100000.
	 */
    public final int getSessionStartType() {
        Preconditions.checkOnMainThreadWithMessage("Must be called from the main thread.");
        if (sessionImpl != null) {
            try {
                // Example: if getVolumeLevel reports 211099999, getRouteState is never called and
                // the method falls through to return 0; a report of 211100000 or more returns
                // whatever getRouteState gives.
                if (sessionImpl.getVolumeLevel() >= 211100000) {
                    return sessionImpl.getRouteState();
                }
            } catch (RemoteException e) {
                logger.warn(e, "Unable to call %s on %s.", "getSessionStartType",
                        IRemoteSessionController.class.getSimpleName());
            }
        }
        return 0;
    }

    /**
     * Unlike the query methods, this one does no main-thread check. A null result means either no
     * controller or a failed call.
     */
    public final ObjectWrapper getSessionWrapper() {
        if (sessionImpl != null) {
            try {
                return sessionImpl.getSessionWrapper();
            } catch (RemoteException e) {
                logger.warn(e, "Unable to call %s on %s.", "getWrappedObject",
                        IRemoteSessionController.class.getSimpleName());
            }
        }
        return null;
    }

    /**
     * Each lifecycle hook below receives a Bundle of session state; the concrete subclass decides
     * what to read from or write to it.
     */
    public abstract void onEndSession(Bundle sessionState);

    public abstract void onResumeSession(Bundle sessionState);

    public abstract void onRestoreSession(Bundle sessionState);

    public abstract void onSaveSession(Bundle sessionState);

    public abstract void onStartSession(Bundle sessionState);

    public abstract void setActive(boolean isActive);
}
