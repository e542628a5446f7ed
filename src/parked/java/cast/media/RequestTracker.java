/*
 * Tracks one outstanding request per instance with its callback, start time and a main-looper
 * timeout. beginRequest installs a request and arms the timer. completeRequest, clearRequest or
 * the timer then end it through finishRequest, which reports to the callback and resets the state.
 * One static lock guards every instance, so all trackers serialize against each other.
 */
package cast.media;

import android.os.Handler;
import android.os.Looper;

import api.client.Preconditions;
import app.build.Clock2;
import app.build.ClockProvider;
import com.google.android.gms.internal.cast.OoooOoo_2;

import java.util.Locale;

public final class RequestTracker {
  public static final Object lock = new Object();

  public final long timeoutMillis;
  public final String tag;
  public final Clock2 clock;
  public final Handler handler;
  public final Logger2 logger;

  public RequestCallback callback;
  /**
   * The value -1 means no request is pending, and hasPendingRequest and isCurrentRequest test only
   * for it.
   */
  public long currentRequestId;
  public long requestStartMillis;
  public Runnable timeoutRunnable;

  public RequestTracker(long timeoutMillis, String tag) {
    this.timeoutMillis = timeoutMillis;
    this.tag = tag;
    this.clock = ClockProvider.getDefaultClock();
    this.currentRequestId = -1;
    this.requestStartMillis = 0;
    this.handler = new OoooOoo_2(Looper.getMainLooper());
    this.logger = new Logger2("RequestTracker", tag);
  }

  /**
   * Example: if id 7 has been tracked since t=1000, calling beginRequest(8, cb) at t=3000 gives
   * the old callback onRequestReplaced(tag, 7, 1000, 3000) and restarts the timer from 3000.
   */
  public void beginRequest(long requestId, RequestCallback callback) {
    long requestStartTimeMillis = clock.currentTimeMillis();
    RequestCallback callbackToClear = null;
    long lastRequestId = -1;
    long lastRequestStartTimeMillis = 0;
    synchronized (lock) {
      callbackToClear = this.callback;
      lastRequestId = this.currentRequestId;
      lastRequestStartTimeMillis = this.requestStartMillis;

      this.currentRequestId = requestId;
      this.callback = callback;
      this.requestStartMillis = requestStartTimeMillis;
    }
    // The replaced callback runs outside the lock, so its work does not hold the shared lock.
    if (callbackToClear != null) {
      callbackToClear.onRequestReplaced(tag, lastRequestId, lastRequestStartTimeMillis, requestStartTimeMillis);
    }
    synchronized (lock) {
      // Only one timer stays armed. The timer checks only that some request is pending, so an old
      // timer left armed would clear the new request early.
      if (timeoutRunnable != null) {
        handler.removeCallbacks(timeoutRunnable);
      }
      // Runs on the main looper and clears whatever request is still pending with status 15.
      timeoutRunnable = () -> {
        synchronized (RequestTracker.lock) {
          if (hasPendingRequest()) {
            clearRequest(15, null);
          }
        }
      };
      handler.postDelayed(timeoutRunnable, timeoutMillis);
    }
  }

  public boolean cancelPendingRequest(int statusCode) {
    return clearRequest(2002, null);
  }

  /**
   * A different id, or any id while nothing is pending, returns false and leaves the state
   * untouched.
   */
  public boolean completeRequest(long requestId, int statusCode, Object extraData) {
    synchronized (lock) {
      if (!isCurrentRequest(requestId)) {
        return false;
      }

      String message = String.format(Locale.ROOT, "request %d completed", requestId);
      finishRequest(statusCode, extraData, message);
    }
    return true;
  }

  public boolean hasPendingRequest() {
    synchronized (lock) {
      return this.currentRequestId != -1;
    }
  }

  public boolean isCurrentRequest(long requestId) {
    synchronized (lock) {
      return this.currentRequestId != -1 && this.currentRequestId == requestId;
    }
  }

  public void finishRequest(int statusCode, Object extraData, String message) {
    logger.debug(message);
    synchronized (lock) {
      // The callback runs while the shared lock is held. Afterwards the id returns to -1, the
      // callback is dropped and any armed timer is cancelled.
      if (callback != null) {
        long endTimeMillis = clock.currentTimeMillis();
        ((RequestCallback) Preconditions.checkNotNull(callback)).onRequestCompleted(
            tag, currentRequestId, statusCode, extraData, requestStartMillis, endTimeMillis);
      }
      currentRequestId = -1;
      callback = null;
      synchronized (lock) {
        if (timeoutRunnable != null) {
          handler.removeCallbacks(timeoutRunnable);
          timeoutRunnable = null;
        }
      }
    }
  }

  public boolean clearRequest(int statusCode, Object extraData) {
    synchronized (lock) {
      if (!hasPendingRequest()) {
        return false;
      }

      String message =
          String.format(Locale.ROOT, /* format= */ "clearing request %d", currentRequestId);
      finishRequest(statusCode, /* extraData= */ null, message);
    }
    return true;
  }
}
