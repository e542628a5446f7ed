/*
 * Declares the callbacks a listener receives as a session moves through its lifecycle. A start
 * goes from starting to started or start failed, and a resume from resuming to resumed or resume
 * failed; a session can also be suspended, or go from ending to ended. Each callback receives the
 * Session concerned. The failure, end and suspend callbacks also carry an int code, started and
 * resuming carry a session ID string, and resumed carries a boolean flag. The interface enforces
 * no ordering or threading itself; whoever calls it decides when each method fires.
 */
package app.cast.framework;

public interface SessionManagerListener {
	/**
	 * Called once a session is actually ended.
	 *
	 * @param session         the session which just ended
	 * @param sessionEndCause the reasons why the session was ended
	 */
	void onSessionEnded(Session session, int sessionEndCause);

	/**
	 * Called to indicate session is about to be ended.
	 *
	 * @param session the session which is about to be ended
	 */
	void onSessionEnding(Session session);

	/**
	 * Called when the current session fails to resume.
	 *
	 * @param session the session that failed to resume
	 * @param error   the resume error
	 */
	void onSessionResumeFailed(Session session, int error);

	/**
	 * Called when the current session is resumed.
	 *
	 * @param session   the session which just resumed
	 * @param wasSuspended indicate whether this session was previously suspended
	 */
	void onSessionResumed(Session session, boolean wasSuspended);

	/**
	 * Called while the next session is in the process of resuming.
	 *
	 * @param session   the session which resumes
	 * @param sessionId the next session ID
	 */
	void onSessionResuming(Session session, String sessionId);

	/**
	 * Called when the next session fails to start.
	 *
	 * @param session the session that failed to start
	 * @param error   the start error
	 */
	void onSessionStartFailed(Session session, int error);

	/**
	 * Called when the next session is started.
	 *
	 * @param session   the session which just started
	 * @param sessionId new session's ID
	 */
	void onSessionStarted(Session session, String sessionId);

	/**
	 * Called to indicate session is about to be started.
	 *
	 * @param session the session which is about to be started
	 */
	void onSessionStarting(Session session);

	/**
	 * Called once session is actually suspended.
	 *
	 * @param session           the session being suspended
	 * @param suspendReason indicates the reason for suspension
	 */
	void onSessionSuspended(Session session, int suspendReason);
}
