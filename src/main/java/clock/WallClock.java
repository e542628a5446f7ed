/*
 * Clock2 backed by System.currentTimeMillis, which counts milliseconds since the Unix epoch.
 */
package clock;

public class WallClock implements Clock2 {
    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
