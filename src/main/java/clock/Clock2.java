/*
 * Implemented by WallClock and ElapsedClock; Clocks and the two suppliers hand instances out.
 */
package clock;

/**
 * Source of the current time in milliseconds.
 */
public interface Clock2 {
    long now();
}
