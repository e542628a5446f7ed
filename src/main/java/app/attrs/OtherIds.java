/*
 * Holds three literal int constants, other01 to other03, each inlined at compile time into the
 * classes that read them.
 */
package app.attrs;

public abstract class OtherIds {
    public static final int other01 = 2131361794;
    public static final int other02 = 2131361824;
    public static final int other03 = 2131361841;
}
