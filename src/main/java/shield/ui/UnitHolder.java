/*
 * Exposes one shared, stateless instance, created when the class first loads.
 */
package shield.ui;

public final class UnitHolder {
    public static final UnitHolder INSTANCE = new UnitHolder();
}
