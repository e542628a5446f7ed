/*
 * Holds one literal int constant, themeStyle; because it is static final, the compiler inlines it
 * into every class that reads it.
 */
package app.attrs;

public abstract class StyleIds {
    public static final int themeStyle = 2131755008;
}
