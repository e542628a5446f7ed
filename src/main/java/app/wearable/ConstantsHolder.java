/*
 * A final class with no members; it declares no constants or state.
 */
package app.wearable;

public final class ConstantsHolder {
}
