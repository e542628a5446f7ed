/*
 * Holds one AppMode in a mutable static field that any code can read or replace.
 */
package app.measurement;

public abstract class FlagRegistry {
    public static AppMode current;
}
