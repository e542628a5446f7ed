package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Random;

/**
 * A soft wavy ring of n points around a centre: each point's radius lies between minRadius and
 * maxRadius and drifts toward a new random target, faster and wider the louder the amplitude.
 * generateBlob() picks the first shape, update() moves it one frame, draw() fills it.
 */
public class BlobDrawable {

    public float minRadius;
    public float maxRadius;

    private final int n;
    private final float[] radius;
    private final float[] angle;
    private final float[] radiusNext;
    private final float[] angleNext;
    private final float[] progress;
    private final float[] speed;
    private final Path path = new Path();
    private final Random random = new Random();

    public BlobDrawable(int n) {
        this.n = n;
        radius = new float[n];
        angle = new float[n];
        radiusNext = new float[n];
        angleNext = new float[n];
        progress = new float[n];
        speed = new float[n];
    }

    public void generateBlob() {
        for (int i = 0; i < n; i++) {
            target(i);
            radius[i] = radiusNext[i];
            angle[i] = angleNext[i];
            target(i);
            progress[i] = 0;
        }
    }

    private void target(int i) {
        float step = 360f / n;
        radiusNext[i] = minRadius + Math.abs(random.nextInt() % 100) / 100f * (maxRadius - minRadius);
        angleNext[i] = step * i + random.nextInt() % 20 / 100f * step;
        speed[i] = 0.017f + 0.003f * Math.abs(random.nextInt() % 100) / 100f;
    }

    /** One frame: amplitude (0..1) speeds the drift; speedScale scales it further. */
    public void update(float amplitude, float speedScale) {
        for (int i = 0; i < n; i++) {
            progress[i] += speed[i] * (0.5f + amplitude) * speedScale;
            if (progress[i] >= 1f) {
                progress[i] = 0;
                radius[i] = radiusNext[i];
                angle[i] = angleNext[i];
                target(i);
            }
        }
    }

    public void draw(float cx, float cy, Canvas canvas, Paint paint) {
        path.reset();
        float[] x = new float[n];
        float[] y = new float[n];
        for (int i = 0; i < n; i++) {
            float r = radius[i] + (radiusNext[i] - radius[i]) * progress[i];
            double a = Math.toRadians(angle[i] + (angleNext[i] - angle[i]) * progress[i]);
            x[i] = cx + (float) Math.cos(a) * r;
            y[i] = cy + (float) Math.sin(a) * r;
        }
        // a closed curve through the midpoints, each point its control
        path.moveTo((x[n - 1] + x[0]) / 2, (y[n - 1] + y[0]) / 2);
        for (int i = 0; i < n; i++) {
            int next = (i + 1) % n;
            path.quadTo(x[i], y[i], (x[i] + x[next]) / 2, (y[i] + y[next]) / 2);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
