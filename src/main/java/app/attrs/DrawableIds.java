/*
 * Holds four literal int constants; as compile-time constants they are copied into the classes
 * that read them, so any change needs those classes recompiled.
 */
package app.attrs;

public abstract class DrawableIds {
    public static final int drawable01 = 2130837532;
    public static final int drawable02 = 2130837533;
    public static final int drawable03 = 2130837534;
    public static final int drawable04 = 2130837535;
}
