/*
 * Decides when the rating dialog may appear and records the user's answer. Eligibility is a day
 * number since the epoch, kept in main settings. Any value from 0 up to today allows showing,
 * while -1 stops it. enterApp arms a delayed task that sets a one-shot flag, and checkShowDialog
 * consumes that flag, so each arming shows at most one dialog. ScoreDialog reports back through
 * markDisable or delayEnable.
 */
package com.lanmerex.widget

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter

class DisplayControl
{
    // The day number from which the dialog is allowed; the default 0 means it is allowed at once.
    private var enableShowDay = 0L
    private var delayCount = 0
    private var showSure = false
    private var dialogIsShow = false

    // Fires after the delay: it arms showSure and broadcasts enableShowScoreDialog on the global
    // notification center.
    private val delayCheckRunnable = Runnable {
        showSure = true
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.enableShowScoreDialog)
    }

    init
    {
        enableShowDay = MessagesController.getGlobalMainSettings().getLong("score_enable_show_day", 0L)
        delayCount = MessagesController.getGlobalMainSettings().getInt("score_delay_day_count", 0)
    }

    fun checkShowDialog(
        activity: Activity,
        listener: DialogInterface.OnDismissListener?
    ): Dialog? {
        // Days are counted by integer division of epoch milliseconds, so each day boundary falls
        // at UTC midnight.
        val today = System.currentTimeMillis() / 1000 / 60 / 60 / 24
        if (activity.isFinishing || activity.isDestroyed || !showSure) return null
        if (dialogIsShow) {
            return null
        }
        if (enableShowDay !in 0..today) {
            return null
        }
        // A construction failure is swallowed and treated like any other reason not to show the
        // dialog.
        val scoreDialog = try {
            ScoreDialog(activity)
        } catch (e: Throwable) {
            null
        } ?: return null
        scoreDialog.setDismissListenerExt {
            dialogIsShow = false
            listener?.onDismiss(it)
        }
        dialogIsShow = true
        // Clearing showSure here means a later show needs another enterApp delay to run out first.
        showSure = false
        scoreDialog.show()
        return scoreDialog
    }

    fun enterApp()
    {
        val today = System.currentTimeMillis() / 1000 / 60 / 60 / 24
        if (enableShowDay !in 0..today)
        {
            return
        }
        // 进入之后 20 分钟后显示
        if (!AndroidUtilities.hasRunnableOnUiThread(delayCheckRunnable))
        {

            AndroidUtilities.runOnUIThread(delayCheckRunnable, 20 * 60 * 1000L)
        }
    }

    fun exitApp()
    {
        AndroidUtilities.cancelRunOnUIThread(delayCheckRunnable)
        showSure = false
    }

    fun markDisable()
    {
        setLastEnableDay(-1)
    }

    fun delayEnable()
    {
        // Two postponements are allowed. On the third dismissal without a rating, the dialog is
        // disabled. For example, with count 0 the dialog may show again in 4 days and the count
        // becomes 1.
        if (delayCount >= 2)
        {
            setLastEnableDay(-1)
            return
        }
        setLastEnableDay(System.currentTimeMillis() / 1000 / 60 / 60 / 24 + 4)
        delayCount++
        MessagesController.getGlobalMainSettings()
            .edit()
            .putInt("score_delay_day_count", delayCount)
            .apply()
    }

    private fun setLastEnableDay(timestamp: Long)
    {
        enableShowDay = timestamp

        MessagesController.getGlobalMainSettings()
            .edit()
            .putLong("score_enable_show_day", enableShowDay)
            .apply()
    }

}
