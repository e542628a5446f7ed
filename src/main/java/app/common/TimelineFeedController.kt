/*
 * Ties feed startup work to an activity: constructing it initializes the current account's
 * FeedVideoManager, launches log cleanup and recent-play setup in the activity's scope, and
 * registers for appConfigUpdate on the global NotificationCenter. start() schedules a channel
 * message pull three seconds later and reports startup time. release() removes the observer that
 * the constructor added, so every instance needs it once it is done. Config updates report cache
 * settings, may reset the login prompt, and a changed popup part (the saved config read at start
 * counts as changed) runs the start-up popup check over the activity.
 */
package app.common

import android.app.Activity
import app.analytics4.LaunchReporter
import app.analytics4.StatsReporter
import app.flow.TriggerManager
import app.recentplay.RecentPlayManager
import app.scope.ViewScopes
import app.ui2.LoginPrompt
import com.lanmerex.config.AppConfig
import com.lanmerex.video.player.FeedVideoManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LogHelper
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.timeline.TimeLineServerManager
import org.telegram.tgnet.ConnectionsManager
import org.telegram.ui.LaunchActivity

class TimelineFeedController(
    private val connectionsManager: ConnectionsManager,
    private val messagesController: MessagesController,
    private val messagesStorage: MessagesStorage,
    parentActivity: Activity,
) : NotificationCenter.NotificationCenterDelegate {

    private val activity: Activity = parentActivity

    /**
     * Lazy, so the TimeLineServerManager is only built on the first channel pull.
     */
    private val timeLineServerManager by lazy {
        TimeLineServerManager(
            connectionsManager,
            messagesController,
            messagesStorage
        )
    }

    init {
        initialize(parentActivity)
    }

    fun start() {
        scheduleChannelPull()
        LaunchReporter.reportStartupTime(true)
    }

    fun release() {
        unregisterObserver()
        val launchActivityInstance = LaunchActivity.instance
        // The manager is released unless this activity is a LaunchActivity other than the current
        // LaunchActivity.instance, so releasing a stale launch activity leaves the current one's
        // manager alone.
        if (activity !is LaunchActivity || launchActivityInstance == null || launchActivityInstance == activity) {
            FeedVideoManager.getCurrentAccountInstance().release()
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.appConfigUpdate) {
            onAppConfigUpdated(args)
        }
    }

    fun initialize(activity: Activity?) {
        FeedVideoManager.getCurrentAccountInstance().init()
        if (activity != null) {
            // When the activity has no scope the block is skipped; otherwise it runs with the
            // context returned by Dispatchers.IO.
            ViewScopes.getActivityScope(activity)?.launch(Dispatchers.IO) {
                LogHelper.cleanLogs()
                RecentPlayManager.trimHistory()
            }
        }
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.appConfigUpdate)
    }

    private fun unregisterObserver() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.appConfigUpdate)
    }

    fun scheduleChannelPull() {
        // The pull is posted to the UI thread after 3000 ms; the pull itself then runs in the
        // activity's scope.
        AndroidUtilities.runOnUIThread(Runnable {
            launchChannelPull(this)
        }, 3000)
    }

    fun onAppConfigUpdated(args: Array<out Any?>) {
        StatsReporter.reportCacheSettings()
        // args[0] must be an Int flag set, or the cast or index throws; e.g. flags 65 has bit 64
        // set and resets the prompt, while 63 does not.
        val updateFlags = args[0] as Int
        if ((updateFlags and 64) == 64) {
            LoginPrompt.resetLoginPrompt()
        }
        if ((updateFlags and AppConfig.Holder.POPUP_KEY) == AppConfig.Holder.POPUP_KEY) {
            TriggerManager.showStartupTrigger(activity)
        }
    }

    companion object {
        private fun timeLineManagerOf(controller: TimelineFeedController): TimeLineServerManager {
            return controller.timeLineServerManager
        }

        private fun launchChannelPull(controller: TimelineFeedController) {
            // A null activity scope means the pull is silently skipped.
            ViewScopes.getActivityScope(controller.activity)?.launch(Dispatchers.IO) {
                val manager = timeLineManagerOf(controller)
                manager.checkPullChannelMessage()
            }
        }
    }
}
