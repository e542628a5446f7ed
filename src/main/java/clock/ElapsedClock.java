/*
 * Clock2 backed by SystemClock.elapsedRealtime, which counts milliseconds since boot, including
 * deep sleep.
 */
package clock;

import android.os.SystemClock;

public class ElapsedClock implements Clock2 {
    @Override
    public long now() {
        return SystemClock.elapsedRealtime();
    }
}
