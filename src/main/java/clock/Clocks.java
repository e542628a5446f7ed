/*
 * Static factories that return a new WallClock or ElapsedClock on every call; nothing is cached.
 */
package clock;

public abstract class Clocks {
    public static Clock2 wallClock() {
        return new WallClock();
    }

    public static Clock2 elapsedClock() {
        return new ElapsedClock();
    }
}
