/*
 * Completion callback for the launch call that SessionRequestHandler.launchApplication submits. It
 * passes the finished Task to CastSessionManager.logCompletion under the label launchApplication,
 * whether the task succeeded or failed.
 */
package app.cast.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class LaunchApplicationListener implements OnCompleteListener {
    public final SessionRequestHandler owner;

    public LaunchApplicationListener(SessionRequestHandler sessionRequestHandler) {
        this.owner = sessionRequestHandler;
    }

    @Override
    public final void onComplete(Task task) {
        CastSessionManager.logCompletion(this.owner.sessionManager, "launchApplication", task);
    }
}
