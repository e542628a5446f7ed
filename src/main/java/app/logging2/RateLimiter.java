/*
 * Time gate allowing one success per 30 seconds; the shared lock keeps concurrent callers from
 * both passing.
 */
package app.logging2;

/**
 * Limits the number of times an operation is performed, so that the resource that the operation uses can get time to recover.
 */
public final class RateLimiter {

    public final Object lock = new Object();
    /**
     * Long.MIN_VALUE makes the first call succeed, since adding 30000 stays below any current time
     * without overflow.
     */
    public long lastRunMillis = Long.MIN_VALUE;
    public final long intervalMillis = Math.round(30000.0);

    /**
     * The argument is ignored; runs are always spaced at least 30 seconds apart.
     */
    public RateLimiter(double targetRunsPerMinute) {
    }

    /**
     * Returns true if the operation is allowed now.  If false, the caller should not perform the operation.
     */
    public final boolean tryAcquire() {
        synchronized (lock) {
            long currentTime = System.currentTimeMillis();
            // Example: after a run at 100000, a call at 129999 fails and 130000 succeeds.
            if (lastRunMillis + intervalMillis <= currentTime) {
                lastRunMillis = currentTime;
                return true;
            }
            return false;
        }
    }
}
