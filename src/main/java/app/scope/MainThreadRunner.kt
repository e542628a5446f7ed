/*
 * Runs a Runnable asynchronously, picking the executor by whether a launch activity is present.
 */
package app.scope

import com.lanmerex.common.MainEntranceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.telegram.messenger.Utilities

object MainThreadRunner {
    fun runOnMainThread(runner:Runnable){
        // Without a launch activity or its Activity, the runnable is posted to stageQueue rather
        // than to the main thread.
        if (MainEntranceHelper.getILaunchActivity() == null || MainEntranceHelper.getILaunchActivity().activity == null){
            Utilities.stageQueue.postRunnable {
                runNow(runner)
            }
        }else{
            if (MainEntranceHelper.getILaunchActivity() != null && MainEntranceHelper.getILaunchActivity().activity != null){
                // Launches on Dispatchers.Main in the activity's lifecycleScope; if the activity
                // is not a LifecycleOwner the scope is null and the runnable never runs.
                ViewScopes.getActivityScope(MainEntranceHelper.getILaunchActivity().activity)?.launch(Dispatchers.Main) {
                    runNow(runner)
                }
            }
        }
    }
    private fun runNow(runner:Runnable){
        runner.run()
    }
}
