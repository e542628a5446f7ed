/*
 * The tuned numbers of the QR screens' glass look, kept in one place so the panels, the scanner and
 * the emoji strip agree.
 */
package org.telegram.ui.QrShare;

/**
 * g[rim] holds the shape of one of the four rims (QrGlass.RIM_BIG is 0): [0]/[1] the top crescent's
 * shift in dp and strength in percent, [2]/[3] the bottom crescent's, [4] the outer stroke width in
 * dp, [5] the sweep alpha at the sides in percent, [6] the exponent of its fall-off towards top and
 * bottom, [8] the inset of the rim from the panel edge in dp (negative: outside it), [11]/[12] the
 * sweep's base alpha in percent over the upper and the lower half. v holds single values:
 * [3] the alpha of the glass control fill in percent, [51] the length of the QR intro reveal in ms.
 */
public final class RimTune {

    private RimTune() {}

    public static final float[][] g = {
            //  0     1     2     3    4     5    6    7    8    9   10    11    12
            {1.0f, 38f, 0.6f, 16f, 1.0f, 34f, 2.0f, 0f, -0.5f, 0f, 0f, 10f, 6f},
            {0.8f, 32f, 0.5f, 12f, 0.8f, 28f, 2.0f, 0f, -0.4f, 0f, 0f, 8f, 5f},
            {0.6f, 26f, 0.4f, 10f, 0.6f, 24f, 2.5f, 0f, 0f, 0f, 0f, 6f, 4f},
            {0.5f, 20f, 0.3f, 8f, 0.5f, 18f, 3.0f, 0f, 0f, 0f, 0f, 4f, 3f},
    };

    public static final float[] v = new float[52];

    static {
        v[3] = 40f;
        v[51] = 1200f;
    }
}
