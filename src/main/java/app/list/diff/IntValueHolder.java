/*
 * Mutable int box whose value reads -1 until setValue is called.
 */
package app.list.diff;

public final class IntValueHolder {
    public int value = -1;

    public final int getValue() {
        return value;
    }

    public final void setValue(int v) {
        value = v;
    }
}
