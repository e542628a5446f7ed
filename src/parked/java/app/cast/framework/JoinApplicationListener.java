/*
 * Completion callback for the join call that SessionRequestHandler.setSessionInfo submits. It
 * passes the finished Task to CastSessionManager.logCompletion under the label joinApplication,
 * whether the task succeeded or failed.
 */
package app.cast.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class JoinApplicationListener implements OnCompleteListener {
    public final SessionRequestHandler owner;

    public JoinApplicationListener(SessionRequestHandler sessionRequestHandler) {
        this.owner = sessionRequestHandler;
    }

    @Override
    public final void onComplete(Task task) {
        CastSessionManager.logCompletion(this.owner.sessionManager, "joinApplication", task);
    }
}
