/*
 * Runs a sleep timer that pauses music playback after a chosen number of minutes. start2 records
 * the start time and minutes, starts a Countdown, and starts a once-per-second poll on the
 * main-looper handler. The remaining time is always derived from the wall clock minus startTimeMs,
 * not from the countdown's own counter. When the countdown finishes it pauses the playing music
 * track, either at once or, in track-end mode, through a second poll that waits for the position
 * to reach the duration. All state lives in this singleton, and reset and stop cancel the posted
 * tasks.
 */
package app.sleeptimer

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log

import java.util.concurrent.TimeUnit

import kotlin.math.max

import model.AnalyticsParam

import org.telegram.messenger.MediaController
import org.telegram.messenger.MessageObject

object SleepTimer {

    /**
     * Holds the countdown's last tick value; getRemainingMs never reads it.
     */
    private var remainingMs: Long = 0
    private var timerActive: Boolean = false

    private var timerMinutes = 0
    private var stopAfterTrack = false

    private var countdown: CountDownTimer? = null

    private var paused: Boolean = false

    /**
     * Shared by the tick poll and the track-end pause check, so both runnables run on the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var pauseTask: Runnable? = null

    private var tickTask: Runnable? = null

    interface TimerState {

        fun onUpdate(remainingMs: Long, paused: Boolean, active: Boolean)
        fun onFinished()
    }

    var startTimeMs = 0L

    /**
     * Unlike stop, this also cancels a pending track-end pause check and zeroes remainingMs.
     */
    fun reset() {
        cancelPauseCheck()
        clearTimerSettings()
        timerActive = false
        paused = false
        remainingMs = 0L
        countdown?.cancel()
        countdown = null
        cancelTick()
    }

    fun stop() {

        countdown?.cancel()
        clearTimerSettings()
        timerActive = false
        paused = false
        cancelTick()
    }

    private fun clearTimerSettings() {
        Log.d("myl", "clearTimerSettings trace:" + Log.getStackTraceString(Throwable()));
        timerMinutes = 0
        stopAfterTrack = false
        startTimeMs = 0L
    }

