/*
 * Replaces the alpha byte of an ARGB color while keeping its red, green and blue bytes.
 */
package app.color;

public abstract class ColorUtils2 {

	/**
	 * Set a color's alpha value.
	 *
	 * @param color The ARGB int color who's alpha will be replaced.
	 * @param alpha The new alpha value (0-255).
	 */
	public static int withAlpha(int color, int alpha) {
		if ((alpha < 0) || (alpha > 255)) {
			throw new IllegalArgumentException("alpha must be between 0 and 255.");
		}
		// Example: 0xFF336699 with alpha 0x80 gives 0x80336699.
		return (color & 0x00ffffff) | (alpha << 24);
	}

}
