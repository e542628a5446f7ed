/*
 * Runs an auth check-and-refresh for a probe attempt. On the UI thread it then either resumes the
 * task as AI and notifies the presenter, or passes the original exception to handleFailure. A
 * cancellation during the check returns without touching the task.
 */
package app.translate3

import com.lanmerex.language.net.NetworkReachabilityProbe
import com.lanmerex.language.net.TranslationAuthManager
import java.util.concurrent.CancellationException
import org.telegram.messenger.AndroidUtilities

internal suspend fun RefreshHelper.refreshResult(
    request: NetworkReachabilityProbe.ProbeAttempt,
    task: RefreshHelper.RefreshTask,
    exception: Throwable,
) {
    val success = try {
        TranslationAuthManager.checkAndRefreshAuth(request)
    } catch (error: CancellationException) {
        return
    }
    AndroidUtilities.runOnUIThread {
        // Only act if this task is still the current one and still waiting for a refresh
        if (currentTask === task && task.source == RefreshHelper.Source.REFRESH) {
            if (success) {
                // Leaving REFRESH means any later refresh result for this task is ignored by the
                // check above.
                task.source = RefreshHelper.Source.AI
                presenter.onRefreshed(task.id)
            } else {
                handleFailure(task, exception)
            }
        }
    }
}
