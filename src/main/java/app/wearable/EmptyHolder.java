/*
 * A final class with no members, so it holds no state at all.
 */
package app.wearable;

public final class EmptyHolder {
}
