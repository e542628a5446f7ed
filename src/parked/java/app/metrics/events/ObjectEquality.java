/*
 * Null-safe equality: true for the same reference, or when a is non-null and a.equals(b).
 */
package app.metrics.events;

public abstract class ObjectEquality extends SearchExecutionSnapshot {
  public static boolean objectsEqual(Object a, Object b) {
    return a == b || (a != null && a.equals(b));
  }
}
