/*
 * Immutable value holding start and end longs, a boolean and an associated o0O0OO0O_2 object. It
 * performs no validation, so start may exceed end.
 */
package app.measurement;

public final class TimeWindow {
    public final long startMillis;
    public final long endMillis;
    public final boolean flag;
    public final com.google.android.gms.internal.measurement.o0O0OO0O_2 data;

    public TimeWindow(long startMillis, long endMillis, boolean flag, com.google.android.gms.internal.measurement.o0O0OO0O_2 data) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.flag = flag;
        this.data = data;
    }
}
