/*
 * Shares one sensor-driven tilt, x and y in [-1, 1], among every view that reports being drawn.
 * drawn records a visible view with its draw time and, for the first one, registers the rotation
 * listener and schedules ViewerCleanup. onSensorChanged runs on the main handler, measures pitch
 * and roll against the first pose after calibration, eases x and y toward them and invalidates all
 * viewers. When the last viewer leaves through detach or cleanup, stop unregisters the listener
 * and zeroes the tilt.
 */
package org.telegram.ui.Wallet;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.util.WeakHashMap;

final class WalletCardMotion implements SensorEventListener {
    static final long VIEW_TIMEOUT_MS = 300L;
    static final long CLEANUP_INTERVAL_MS = 250L;
    private static final float INPUT_SENSITIVITY_RADIANS = 0.45f;
    private static final float SMOOTHING_FACTOR = 0.12f;
    /**
     * Created from the application context, so the singleton keeps no activity alive.
     */
    private static WalletCardMotion instance;

    private final SensorManager manager;
    private final WindowManager windows;
    private final Sensor sensor;
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keys are held weakly, so a discarded view drops out by itself; the value is the uptime of
     * its last draw, which ViewerCleanup compares against VIEW_TIMEOUT_MS.
     */
    final WeakHashMap<View, Long> viewers = new WeakHashMap<>();
    private final float[] matrix = new float[9];
    private final float[] remapped = new float[9];
    private final float[] orientation = new float[3];
    private final Runnable cleanup = new ViewerCleanup(this);
    private float basePitch;
    private float baseRoll;
    float x;
    float y;
    /**
     * -1 matches no Surface rotation, so the first event always stores the real rotation and
     * forces calibration.
     */
    private int rotation = -1;
    private boolean calibrated;
    private boolean listening;

    private WalletCardMotion(Context context) {
        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The game rotation vector ignores the magnetometer. If neither sensor exists, sensor
        // stays null and drawn never starts listening.
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        if (sensor == null && manager != null) {
            sensor = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        this.sensor = sensor;
    }

    private static float clamp(float value) {
        return Math.max(-1f, Math.min(1f, value));
    }

    public static WalletCardMotion get(Context context) {
        if (instance == null) {
            instance = new WalletCardMotion(context.getApplicationContext());
        }
        return instance;
    }

    final void stop() {
        if (listening) {
            manager.unregisterListener(this);
        }
        // The first event after the next start becomes the new zero pose.
        calibrated = false;
        listening = false;
        handler.removeCallbacks(cleanup);
        y = 0f;
        x = 0f;
    }

    public void detach(View view) {
        viewers.remove(view);
        if (viewers.isEmpty()) {
            stop();
        }
    }

    public void drawn(View view) {
        if (sensor == null || !view.isAttachedToWindow() || !view.isShown() || view.getWindowVisibility() != View.VISIBLE) {
            return;
        }
        // Every draw refreshes the timestamp, and cleanup drops a view that has not drawn for 300
        // ms.
        viewers.put(view, SystemClock.uptimeMillis());
        if (!listening) {
            calibrated = false;
            // registerListener returns false on failure; listening then stays false, so the next
            // draw tries again.
            listening = manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME, handler);
            if (listening) {
                handler.postDelayed(cleanup, CLEANUP_INTERVAL_MS);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(matrix, event.values);
        int rotation = windows.getDefaultDisplay().getRotation();
        // A display rotation swaps the screen axes, so the old zero pose no longer applies.
        if (this.rotation != rotation) {
            calibrated = false;
            this.rotation = rotation;
        }
        int xAxis = SensorManager.AXIS_X;
        int yAxis = SensorManager.AXIS_Y;
        if (this.rotation == Surface.ROTATION_90) {
            xAxis = SensorManager.AXIS_Y;
            yAxis = SensorManager.AXIS_MINUS_X;
        } else if (this.rotation == Surface.ROTATION_180) {
            xAxis = SensorManager.AXIS_MINUS_X;
            yAxis = SensorManager.AXIS_MINUS_Y;
        } else if (this.rotation == Surface.ROTATION_270) {
            xAxis = SensorManager.AXIS_MINUS_Y;
            yAxis = SensorManager.AXIS_X;
        }
        SensorManager.remapCoordinateSystem(matrix, xAxis, yAxis, remapped);
        SensorManager.getOrientation(remapped, orientation);
        if (Float.isNaN(orientation[1]) || Float.isNaN(orientation[2])) {
            return;
        }
        if (!calibrated) {
            basePitch = orientation[1];
            baseRoll = orientation[2];
            calibrated = true;
        }
        // IEEEremainder wraps the difference into [-π, π], so crossing the ±π seam does not jump:
        // a base of 3.1 and a current value of -3.1 give -6.2, which wraps to about 0.083.
        float roll = (float) Math.IEEEremainder(orientation[2] - baseRoll, Math.PI * 2.0);
        float pitch = (float) Math.IEEEremainder(orientation[1] - basePitch, Math.PI * 2.0);
        // 0.45 radians of tilt saturates at ±1, so a roll of 0.225 gives 0.5.
        float targetX = clamp(roll / INPUT_SENSITIVITY_RADIANS);
        float targetY = clamp(pitch / INPUT_SENSITIVITY_RADIANS);
        // Eases exponentially on each event: moving from 0 toward 1, x becomes 0.12, then 0.2256.
        x += (targetX - x) * SMOOTHING_FACTOR;
        y += (targetY - y) * SMOOTHING_FACTOR;
        for (View view : viewers.keySet()) {
            view.invalidate();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