    /**
     * For example, 3,725,000 ms gives hours 1, minutes 62 % 60 = 2 and seconds 3725 % 60 = 5, so
     * "01:02:05"; 125,000 ms gives "02:05".
     */
    fun formatRemainingTime(): String {
        val ms = getRemainingMs()
        if (ms <= 0) return "00:00"

        val hours = TimeUnit.MILLISECONDS.toHours(ms)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(ms) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(ms) % 60

        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            // 只显示 分钟 和 秒
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    // 获取当前剩余时间（毫秒）
    fun getRemainingMs(): Long {
        // Returns zero before any start and after clearTimerSettings, since both fields are zeroed
        // there.
        if (startTimeMs == 0L || timerMinutes == 0) return 0L

        val elapsed = System.currentTimeMillis() - startTimeMs
        // The 1000L makes the product Long. For example, 30 minutes is 1,800,000 ms, and after
        // 600,000 ms elapsed the result is 1,200,000; once elapsed passes the total, max clamps it
        // to 0.
        val totalMs = timerMinutes * 60 * 1000L

        return max(0L, totalMs - elapsed)
    }

    // 判断是否正在运行
    fun isRunning(): Boolean {
        // Depends only on startTimeMs and timerMinutes, not on timerActive.
        return startTimeMs != 0L && timerMinutes > 0
    }

    // 获取当前设置
    fun getConfig(): AnalyticsParam {
        return AnalyticsParam(timerMinutes, stopAfterTrack)
    }

    /**
     * Acts only when a music message is playing and not paused; any exception from MediaController
     * is caught and printed.
     */
    private fun pauseIfPlayingMessage() {
        try {
            val messageObject = MediaController.getInstance().playingMessageObject
            if (messageObject != null
                && messageObject.isMusic
                && MediaController.getInstance().isPlayingMessage(messageObject)
                && !MediaController.getInstance().isMessagePaused
            ) {
              // Chooses between waiting for the current track to end and pausing immediately.
              if (getConfig().finishCurrent) {
                  startPauseCheck(MediaController.getInstance())
              } else {
                  MediaController.getInstance().pauseMessage(messageObject)
              }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 启动每秒一次的轮询
    private fun startTicking() {
        // Cancelling first keeps a repeated start2 from leaving two polls posted.
        cancelTick()

        tickTask = object : Runnable {
            override fun run() {
                if (!isRunning()) {
                    cancelTick()
                    return
                }

                val remaining = getRemainingMs()

                // Always reports not paused; active is true while time remains.
                state?.onUpdate(remaining, false, remaining > 0)

                if (remaining <= 0) {
                    state?.onFinished()

                    cancelTick()

                    return
                }

                handler.postDelayed(this, 1000L)
            }
        }
        handler.postDelayed(tickTask!!, 1000L)
    }

    var state: TimerState? = null

    private fun cancelTick() {
        tickTask?.let {
            handler.removeCallbacks(it)
            tickTask = null
        }
    }

    /**
     * A value of zero minutes behaves as stop; any other value replaces a running countdown and
     * poll.
     */
    fun start2(minutes: Int, afterTrack: Boolean) {
        if (minutes == 0) {
            stop()
            return
        }

        timerMinutes = minutes
        stopAfterTrack = afterTrack
        startTimeMs = System.currentTimeMillis()
        // For example, 15 minutes gives 900,000 ms.
        remainingMs = (minutes * 60 * 1000L)
        timerActive = true
        paused = false

        // 启动倒计时
        countdown?.cancel()
        countdown = Countdown(remainingMs).apply {
            start()
        }
        startTicking()
    }

    /**
     * Fires onTick every 1000 ms and writes each value into the outer remainingMs.
     */
    class Countdown(millisInFuture: Long) : android.os.CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // 更新剩余时间和状态（不暂停）
                remainingMs = millisUntilFinished
                state?.onUpdate(millisUntilFinished, false, true)
            }

            override fun onFinish() {
                timerActive = false

                // Must run before clearTimerSettings, because pauseIfPlayingMessage reads
                // getConfig and clearing first would reset stopAfterTrack to false.
                pauseIfPlayingMessage()
                clearTimerSettings()
                state?.onFinished()
                cancelTick()
            }
    }

    // 取消音轨播放完毕的轮询检查
    private fun cancelPauseCheck() {
        pauseTask?.let {
            handler.removeCallbacks(it)
            pauseTask = null
        }
    }

    /**
     * Remembers the track playing now and checks it every second until it ends, changes or stops.
     */
    private fun startPauseCheck(targetController: MediaController) {
        val targetMessage = targetController.playingMessageObject
        if (targetMessage == null) {
            return
        }

        pauseTask = object : Runnable {
            override fun run() {
                try {
                    val currentNow = targetController.playingMessageObject
                    // 切歌则暂停当前曲目并停止轮询
                    if (currentNow != targetMessage) {
                        if (currentNow != null
                            && targetController.isPlayingMessage(currentNow)
                            && !targetController.isMessagePaused
                        ) {
                            targetController.pauseMessage(currentNow)
                        }
                        cancelPauseCheck()
                        return
                    }

                    // 未播放或已暂停，结束
                    if (!targetController.isPlayingMessage(targetMessage) || targetController.isMessagePaused) {
                        cancelPauseCheck()
                        return
                    }

                    // 比较 duration 与 currentPosition（ms）
                    val duration = targetController.duration // ms
                    val currentTime = targetController.currentPosition // ms

                    Log.d("myl","duration = ${duration} currentTime = ${currentTime}")

                    // For example, with duration 180,000 ms and a position of 180,000 ms the track
                    // is paused.
                    if (currentTime >= duration) {
                        // 本曲目播放完毕——暂停
                        targetController.pauseMessage(targetMessage)
                        cancelPauseCheck()
                        return
                    }

                    // 继续轮询
                    handler.postDelayed(this, 1000L)
                } catch (e: Exception) {
                    // Any failure ends the polling rather than reposting.
                    cancelPauseCheck()
                    e.printStackTrace()
                }
            }
        }
        handler.postDelayed(pauseTask!!, 1000L)
    }


}
