/*
 * Replays a flat stream of 32-bit command words onto an ARGB_8888 bitmap, one operation at a time,
 * and offers cached snapshots and RGBA readback of the result. run sizes the bitmap and walks the
 * words with a shared cursor. op reads each operation's kind and clip paths, readOp loads its
 * transform, alpha, composite, shadow, paint, text, line and image fields into instance state, and
 * draw or shadow renders it through content. Floats travel as raw IEEE bits inside the int stream,
 * and bytes are packed four per word, lowest byte first. Fonts, images and other canvases' bitmaps
 * come from the Resources passed to run.
 */
package org.telegram.utils.twidget;

import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.nio.charset.StandardCharsets;

final class WidgetCanvas {

    /**
     * Composite index to Porter-Duff mode for devices below API 29. Index 0 and any index past 15
     * fall back to the paint's default source-over.
     */
    private static final PorterDuff.Mode[] PORTER_DUFF_MODES = new PorterDuff.Mode[]{
            null,
            PorterDuff.Mode.SRC_IN,
            PorterDuff.Mode.SRC_OUT,
            PorterDuff.Mode.SRC_ATOP,
            PorterDuff.Mode.DST_OVER,
            PorterDuff.Mode.DST_IN,
            PorterDuff.Mode.DST_OUT,
            PorterDuff.Mode.DST_ATOP,
            PorterDuff.Mode.ADD,
            PorterDuff.Mode.SRC,
            PorterDuff.Mode.XOR,
            PorterDuff.Mode.MULTIPLY,
            PorterDuff.Mode.SCREEN,
            PorterDuff.Mode.OVERLAY,
            PorterDuff.Mode.DARKEN,
            PorterDuff.Mode.LIGHTEN
    };

    /**
     * Reused for gradient and transformed path, text-free and image drawing. content resets it
     * before every use, so no state leaks between operations.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Used only by the fast path in draw for opaque solid fills.
     */
    private final Paint solid = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Carries alpha and composite mode into saveLayer. It is reset before each use.
     */
    private final Paint layerPaint = new Paint();
    /**
     * Erases to transparent; kind 3 operations draw their path with it.
     */
    private final Paint clear = new Paint();
    private final Path path = new Path();
    private final Path clipPath = new Path();

    /**
     * Affine transform read per operation; inverse holds its inverse for path drawing.
     */
    private final Matrix user = new Matrix();
    private final Matrix inverse = new Matrix();

    /**
     * 3x3 matrix buffer: readOp fills the six affine slots and content sets the last row to 0, 0,
     * 1 before loading it into user.
     */
    private final float[] values = new float[9];
    /**
     * Gradient parameters, six floats read whenever paintKind is not 0.
     */
    private final float[] args = new float[6];
    /**
     * Image rectangles: source x, y, width, height in 0 to 3, destination x, y, width, height in 4
     * to 7.
     */
    private final float[] imageRect = new float[8];
    private final RectF destination = new RectF();
    private final Rect source = new Rect();

    /**
     * Compared with canvasSource so an image operation that names this canvas draws from a copy of
     * its own bitmap.
     */
    private final int id;
    /**
     * Bumped once per completed run; snapshot compares it with snapshotVersion to decide when to
     * recopy.
     */
    private int version;
    private int snapshotVersion = -1;
    private Bitmap bitmap;
    private Bitmap snapshot;
    /**
     * Command stream being replayed, set only while run is active; at is the cursor into it.
     */
    private int[] words;

    private int at;
    private int kind;

    private int canvasSource;
    private int imageSource;
    private boolean smoothing;

    private int paintKind;
    private int color;
    private int[] stopColors;
    private float[] stopOffsets;
    private int font;
    private String text;
    private float textX;
    private float textY;
    private float textScale;
    private float textDx;
    private boolean strokeText;

    private float lineWidth;
    private int lineCap;
    private int lineJoin;
    private float miterLimit;
    private float[] dashes;
    private float dashOffset;
    private float alpha;
    private int composite;
    private int shadowColor;
    private float shadowX;
    private float shadowY;
    private float shadowBlur;
    private Canvas canvas;

