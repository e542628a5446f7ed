/*
 * Colours of the wallet card under a gift's backdrop. A card style (WalletCard2DView
 * setStickerStyle, WalletActivity's button colours) holds the palette shown before ([0..2]) and
 * after ([3..5]) a backdrop change and the change's eased progress ([8]). A palette is the
 * backdrop's edge colour as hue (degrees), saturation and lightness; a negative hue stands for no
 * backdrop and keeps the card's own tone.
 */
package org.telegram.ui.Wallet;

import androidx.core.graphics.ColorUtils;

final class WalletGiftPalette {

    private WalletGiftPalette() {
    }

    /** The card's edge tone under style: base where no backdrop is set, blended through a change. */
    static int card2DEdgeTone(int base, float[] style) {
        if (style == null || style.length < 9) {
            return base;
        }
        return ColorUtils.blendARGB(edgeTone(base, style, 0), edgeTone(base, style, 3), progress(style));
    }

    /**
     * A colour of the card's own (accent) under style: it takes the backdrop's hue and saturation
     * and keeps its own lightness; no backdrop keeps it as it is.
     */
    static int cardTone(int accent, float[] style) {
        if (style == null || style.length < 9) {
            return accent;
        }
        return ColorUtils.blendARGB(accentTone(accent, style, 0), accentTone(accent, style, 3), progress(style));
    }

    /** HSL lightness, 0 (black) to 1 (white). */
    static float lightness(int color) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        return hsl[2];
    }

    /** The colour with its HSL lightness held within min..max (alpha kept). */
    static int clampLightness(int color, float min, float max) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] = Math.max(min, Math.min(max, hsl[2]));
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), android.graphics.Color.alpha(color));
    }

    private static float progress(float[] style) {
        return Math.max(0f, Math.min(1f, style[8]));
    }

    private static int edgeTone(int base, float[] style, int at) {
        if (style[at] < 0) {
            return base;
        }
        return ColorUtils.HSLToColor(new float[]{style[at], style[at + 1], style[at + 2]});
    }

    private static int accentTone(int accent, float[] style, int at) {
        if (style[at] < 0) {
            return accent;
        }
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(accent, hsl);
        hsl[0] = style[at];
        hsl[1] = style[at + 1];
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), android.graphics.Color.alpha(accent));
    }

    /** A backdrop's palette: its edge colour as hue, saturation, lightness; no backdrop is {-1, 0, 0}. */
    static float[] of(org.telegram.tgnet.tl.TL_stars.starGiftAttributeBackdrop backdrop) {
        if (backdrop == null) {
            return new float[]{-1f, 0f, 0f};
        }
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(0xff000000 | backdrop.edge_color, hsl);
        return hsl;
    }

    /**
     * Puts a backdrop's centre, edge, pattern and text colours (RGB, exact as floats) in a card
     * style's slots 10 + 4 * index onward; no backdrop fills them with -1.
     */
    static void putBackdrop(float[] style, int index, org.telegram.tgnet.tl.TL_stars.starGiftAttributeBackdrop backdrop) {
        int at = 10 + 4 * index;
        style[at] = backdrop == null ? -1f : backdrop.center_color & 0xffffff;
        style[at + 1] = backdrop == null ? -1f : backdrop.edge_color & 0xffffff;
        style[at + 2] = backdrop == null ? -1f : backdrop.pattern_color & 0xffffff;
        style[at + 3] = backdrop == null ? -1f : backdrop.text_color & 0xffffff;
    }

    /**
     * A card colour (base) over a backdrop: the hue and saturation of the backdrop's centre and
     * edge mixed, with base's own lightness.
     */
    static int surface(int base, int centerColor, int edgeColor) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(ColorUtils.blendARGB(0xff000000 | centerColor, 0xff000000 | edgeColor, .5f), hsl);
        hsl[2] = lightness(base);
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), android.graphics.Color.alpha(base));
    }

    /** The card number's colour over a backdrop: its pattern colour, darkened toward the edge's tone so it reads on it. */
    static int cardNumberColor(int patternColor, int edgeColor) {
        int pattern = 0xff000000 | patternColor;
        return clampLightness(ColorUtils.blendARGB(pattern, 0xff000000 | edgeColor, .35f), 0f, Math.max(.1f, lightness(0xff000000 | edgeColor) - .2f));
    }
}
