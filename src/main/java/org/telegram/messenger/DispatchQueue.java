package org.telegram.messenger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.CountDownLatch;

/**
 * A named background thread with its own looper; runnables posted to it run in order on that
 * thread.
 */
public class DispatchQueue extends Thread {

    private volatile Handler handler = null;
    private final CountDownLatch syncLatch = new CountDownLatch(1);
    private long lastTaskTime;

    public DispatchQueue(final String threadName) {
        this(threadName, true);
    }

    public DispatchQueue(final String threadName, boolean start) {
        setName(threadName);
        if (start) {
            start();
        }
    }

    public boolean postRunnable(Runnable runnable) {
        return postRunnable(runnable, 0);
    }

    public boolean postRunnable(Runnable runnable, long delay) {
        lastTaskTime = SystemClock.elapsedRealtime();
        Handler h = getHandler();
        if (delay <= 0) {
            return h.post(runnable);
        }
        return h.postDelayed(runnable, delay);
    }

    public void cancelRunnable(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
    }

    public void cleanupQueue() {
        getHandler().removeCallbacksAndMessages(null);
    }

    public long getLastTaskTime() {
        return lastTaskTime;
    }

    public void recycle() {
        getHandler().getLooper().quit();
    }

    public Handler getHandler() {
        try {
            syncLatch.await();
        } catch (InterruptedException e) {
            FileLog.e(e);
        }
        return handler;
    }

    public void handleMessage(Message inputMessage) {
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper(), msg -> {
            DispatchQueue.this.handleMessage(msg);
            return true;
        });
        syncLatch.countDown();
        Looper.loop();
    }
}
