/*
 * Grows a collapsed button rect into a full-screen camera QR scanner, reads frames on a background
 * thread, and shrinks back when closed. One `progress` value from 0 to 1, set by `animate()` and
 * eased by `stretch()`, drives the whole look: `updateShape` interpolates the button rect to the
 * view bounds, and `dispatchDraw` clips and scales the camera to that shape, draws the scanner
 * chrome once `contentAlpha()` is above zero, and draws the glass button body while collapsed. The
 * camera is created only when the opening animation ends; its ready callback starts `ScanTask` on
 * `scanThread`, which calls `decode` and posts `onFound` back to the UI thread. `close()`
 * snapshots the last frame and releases the camera before shrinking, then `destroy()` tears down
 * the scan thread. The static `open`, `pickFromGallery` and `readQr` methods give fragment-level
 * entry points that do not need an existing overlay.
 */
package org.telegram.ui.QrShare;

import static org.telegram.messenger.AndroidUtilities.dp;
import static org.telegram.messenger.AndroidUtilities.lerp;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;

import vision.ImageFrame;

import vision.barcode.BarcodeDetector;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.HybridBinarizer;

import com.google.zxing.qrcode.QRCodeReader;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.ImageLoader;
import org.telegram.messenger.LiteMode;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.browser.Browser;
import org.telegram.messenger.camera.CameraController;
import org.telegram.messenger.camera.CameraSessionWrapper;
import org.telegram.messenger.camera.CameraView;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.INavigationLayout;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.PhotoAlbumPickerActivity;

/**
 * FrameLayout that holds the CameraView at child index 0 and draws all other scanner elements
 * itself in dispatchDraw; every touch is consumed by dispatchTouchEvent.
 */
@SuppressLint("ViewConstructor")
public final class QrScanOverlay extends FrameLayout {

    /**
     * onScanned receives the accepted link after close() has already begun; onClosed fires only
     * after the shrink animation finishes and destroy() has run.
     */
    public interface Listener {
        void onScanned(String url);
        void onClosed(QrScanOverlay overlay);
    }

    /**
     * A decoded link plus its corner points, normalized to 0..1 of the decoded bitmap's width and
     * height. The array may be empty, and then onFound skips the found frame and its delay.
     */
    public static final class Scanned {
        final String link;
        final PointF[] points;
        public Scanned(String link, PointF[] points) {
            this.link = link;
            this.points = points;
        }
    }

    /**
     * Delay before the first frame attempt once the camera reports ready.
     */
    private static final long SCAN_INTERVAL = 150L;
    /**
     * How long the found-code frame stays visible before the overlay closes and reports the link.
     */
    private static final long FOUND_DELAY = 450L;
    private static final int MAX_FRAME_SIDE = 720;
    private static final int FOUND_COLOR = 0xFFFFDE07;
    private static final int DIM_COLOR = 0x40000000;
    /**
     * Durations for a full 0 to 1 (or 1 to 0) progress change; animate() shortens them in
     * proportion to the distance left.
     */
    private static final long OPEN_MS = 390L;
    private static final long STRETCH_MS = 390L;
    private static final long CLOSE_MS = 330L;
    /**
     * STRETCH eases the opening and SHRINK the closing; stretch() picks one based on the closing
     * flag.
     */
    private static final CubicBezierInterpolator STRETCH = new CubicBezierInterpolator(0.05, 0.7, 0.1, 1F);
    private static final CubicBezierInterpolator SHRINK = new CubicBezierInterpolator(0.3, 0, 0.1, 1F);
    /**
     * Backdrop that the flat glass fill is composited onto, chosen by blurAllowed().
     */
    private static final int FLAT_SHADE = 0x29000000;
    private static final int NO_BLUR_SHADE = 0x80000000;

    private final Listener listener;
    /**
     * Collapsed rect, in this view's coordinates, that the shape grows from and shrinks back to;
     * shape holds the current interpolated rect and is recomputed on every draw.
     */
    private final RectF button = new RectF();
    private final RectF shape = new RectF();
    /**
     * If this is still empty at layout, onLayout places it below the top inset, centered on the
     * action bar height.
     */
    private final RectF closeRect = new RectF();
    private final RectF flashRect = new RectF();
    private final RectF galleryRect = new RectF();
    private final RectF frameRect = new RectF();
    private final RectF textureRect = new RectF();
    private final Path clip = new Path();
    private final Path path = new Path();
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RimPainter rim = new RimPainter();
    private final Drawable scanIcon, flashIcon, galleryIcon;
    private final BackDrawable closeIcon = new BackDrawable(true);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint buttonLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Predicate applied to every decoded text. ScanTask reads it on the scan thread. The default
     * accepts non-empty text that starts with "tg:" or that Browser treats as internal.
     */
    Utilities.CallbackReturn<String, Boolean> accept = QrScanOverlay::isTelegramLink;
    private @Nullable String buttonLabel;
    private StaticLayout titleLayout;
    private Runnable onGallery;
    private boolean plainButton;
    /**
     * Pressed control: -1 none, 0 close, 1 flash, 2 gallery. Set on ACTION_DOWN and read on
     * ACTION_UP.
     */
    private int pressed = -1;
    /**
     * Per-button press scales, eased toward 0.88 while pressed and back to 1 on release.
     */
    private float closePress = 1f, flashPress = 1f, galleryPress = 1f;
    private boolean torch;

