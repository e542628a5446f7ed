/*
 * Abstract receiver for session status: subclasses handle status codes and state changes tagged
 * with a sequence number, and bare error codes.
 */
package app.cast.framework;

import com.google.android.gms.cast.SessionState;

public abstract class SessionStatusCallback {

    public abstract void onStatusUpdate(int sequenceNumber, int errorCode);

    public abstract void onSessionStateChanged(int sequenceNumber, SessionState state);

    public abstract void onSessionError(int errorCode);
}
