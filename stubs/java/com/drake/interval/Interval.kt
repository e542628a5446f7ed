/*
 * Stand-in for the Interval ticker of the drake Net library (com.drake.interval, served from JitPack
 * only, not Maven Central). Only what the code calls: a ticker without end that calls its subscribers
 * on the main thread every period (the first tick after initialDelay), with start, stop, cancel,
 * pause, resume and reset.
 */
package com.drake.interval

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit

class Interval @JvmOverloads constructor(
    private val period: Long,
    private val unit: TimeUnit,
    private val initialDelay: Long = 0,
) {
    private val handler = Handler(Looper.getMainLooper())
    private val subscribers = ArrayList<Interval.(Long) -> Unit>()
    private val finishers = ArrayList<Interval.(Long) -> Unit>()
    private var count = 0L
    private var running = false
    private var paused = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running || paused) return
            val now = count++
            for (block in ArrayList(subscribers)) block(now)
            if (running && !paused) handler.postDelayed(this, unit.toMillis(period))
        }
    }

    /** Called on every tick with the tick's number (0, 1, 2, ...). */
    fun subscribe(block: Interval.(Long) -> Unit): Interval {
        subscribers.add(block)
        return this
    }

    /** Called when stop() ends the ticker. */
    fun finish(block: Interval.(Long) -> Unit): Interval {
        finishers.add(block)
        return this
    }

    fun start(): Interval {
        if (running) return this
        running = true
        paused = false
        handler.postDelayed(tick, unit.toMillis(initialDelay))
        return this
    }

    /** Ends the ticker and calls the finish blocks. */
    fun stop() {
        if (!running) return
        cancel()
        for (block in ArrayList(finishers)) block(count)
    }

    /** Ends the ticker without calling the finish blocks. */
    fun cancel() {
        running = false
        paused = false
        handler.removeCallbacks(tick)
    }

    fun pause() {
        if (!running || paused) return
        paused = true
        handler.removeCallbacks(tick)
    }

    fun resume() {
        if (!running || !paused) return
        paused = false
        handler.postDelayed(tick, unit.toMillis(period))
    }

    /** Counts from 0 again; a running ticker starts over from its initial delay. */
    fun reset() {
        count = 0
        if (running && !paused) {
            handler.removeCallbacks(tick)
            handler.postDelayed(tick, unit.toMillis(initialDelay))
        }
    }
}
