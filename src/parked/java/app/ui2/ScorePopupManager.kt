/*
 * Decides when to show a rating dialog and keeps its progress in global preferences so it survives
 * restarts. The constructor loads all state, and showScorePopup runs a chain of guards before it
 * advances and saves the stage. It then builds and shows ScoreDialog, whose dismiss listener
 * clears dialogShowing. scheduleDelayedPopup posts a main-thread message that, after ten minutes,
 * broadcasts enableShowScoreDialog so an observer can call showScorePopup. scheduleDelay and
 * setEnableShowDay store a day-based delay.
 */
package app.ui2

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.os.Message
import org.telegram.messenger.NotificationCenter
import prefs.AppPrefs

class ScorePopupManager {
	// 是否已标记有5星（不再显示）
	private var hasGivenFiveStar: Boolean = false

	// 是否正在显示弹窗
	private var dialogShowing: Boolean = false

	// 首次弹窗显示时间戳，用于计算延迟
	private var firstPopupTime: Long = 0

	/**
	 * Set when the delayed message fires, and cleared by cancelDelayedPopup.
	 */
	private var popupScheduled: Boolean = false
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posted the
	 * message.
	 */
	private val handler: Handler = object : Handler(Looper.getMainLooper()) {
		override fun handleMessage(msg: Message) {
			if (msg.what == SHOW) {
				popupScheduled = true
				// This only broadcasts, and showing the dialog is left to observers of the
				// notification.
				NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.enableShowScoreDialog)
			}
		}
	}

	/**
	 * Day number (epoch millis divided by one day) from which showing is allowed, or -1 once the
	 * delays run out.
	 */
	private var enableShowDay: Long = 0L
	private var delayDayCount: Int = 0

	/**
	 * 0 means never shown, 1 to 3 count the shows, and 4 or more stops both showing and
	 * scheduling.
	 */
	private var popupStage: Int = 0
	
	companion object {
		private const val SHOW = 1
	}
	
	/**
	 * Keys must match the save methods, and absent keys give a fresh state.
	 */
	init {
		// 从 SharedPreferences 加载状态
		val preferences = AppPrefs.globalPrefs()
		enableShowDay = preferences.getLong("score_enable_show_day", 0L)
		delayDayCount = preferences.getInt("score_delay_day_count", 0)
		hasGivenFiveStar = preferences.getBoolean("score_has_given_5_star", false)
		popupStage = preferences.getInt("score_popup_stage", 0)
		firstPopupTime = preferences.getLong("score_first_popup_time", 0L)
	}

	/**
	 * 标记用户已给出好评
	 */
	fun markScoreGiven() {
		hasGivenFiveStar = true
		saveHasGivenFiveStar()
		// Stage 4 blocks showScorePopup and scheduleDelayedPopup on its own, apart from the flag.
		popupStage = 4
		savePopupStage()
	}

	/**
	 * 检查是否可以显示弹窗
	 */
	fun canShowPopup(): Boolean {
		return true
	}

	/**
	 * 显示评分弹窗
	 */
	fun showScorePopup(activity: Activity, dismissListener: DialogInterface.OnDismissListener?): Dialog? {
		// 从 SharedPreferences 重新加载 firstPopupTime
		firstPopupTime = AppPrefs.globalPrefs().getLong("score_first_popup_time", 0L)

		// A dialog cannot be attached to the window of a finishing or destroyed activity.
		if (activity.isFinishing || activity.isDestroyed) {
			return null
		}

		// 防止重复显示
		if (dialogShowing) {
			return null
		}

		if (!canShowPopup()) {
			return null
		}

		// 检查是否已给过5星
		if (hasGivenFiveStar) {
			return null
		}

		// 如果已经完成所有阶段，不再显示
		if (popupStage >= 4) {
			return null
		}

		// 检查阶段间隔
		if (popupStage != 0) {
			// 检查时间间隔
			val timeSinceFirst = System.currentTimeMillis() - firstPopupTime
			// Intervals count from the first show, not the previous one: stage 1 needs 4 days
			// (345,600,000 ms) and stage 2 needs 8 days in total.
			val requiredInterval: Long
            when (popupStage) {
                1 -> requiredInterval = 4 * 24 * 60 * 60 * 1000L
                2 -> requiredInterval = 8 * 24 * 60 * 60 * 1000L
                else -> return null
            }

            // Example: first shown on day 0, a call on day 5 passes at stage 1 (5 ≥ 4), but at
            // stage 2 it waits until day 8.
            if (timeSinceFirst < requiredInterval) {
                return null
            }
        }

		// 设置阶段和首次弹窗时间
        when (popupStage) {
            // Only the first show records firstPopupTime, so every later interval keeps counting
            // from it.
            0 -> {
                popupStage = 1
                firstPopupTime = System.currentTimeMillis()
                saveFirstPopupTime() // 保存到 SharedPreferences
            }
            1 -> popupStage = 2
            2 -> popupStage = 3
            3 -> popupStage = 4
        }
		// The stage is saved before the dialog is built, so a failed construction still uses up
		// the stage.
		savePopupStage() // 保存到 SharedPreferences

		// 创建并显示弹窗
		var dialog: ScoreDialog? = null
		// Any Throwable from construction returns null and leaves dialogShowing false.
		try {
			dialog = ScoreDialog(activity)
		} catch (e: Throwable) {
			return null
		}
		if (dialog != null) {
			// dialogShowing is reset before the caller's listener runs, so that listener may start
			// a new show check.
			dialog.setDismissListener { dialogInterface ->
				dialogShowing = false
				if (dismissListener != null) {
					dismissListener.onDismiss(dialogInterface)
				}
			}
			dialogShowing = true
			dialog.show()
			return dialog
		}
		return null
	}

	fun scheduleDelay() {
		// After two delays, -1 is stored in place of a new day.
		if (delayDayCount >= 2) {
			setEnableShowDay(-1L)
			return
		}

		val delayDay = 4
		// Integer division gives the day count since the epoch in UTC; e.g. 1,728,000,000 ms /
		// 86,400,000 = day 20, so the enable day is 24.
		setEnableShowDay(System.currentTimeMillis() / (1000 * 60 * 60 * 24) + delayDay)

		// Saved so the two-delay cap holds across restarts.
		delayDayCount++
		AppPrefs.putIntPref("score_delay_day_count", delayDayCount)
	}

	fun scheduleDelayedPopup() {
		// 如果已经给过好评或完成所有阶段，不调度
		if (hasGivenFiveStar || popupStage >= 4) {
			return
		}

		// The hasMessages check keeps one pending timer, so repeated calls do not restart the ten
		// minutes.
		if (!handler.hasMessages(SHOW)) {
			val delayTime = 10 * 60 * 1000L // 10分钟
			handler.sendEmptyMessageDelayed(SHOW, delayTime)
		}
	}

	fun cancelDelayedPopup() {
		// This removes only a pending message and does not undo a notification already posted.
		handler.removeMessages(SHOW)
		popupScheduled = false
	}

	/**
	 * 保存首次弹窗时间到SharedPreferences
	 */
	fun saveFirstPopupTime() {
		AppPrefs.putLongPref("score_first_popup_time", firstPopupTime)
	}

	/**
	 * 保存是否已给5星到SharedPreferences
	 */
	fun saveHasGivenFiveStar() {
		AppPrefs.putBooleanPref("score_has_given_5_star", hasGivenFiveStar)
	}

	/**
	 * 保存弹窗阶段到SharedPreferences
	 */
	fun savePopupStage() {
		AppPrefs.putIntPref("score_popup_stage", popupStage)
	}

	/**
	 * Memory and preferences are updated together.
	 */
	fun setEnableShowDay(enableShowDay: Long) {
		this.enableShowDay = enableShowDay
		AppPrefs.putLongPref("score_enable_show_day", enableShowDay)
	}
}
