/*
 * Adapts a Session to the SessionStateBase contract. Every lifecycle call (start, resume, save,
 * restore, end, setActive) and getCreationTime is forwarded unchanged to the wrapped delegate.
 * getSessionWrapper wraps the delegate itself through ServiceLocator.wrap, so whoever holds the
 * wrapper reaches the Session and not this forwarder.
 */
package app.cast.framework;

import android.os.Bundle;

import app.lifecycle.IObjectWrapper;
import app.lifecycle.ServiceLocator;

public final class SessionStateForwarder extends SessionStateBase {
    /**
     * Set once at construction; every override dereferences it directly, with no null check.
     */
    public final Session delegate;

    public SessionStateForwarder(Session session, SessionMarker sessionMarker) {
        this.delegate = session;
    }

    @Override
    public final void onEndSession(Bundle bundle) {
        this.delegate.onEndSession(bundle);
    }

    @Override
    public final void onRestoreSession(Bundle bundle) {
        this.delegate.onRestoreSession(bundle);
    }

    @Override
    public final void onStartSession(Bundle bundle) {
        this.delegate.onStartSession(bundle);
    }

    @Override
    public final void setActive(boolean z) {
        this.delegate.setActive(z);
    }

    @Override
    public final void onSaveSession(Bundle bundle) {
        this.delegate.onSaveSession(bundle);
    }

    @Override
    public final void onResumeSession(Bundle bundle) {
        this.delegate.onResumeSession(bundle);
    }

    @Override
    public final long getCreationTime() {
        return this.delegate.getCreationTime();
    }

    @Override
    public final IObjectWrapper getSessionWrapper() {
        return ServiceLocator.wrap(this.delegate);
    }
}
