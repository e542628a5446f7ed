/*
 * Simulates and draws short-lived spark particles on a canvas. The emitters burst, celebrate, sent
 * and trail all feed add, which turns a direction and speed into a velocity and picks a random
 * colour, start angle and spin. draw then advances every spark by the real time since the previous
 * frame, drops expired ones and paints the rest. Nothing else advances time, so the owner must
 * keep calling draw while isActive is true. lastFrame is reset when a spark joins an empty list,
 * so the first step after an idle gap stays short.
 */
package org.telegram.ui.Wallet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Random;

import org.telegram.messenger.AndroidUtilities;

// Spark particles for wallet transfers: four-point stars that fly out, spin,
// fade and shrink over their lifetime.

final class WalletSendParticles {

    /**
     * Palette; add picks one entry per spark with equal odds, and sent overrides it with a single
     * colour.
     */
    private static final int[] COLORS = {
            0xFF0A3CE0, 0xFF0057FF, 0xFF1E7BFF, 0xFF34A8FF,
            0xFF63D2FF, 0xFF9BE9FF,
            };

    private final ArrayList<Spark> sparks = new ArrayList<>();
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    /**
     * Uptime in milliseconds of the previous draw call, the base for the next time step.
     */
    private long lastFrame;

    public WalletSendParticles() {
        // four-point sparkle in unit size
        star.moveTo(0, -1);
        // Control points sit near the centre, so each edge bows inward between the tips at (0,±1)
        // and (±1,0); draw scales this unit shape to the spark size.
        star.quadTo(0.12f, -0.12f, 1, 0);
        star.quadTo(0.12f, 0.12f, 0, 1);
        star.quadTo(-0.12f, 0.12f, -1, 0);
        star.quadTo(-0.12f, -0.12f, 0, -1);
        star.close();
    }

    /**
     * Positions are canvas pixels and velocities pixels per second; age and life are seconds, drag
     * is a decay rate per second, turn is degrees and spin degrees per second. A negative age
     * delays the spark.
     */
    public static class Spark {
        float x, y;
        float vx, vy;
        float size;
        float age;
        float life;
        float drag;
        float turn;
        float spin;
        float opacity = 1f;
        int color;

        private Spark() {}
    }

    private Spark add(float x, float y, float direction, float speed, float size, float life, float drag) {
        // An empty list means draw has not been stepping, so lastFrame may be old; resetting it
        // keeps the first step near zero instead of the 33 ms cap.
        if (sparks.isEmpty()) {
            lastFrame = SystemClock.uptimeMillis();
        }
        Spark spark = new Spark();
        spark.x = x;
        spark.y = y;
        // direction is in radians with y growing downward: 0 moves right, π moves left (vx =
        // -speed, vy ≈ 0), π/2 moves down.
        spark.vx = (float) Math.cos(direction) * speed;
        spark.vy = (float) Math.sin(direction) * speed;
        spark.size = size;
        spark.life = life;
        spark.drag = drag;
        spark.color = COLORS[random.nextInt(COLORS.length)];
        spark.turn = pick(0, 90);
        spark.spin = pick(-180, 180);
        sparks.add(spark);
        return spark;
    }

