package app.scope

import com.lanmerex.common.MainEntranceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.telegram.messenger.Utilities

object RunnableDispatcher {

    // Runs on the launch activity's lifecycle scope when there is an activity, else on the stage queue
    fun post(runnable: Runnable) {
        if (MainEntranceHelper.getILaunchActivity() != null && MainEntranceHelper.getILaunchActivity()?.activity != null) {
            MainEntranceHelper.getILaunchActivity()?.let {
                MainEntranceHelper.getILaunchActivity()?.activity?.let {
                    // If the activity is not a LifecycleOwner the scope is null and the runnable
                    // never runs; it is not sent to the stage queue either.
                    ViewScopes.getActivityScope(
                        MainEntranceHelper.getILaunchActivity()?.activity
                    )?.launch(Dispatchers.Main) { runnable.run() }
                }
            }
        } else Utilities.stageQueue.postRunnable { runnable.run() }
    }
}