    public WidgetCanvas(int id) {
        this.id = id;
        this.clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Bitmap contents persist across runs at the same size, so a stream clears only if it contains
     * a kind 0 operation. A size change replaces the bitmap with a fresh transparent one and
     * recycles the old. If a bounds check throws mid-stream, earlier operations stay drawn, words
     * stays set and version is not bumped.
     */
    public synchronized void run(int width, int height, int[] ops, WidgetCanvas.Resources resources) {
        if (this.bitmap == null || this.bitmap.getWidth() != width || this.bitmap.getHeight() != height) {
            if (this.bitmap != null) this.bitmap.recycle();
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(this.bitmap);
        }
        this.words = ops;
        this.at = 0;
        while (this.at < this.words.length) op(resources);
        this.words = null;
        this.version++;
    }

    /**
     * Kinds: 0 clears the bitmap, 1 fills a path, 2 strokes a path, 3 erases a path, 4 draws text,
     * 5 draws an image, 6 writes raw pixels. Kinds 0 and 6 take no clip list, so they ignore
     * clipping entirely.
     */
    private void op(WidgetCanvas.Resources resources) {
        this.kind = this.words[this.at++];
        if (this.kind == 0) {
            bitmap.eraseColor(Color.TRANSPARENT);
            return;
        }
        if (this.kind == 6) {
            putImage();
            return;
        }
        // Each clip path narrows the clip further. The save here is undone after drawing, so clips
        // never outlive their operation.
        int clipCount = this.words[this.at++];
        if (clipCount > 0) {
            this.canvas.save();
            for (int i = 0; i < clipCount; i++) {
                nextPath(this.clipPath, false);
                fillRule(this.clipPath, this.words[this.at++]);
                this.canvas.clipPath(this.clipPath);
            }
        }
        // Kinds 1 to 3 carry one path right after the clips; kind 3 forces winding fill because it
        // has no fill-rule word.
        if (kind == 1 || kind == 2 || kind == 3) {
            nextPath(this.path, kind == 3);
        }
        if (this.kind == 3) {
            this.canvas.drawPath(this.path, this.clear);
        } else {
            readOp();
            draw(resources);
        }
        if (clipCount > 0) this.canvas.restore();
    }

    /**
     * Writes pixels straight into the bitmap, ignoring clip, transform, alpha and composite, and
     * replaces rather than blends. Pixel words are consumed even when the size check fails, so the
     * cursor stays in step.
     */
    private void putImage() {
        int x = (int) nextFloat();
        int y = (int) nextFloat();
        int width = this.words[this.at++];
        int height = this.words[this.at++];
        int byteCount = this.words[this.at++];
        // Rounds the byte count up to whole words, e.g. 10 bytes need 3 words; a negative count
        // makes requireWords throw.
        requireWords(byteCount < 0 ? -1 : ((long) byteCount + 3) >> 2);
        int pixelOffset = this.at;
        this.at += (byteCount + 3) >> 2;
        // The long product keeps a huge width times height from wrapping into a false match. The
        // block is drawn only when the data is exactly four bytes per pixel.
        if (width > 0 && height > 0 && byteCount == (long) width * height * 4) {
            int left = Math.max(0, x);
            int top = Math.max(0, y);
            int right = Math.min(this.bitmap.getWidth(), x + width);
            int bottom = Math.min(this.bitmap.getHeight(), y + height);
            if (right > left && bottom > top) {
                int pixelWidth = right - left;
                int pixelHeight = bottom - top;
                int[] pixels = new int[pixelWidth * pixelHeight];
                for (int py = top; py < bottom; py++) {
                    for (int px = left; px < right; px++) {
                        // Each word holds bytes R, G, B, A from lowest to highest, e.g. 0xFF332211
                        // becomes Android color 0xFF112233.
                        int source = this.words[pixelOffset + (py - y) * width + (px - x)];
                        // Swap the red and blue channels, keeping alpha and green.
                        pixels[(py - top) * pixelWidth + (px - left)] = (source & 0xff00ff00) | ((source & 255) << 16) | ((source >>> 16) & 255);
                    }
                }
                this.bitmap.setPixels(pixels, 0, pixelWidth, left, top, pixelWidth, pixelHeight);
            }
        }
    }

    /**
     * Every kind reaching here has a fill-rule word, but only paths of kinds 1 and 2 use it; for
     * text and images it is skipped.
     */
    private void readOp() {
        if (this.kind == 1 || this.kind == 2) fillRule(this.path, this.words[this.at]);
        this.at++;
        // Six floats fill the affine matrix in the order scale x, skew y, skew x, scale y,
        // translate x, translate y.
        this.values[Matrix.MSCALE_X] = nextFloat();
        this.values[Matrix.MSKEW_Y] = nextFloat();
        this.values[Matrix.MSKEW_X] = nextFloat();
        this.values[Matrix.MSCALE_Y] = nextFloat();
        this.values[Matrix.MTRANS_X] = nextFloat();
        this.values[Matrix.MTRANS_Y] = nextFloat();
        this.alpha = Math.max(0f, Math.min(1f, nextFloat()));
        this.composite = this.words[this.at++];
        // Without the flag, shadowColor is reset to 0 so draw sees no shadow; a flagged shadow
        // with color 0 is likewise ignored.
        boolean shadow = this.words[this.at++] != 0;
        this.shadowColor = 0;
        if (shadow) {
            this.shadowColor = this.words[this.at++];
            this.shadowX = nextFloat();
            this.shadowY = nextFloat();
            this.shadowBlur = nextFloat();
        }
        // Paint kind 0 is a plain color; any other value reads six gradient floats and a stop
        // list.
        if (this.kind == 1 || this.kind == 2 || this.kind == 4) {
            this.paintKind = this.words[this.at++];
            this.stopColors = null;
            this.stopOffsets = null;
            this.color = 0;
            if (this.paintKind == 0) this.color = this.words[this.at++];
            else {
                for (int i = 0; i < 6; i++) this.args[i] = nextFloat();
                readStops();
            }
        }
        this.strokeText = false;
        if (this.kind == 4) readText();
        // Line settings follow stroked paths and text drawn with the stroke flag, never fills or
        // images.
        if (this.kind == 2 || this.strokeText) readLine();
        if (this.kind == 5) {
            this.canvasSource = this.words[this.at++];
            this.imageSource = this.words[this.at++];
            for (int i = 0; i < 8; i++) this.imageRect[i] = nextFloat();
            this.smoothing = this.words[this.at++] != 0;
        }
    }

    /**
     * Reads stroke width, cap, join, miter limit, optional dash lengths and dash offset, in that
     * order.
     */
    private void readLine() {
        this.lineWidth = nextFloat();
        this.lineCap = this.words[this.at++];
        this.lineJoin = this.words[this.at++];
        this.miterLimit = nextFloat();
        int dashCount = this.words[this.at++];
        this.dashes = null;
        if (dashCount > 0) {
            requireWords(dashCount);
            this.dashes = new float[dashCount];
            for (int i = 0; i < dashCount; i++) this.dashes[i] = nextFloat();
        }
        this.dashOffset = nextFloat();
    }

    /**
     * Text is UTF-8 bytes; textScale stretches horizontally only, and textDx is applied after that
     * scaling.
     */
    private void readText() {
        this.font = this.words[this.at++];
        this.text = new String(nextBytes(), StandardCharsets.UTF_8);
        this.textX = nextFloat();
        this.textY = nextFloat();
        this.textScale = nextFloat();
        this.textDx = nextFloat();
        this.strokeText = this.words[this.at++] != 0;
    }

    /**
     * Each stop is an offset word then a color word, hence twice count words. Zero stops leave
     * stopColors null, which applyStyle treats as a transparent solid color. One stop is widened
     * to a flat two-stop gradient from 0 to 1, since Android gradients need at least two colors.
     */
    private void readStops() {
        int count = this.words[this.at++];
        if (count == 0) return;
        requireWords(count < 0 ? -1 : (long) count * 2);
        int[] colors = new int[Math.max(2, count)];
        float[] stops = new float[count == 1 ? 2 : count];
        for (int i = 0; i < count; i++) {
            float offset = nextFloat();
            colors[i] = this.words[this.at++];
            stops[i] = Math.max(0f, Math.min(1f, offset));
        }
        if (count == 1) {
            colors[1] = colors[0];
            stops[0] = 0f;
            stops[1] = 1f;
        }
        this.stopColors = colors;
        this.stopOffsets = stops;
    }

    /**
     * Path geometry already sits in device space (see content), so an opaque solid fill with no
     * shadow or composite can be drawn directly, skipping the transform and a layer.
     */
    private void draw(WidgetCanvas.Resources resources) {
        if (kind == 1 && paintKind == 0 && alpha == 1f && composite == 0 && shadowColor == Color.TRANSPARENT) {
            this.solid.setColor(color);
            this.canvas.drawPath(this.path, this.solid);
            return;
        }
        if (shadowColor != Color.TRANSPARENT) {
            shadow(resources);
            return;
        }
        // Alpha and composite are applied to the whole drawn shape at once through an offscreen
        // layer, not per pixel of the paint.
        if (alpha < 1f || composite != 0) {
            this.layerPaint.reset();
            this.layerPaint.setAlpha(Math.round(alpha * 255f));
            composite(this.layerPaint, composite);
            this.canvas.saveLayer(null, this.layerPaint);
            content(this.canvas, resources);
            this.canvas.restore();
        } else content(this.canvas, resources);
    }

    /**
     * Renders the shape into a full-size scratch bitmap, blurs its alpha into a mask, then draws
     * the tinted mask and the shape inside one layer, so alpha and composite apply to both
     * together. Shadow offsets are in device pixels, untouched by the operation's transform.
     */
    private void shadow(WidgetCanvas.Resources resources) {
        final Bitmap shape = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        content(new Canvas(shape), resources);
        final Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Blur maps to a mask radius, e.g. shadowBlur 8 gives radius 4 and (4 - 0.5) / 0.57735,
        // about 6.06. Blur of 1 or less gives a hard-edged shadow.
        float radius = this.shadowBlur / 2f;
        if (radius > 0.5f) {
            mask.setMaskFilter(new BlurMaskFilter((radius - 0.5f) / 0.57735f, BlurMaskFilter.Blur.NORMAL));
        }
        final int[] offset = new int[2];
        // offset receives where the mask lands relative to the shape, negative when blur widens
        // it, and is added to the shadow offset below.
        final Bitmap shadowMask = shape.extractAlpha(mask, offset);
        this.layerPaint.reset();
        this.layerPaint.setAlpha(Math.round(alpha * 255f));
        composite(this.layerPaint, composite);
        this.canvas.saveLayer(null, this.layerPaint);
        final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(shadowColor);
        this.canvas.drawBitmap(shadowMask, offset[0] + this.shadowX, offset[1] + this.shadowY, shadowPaint);
        this.canvas.drawBitmap(shape, 0, 0, null);
        this.canvas.restore();
        shadowMask.recycle();
        shape.recycle();
    }

    /**
     * Draws the current operation onto the given canvas, either the main one or the shadow scratch
     * canvas, inside a save and restore so the transform does not leak.
     */
    private void content(Canvas canvas, WidgetCanvas.Resources resources) {
        this.values[6] = 0f;
        this.values[7] = 0f;
        this.values[8] = 1f;
        this.user.setValues(this.values);
        this.paint.reset();
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.save();
        // Path points arrive in device space; mapping them through the inverse and then drawing
        // under the transform keeps the geometry in place while stroke width, dashes and gradient
        // coordinates take effect in transformed space. A non-invertible transform draws nothing.
        if (kind == 1 || kind == 2) {
            if (this.user.invert(this.inverse)) {
                this.path.transform(this.inverse);
                canvas.concat(this.user);
                applyStyle(this.paint);
                if (kind == 2) {
                    this.paint.setStyle(Paint.Style.STROKE);
                    lineStyle(this.paint);
                }
                canvas.drawPath(this.path, this.paint);
            }
        } else if (kind == 4) {
            // The font Paint is copied so styling never alters the shared one; an unknown font id
            // draws nothing.
            final Paint base = resources.font(font);
            if (base != null) {
                final Paint textPaint = new Paint(base);
                canvas.concat(this.user);
                canvas.translate(this.textX, this.textY);
                canvas.scale(this.textScale, 1f);
                textPaint.setShader(null);
                applyStyle(textPaint);
                if (strokeText) {
                    textPaint.setStyle(Paint.Style.STROKE);
                    lineStyle(textPaint);
                }
                canvas.drawText(this.text, this.textDx, 0f, textPaint);
            }
        } else if (kind == 5) {
            Bitmap image;
            boolean recycle = false;
            if (canvasSource != 0) {
                // Drawing this canvas onto itself reads from a copy, recycled right after; an
                // image from Resources is never recycled here.
                image = canvasSource == this.id ? this.bitmap : resources.canvasBitmap(canvasSource);
                recycle = canvasSource == this.id;
            } else image = resources.image(imageSource);
            if (image != null) {
                final Bitmap draw = recycle ? image.copy(Bitmap.Config.ARGB_8888, false) : null;
                final Bitmap target = draw != null ? draw : image;
                final float[] rect = this.imageRect;
                canvas.concat(this.user);
                this.paint.setFilterBitmap(smoothing);
                this.destination.set(rect[4], rect[5], rect[4] + rect[6], rect[5] + rect[7]);
                // A negative source width selects the whole image; otherwise the source rectangle
                // is truncated to whole pixels.
                if (rect[2] < 0f) canvas.drawBitmap(target, null, this.destination, this.paint);
                else {
                    this.source.set((int) rect[0], (int) rect[1], (int) (rect[0] + rect[2]), (int) (rect[1] + rect[3]));
                    canvas.drawBitmap(target, this.source, this.destination, this.paint);
                }
                if (draw != null) draw.recycle();
            }
        }
        canvas.restore();
    }

    /**
     * With no stops, the color is 0 for gradient kinds, which is fully transparent.
     */
    private void applyStyle(Paint paint) {
        if (paintKind == 0 || stopColors == null) {
            paint.setShader(null);
            paint.setColor(color);
            return;
        }
        float[] stops = stopOffsets;
        int[] colors = stopColors;
        // Opaque black keeps the paint's alpha at full so the shader's own colors show unchanged.
        paint.setColor(Color.BLACK);
        if (paintKind == 1) {
            paint.setShader(new LinearGradient(args[0], args[1], args[2], args[3], colors, stops, Shader.TileMode.CLAMP));
        } else if (paintKind == 2) {
            // Only the end circle's center and radius are used, plus the start radius; the start
            // center args[0] and args[1] is ignored. The end radius is kept above zero because
            // RadialGradient needs a positive radius.
            float r0 = args[2];
            float r1 = Math.max(args[5], 0.01f);
            if (r0 > 0f && r0 < r1) {
                float[] r = new float[stops.length];
                // Squeezes stops into the ring outside the inner radius, e.g. r0 10 and r1 40 map
                // stops 0, 0.5, 1 to 0.25, 0.625, 1.
                for (int i = 0; i < stops.length; i++) r[i] = r0 / r1 + stops[i] * (1f - r0 / r1);
                stops = r;
            }
            paint.setShader(new RadialGradient(args[3], args[4], r1, colors, stops, Shader.TileMode.CLAMP));
        } else {
            // args[0] is a start angle in radians, turned into degrees and rotated about the
            // center args[1], args[2].
            Shader shader = new SweepGradient(args[1], args[2], colors, stops);
            Matrix matrix = new Matrix();
            matrix.setRotate((float) Math.toDegrees(args[0]), args[1], args[2]);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
        }
    }

    /**
     * Cap and join codes: 1 is round, 2 is square cap or bevel join, anything else butt or miter.
     */
    private void lineStyle(Paint paint) {
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(lineCap == 1 ? Paint.Cap.ROUND : (lineCap == 2 ? Paint.Cap.SQUARE : Paint.Cap.BUTT));
        paint.setStrokeJoin(lineJoin == 1 ? Paint.Join.ROUND : (lineJoin == 2 ? Paint.Join.BEVEL : Paint.Join.MITER));
        paint.setStrokeMiter(miterLimit);
        paint.setPathEffect(null);
        if (this.dashes == null) return;
        // DashPathEffect needs an even count, so an odd list repeats, e.g. 5, 3, 2 becomes 5, 3,
        // 2, 5, 3, 2.
        int count = this.dashes.length % 2 == 1 ? this.dashes.length * 2 : this.dashes.length;
        float[] values = new float[count];
        float sum = 0;
        for (int i = 0; i < count; i++) sum += values[i] = Math.max(0, this.dashes[i % this.dashes.length]);
        // Negative lengths count as 0, and an all-zero pattern draws a solid line instead of a
        // dash effect.
        if (sum > 0f) paint.setPathEffect(new DashPathEffect(values, this.dashOffset));
    }

    /**
     * Reads a length word then that many bytes packed lowest byte first, e.g. 5 bytes take 2
     * words, and moves the cursor past the padding.
     */
    private byte[] nextBytes() {
        int count = this.words[this.at++];
        requireWords(count < 0 ? -1 : ((long) count + 3) >> 2);
        byte[] value = new byte[count];
        for (int i = 0; i < count; i++) value[i] = (byte) (this.words[this.at + (i >> 2)] >>> ((i & 3) * 8));
        this.at += (count + 3) >> 2;
        return value;
    }

    private float nextFloat() {
        return Float.intBitsToFloat(this.words[this.at++]);
    }

    /**
     * Throws when count is negative or more than the words left after the cursor; callers pass -1
     * for any negative length they read. The long parameter keeps sums and products of int counts
     * from wrapping.
     */
    private void requireWords(long count) {
        if (count < 0 || count > this.words.length - this.at) throw new IndexOutOfBoundsException();
    }

    /**
     * Layout is a verb count, a point-word count, the verbs, then the point floats. Verbs 0 to 4
     * are move, line, quad, cubic and close, taking 2, 2, 4, 6 and 0 floats; other verb values are
     * skipped. rewind clears the path but keeps its storage for reuse.
     */
    private void nextPath(Path path, boolean winding) {
        path.rewind();
        int verbCount = this.words[this.at++];
        int pointCount = this.words[this.at++];
        requireWords(verbCount < 0 || pointCount < 0 ? -1 : (long) verbCount + pointCount);
        int verbAt = this.at;
        int pointAt = this.at + verbCount;
        for (int i = 0; i < verbCount; i++) {
            switch (this.words[verbAt + i]) {
                case 0:
                    path.moveTo(Float.intBitsToFloat(this.words[pointAt++]), Float.intBitsToFloat(this.words[pointAt++]));
                    break;
                case 1:
                    path.lineTo(Float.intBitsToFloat(this.words[pointAt++]), Float.intBitsToFloat(this.words[pointAt++]));
                    break;
                case 2:
                    path.quadTo(Float.intBitsToFloat(this.words[pointAt++]), Float.intBitsToFloat(this.words[pointAt++]), Float.intBitsToFloat(this.words[pointAt++]), Float.intBitsToFloat(this.words[pointAt++]));
                    break;
                case 3:
                    path.cubicTo(Float.intBitsToFloat(this.words[pointAt++]), Float.intBitsToFloat(this.words[pointAt++]), Float.intBitsToFloat(this.words[pointAt++]), Float.intBitsToFloat(this.words[pointAt++]), Float.intBitsToFloat(this.words[pointAt++]), Float.intBitsToFloat(this.words[pointAt++]));
                    break;
                case 4:
                    path.close();
                    break;
            }
        }
        // The cursor moves by the declared counts, whatever number of point words the verbs
        // consumed.
        this.at += verbCount + pointCount;
        if (winding) path.setFillType(Path.FillType.WINDING);
    }

    /**
     * Any nonzero rule selects even-odd; 0 selects nonzero winding.
     */
    private static void fillRule(Path path, int rule) {
        path.setFillType(rule != 0 ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
    }

    /**
     * On API 29 and above 26 blend modes are available; older devices get only the first 16
     * through Porter-Duff, with higher indexes falling back to source-over.
     */
    private static void composite(Paint paint, int composite) {
        if (Build.VERSION.SDK_INT >= 29) WidgetCanvas.Blend.apply(paint, composite);
        else {
            final PorterDuff.Mode mode = composite > 0 && composite < PORTER_DUFF_MODES.length ? PORTER_DUFF_MODES[composite] : null;
            paint.setXfermode(mode == null ? null : new PorterDuffXfermode(mode));
        }
    }

    /**
     * Returns an immutable copy that is recopied only after a run has completed since the last
     * copy, so repeated calls between runs return the same Bitmap.
     */
    public synchronized Bitmap snapshot() {
        if (this.bitmap == null) return null;
        if (this.snapshotVersion != this.version || this.snapshot == null) {
            this.snapshot = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            this.snapshotVersion = version;
        }
        return this.snapshot;
    }

    /**
     * Unsynchronized and live: a concurrent run draws into it, and a resize or release recycles
     * it.
     */
    public Bitmap bitmap() {
        return this.bitmap;
    }

    /**
     * Counts eight bytes per pixel, twice the four an ARGB_8888 pixel takes, e.g. 100 by 50 gives
     * 40000, whether or not a snapshot exists.
     */
    public long allocationBytes() {
        return this.bitmap == null ? 0 : (long) this.bitmap.getWidth() * this.bitmap.getHeight() * 8;
    }

    public synchronized void release() {
        if (this.bitmap != null) this.bitmap.recycle();
        this.bitmap = null;
        this.canvas = null;
        this.snapshot = null;
    }

    /**
     * Returns width times height RGBA bytes, row by row; pixels outside the bitmap, or all of them
     * when there is none, stay zero. getPixels yields unpremultiplied colors, so the bytes are
     * unpremultiplied too.
     */
    public synchronized byte[] read(int left, int top, int width, int height) {
        byte[] output = new byte[Math.max(width, 0) * Math.max(height, 0) * 4];
        if (this.bitmap == null) return output;
        int copyLeft = Math.max(0, left);
        int copyTop = Math.max(0, top);
        int copyRight = Math.min(this.bitmap.getWidth(), left + width);
        int copyBottom = Math.min(this.bitmap.getHeight(), top + height);
        if (copyRight <= copyLeft || copyBottom <= copyTop) return output;
        int copyWidth = copyRight - copyLeft;
        int copyHeight = copyBottom - copyTop;
        int[] pixels = new int[copyWidth * copyHeight];
        this.bitmap.getPixels(pixels, 0, copyWidth, copyLeft, copyTop, copyWidth, copyHeight);
        for (int y = copyTop; y < copyBottom; y++) {
            for (int x = copyLeft; x < copyRight; x++) {
                int color = pixels[(y - copyTop) * copyWidth + (x - copyLeft)];
                // Output is indexed relative to the requested origin, e.g. left -2 places bitmap
                // column 0 at output column 2.
                int index = ((y - top) * width + (x - left)) * 4;
                output[index] = (byte) Color.red(color);
                output[index + 1] = (byte) Color.green(color);
                output[index + 2] = (byte) Color.blue(color);
                output[index + 3] = (byte) Color.alpha(color);
            }
        }
        return output;
    }

    /**
     * Lookups by id used while drawing; a null font or image makes that operation draw nothing.
     */
    public interface Resources {

        Paint font(int id);

        Bitmap image(int id);

        Bitmap canvasBitmap(int id);
    }

    /**
     * Holds every BlendMode reference, reached only behind the API 29 check in composite.
     */
    @RequiresApi(29)
    public static final class Blend {
        private static final BlendMode[] MODES = new BlendMode[]{
                BlendMode.SRC_OVER,
                BlendMode.SRC_IN,
                BlendMode.SRC_OUT,
                BlendMode.SRC_ATOP,
                BlendMode.DST_OVER,
                BlendMode.DST_IN,
                BlendMode.DST_OUT,
                BlendMode.DST_ATOP,
                BlendMode.PLUS,
                BlendMode.SRC,
                BlendMode.XOR,
                BlendMode.MULTIPLY,
                BlendMode.SCREEN,
                BlendMode.OVERLAY,
                BlendMode.DARKEN,
                BlendMode.LIGHTEN,
                BlendMode.COLOR_DODGE,
                BlendMode.COLOR_BURN,
                BlendMode.HARD_LIGHT,
                BlendMode.SOFT_LIGHT,
                BlendMode.DIFFERENCE,
                BlendMode.EXCLUSION,
                BlendMode.HUE,
                BlendMode.SATURATION,
                BlendMode.COLOR,
                BlendMode.LUMINOSITY
        };

        private Blend() {}

        /**
         * Index 0 and out-of-range indexes clear the blend mode, leaving the default source-over.
         */
        public static void apply(Paint paint, int composite) {
            paint.setBlendMode(composite > 0 && composite < MODES.length ? MODES[composite] : null);
        }
    }
}