    /**
     * Uniform value in [min, max).
     */
    private float pick(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    public void burst(float cx, float cy) {
        float d = AndroidUtilities.density;
        for (int i = 0; i < 28; i++) {
            // 28 sparks in every direction at 60–300 dp per second, each living 0.5–0.9 s.
            add(cx, cy, pick(0, 6.2831855f), pick(60, 300) * d, pick(2.5f, 6) * d, pick(0.5f, 0.9f), 3.0f);
        }
    }

    public void celebrate(float x, float y) {
        float d = AndroidUtilities.density;
        for (int i = 0; i < 56; i++) {
            float direction;
            float speed;
            // kind cycles 0..9, so of the 56 sparks 41 go to the cone, 10 to the wider spread and
            // 5 anywhere.
            int kind = i % 10;
            if (kind <= 6) {
                // main cone to the left
                direction = 3.1415927f + pick(-0.3f, 0.3f);
                speed = pick(140, 560);
            } else if (kind <= 8) {
                // wider spread above and below the cone
                direction = 3.1415927f + (random.nextBoolean() ? 1 : -1) * pick(0.5f, 1.4f);
                speed = pick(60, 240);
            } else {
                // any direction
                direction = pick(0, 6.2831855f);
                speed = pick(40, 160);
            }
            add(x, y, direction, speed * d, pick(2.2f, 6.5f) * d, pick(0.8f, 1.4f), 2.4f);
        }
    }

    public void sent(float x, float y) {
        // Clearing first empties the list, so the first add also resets lastFrame.
        clear();
        float d = AndroidUtilities.density;
        // two streams fired to the left and to the right of the point,
        // each spark starting a little later than the previous one
        for (int i = 0; i < 48; i++) {
            for (int side = -1; side <= 1; side += 2) {
                // side -1 aims near π (left) and side +1 near 0 (right), each within ±0.6 rad.
                float direction = (side < 0 ? 3.1415927f : 0) + pick(-0.6f, 0.6f);
                Spark spark = add(x, y + pick(-3, 3) * d, direction,
                        pick(150, 310) * d, pick(1.3f, 3.2f) * d, pick(0.65f, 1.05f), 1.8f);
                spark.color = 0xFF9BDEFF;
                spark.opacity = pick(0.3f, 1f);
                // draw skips a spark while its age is negative, so pair i waits i × 6 ms; the last
                // pair appears about 282 ms after the first.
                spark.age = -i * 0.006f;
            }
        }
    }

    public void trail(float x, float y) {
        float d = AndroidUtilities.density;
        // Low speed, so a spark called for on every frame drifts near the point and leaves a
        // short-lived trail.
        add(x, y, pick(0, 6.2831855f), pick(0, 28) * d, pick(1.5f, 3.5f) * d, pick(0.35f, 0.6f), 2f);
    }

    public void clear() {
        sparks.clear();
    }

    public boolean isActive() {
        return !sparks.isEmpty();
    }

    public void draw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        // The step is capped at 33 ms so a stalled frame cannot throw sparks far in one jump.
        float dt = Math.min(0.033f, (now - lastFrame) / 1000f);
        lastFrame = now;
        // Walking backwards lets remove(i) run without skipping the next spark.
        for (int i = sparks.size() - 1; i >= 0; i--) {
            Spark spark = sparks.get(i);
            spark.age += dt;
            if (spark.age < 0) {
                continue;
            }
            if (spark.age >= spark.life) {
                sparks.remove(i);
                continue;
            }
            // Exponential decay keeps the slowdown independent of frame rate; with drag 3 and a 16
            // ms step the factor is about 0.953.
            float decay = (float) Math.exp(-spark.drag * dt);
            spark.vx *= decay;
            spark.vy *= decay;
            spark.x += spark.vx * dt;
            spark.y += spark.vy * dt;
            spark.turn += spark.spin * dt;
            float t = spark.age / spark.life;
            // fade stays 0 for the first 35% of life, then rises to 1 at the end through a
            // smoothstep curve.
            float fade = Math.min(1, Math.max(0, (t - 0.35f) / 0.65f));
            fade = fade * fade * (3 - 2 * fade);
            // Alpha ramps in over the first eighth of life; at t = 0.5, fade = 0.23 → 0.134 after
            // smoothing, so alpha ≈ 0.87 × opacity.
            float alpha = spark.opacity * Math.min(1, t * 8) * (1 - fade);
            // The spark shrinks linearly to half its size by the end of its life.
            float scale = spark.size * (1 - t * 0.5f);

            int save = canvas.save();
            canvas.translate(spark.x, spark.y);
            canvas.rotate(spark.turn);
            canvas.scale(scale, scale);
            // soft glow and a crisp core
            paint.setColor(spark.color);
            // The glow circle, 1.4 units in radius, gets 8% of the core's alpha (20.4 / 255).
            paint.setAlpha(Math.round(alpha * 20.4f));
            canvas.drawCircle(0, 0, 1.4f, paint);
            paint.setAlpha(Math.round(alpha * 255));
            canvas.drawPath(star, paint);
            canvas.restoreToCount(save);
        }
    }
}
