/*
 * Package-private mutable holder for one int revision, starting at -1 until set.
 */
package app.delta;

final class RevisionHolder {
    private int value = -1;

    public RevisionHolder() {
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }
}