    /**
     * Decoder setup, frame decoding, reader release and frameBitmap recycling all run on this
     * thread's looper.
     */
    private final HandlerThread scanThread = new HandlerThread("QrScan");
    final Handler scanHandler;
    /**
     * Volatile because the UI thread clears it while ScanTask reads it on the scan thread to
     * decide whether to reschedule itself.
     */
    volatile boolean scanning;
    /**
     * found, destroyed and closing only ever go from false to true, so each lifecycle step happens
     * at most once.
     */
    private boolean found, destroyed, closing;
    /**
     * Set by onFound when at least three points exist; while non-null, foundK eases toward 1.
     */
    private @Nullable PointF[] foundPoints;
    /**
     * progress is the raw animator value (0 collapsed, 1 fully open); torchK eases toward the
     * torch state to fade the flash highlight.
     */
    private float progress, torchK;
    private float foundK;
    private @Nullable ValueAnimator animator;

    @Nullable CameraView cameraView;
    @Nullable BarcodeDetector visionReader;
    @Nullable QRCodeReader zxingReader;
    /**
     * Scan-thread frame buffer, reused until the texture's downscaled size changes.
     */
    @Nullable Bitmap frameBitmap;
    /**
     * Half-resolution copy of the last camera frame, taken in close() so content stays visible
     * after the camera is released.
     */
    private @Nullable Bitmap snapshot;
    private final RectF snapshotRect = new RectF();
    private final Paint snapshotPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Paint snapshotGlassPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * The snapshot shrunk 8x and blurred, installed as a shader on snapshotGlassPaint so the glass
     * buttons still show a blur once the live blur node is gone.
     */
    private @Nullable Bitmap snapshotBlur;
    private @Nullable BitmapShader snapshotBlurShader;
    private final Matrix snapshotMatrix = new Matrix();

    /**
     * Render node taken from the camera view and only handled through QrRender; it is cleared
     * together with the camera.
     */
    private @Nullable Object blurNode;

    private final float cornerRadius;

    /**
     * Starts the scan thread at once and builds both decoders on it, so no detector setup runs on
     * the UI thread. The camera is not created here; it waits for the opening animation to
     * complete.
     */
    public QrScanOverlay(Context context, RectF from, RectF closeButtonRect, Listener listener) {
        super(context);
        this.listener = listener;
        button.set(from);
        closeRect.set(closeButtonRect);
        setWillNotDraw(false);

        scanIcon = tinted(context, R.drawable.msg_qr_scan);
        flashIcon = tinted(context, R.drawable.qr_flashlight);
        galleryIcon = tinted(context, R.drawable.qr_gallery);
        closeIcon.setColor(0xFFFFFFFF);
        closeIcon.setRotatedColor(0xFFFFFFFF);
        titlePaint.setColor(0xFFFFFFFF);
        titlePaint.setTextSize(dp(22));
        titlePaint.setTypeface(AndroidUtilities.bold());

        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeCap(Paint.Cap.ROUND);
        cornerPaint.setStrokeJoin(Paint.Join.ROUND);
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setStrokeWidth(dp(4));

        foundPaint.setStyle(Paint.Style.STROKE);
        foundPaint.setStrokeCap(Paint.Cap.ROUND);
        foundPaint.setStrokeJoin(Paint.Join.ROUND);
        foundPaint.setColor(FOUND_COLOR);
        foundPaint.setStrokeWidth(dp(6));

        cornerRadius = screenCornerRadius();
        scanThread.start();
        scanHandler = new Handler(scanThread.getLooper());
        scanHandler.post(() -> {
            try {
                // If the vision detector cannot be built, visionReader stays null and decode falls
                // back to the zxing reader alone.
                visionReader = new BarcodeDetector.Builder(ApplicationLoader.applicationContext).setFormats(Barcode.QR_CODE).build();
            } catch (Throwable e) {
                FileLog.e(e);
            }
            zxingReader = new QRCodeReader();
        });
        applyProgress();
        animate(1f, OPEN_MS, this::startCamera);
    }

