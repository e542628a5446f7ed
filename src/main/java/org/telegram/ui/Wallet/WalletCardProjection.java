/*
 * Projects points of the tilted card into view pixels through a model-view-projection built from
 * two rotation angles and a camera fixed on the z axis. project rebuilds mvpMatrix and writes four
 * corners of one face into screen. projectDepthContour reuses whatever mvpMatrix holds, so it
 * needs an earlier project call with the same size and angles. All the matrices are instance
 * scratch arrays that every call overwrites.
 */
package org.telegram.ui.Wallet;

import android.opengl.Matrix;

final class WalletCardProjection {
    private static final float CAMERA_DISTANCE = 6.7f;
    private static final float MODEL_SCALE = 0.965f;
    private static final float FIELD_OF_VIEW = 10.4f;
    private static final float CARD_ASPECT = 1.64f;
    private static final float MODEL_HALF_WIDTH = 1f;
    private static final float FRONT_FACE_X = -0.0125f;
    private static final float BACK_FACE_X = 0.0125f;

    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] modelMatrix = new float[16];
    private final float[] viewModelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final float[] point = new float[4];
    private final float[] clipPoint = new float[4];

    /**
     * Divides by w and maps NDC to pixels with y flipped, so NDC (0, 1) lands at (width/2, 0). The
     * return value is NDC depth.
     */
    private float projectPoint(float modelX, float modelY, float modelZ, int width, int height, float[] screen, int slot) {
        point[0] = modelX;
        point[1] = modelY;
        point[2] = modelZ;
        point[3] = 1f;
        Matrix.multiplyMV(clipPoint, 0, mvpMatrix, 0, point, 0);
        float inverseW = 1f / clipPoint[3];
        screen[slot] = (0.5f + 0.5f * clipPoint[0] * inverseW) * width;
        screen[slot + 1] = (0.5f - 0.5f * clipPoint[1] * inverseW) * height;
        return clipPoint[2] * inverseW;
    }

    private static void setModelMatrix(float[] output, float xAxisDeg, float yAxisDeg) {
        Matrix.setIdentityM(output, 0);
        // rotateM post-multiplies, so vertices take these steps from the bottom up: scale, shift
        // by -0.020 on x, then a quarter turn about y that sends model x (the thickness) along
        // view depth and model z across the screen, then the two tilts.
        Matrix.rotateM(output, 0, -xAxisDeg, 1f, 0f, 0f);
        Matrix.rotateM(output, 0, -yAxisDeg, 0f, 1f, 0f);
        Matrix.rotateM(output, 0, 90f, 0f, 1f, 0f);
        Matrix.translateM(output, 0, -0.020f, 0f, 0f);
        Matrix.scaleM(output, 0, MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
    }

    private static void setProjectionMatrix(float[] output, int width, int height) {
        // The value (width − height) / 0.3902439 is used as the card width only when it lies in
        // (0, width]. For example, 1000×800 gives about 512.5, while 1000×600 gives about 1025 and
        // falls back to 1000.
        float barUnit = (width - height) / 0.3902439f;
        float cardWidth = barUnit <= 0f || barUnit > width ? width : barUnit;
        float xMetricScale = height / Math.max(1f, cardWidth / CARD_ASPECT);
        // Scales the tangent of the 5.2° half angle by the ratio of view height to card height at
        // CARD_ASPECT. At 1000×600 that ratio is about 0.984, which gives a slightly narrower
        // vertical angle.
        double angle = Math.atan(xMetricScale * Math.tan(Math.toRadians(FIELD_OF_VIEW / 2.0)));
        Matrix.perspectiveM(
                output,
                0,
                (float) Math.toDegrees(2.0 * angle),
                width / (float) Math.max(1, height),
                0.1f,
                20f
        );
    }

    private static void setViewMatrix(float[] output) {
        Matrix.setLookAtM(output, 0, 0f, 0f, CAMERA_DISTANCE, 0f, 0f, 0f, 0f, 1f, 0f);
    }

    public void project(int width, int height, float xAxisDeg, float yAxisDeg, boolean front, float[] screen) {
        setProjectionMatrix(projectionMatrix, width, height);
        setViewMatrix(viewMatrix);
        setModelMatrix(modelMatrix, xAxisDeg, yAxisDeg);
        Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);

        float z = front ? MODEL_HALF_WIDTH : -MODEL_HALF_WIDTH;
        float sheetX = front ? BACK_FACE_X : FRONT_FACE_X;
        float topY = 0.618561f;
        // Slots 0–7 receive (top, z), (top, −z), (bottom, −z), (bottom, z), and the sign of z
        // flips between faces.
        projectPoint(sheetX, topY, z, width, height, screen, 0);
        projectPoint(sheetX, topY, -z, width, height, screen, 2);
        projectPoint(sheetX, -0.593561f, -z, width, height, screen, 4);
        projectPoint(sheetX, -0.593561f, z, width, height, screen, 6);
    }

    public void projectDepthContour(int width, int height, float[] outline, float[] frontScreen, float[] backScreen, float[] depth) {
        int points = outline.length / 2;
        for (int i = 0; i < points; ++i) {
            // Outline pairs are (u, v) in [0, 1]: v runs model y from TOP down to BOTTOM and u
            // runs z from −1 to 1, so (0.5, 0) maps to y 0.618561, z 0.
            float x = 0.618561f - 1.212122f * outline[2 * i + 1];
            float z = MODEL_HALF_WIDTH * (2f * outline[2 * i] - 1f);
            float frontDepth = projectPoint(FRONT_FACE_X, x, z, width, height, frontScreen, 2 * i);
            float backDepth = projectPoint(BACK_FACE_X, x, z, width, height, backScreen, 2 * i);
            // Each outline point's depth is the mean NDC depth of its two face points.
            depth[i] = 0.5f * (frontDepth + backDepth);
        }
    }
}
