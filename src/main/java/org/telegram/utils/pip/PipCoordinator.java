package org.telegram.utils.pip;

import androidx.annotation.NonNull;

import org.telegram.messenger.BuildVars;
import org.telegram.messenger.FileLog;

import java.util.ArrayList;

/**
 * The shared picture-in-picture coordinator: each content that can go on showing outside its
 * screen (a call, ...) registers and gets a session; the sessions are kept in registration order
 * until released.
 */
public final class PipCoordinator {

    private static PipCoordinator instance;

    private final ArrayList<PipSession> sessions = new ArrayList<>();
    private int systemInvalidations;

    public static PipCoordinator getInstance() {
        if (instance == null) {
            instance = new PipCoordinator();
        }
        return instance;
    }

    @NonNull
    public PipSession register(@NonNull PipContent content) {
        PipSession session = new PipSession(this, content);
        sessions.add(session);
        log("register " + content.getClass().getSimpleName() + ", priority " + content.getPriority());
        return session;
    }

    void unregister(PipSession session) {
        if (sessions.remove(session)) {
            log("release " + session.content.getClass().getSimpleName());
        }
        invalidateSystem();
    }

    public ArrayList<PipSession> getSessions() {
        return sessions;
    }

    /** A session's shape, actions or floating changed: the system's picture-in-picture parameters are out of date. */
    void invalidateSystem() {
        systemInvalidations++;
    }

    public static void log(String text) {
        if (BuildVars.LOGS_ENABLED) {
            FileLog.d("pip: " + text);
        }
    }
}
