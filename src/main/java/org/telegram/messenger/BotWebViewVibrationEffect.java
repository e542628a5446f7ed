/*
 * Haptic pulses: each effect is a vibration pattern (milliseconds off/on) with its strength.
 */
package org.telegram.messenger;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public enum BotWebViewVibrationEffect {
    IMPACT_HEAVY(new long[]{0, 10}, new int[]{0, 255}),
    APP_ERROR(new long[]{0, 40, 60, 40}, new int[]{0, 255, 0, 255});

    public final long[] timings;
    public final int[] amplitudes;

    BotWebViewVibrationEffect(long[] timings, int[] amplitudes) {
        this.timings = timings;
        this.amplitudes = amplitudes;
    }

    /** Plays the pattern once on the device's vibrator; a device without one, or a refused vibration, does nothing. */
    public void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) ApplicationLoader.applicationContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
            } else {
                vibrator.vibrate(timings, -1);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }
}
