package org.telegram.ui.Components;

/**
 * The two-tone fills of round icon backgrounds (a top and a bottom colour, drawn as a vertical
 * gradient or a two-colour circle).
 */
public final class IconBackgroundColors {

    public static final IconBackgroundColors GRAY = new IconBackgroundColors(0xFFA3ABB8, 0xFF7E8794);
    public static final IconBackgroundColors RED = new IconBackgroundColors(0xFFFF6B6B, 0xFFE53E3E);
    public static final IconBackgroundColors BLUE = new IconBackgroundColors(0xFF5BB5FF, 0xFF2F8CF0);

    public final int top;
    public final int bottom;

    private IconBackgroundColors(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }
}
