/*
 * Tracks retry attempts and the wall-clock time when the next attempt is due. Delays double per
 * attempt up to a configured maximum.
 */
package app.measurement;

import api.client.Preconditions;

public final class RetryBackoff {
    /**
     * Starting at 1 makes the first due time now plus the initial delay.
     */
    public int count = 1;
    public final AppContext owner;
    public long nextTime;

    public RetryBackoff(AppContext appCtx) {
        this.owner = appCtx;
        this.nextTime = computeNextTime();
    }

    public final void increment() {
        this.count++;
        this.nextTime = computeNextTime();
    }

    public final boolean isDue() {
        return this.owner.getClock().currentTimeMillis() >= this.nextTime;
    }

    public final long getNextTime() {
        return this.nextTime;
    }

    /**
     * With an initial delay of 1000 and a maximum of 5000, counts 1 to 4 give 1000, 2000, 4000 and
     * 5000; doubling stops once the cap is reached.
     */
    public final long computeNextTime() {
        AppContext appCtx = this.owner;
        Preconditions.checkNotNull(appCtx);
        long longValue = ((Long) ConfigFlags.retryBackoffInitial.get(null)).longValue();
        long longValue2 = ((Long) ConfigFlags.retryBackoffMax.get(null)).longValue();
        // Doubles the delay for each attempt, capped at the maximum.
        for (int i = 1; i < this.count; i++) {
            longValue += longValue;
            if (longValue >= longValue2) {
                break;
            }
        }
        return appCtx.getClock().currentTimeMillis() + Math.min(longValue, longValue2);
    }
}
