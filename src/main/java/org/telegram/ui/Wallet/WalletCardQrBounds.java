/*
 * Finds the pixel rectangle, given as left, top, width and height, that covers texture region [u0,
 * u1] × [v0, v1] of the card face under mvp, and the texture distance one pixel can span. It turns
 * mvp into a plane homography and inverts it to bound that footprint, then widens the region by
 * the footprint, projects its four corners and boxes them with a margin. Any degenerate case keeps
 * the defaults: the whole screen and an infinite footprint.
 */
package org.telegram.ui.Wallet;

final class WalletCardQrBounds {
    /**
     * The face spans y from CARD_HEIGHT/2 at v = 0 down to −CARD_HEIGHT/2 at v = 1.
     */
    private static final double CARD_HEIGHT = 1.219512;

    public WalletCardQrBounds() {
    }

    public static void compute(
        float[] mvp,
        int width,
        int height,
        float u0,
        float v0,
        float u1,
        float v1,
        int[] bounds,
        float[] footprint
    ) {
        compute(mvp, width, height, u0, v0, u1, v1, 1024, 625, false, bounds, footprint);
    }

    public static void compute(
        float[] mvp,
        int width,
        int height,
        float u0,
        float v0,
        float u1,
        float v1,
        int targetWidth,
        int targetHeight,
        boolean softenForBlur,
        int[] bounds,
        float[] footprint
    ) {
        // Written first so that every early return leaves full-screen bounds and an infinite
        // footprint.
        footprint[0] = Float.POSITIVE_INFINITY;
        footprint[1] = Float.POSITIVE_INFINITY;
        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = width;
        bounds[3] = height;
        if (width <= 0 || height <= 0) {
            return;
        }

        // Homography mapping card texture coordinates (u, v, 1) to clip space (x, y, w).
        double ux = mvp[8] * 2.0;
        // With column-major mvp, the face point (−HALF_THICKNESS, CARD_HEIGHT/2 − CARD_HEIGHT·v,
        // 2u − 1) gives each clip row a u term from the z column times 2, a v term from the y
        // column times −CARD_HEIGHT, and a constant from the remaining terms plus translation.
        double vx = mvp[4] * -CARD_HEIGHT;
        double cx = mvp[0] * (double) -WalletCardGeometry.HALF_THICKNESS + mvp[4] * (CARD_HEIGHT * 0.5) - mvp[8] + mvp[12];
        double uy = mvp[9] * 2.0;
        double vy = mvp[5] * -CARD_HEIGHT;
        double cy = mvp[1] * (double) -WalletCardGeometry.HALF_THICKNESS + mvp[5] * (CARD_HEIGHT * 0.5) - mvp[9] + mvp[13];
        double uw = mvp[11] * 2.0;
        double vw = mvp[7] * -CARD_HEIGHT;
        double cw = mvp[3] * (double) -WalletCardGeometry.HALF_THICKNESS + mvp[7] * (CARD_HEIGHT * 0.5) - mvp[11] + mvp[15];

        // Cofactor expansion over the columns (u, v, c); a near-zero determinant leaves no usable
        // inverse.
        double cofactor00 = vy * cw - cy * vw;
        double cofactor20 = uy * vw - vy * uw;
        double det = ux * cofactor00 - (uy * cw - cy * uw) * vx + cx * cofactor20;
        if (Math.abs(det) < 1.0e-12) {
            return;
        }

        // Inverse homography, clip space back to texture coordinates.
        double inv00 = cofactor00 / det;
        double inv01 = (cx * vw - vx * cw) / det;
        double inv02 = (vx * cy - cx * vy) / det;
        double inv10 = (cy * uw - uy * cw) / det;
        double inv11 = (ux * cw - cx * uw) / det;
        double inv12 = (cx * uy - ux * cy) / det;
        double inv20 = cofactor20 / det;
        double inv21 = (vx * uw - ux * vw) / det;
        double inv22 = (ux * vy - vx * uy) / det;

        double dimX = (double) width;
        // One pixel is 2/width in NDC, so wX bounds |x| over the screen plus two pixels; wY does
        // the same for y.
        double wX = 4.0 / dimX + 1.0;
        double dimY = (double) height;
        double wY = 4.0 / dimY + 1.0;
        // Lower bound of the weight row inv20·x + inv21·y + inv22 over that area. If it is not
        // positive, some pixel maps to no finite texture point.
        double denom = inv22 - Math.abs(inv20) * wX - Math.abs(inv21) * wY;
        if (denom <= 1.0e-9) {
            return;
        }

        double denomSquared = denom * denom;
        double x0A = inv00 * inv21;
        double x0B = inv20 * inv01;
        // By the quotient rule, ∂u/∂x is ((inv00·inv21 − inv20·inv01)·y + inv00·inv22 −
        // inv20·inv02) over the squared weight. Bounding |y| by wY and the weight by denom, then
        // scaling by 2/width, gives u per pixel, and the ∂u/∂y term is added the same way. The v
        // footprint repeats this with row 1.
        double xFootprintPixels = (
            (Math.abs(x0A - x0B) * wY + Math.abs(inv00 * inv22 - inv20 * inv02)) * 2.0 / dimX
                + (Math.abs(x0B - x0A) * wX + Math.abs(inv01 * inv22 - inv02 * inv21)) * 2.0 / dimY
        ) / denomSquared;
        double y0A = inv10 * inv21;
        double y0B = inv20 * inv11;
        double yFootprintPixels = (
            (Math.abs(y0A - y0B) * wY + Math.abs(inv10 * inv22 - inv20 * inv12)) * 2.0 / dimX
                + (Math.abs(y0B - y0A) * wX + Math.abs(inv11 * inv22 - inv21 * inv12)) * 2.0 / dimY
        ) / denomSquared;
        footprint[0] = (float) xFootprintPixels;
        footprint[1] = (float) yFootprintPixels;

        // Pads by 1.5 footprints, but at least one target texel, plus two texels: a footprint of
        // 0.001 at width 1024 pads 0.0015 + 0.00195 ≈ 0.00345.
        double edgeFootprintU = Math.max(1.0 / targetWidth, xFootprintPixels * 1.5) + 2.0 / targetWidth;
        double edgeFootprintV = Math.max(1.0 / targetHeight, yFootprintPixels * 1.5) + 2.0 / targetHeight;
        if (softenForBlur) {
            // Adds four times the larger of one texel and the footprint in texels: 0.002 at 1024
            // is 2.048 texels, which adds about 8.19.
            double outsideSuperSamplePixels = 4.0 * Math.max(
                1.0,
                Math.max(xFootprintPixels * targetWidth, yFootprintPixels * targetHeight)
            );
            edgeFootprintU += outsideSuperSamplePixels / targetWidth;
            edgeFootprintV += outsideSuperSamplePixels / targetHeight;
        }

        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 4; ++i) {
            double u = (i & 1) == 0 ? u0 - edgeFootprintU : u1 + edgeFootprintU;
            double v = (i & 2) == 0 ? v0 - edgeFootprintV : v1 + edgeFootprintV;
            double w = uw * u + vw * v + cw;
            // A corner at or behind the camera plane makes the box meaningless, so the defaults
            // stay.
            if (w <= 1.0e-9) {
                return;
            }

            double xPixels = (
                (ux * u + vx * v + cx) / w * 0.5 + 0.5
            ) * dimX;
            double yPixels = (
                (uy * u + v * vy + cy) / w * 0.5 + 0.5
            ) * dimY;
            if (!Double.isFinite(xPixels) || !Double.isFinite(yPixels)) {
                return;
            }
            minX = Math.min(minX, xPixels);
            maxX = Math.max(maxX, xPixels);
            minY = Math.min(minY, yPixels);
            maxY = Math.max(maxY, yPixels);
        }

        double margin = 2.0;
        // Rounds outward, adds two pixels and clamps to the screen: a minX of −5.3 becomes −8,
        // which clamps to 0.
        int left = (int) Math.max(0.0, Math.min(dimX, Math.floor(minX) - margin));
        int top = (int) Math.max(0.0, Math.min(dimY, Math.floor(minY) - margin));
        int right = (int) Math.max(0.0, Math.min(dimX, Math.ceil(maxX) + margin));
        int bottom = (int) Math.max(0.0, Math.min(dimY, Math.ceil(maxY) + margin));
        bounds[0] = left;
        bounds[1] = top;
        bounds[2] = Math.max(0, right - left);
        bounds[3] = Math.max(0, bottom - top);
    }
}