    /**
     * mutate() gives this drawable its own state, so the white color filter does not change other
     * users of the same resource.
     */
    private static Drawable tinted(Context context, int resId) {
        Drawable d = ContextCompat.getDrawable(context, resId).mutate();
        d.setColorFilter(new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN));
        return d;
    }

    public static boolean isTelegramLink(@Nullable String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("tg:") || Browser.isInternalUrl(url, null));
    }

    public void setAccept(Utilities.CallbackReturn<String, Boolean> accept) {
        this.accept = accept;
    }

    /**
     * Null or empty text is rejected without calling the predicate. A predicate that throws or
     * returns null also counts as a rejection, so a faulty predicate never breaks the scan loop.
     */
    private static boolean accepts(Utilities.CallbackReturn<String, Boolean> accept, @Nullable String url) {
        if (TextUtils.isEmpty(url)) return false;
        try {
            return Boolean.TRUE.equals(accept.run(url));
        } catch (Throwable e) {
            FileLog.e(e);
            return false;
        }
    }

    /** Button text, drawn next to the scan icon on the collapsed button. */
    public void setButtonLabel(@Nullable String label) {
        buttonLabel = label;
        buttonLabelPaint.setTypeface(AndroidUtilities.bold());
        buttonLabelPaint.setColor(0xFFFFFFFF);
        invalidate();
    }

    /** Called when the gallery button is pressed; null hides it. Relayouts the scanner. */
    public void setOnGallery(@Nullable Runnable onGallery) {
        this.onGallery = onGallery;
        requestLayout();
        invalidate();
    }

    /** Skips drawing the collapsed button's glass body and icon. */
    public void setPlainButton(boolean plain) {
        plainButton = plain;
        invalidate();
    }

    /**
     * Maps progress to the shape's expansion. Opening applies STRETCH to the clamped progress.
     * Closing mirrors SHRINK, so progress 1 still gives 1 and progress 0 gives 0, but the shrink
     * follows a different curve.
     */
    private float stretch() {
        return closing ? 1f - SHRINK.getInterpolation(1f - progress) : STRETCH.getInterpolation(Utilities.clamp01(progress));
    }

    /**
     * Scanner chrome stays hidden until the shape is 15% expanded and is fully opaque at 60%. For
     * example, stretch 0.375 gives (0.375 - 0.15) / 0.45 = 0.5.
     */
    private float contentAlpha() {
        return Utilities.clamp01((stretch() - 0.15f) / 0.45f);
    }

    private static boolean blurAllowed() {
        return QrRender.hasEffects() && LiteMode.isEnabled(256);
    }

    /**
     * Live blur works only on a hardware canvas, with a camera present and effects allowed. The
     * node is fetched lazily, and invalidate() asks for another frame because its display list may
     * not be recorded yet.
     */
    private boolean blurReady(Canvas canvas) {
        if (cameraView == null || !canvas.isHardwareAccelerated() || !blurAllowed()) return false;
        if (blurNode == null) {
            blurNode = cameraView.getBlurRenderNode();
            invalidate();
        }
        return QrRender.hasDisplayList(blurNode);
    }

    /**
     * At s = 0 the shape equals the button rect and at s = 1 it equals the view bounds. For
     * example, a 40x40 button centered at (100, 50) in a 1000x2000 view gives (40, 15, 560, 1035)
     * at s = 0.5.
     */
    private void updateShape() {
        final float s = stretch();
        final float w2 = button.width() / 2f, h2 = button.height() / 2f;
        final float cx = button.centerX(), cy = button.centerY();
        shape.set(lerp(cx - w2, 0, s), lerp(cy - h2, 0, s), lerp(cx + w2, getWidth(), s), lerp(cy + h2, getHeight(), s));
    }

    /**
     * Moves 30% of the remaining gap on each call and snaps once within 0.005. It keeps
     * invalidating until settled, so animations driven from draw continue frame by frame. Going
     * from 0 toward 1 gives 0.3, 0.51, 0.657 and so on.
     */
    private float approach(float current, float target) {
        if (Math.abs(current - target) < 0.005f) return target;
        invalidate();
        return current + (target - current) * 0.3f;
    }

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        updateShape();
        final float shapeRadius = lerp(button.height() / 2f, cornerRadius, stretch());
        final int save = canvas.save();
        // Clipping is needed only while the shape is smaller than the view; once fully open it
        // covers everything.
        if (progress < 1f) {
            clip.rewind();
            clip.addRoundRect(shape, shapeRadius, shapeRadius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        // Glass button fades out over the first 35% of expansion, while the black scrim behind the
        // shape reaches full strength at 30%.
        final float glassAlpha = 1f - Utilities.clamp01(stretch() / 0.35f);

        final float scrim = Utilities.clamp01(stretch() / 0.30f);
        if (scrim > 0f) {
            fill.setColor(0xFF000000);
            fill.setAlpha((int) (scrim * 0xFF));
            canvas.drawRect(shape, fill);
        }

        final int w = getWidth(), h = getHeight();
        // Scales the full-size children around the shape's center by the larger ratio, so the
        // camera covers the shape without letterboxing. For example, a 500x1000 shape in a
        // 1000x2000 view gives a scale of 0.5.
        if (progress < 1f && w > 0 && h > 0) {
            final float scale = Math.max(shape.width() / w, shape.height() / h);
            canvas.translate(shape.centerX(), shape.centerY());
            canvas.scale(scale, scale);
            canvas.translate(-w / 2f, -h / 2f);
        }
        super.dispatchDraw(canvas);
        // The snapshot is drawn inside the same scaled transform as the camera, so it lines up
        // where the camera was during the shrink.
        if (snapshot != null) {
            snapshotPaint.setAlpha((int) (contentAlpha() * 0xFF));
            canvas.drawBitmap(snapshot, null, snapshotRect, snapshotPaint);
        }
        final float content = contentAlpha();
        if (content > 0) drawScanner(canvas, content);
        // Restored before the glass body so the collapsed button is drawn unscaled and unclipped
        // at the shape.
        canvas.restoreToCount(save);

        if (glassAlpha > 0f && !plainButton) {
            drawGlassBody(canvas, shape, shapeRadius, glassAlpha, false);
            if (buttonLabel != null) {
                // The icon is centered 22dp from the shape's left edge and the text starts at
                // 38dp. The baseline is offset by half of ascent plus descent so the text is
                // vertically centered.
                final float icon = dp(20), alpha = glassAlpha * 0xFF;
                final float startPad = dp(12) + dp(10);
                final float leftEdge = shape.left + startPad;
                scanIcon.setBounds((int) (leftEdge - icon / 2), (int) (shape.centerY() - icon / 2), (int) (leftEdge + icon / 2), (int) (shape.centerY() + icon / 2));
                scanIcon.setAlpha((int) alpha);
                scanIcon.draw(canvas);
                buttonLabelPaint.setTextSize(dp(14));
                buttonLabelPaint.setAlpha((int) alpha);
                final Paint.FontMetrics fm = buttonLabelPaint.getFontMetrics();
                canvas.drawText(buttonLabel, shape.left + (dp(12) + dp(20) + dp(6)), shape.centerY() - (fm.ascent + fm.descent) / 2f, buttonLabelPaint);
            } else {
                final float icon = dp(22);
                scanIcon.setBounds((int) (shape.centerX() - icon / 2), (int) (shape.centerY() - icon / 2), (int) (shape.centerX() + icon / 2), (int) (shape.centerY() + icon / 2));
                scanIcon.setAlpha((int) (glassAlpha * 0xFF));
                scanIcon.draw(canvas);
            }
        }
    }

    /**
     * Runs on the UI thread. Only the first result counts, and nothing happens after close or
     * destroy. Clearing scanning stops ScanTask from rescheduling. With a drawable outline the
     * frame is shown for FOUND_DELAY before closing; otherwise it closes right away, always before
     * the listener receives the link.
     */
    final void onFound(Scanned scanned) {
        if (found || destroyed || closing) return;
        found = true;
        scanning = false;
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        final boolean showFrame = scanned.points.length >= 3;
        if (showFrame) {
            foundPoints = scanned.points;
            invalidate();
        }
        AndroidUtilities.runOnUIThread(() -> {
            if (destroyed) return;
            close();
            listener.onScanned(scanned.link);
        }, showFrame ? FOUND_DELAY : 0L);
    }

    /**
     * approach is called even without points so foundK keeps settling. Normalized points are
     * mapped into the texture view's rect, offset by the camera view's position. At most four
     * points are used, and each corner is drawn as two strokes running 18% of the way toward its
     * neighbors.
     */
    private void drawFound(Canvas canvas, float alpha) {
        foundK = approach(foundK, foundPoints != null ? 1f : 0f);
        if (foundPoints == null || foundPoints.length < 3 || cameraView == null || foundK <= 0f) return;
        final TextureView texture = cameraView.getTextureView();
        textureRect.set(cameraView.getLeft() + texture.getLeft(), cameraView.getTop() + texture.getTop(), cameraView.getLeft() + texture.getRight(), cameraView.getTop() + texture.getBottom());
        final int n = Math.min(4, foundPoints.length);
        final float corner = 0.18f;

        float sx = 0f, sy = 0f;
        for (int i = 0; i < n; i++) { sx += foundPoints[i].x; sy += foundPoints[i].y; }
        final float cx = textureRect.left + (sx / n) * textureRect.width();
        final float cy = textureRect.top + (sy / n) * textureRect.height();
        path.rewind();
        for (int i = 0; i < n; i++) {
            final PointF prev = foundPoints[(i + n - 1) % n], curr = foundPoints[i], next = foundPoints[(i + 1) % n];
            final float ax = textureRect.left + curr.x * textureRect.width(), ay = textureRect.top + curr.y * textureRect.height();
            final float dPx = textureRect.left + prev.x * textureRect.width(), dPy = textureRect.top + prev.y * textureRect.height();
            final float dNx = textureRect.left + next.x * textureRect.width(), dNy = textureRect.top + next.y * textureRect.height();
            path.moveTo(ax + (dPx - ax) * corner, ay + (dPy - ay) * corner);
            path.lineTo(ax, ay);
            path.lineTo(ax + (dNx - ax) * corner, ay + (dNy - ay) * corner);
        }
        canvas.save();
        // The outline grows about the points' centroid from half size to 110% as foundK goes from
        // 0 to 1.
        final float s = lerp(0.5f, 1.1f, foundK);
        canvas.scale(s, s, cx, cy);
        foundPaint.setAlpha((int) (0xFF * foundK * alpha));
        canvas.drawPath(path, foundPaint);
        canvas.restore();
    }

    private @Nullable Bitmap cornerBitmap;
    private final Paint cornerBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * The top-left corner is drawn into a cached bitmap once and stamped four times with negative
     * scales: i = 1 top-right, 2 bottom-right, 3 bottom-left. The radius passed on the first call
     * is baked in. pad keeps the half stroke inside the bitmap, and drawing at -pad puts the
     * path's (pad, pad) point on the frame corner.
     */
    private void drawCorners(Canvas canvas, float r, float alpha) {
        if (alpha <= 0.004f) return;
        final float len = dp(28);
        final int pad = (int) Math.ceil(cornerPaint.getStrokeWidth() / 2f) + 1;
        if (cornerBitmap == null) {
            final int size = (int) Math.ceil(len) + pad * 2;
            cornerBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            final Path p = new Path();
            p.moveTo(pad, pad + len);
            p.lineTo(pad, pad + r);
            p.quadTo(pad, pad, pad + r, pad);
            p.lineTo(pad + len, pad);
            final Paint painter = new Paint(cornerPaint);
            painter.setAlpha(0xFF);
            new Canvas(cornerBitmap).drawPath(p, painter);
            cornerBitmap.prepareToDraw();
        }
        cornerBitmapPaint.setAlpha((int) (alpha * 0xFF));
        final RectF f = frameRect;
        for (int i = 0; i < 4; i++) {
            final boolean right = (i == 1 || i == 2), bottom = (i >= 2);
            canvas.save();
            canvas.translate(right ? f.right : f.left, bottom ? f.bottom : f.top);
            canvas.scale(right ? -1f : 1f, bottom ? -1f : 1f);
            canvas.drawBitmap(cornerBitmap, -pad, -pad, cornerBitmapPaint);
            canvas.restore();
        }
    }

    /**
     * Dims everything outside the rounded frame. API 29 and later use drawDoubleRoundRect; older
     * versions use an even-odd path with the frame as a hole, then restore WINDING because the
     * shared path is reused by drawFound and drawGlassBody.
     */
    private void drawScanner(Canvas canvas, float alpha) {
        final float r = dp(14);
        fill.setColor(DIM_COLOR);
        fill.setAlpha((int) (0x40 * alpha));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            screenRect.set(0, 0, getWidth(), getHeight());
            canvas.drawDoubleRoundRect(screenRect, 0, 0, frameRect, r, r, fill);
        } else {
            path.rewind();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRoundRect(frameRect, r, r, Path.Direction.CW);
            canvas.drawPath(path, fill);
            path.setFillType(Path.FillType.WINDING);
        }
        // Corner marks fade out as the found outline fades in.
        drawCorners(canvas, r, alpha * (1f - foundK));
        if (titleLayout != null) {
            canvas.save();
            canvas.translate(getWidth() / 2f - titleLayout.getWidth() / 2f, frameRect.top - dp(36) - titleLayout.getHeight());
            titlePaint.setAlpha((int) (0xFF * alpha));
            titleLayout.draw(canvas);
            canvas.restore();
        }
        drawFound(canvas, alpha);

        // Press scales and torchK advance only while the scanner content is being drawn, since
        // approach drives them from here.
        closePress = approach(closePress, pressed == 0 ? 0.88f : 1f);
        flashPress = approach(flashPress, pressed == 1 ? 0.88f : 1f);
        galleryPress = approach(galleryPress, pressed == 2 ? 0.88f : 1f);
        torchK = approach(torchK, torch ? 1f : 0f);
        drawButton(canvas, closeRect, closePress, alpha, null);
        drawButton(canvas, flashRect, flashPress, alpha, flashIcon);
        if (onGallery != null)
            drawButton(canvas, galleryRect, galleryPress, alpha, galleryIcon);
    }

    private float screenCornerRadius() {
        final Activity activity = AndroidUtilities.findActivity(getContext());
        return QrRender.screenCornerRadius(activity != null ? activity.getWindow().getDecorView() : this);
    }

    /**
     * Scales the whole button around its center for the press effect. A null icon means the close
     * button, which is drawn as the back drawable at its intrinsic size.
     */
    private void drawButton(Canvas canvas, RectF rect, float press, float alpha, @Nullable Drawable icon) {
        canvas.save();
        canvas.scale(press, press, rect.centerX(), rect.centerY());
        final float radius = rect.height() / 2f;
        drawGlassBody(canvas, rect, radius, alpha, true);
        if (icon == flashIcon && torchK > 0f) {
            fill.setColor(0xFFFFFFFF);
            fill.setAlpha((int) (torchK * 0x66 * alpha));
            canvas.drawRoundRect(rect, radius, radius, fill);
        }
        if (icon != null) {
            final int size = dp(28);
            icon.setBounds((int) (rect.centerX() - size / 2f), (int) (rect.centerY() - size / 2f), (int) (rect.centerX() + size / 2f), (int) (rect.centerY() + size / 2f));
            icon.setAlpha((int) (alpha * 0xFF));
            icon.draw(canvas);
        } else {
            closeIcon.setAlpha((int) (alpha * 0xFF));
            canvas.save();
            canvas.translate(rect.centerX() - closeIcon.getIntrinsicWidth() / 2f, rect.centerY() - closeIcon.getIntrinsicHeight() / 2f);
            closeIcon.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Three tiers: the live blurred camera node clipped to the rounded rect; the blurred snapshot
     * shader, which remains after the camera is released on close; or a flat fill composited onto
     * a shade. Only highlight calls (the in-scanner buttons) try the blurred tiers. Base alpha is
     * RimTune.v[3] read as a percentage and clamped.
     */
    private void drawGlassBody(Canvas canvas, RectF rect, float radius, float alpha, boolean highlight) {
        if (alpha <= 0f) return;
        final int baseAlpha = (int) (Utilities.clamp01(RimTune.v[3] / 100f) * 0xFF);
        if (highlight && blurReady(canvas)) {
            path.rewind();
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(path);
            canvas.save();
            // The blur node is recorded in the camera view's coordinates, so it is offset to the
            // camera's position.
            canvas.translate(cameraView.getLeft(), cameraView.getTop());
            QrRender.setAlpha(blurNode, alpha);
            QrRender.draw(canvas, blurNode);
            canvas.restore();

            fill.setColor(0x00_FFFFFF | (baseAlpha << 24));
            fill.setAlpha((int) (baseAlpha * alpha));
            canvas.drawRect(rect, fill);
            QrGlass.drawSheen(canvas, rect, false, alpha);
            canvas.restore();
        } else if (highlight && snapshotBlur != null) {
            snapshotGlassPaint.setAlpha((int) (alpha * 0xFF));
            canvas.drawRoundRect(rect, radius, radius, snapshotGlassPaint);
            fill.setColor(0x00_FFFFFF | (baseAlpha << 24));
            fill.setAlpha((int) (baseAlpha * alpha));
            canvas.drawRoundRect(rect, radius, radius, fill);
            QrGlass.drawSheenRound(canvas, rect, radius, false, alpha);
        } else {
            // The translucent white is composited onto the shade, then the result's own alpha is
            // scaled by the fade.
            int flat = baseAlpha << 24 | 0x00_FFFFFF;
            fill.setColor(ColorUtils.compositeColors(flat, blurAllowed() ? FLAT_SHADE : NO_BLUR_SHADE));
            fill.setAlpha((int) (Color.alpha(fill.getColor()) * alpha));
            canvas.drawRoundRect(rect, radius, radius, fill);
            QrGlass.drawSheenRound(canvas, rect, radius, false, alpha);
        }
        rim.draw(canvas, rect, radius, 0, alpha);
    }

    /**
     * The frame is a square 66% of the shorter side, centered and raised by 20dp; for example, a
     * 1080x2000 layout gives a side of 712.8. Buttons of 56dp sit 64dp below it. With a gallery
     * action, flash and gallery centers sit 63dp right and left of center; otherwise flash is
     * centered. The title layout is rebuilt with a width of at least 1.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int w = right - left, h = bottom - top;
        final float frame = Math.min(w, h) * 0.66f;
        final float cx = w / 2f, cy = h / 2f - dp(20);
        frameRect.set(cx - frame / 2f, cy - frame / 2f, cx + frame / 2f, cy + frame / 2f);
        final float size = dp(56);
        final float y = frameRect.bottom + dp(64);
        final float flashCx = onGallery != null ? cx + dp(35) + size / 2f : cx;
        flashRect.set(flashCx - size / 2f, y, flashCx + size / 2f, y + size);
        final float galleryCx = cx - dp(35) - size / 2f;
        galleryRect.set(galleryCx - size / 2f, y, galleryCx + size / 2f, y + size);
        titleLayout = new StaticLayout(LocaleController.getString(R.string.ScanQrCode), titlePaint, Math.max(1, w - dp(72)), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        if (closeRect.isEmpty()) {
            final float cCenter = QrShareView.insetTop(this) + ActionBar.getCurrentActionBarHeight() / 2f;
            closeRect.set(dp(9), cCenter - dp(20), dp(49), cCenter + dp(20));
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // All input is swallowed but ignored until fully open and while closing, so taps never
        // reach views underneath.
        if (progress < 1f || closing) return true;
        final float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Buttons are tested in order close, flash, gallery; the gallery button counts
                // only when it is shown.
                pressed = hit(closeRect, x, y) ? 0 : hit(flashRect, x, y) ? 1 : (onGallery != null && hit(galleryRect, x, y)) ? 2 : -1;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging off the pressed button cancels the press, so lifting there triggers
                // nothing.
                if ((pressed == 0 && !hit(closeRect, x, y)) || (pressed == 1 && !hit(flashRect, x, y)) || (pressed == 2 && !hit(galleryRect, x, y))) {
                    pressed = -1;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressed == 0) { performHapticFeedback(HapticFeedbackConstants.KEYBOARD_PRESS); close(); }
                else if (pressed == 1) { performHapticFeedback(HapticFeedbackConstants.KEYBOARD_PRESS); toggleTorch(); }
                else if (pressed == 2 && onGallery != null) { performHapticFeedback(HapticFeedbackConstants.KEYBOARD_PRESS); onGallery.run(); }
                else if (cameraView != null) cameraView.focusToPoint((int) x, (int) y);
                pressed = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = -1;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Each target gets an extra 8dp of touch slop on every side.
     */
    private static boolean hit(RectF r, float x, float y) {
        return x >= r.left - dp(8) && x <= r.right + dp(8) && y >= r.top - dp(8) && y <= r.bottom + dp(8);
    }

    /**
     * Without a camera session nothing changes, so the torch flag only flips when the mode can
     * actually be set.
     */
    private void toggleTorch() {
        final CameraSessionWrapper session = cameraView != null ? cameraView.getCameraSession() : null;
        if (session == null) return;
        torch = !torch;
        session.setCurrentFlashMode(torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        invalidate();
    }

    /**
     * Skipped while the camera is still faded below half opacity, so no blank preview is captured.
     * The frame is grabbed at half the texture size; if blur is allowed, it is also shrunk 8x,
     * stack-blurred with radius 6, and given a shader matrix that maps it back onto snapshotRect
     * so the glass buttons sample the matching spot.
     */
    private void takeSnapshot() {
        if (cameraView == null || cameraView.getAlpha() < 0.5f) return;
        final TextureView texture = cameraView.getTextureView();
        if (texture == null || !texture.isAvailable() || texture.getWidth() <= 0 || texture.getHeight() <= 0) return;
        try {
            snapshot = texture.getBitmap(Math.max(1, texture.getWidth() / 2), Math.max(1, texture.getHeight() / 2));
        } catch (Throwable e) {
            FileLog.e(e);
            snapshot = null;
        }
        if (snapshot == null) return;
        snapshotRect.set(cameraView.getLeft() + texture.getLeft(), cameraView.getTop() + texture.getTop(), cameraView.getLeft() + texture.getRight(), cameraView.getTop() + texture.getBottom());
        if (blurAllowed()) {
            snapshotBlur = Bitmap.createScaledBitmap(snapshot, Math.max(1, snapshot.getWidth() / 8), Math.max(1, snapshot.getHeight() / 8), true);
            Utilities.stackBlurBitmap(snapshotBlur, 6);
            snapshotBlurShader = new BitmapShader(snapshotBlur, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            snapshotMatrix.setScale(snapshotRect.width() / snapshotBlur.getWidth(), snapshotRect.height() / snapshotBlur.getHeight());
            snapshotMatrix.postTranslate(snapshotRect.left, snapshotRect.top);
            snapshotBlurShader.setLocalMatrix(snapshotMatrix);
            snapshotGlassPaint.setShader(snapshotBlurShader);
        }
    }

    private void applyProgress() {
        invalidate();
    }

    /**
     * Cancels any running animation and starts from the current progress. Duration scales with the
     * distance, so closing from 0.6 takes 330 x 0.6 = 198ms. onEnd runs only if the animation was
     * not cancelled, and the identity check keeps a cancelled animator's end callback from
     * clearing its replacement.
     */
    private void animate(float to, long duration, @Nullable Runnable onEnd) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(progress, to);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            applyProgress();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;
            @Override
            public void onAnimationCancel(Animator a) { cancelled = true; }
            @Override
            public void onAnimationEnd(Animator a) {
                if (animator == a) animator = null;
                if (!cancelled && onEnd != null) onEnd.run();
            }
        });
        animator.setDuration((long) (duration * Math.abs(to - progress)));
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * Requires a permitted camera and no prior camera, close or destroy. The view is added at
     * index 0 beneath everything drawn in dispatchDraw and starts transparent; its ready callback
     * fades it in and starts scanning.
     */
    private void startCamera() {
        if (destroyed || closing || cameraView != null || !CameraView.isCameraAllowed()) return;
        CameraController.getInstance().initCamera(null);
        final CameraView camera = new CameraView(getContext(), false);
        camera.setUseMaxPreview(true);
        camera.setOptimizeForBarcode(true);
        camera.setAlpha(0f);
        camera.setDelegate(() -> {
            camera.animate().alpha(1f).setDuration(180).start();
            startScanning();
        });
        cameraView = camera;
        addView(camera, 0, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Ignored if already scanning, found or destroyed, so only one ScanTask chain is ever queued.
     */
    private void startScanning() {
        if (destroyed || scanning || found) return;
        scanning = true;
        scanHandler.postDelayed(scanFrame, SCAN_INTERVAL);
    }

    private final RectF screenRect = new RectF();
    /**
     * A single reusable task that reposts itself while scanning.
     */
    private final Runnable scanFrame = new ScanTask(this);

    /**
     * cameraView is cleared first so draw code and ScanTask stop using it at once; the torch is
     * switched off only if it was on.
     */
    private void releaseCamera() {
        final CameraView camera = cameraView;
        if (camera == null) return;
        cameraView = null;
        blurNode = null;
        final CameraSessionWrapper session = camera.getCameraSession();
        if (torch && session != null) session.setCurrentFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.animate().cancel();
        camera.destroy(true, null);
        removeView(camera);
    }

    /**
     * The snapshot must be taken before releasing the camera, because the texture is gone
     * afterwards. Once the shrink completes, destroy runs and then the listener is told.
     */
    public void close() {
        if (closing || destroyed) return;
        closing = true;
        scanning = false;
        takeSnapshot();
        releaseCamera();
        animate(0f, CLOSE_MS, () -> {
            destroy();
            listener.onClosed(this);
        });
    }

    /**
     * Safe to call repeatedly. Pending scans are removed, then teardown is posted to the scan
     * thread so it runs after any decode in progress. The vision reader is released, the frame
     * buffer recycled, and the looper quits safely.
     */
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        scanning = false;
        if (animator != null) { animator.cancel(); animator = null; }
        releaseCamera();
        scanHandler.removeCallbacksAndMessages(null);
        scanHandler.post(() -> {
            if (visionReader != null) { visionReader.syncBarrier(); visionReader = null; }
            if (frameBitmap != null) { frameBitmap.recycle(); frameBitmap = null; }
            scanThread.quitSafely();
        });
    }

    /**
     * Returns true only if image access is already granted; otherwise it requests the permission
     * (media permissions on API 33 and later) and returns false, so the caller has to try again
     * after the grant.
     */
    public static boolean checkGalleryPermission(@Nullable Activity activity) {
        if (activity == null) return false;
        if (Build.VERSION.SDK_INT >= 33) {
            if (activity.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[] { Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO }, 4);
                return false;
            }
        } else if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 4);
            return false;
        }
        return true;
    }

    /**
     * Returns null without a navigation overlay container or a parent activity. The source view's
     * rect is converted into the container's coordinates and squared to its shorter side around
     * its center; a 120x40 source gives a 40x40 start rect. The empty close rect is left for
     * onLayout to place.
     */
    public static @Nullable QrScanOverlay open(BaseFragment fragment, View source, Utilities.CallbackReturn<String, Boolean> accept, Utilities.Callback<String> onScanned, @Nullable Runnable onClosed) {
        final INavigationLayout layout = fragment.getParentLayout();
        final FrameLayout overlayContainer = layout != null ? layout.getOverlayContainerView() : null;
        if (overlayContainer == null || fragment.getParentActivity() == null) return null;
        final int[] a = new int[2], b = new int[2];
        overlayContainer.getLocationInWindow(a);
        source.getLocationInWindow(b);
        final float d = Math.min(source.getWidth(), source.getHeight());
        final float cx = b[0] - a[0] + source.getWidth() / 2f, cy = b[1] - a[1] + source.getHeight() / 2f;
        final RectF from = new RectF(cx - d / 2f, cy - d / 2f, cx + d / 2f, cy + d / 2f);
        final QrScanOverlay overlay = new QrScanOverlay(fragment.getParentActivity(), from, new RectF(), new Listener() {
            @Override
            public void onScanned(String url) {
                onScanned.run(url);
            }

            @Override
            public void onClosed(QrScanOverlay target) {
                AndroidUtilities.removeFromParent(target);
                if (onClosed != null) onClosed.run();
            }
        });
        overlay.setPlainButton(true);
        overlay.setAccept(accept);
        // Gallery checks permission first, then closes this overlay and opens the picker with the
        // same predicate and callback.
        overlay.setOnGallery(() -> {
            if (!checkGalleryPermission(fragment.getParentActivity())) return;
            overlay.close();
            pickFromGallery(fragment, accept, onScanned);
        });
        overlayContainer.addView(overlay, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return overlay;
    }

    /**
     * Single-image picker. The chosen file is decoded on the global queue at no more than screen
     * size, and the result is delivered through whenOnTop so it arrives after the picker has gone.
     * No readable accepted code shows an error bulletin.
     */
    public static void pickFromGallery(BaseFragment fragment, Utilities.CallbackReturn<String, Boolean> accept, Utilities.Callback<String> onScanned) {
        final PhotoAlbumPickerActivity picker = new PhotoAlbumPickerActivity(PhotoAlbumPickerActivity.SELECT_TYPE_QR, false, false, null);
        picker.setMaxSelectedPhotos(1, false);
        picker.setAllowSearchImages(false);
        picker.setDelegate(new PhotoAlbumPickerActivity.PhotoAlbumPickerActivityDelegate() {
            @Override
            public void didSelectPhotos(ArrayList<SendMessagesHelper.SendingMediaInfo> photos, boolean notify, int scheduleDate) {
                final String path = !photos.isEmpty() ? photos.get(0).path : null;
                if (path == null) return;
                Utilities.globalQueue.postRunnable(() -> {
                    String url = null;
                    try {
                        final Point screen = AndroidUtilities.getRealScreenSize();
                        final Bitmap full = ImageLoader.loadBitmap(path, null, screen.x, screen.y, true);
                        if (full != null) {
                            url = readQr(full, accept);
                            full.recycle();
                        }
                    } catch (Throwable e) {
                        FileLog.e(e);
                    }
                    final String result = url;
                    AndroidUtilities.runOnUIThread(() -> whenOnTop(fragment, 0, () -> {
                        if (result != null) onScanned.run(result);
                        else BulletinFactory.of(fragment).createSimpleBulletin(LocaleController.getString(R.string.ScanQrCode), LocaleController.getString(R.string.ErrorOccurred)).show();
                    }));
                });
            }

            @Override
            public void startPhotoSelectActivity() {}
        });
        fragment.presentFragment(picker);
    }

    /**
     * Retries every 50ms, up to 40 times (about 2s), until the fragment is on top with no
     * transition running, then runs regardless. A finished fragment cancels the run.
     */
    private static void whenOnTop(BaseFragment fragment, int tries, Runnable run) {
        if (fragment.isFinished) return;
        final INavigationLayout navigationLayout = fragment.getParentLayout();
        if (navigationLayout != null && (navigationLayout.getLastFragment() != fragment || navigationLayout.isTransitionAnimationInProgress()) && tries < 40)
            AndroidUtilities.runOnUIThread(() -> whenOnTop(fragment, tries + 1, run), 50);
        else run.run();
    }

    /**
     * Builds its own vision detector for each call and always releases it in finally. If the
     * detector cannot be built, decoding uses zxing alone.
     */
    @Nullable
    public static String readQr(Bitmap bitmap, Utilities.CallbackReturn<String, Boolean> accept) {
        BarcodeDetector vision = null;
        try {
            vision = new BarcodeDetector.Builder(ApplicationLoader.applicationContext).setFormats(Barcode.QR_CODE).build();
        } catch (Throwable e) {
            FileLog.e(e);
        }
        try {
            final Scanned result = decode(bitmap, vision, new QRCodeReader(), accept);
            return result != null ? result.link : null;
        } finally {
            if (vision != null) vision.syncBarrier();
        }
    }

    /**
     * If the vision detector is operational, it alone is used: the first barcode whose trimmed
     * rawValue passes the predicate wins, its cornerPoints are normalized, and zxing is never
     * tried even when nothing is accepted. Otherwise zxing decodes the pixels and keeps corners
     * only when exactly four points come back. Any zxing exception gives null, and the reader is
     * always reset.
     */
    @Nullable
    static Scanned decode(Bitmap bitmap, @Nullable BarcodeDetector vision, @Nullable QRCodeReader zxing, Utilities.CallbackReturn<String, Boolean> accept) {
        final int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (vision != null && vision.isOperational()) {
            final SparseArray<Barcode> codes = vision.detect(new ImageFrame.FrameBuilder().setBitmap(bitmap).build());
            for (int i = 0; codes != null && i < codes.size(); i++) {
                final Barcode barcode = codes.valueAt(i);
                final String link = barcode.rawValue != null ? barcode.rawValue.trim() : null;
                if (!accepts(accept, link)) continue;
                final int n = barcode.cornerPoints != null ? barcode.cornerPoints.length : 0;
                final PointF[] points = new PointF[n];
                for (int j = 0; j < n; j++)
                    points[j] = new PointF((float) barcode.cornerPoints[j].x / w, (float) barcode.cornerPoints[j].y / h);
                return new Scanned(link, points);
            }
            return null;
        }
        if (zxing == null) return null;
        final int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            final Result decoded = zxing.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            final String link = decoded != null && decoded.getText() != null ? decoded.getText().trim() : null;
            if (!accepts(accept, link)) return null;
            final ResultPoint[] src = decoded.getResultPoints();
            final PointF[] points = new PointF[src != null && src.length == 4 ? 4 : 0];
            for (int i = 0; i < points.length; i++)
                points[i] = new PointF(src[i].getX() / w, src[i].getY() / h);
            return new Scanned(link, points);
        } catch (Exception ignored) {
            return null;
        } finally {
            zxing.reset();
        }
    }
}
