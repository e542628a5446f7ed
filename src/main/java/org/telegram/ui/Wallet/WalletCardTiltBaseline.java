/*
 * Reports tilt as the sensor angles minus a baseline that slowly follows the pose once the device
 * is held still. setSensorRotation stores the latest pose and restarts the stillness timer
 * whenever the pose leaves a small circle around its anchor. update, called once per frame, eases
 * the baseline toward the pose after one second of stillness, and the getters return the clamped
 * difference, or 0 before any sample.
 */
package org.telegram.ui.Wallet;

final class WalletCardTiltBaseline {
    private static final float STATIONARY_RADIUS_RATIO = 0.075f;
    private static final float RECENTER_TIME_CONSTANT_SECONDS = 1.0f;
    private static final long RECENTER_DELAY_NANOS = 1_000_000_000L;
    private static final float MAX_FRAME_SECONDS = 0.1f;

    private final float maxRotationDegrees;

    private float baselineRotationX;
    private float baselineRotationY;
    private float sensorRotationX;
    private float sensorRotationY;
    private float stationaryAnchorX;
    private float stationaryAnchorY;
    private boolean hasSensorPose;
    private long stationarySinceNanos;
    private long latestSensorTimestampNanos;
    private long lastFrameNanos;

    public WalletCardTiltBaseline(float maxRotationDegrees) {
        this.maxRotationDegrees = maxRotationDegrees;
    }

    private float limit(float degrees) {
        return Math.max(-maxRotationDegrees, Math.min(maxRotationDegrees, degrees));
    }

    public float getRotationX() {
        return hasSensorPose ? limit(sensorRotationX - baselineRotationX) : 0f;
    }

    public float getRotationY() {
        return hasSensorPose ? limit(sensorRotationY - baselineRotationY) : 0f;
    }

    /**
     * Baseline and anchors keep their values; the next valid sample overwrites them because
     * hasSensorPose is false.
     */
    public void reset() {
        hasSensorPose = false;
        stationarySinceNanos = 0L;
        latestSensorTimestampNanos = 0L;
        lastFrameNanos = 0L;
    }

    public void setSensorRotation(float rotationXDegrees, float rotationYDegrees, long sensorTimestampNanos) {
        // Non-finite samples are dropped before they can reach the baseline.
        if (
            Float.isNaN(rotationXDegrees)
                || Float.isInfinite(rotationXDegrees)
                || Float.isNaN(rotationYDegrees)
                || Float.isInfinite(rotationYDegrees)
        ) {
            return;
        }
        sensorRotationX = rotationXDegrees;
        sensorRotationY = rotationYDegrees;
        latestSensorTimestampNanos = sensorTimestampNanos;

        if (!hasSensorPose) {
            hasSensorPose = true;
            baselineRotationX = rotationXDegrees;
            baselineRotationY = rotationYDegrees;
            stationaryAnchorX = rotationXDegrees;
            stationaryAnchorY = rotationYDegrees;
            stationarySinceNanos = sensorTimestampNanos;
            return;
        }

        float deltaX = rotationXDegrees - stationaryAnchorX;
        float deltaY = rotationYDegrees - stationaryAnchorY;
        // The still circle has a radius of 7.5% of the limit, so a 20° limit gives 1.5°.
        float threshold = maxRotationDegrees * STATIONARY_RADIUS_RATIO;
        if (deltaX * deltaX + deltaY * deltaY > threshold * threshold) {
            stationaryAnchorX = rotationXDegrees;
            stationaryAnchorY = rotationYDegrees;
            stationarySinceNanos = sensorTimestampNanos;
        }
    }

    public void update(long frameTimeNanos) {
        if (!hasSensorPose) {
            return;
        }
        // The first frame only records its time, so no stale interval feeds the easing.
        if (lastFrameNanos == 0L) {
            lastFrameNanos = frameTimeNanos;
            return;
        }

        // dt is clamped to [0, 0.1] s so that a stalled frame cannot snap the baseline.
        float dt = Math.min(
            MAX_FRAME_SECONDS,
            Math.max(0f, (frameTimeNanos - lastFrameNanos) * 1.0e-9f)
        );
        lastFrameNanos = frameTimeNanos;
        // Stillness is measured in sensor time: the pose must stay inside the circle for 1 s of
        // samples.
        if (latestSensorTimestampNanos - stationarySinceNanos < RECENTER_DELAY_NANOS) {
            return;
        }

        // The easing does not depend on frame rate. At 60 fps, dt ≈ 0.0167 gives alpha ≈ 0.0165,
        // and after 1 s about 63% of the offset is gone.
        float alpha = 1f - (float) Math.exp(-dt / RECENTER_TIME_CONSTANT_SECONDS);
        baselineRotationX += (sensorRotationX - baselineRotationX) * alpha;
        baselineRotationY += (sensorRotationY - baselineRotationY) * alpha;
    }
}
