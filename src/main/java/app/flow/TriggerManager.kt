/*
 * Decides at startup whether to show the configured popup, keeping its counters in the global
 * preferences. showStartupTrigger compares the trigger id with the stored one and restarts the
 * counters for a newer id. Otherwise it checks a window of calendar days since the trigger began
 * and a per-day show limit, both measured by daysBetween. showPopup opens UpgradePopupDialog
 * behind the shared isShowing flag, which the dialog's cancel and dismiss listeners clear.
 */
package app.flow

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import com.lanmerex.config.AppConfig
import com.lanmerex.config.data.PopupInfo
import lanmerex.prefs.LanmerexPrefs as AppPrefs
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

object TriggerManager {
    /**
     * Blocks a second dialog until the open one is cancelled or dismissed.
     */
    var isShowing = false

    fun showStartupTrigger(context: Context) {
        val config = AppConfig.getInstance().popupConf;
        val popupInfo = config?.startUpInfo;
        val triggerInfo = popupInfo?.triggerInfo
        Log.d("TriggerManager", "popupInfo:$popupInfo triggerInfo:$triggerInfo")
        if (popupInfo == null || triggerInfo == null) {
            return
        }
        if (triggerInfo.id < 0) {
            Log.d("TriggerManager", "triggerInfo id:${triggerInfo.id} return")
            return
        }
        val sp = AppPrefs.globalPrefs().edit()
        val curTriggerId = triggerInfo.id
        // With the default of -1, any id of 0 or more counts as new on first run.
        val lastTriggerId = AppPrefs.globalPrefs().getInt("last_trigger_id", -1)
        Log.d("TriggerManager", "lastTriggerId:$lastTriggerId curTriggerId:$curTriggerId")
        // A newer trigger id restarts the counters and shows the popup right away
        if (curTriggerId > lastTriggerId) {
            Log.d("TriggerManager", "new curTriggerId:${curTriggerId} show dialog and clear data")
            sp.putInt("last_trigger_id", curTriggerId)
            // The window start is reset even if showPopup returns false, while the show time and
            // daily count are written only after a real show.
            sp.putLong("last_trigger_day", System.currentTimeMillis())
            val flag = showPopup(popupInfo, context)
            if (flag) {
                sp.putLong("last_show_day", System.currentTimeMillis())
                sp.putInt("last_trigger_day_count", 1)
            }
            sp.apply()
            return
        }
        val lastTriggerDay = AppPrefs.globalPrefs().getLong("last_trigger_day", 0L)
        // Example: the trigger started Monday 23:00 and it is now Wednesday 08:00, which gives 2
        // whole calendar days. With triggerDayCount 3 the popup may still show, but on Thursday it
        // may not.
        val beetWeenDay = daysBetween(System.currentTimeMillis(), lastTriggerDay)
        var lastDayShowCount = AppPrefs.globalPrefs().getInt("last_trigger_day_count", 0)
        Log.d("TriggerManager", "beetWeenDay:$beetWeenDay triggerInfo.triggerDayCount:${triggerInfo.triggerDayCount}")
        // A count of 0 means no limit
        if (beetWeenDay < triggerInfo.triggerDayCount || triggerInfo.triggerDayCount == 0) {
            val lastShowDay = AppPrefs.globalPrefs().getLong("last_show_day", 0L)
            val lastShowBeetWeenDay = daysBetween(System.currentTimeMillis(), lastShowDay)
            Log.d("TriggerManager", "lastShowDay:$lastShowDay lastShowBeetWeenDay:$lastShowBeetWeenDay")
            // A show on an earlier calendar day restarts the daily count. The reset is local and
            // reaches the preferences only with the next show.
            if (lastShowBeetWeenDay >= 1) {
                lastDayShowCount = 0;
            }
            if (lastDayShowCount < triggerInfo.dailyTriggerCount || triggerInfo.dailyTriggerCount == 0) {
                Log.d("TriggerManager", "lastDayShowCount:$lastDayShowCount triggerDayCount:${triggerInfo.dailyTriggerCount} show dialog")
                val flag = showPopup(popupInfo, context)
                if (flag) {
                    sp.putLong("last_show_day", System.currentTimeMillis())
                    sp.putInt("last_trigger_day_count", lastDayShowCount + 1)
                }
                sp.apply()
            }
        }

    }

    /**
     * Truncates both times to local midnight and divides the difference by a 24-hour day, so only
     * calendar dates matter: 15:00 today against 09:00 yesterday gives 1. abs makes the argument
     * order irrelevant.
     */
    fun daysBetween(start: Long, end: Long): Int {
        val startCal = Calendar.getInstance()
        startCal.timeZone = TimeZone.getDefault()
        startCal.timeInMillis = start
        startCal.set(Calendar.HOUR_OF_DAY, 0)
        startCal.set(Calendar.MINUTE, 0)
        startCal.set(Calendar.SECOND, 0)
        startCal.set(Calendar.MILLISECOND, 0)

        val endCal = Calendar.getInstance()
        endCal.timeZone = TimeZone.getDefault()
        endCal.timeInMillis = end
        endCal.set(Calendar.HOUR_OF_DAY, 0)
        endCal.set(Calendar.MINUTE, 0)
        endCal.set(Calendar.SECOND, 0)
        endCal.set(Calendar.MILLISECOND, 0)

        val timeDiff = endCal.timeInMillis - startCal.timeInMillis

        val daysDiff = Math.round(timeDiff.toDouble() / (1000 * 60 * 60 * 24))

        return abs(daysDiff.toInt())
    }

    fun showPopup(popupInfo: PopupInfo, context: Context): Boolean {
        if (isShowing) {
            return false
        }
        val dialog = UpgradePopupDialog(context, popupInfo);
        dialog.setOnCancelListener {
            onCancelDialog(it);
        }
        dialog.setOnDismissListener {
            onDismissDialog(it);
        }
        dialog.show()
        isShowing = true
        return true
    }

    private fun onDismissDialog(it: DialogInterface) {
        isShowing = false;
    }

    private fun onCancelDialog(it: DialogInterface) {
        isShowing = false;
    }

}
