/*
 * Renders a text sticker as a bitmap that can be moved, scaled, rotated, edited or deleted by
 * touch. The text is laid out once into a bitmap, and all transforms are kept in a single matrix
 * that is applied when the bitmap is drawn. After every matrix change, the matrix is mapped onto
 * the local corner and centre coordinates to get their on-screen positions. The border, the corner
 * icons, hit-testing and the rotation pivot all read these screen positions. Gesture callbacks
 * first pick a mode with a hit test on touch-down, then scroll events are handled according to
 * that mode.
 */
package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import common.DimenRes;
import common.DrawableRes2;
import common.StickerUtils;
import common.StringRes;
import listener.StickerClickListener;

public class StickerView extends View {

    /**
     * Initial translation applied to the matrix, chosen by initOffset from the size passed to the
     * constructor.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Finger positions from the previous two-finger move. All four are zero when no pinch is in
     * progress, and onScroll uses that sum to seed them.
     */
    public float prevX0;
    public float prevY0;
    public float prevX1;
    public float prevY1;
    /**
     * Angle from the centre to the scale handle at the previous single-finger rotate step, as
     * returned by angleBetween.
     */
    public float startRotation;
    // 1000 marks that no two-finger angle has been recorded yet
    public float lastRotation;
    public Mode mode;

    public TextPaint textPaint;
    public Paint bitmapPaint;
    public Paint linePaint;
    public GestureDetector gestureDetector;
    public Matrix matrix;
    public Bitmap deleteIcon;
    public Bitmap scaleIcon;
    public int iconSize;
    /**
     * Screen positions as x,y pairs: indices 0-1 top-left, 2-3 top-right, 4-5 bottom-right, 6-7
     * bottom-left, 8-9 centre.
     */
    public float[] points;
    /**
     * The same five points in unscaled local coordinates of the content bitmap. The matrix maps
     * them into points.
     */
    public float[] originalPoints;
    public int layoutWidth;

    public Bitmap contentBitmap;
    public Canvas contentCanvas;

    public StickerClickListener stickerClickListener;
    public String text;

    public StaticLayout layout;

    /**
     * Quadrilateral through the four screen corners. It is rebuilt only in drawBorder, so
     * hit-testing uses the outline of the last frame drawn with a border.
     */
    public Path outlinePath;

    public float width;
    public float height;
    public int minWidth = 300;
    public int minHeight = 100;
    public float minScale;

    public boolean touching = false;
    public boolean using = true;
    public boolean outOfBounds = false;

    public enum Mode {
        DELETE, EDITOR, SCALE, ROTATE, IMAGE, OUT
    }

    /**
     * The order of calls matters: layoutText sets width and height, which initOffset, initPoints
     * and rebuildContent read. The matrix must exist before applyOffset. The start angle here is
     * measured from the centre to the bottom-right corner, and the plain offset translation does
     * not change that angle.
     */
    public StickerView(Context context, String text,
                       int width, int height) {
        super(context);
        this.text = text;
        if (TextUtils.isEmpty(text)) {
            this.text = context.getString(StringRes.defaultStickerText);
        }
        outlinePath = new Path();
        layoutWidth = getResources().getDisplayMetrics().widthPixels / 2;
        loadIcons();
        initPaints();
        layoutText();
        initOffset(width, height);
        initPoints();
        rebuildContent();
        initMatrix();
        applyOffset();
        startRotation = angleBetween(new Point((int) this.width, (int) this.height),
                new Point((int) this.width / 2, (int) this.height / 2));
        this.lastRotation = 1000;
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public final void loadIcons() {
        deleteIcon = BitmapFactory.decodeResource(getResources(), DrawableRes2.stickerDelete);
        scaleIcon = BitmapFactory.decodeResource(getResources(), DrawableRes2.stickerScale);
        iconSize = deleteIcon.getWidth();
    }

    /**
     * Example: with width 400 and a sticker 540 wide, offsetX is 400-270=130, which is kept. With
     * width 300 the result is 30, below 100, so offsetX becomes 150.
     */
    public final void initOffset(int width, int height) {
        offsetX = width - (int) this.width / 2;
        if (offsetX < 100)
            offsetX = width / 2;
        offsetY = height - (int) this.height / 2;
        if (offsetY < 100)
            offsetY = height / 2;
    }

    public final void initMatrix() {
        matrix = new Matrix();
    }

    /**
     * Besides translating, this fills points so that hit-testing works before the first scroll.
     */
    public final void applyOffset() {
        matrix.postTranslate(offsetX, offsetY);
        matrix.mapPoints(points, originalPoints);
    }

    public final void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(
                getResources().getDimensionPixelSize(DimenRes.stickerTextSize));
        textPaint.setColor(Color.WHITE);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        // These two calls set bitmapPaint again; linePaint keeps its defaults apart from
        // antialiasing, width and colour.
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        linePaint.setStrokeWidth(1);
        linePaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
    }

    public final void initPoints() {
        points = new float[10];
        originalPoints = new float[10];
        originalPoints[0] = 0;
        originalPoints[1] = 0;
        originalPoints[2] = width;
        originalPoints[3] = 0;
        originalPoints[4] = width;
        originalPoints[5] = height;
        originalPoints[6] = 0;
        originalPoints[7] = height;
        originalPoints[8] = width / 2;
        originalPoints[9] = height / 2;
        System.arraycopy(originalPoints, 0, points,
                0, originalPoints.length);
    }

    /**
     * Every matrix change must go through here, or the border, the icon hit boxes and the pivot
     * would stay at the old positions.
     */
    public final void applyMatrix() {
        matrix.mapPoints(points, originalPoints);
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(contentBitmap,
                matrix, bitmapPaint);
        if (using) {
            drawBorder(canvas);
        }
    }

    public boolean isUsing() {
        return using;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_POINTER_UP == event.getAction()
                || MotionEvent.ACTION_POINTER_1_UP == event.getAction() || MotionEvent.ACTION_POINTER_2_UP == event.getAction()) {
            savePoints(0, 0, 0, 0);
            lastRotation = 1000;
            startRotation = angleBetween(new Point((int) points[4],
                    (int) points[5]), new Point((int) points[8], (int) points[9]));
        }
        return !outOfBounds;
    }

    public final void translate(float deltaX, float deltaY) {
        matrix.postTranslate(deltaX, deltaY);
        applyMatrix();
    }

    /**
     * The previous bitmap is recycled before a new one sized to width by height is allocated. The
     * layout is drawn at the origin, so the local points match the bitmap's corners.
     */
    public final void rebuildContent() {
        StickerUtils.recycleBitmap(contentBitmap);
        contentBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_4444);
        contentCanvas = new Canvas(contentBitmap);
        layout.draw(contentCanvas);
    }

    /**
     * Shifts the sticker so the centre's x becomes x and the top-left corner's y becomes y.
     */
    public void moveTo(float x, float y) {
        translate(x - points[8], y - points[1]);
    }

    /**
     * Unlike initPoints, this does not copy into points; the applyMatrix call that follows
     * recomputes them.
     */
    public final void resetPoints() {
        originalPoints[0] = 0;
        originalPoints[1] = 0;
        originalPoints[2] = width;
        originalPoints[3] = 0;
        originalPoints[4] = width;
        originalPoints[5] = height;
        originalPoints[6] = 0;
        originalPoints[7] = height;
        originalPoints[8] = width / 2;
        originalPoints[9] = height / 2;
    }

    /**
     * StaticLayout width is the fixed layoutWidth, so width is max(300, half the screen width).
     * Example: on a 1080-pixel-wide screen, width is 540 and minScale is 300/540, about 0.556.
     */
    public final void layoutText() {
        layout = new StaticLayout(text, textPaint, layoutWidth,
                Layout.Alignment.ALIGN_CENTER, 1, 0, true);
        width = Math.max(minWidth, layout.getWidth());
        height = Math.max(minHeight, layout.getHeight());
        minScale = (float) minWidth / (float) width;
    }

    public final void savePoints(float x0, float y0, float x1, float y1) {
        this.prevX0 = x0;
        this.prevY0 = y0;
        this.prevX1 = x1;
        this.prevY1 = y1;
    }

    /**
     * The matrix is kept, so a new text keeps the current position, rotation and scale while the
     * local corners take the new size.
     */
    public void setText(String text) {
        this.text = text;
        layoutText();
        resetPoints();
        rebuildContent();
        applyMatrix();
    }

    /**
     * Hit-tests in priority order: delete icon, scale icon, then the outline. The side effects
     * update selection state and notify the listener only when a value actually changes.
     */
    public final void updateMode(int x, int y) {
        // touch area around the finger, used to hit the corner icons
        RectF f = new RectF(x - iconSize / 2 - 40, y - iconSize / 2 - 40,
                x + iconSize / 2 + 40, y + iconSize / 2 + 40);
        Rect imageRect = new Rect();
        if (f.contains(points[2] - 20, points[3])) {
            mode = Mode.DELETE;
        } else if (f.contains(points[4] + 20, points[5])) {
            mode = Mode.SCALE;
        } else {
            RectF outSide = new RectF();
            outlinePath.computeBounds(outSide, true);
            Region editArea = new Region();
            // Region.setPath needs a clip region, so the path's own bounds are used to keep the
            // whole outline.
            editArea.setPath(outlinePath, new Region((int) outSide.left,
                    (int) outSide.top, (int) outSide.right, (int) outSide.bottom));
            if (editArea.contains(x, y)) {
                if (outOfBounds) {
                    outOfBounds = false;
                }
                if (!using) {
                    using = true;
                    stickerClickListener.onSelected();
                    postInvalidate();
                }
                mode = Mode.IMAGE;
            } else {
                if (using) {
                    using = false;
                    postInvalidate();
                }
                if (!outOfBounds) {
                    outOfBounds = true;
                }
                mode = Mode.OUT;
            }
        }
    }

    public final void scaleAndRotate(MotionEvent event) {
        scale(event);
        rotate(event);
    }

    /**
     * With two fingers, the sticker turns by the change in angle of the line between the fingers
     * since the last event. With one finger on the handle, it turns by the change in angle from
     * the centre to the finger. Either way it pivots on the current centre.
     */
    public final void rotate(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float degree = angleBetween(new Point((int) event.getX(0),
                            (int) event.getY(0)),
                    new Point((int) event.getX(1), (int) event.getY(1)));
            if (lastRotation == 1000) {
                lastRotation = degree;
            }
            matrix.postRotate(degree - lastRotation,
                    points[8], points[9]);
            applyMatrix();
            lastRotation = degree;
        } else {
            float degree = angleBetween(new Point((int) event.getX(),
                    (int) event.getY()), new Point((int) points[8],
                    (int) points[9]));
            matrix.postRotate(degree - startRotation,
                    points[8], points[9]);
            applyMatrix();
            startRotation = degree;
        }
    }

    /**
     * Two fingers: r is the current finger spacing over the saved spacing. One finger on the
     * handle: r is the distance from the finger to the top-left corner over the current diagonal.
     * Example: with a diagonal of 316 and the finger 395 from the top-left corner, r is 1.25.
     */
    public final void scale(MotionEvent e) {
        float px0, py0, px1, py1, x0, y0, x1, y1;
        if (e.getPointerCount() == 2) {
            px0 = prevX1;
            py0 = prevY1;
            px1 = prevX0;
            py1 = prevY0;
            x1 = e.getX(1);
            y1 = e.getY(1);
            x0 = e.getX(0);
            y0 = e.getY(0);
        } else {
            px0 = points[4];
            py0 = points[5];
            px1 = points[0];
            py1 = points[1];
            x0 = e.getX();
            y0 = e.getY();
            x1 = px1;
            y1 = py1;
        }
        float r = distance(x0, y0, x1, y1) / distance(px0, py0, px1, py1);

        // do not shrink below the minimum scale
        if (!(getScaleValue() < minScale && r < 1)) {
            matrix.postScale(r, r, points[8], points[9]);
            applyMatrix();
            if (e.getPointerCount() == 2) {
                savePoints(x0, y0, x1, y1);
            }
        }
    }

    public final void activate() {
        bringToFront();
        invalidate();
        stickerClickListener.onActivate();

    }

    public final void onEdit() {
        stickerClickListener.onEdit();
    }

    public final float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
    }

    /**
     * Throws if no listener is set, before the view is hidden or the bitmap is recycled.
     */
    public void delete() {
        if (stickerClickListener == null)
            throw new NullPointerException("OnStickerClickListener listener is null");
        this.setVisibility(View.GONE);
        StickerUtils.recycleBitmap(contentBitmap);
        stickerClickListener.onDelete();
    }

    /**
     * Converts asin of deltaX over the length into degrees, then adjusts by quadrant so the result
     * covers -180..180. Examples: a=(10,0) and b=(0,0) give 90; a=(10,10) gives 180-45=135;
     * a=(0,10) gives -180. Equal points give NaN, which returns 0.
     */
    public float angleBetween(Point a, Point b) {
        float deltaX = a.x - b.x;
        float deltaY = a.y - b.y;
        float angle = (float) (Math.asin(deltaX / Math.sqrt(deltaX * deltaX + deltaY * deltaY)) * 180 / Math.PI);
        if (Float.isNaN(angle)) {
            return 0;
        }
        if (deltaX >= 0 && deltaY <= 0) {
            return angle;
        }
        if (deltaX <= 0 && deltaY <= 0) {
            return angle;
        }
        if (deltaX <= 0 && deltaY >= 0) {
            return -180 - angle;
        }
        if (deltaX >= 0 && deltaY >= 0) {
            return 180 - angle;
        }
        return 0;

    }

    /**
     * Ratio of the centre-to-top-left distance on screen to the same distance locally. Example:
     * for a 300x100 sticker doubled in size, 316.2/158.1 is 2.
     */
    public float getScaleValue() {
        float r = (points[8] - points[0]) * (points[8] - points[0])
                + (points[9] - points[1]) * (points[9] - points[1]);
        r = (float) Math.sqrt(r / ((originalPoints[8] - originalPoints[0]) *
                (originalPoints[8] - originalPoints[0]) + (originalPoints[9] - originalPoints[1]) *
                (originalPoints[9] - originalPoints[1])));
        return r;
    }

    public final void drawBorder(Canvas canvas) {
        final int c = 7;
        outlinePath.reset();
        outlinePath.moveTo(points[0], points[1]);
        outlinePath.lineTo(points[2], points[3]);
        outlinePath.lineTo(points[4], points[5]);
        outlinePath.lineTo(points[6], points[7]);
        outlinePath.lineTo(points[0], points[1]);
        // i advances by two per pass, so edges 0-1, 1-2 and 2-3 are drawn; at i=6 the last edge
        // closes back to the top-left corner.
        for (int i = 0; i < c; i++) {
            if (i == 6) {
                canvas.drawLine(points[i], points[i + 1], points[0], points[1], linePaint);
                break;
            }
            canvas.drawLine(points[i], points[i + 1], points[i + 2], points[i + 3], linePaint);
            i++;
        }
        canvas.drawBitmap(deleteIcon,
                points[2] - iconSize / 2, points[3] - iconSize / 2, bitmapPaint);
        canvas.drawBitmap(scaleIcon,
                points[4] - iconSize / 2, points[5] - iconSize / 2, bitmapPaint);
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    /**
     * Goes through the full relayout and rebuild, because the colour is baked into the bitmap when
     * the text is drawn.
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
        layoutText();
        resetPoints();
        rebuildContent();
        applyMatrix();
    }

    public int getTextAlpha() {
        return textPaint.getAlpha();
    }

    public void setTextAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        layoutText();
        resetPoints();
        rebuildContent();
        applyMatrix();
    }

    public void setOnStickerClickListener(StickerClickListener stickerClickListener) {
        this.stickerClickListener = stickerClickListener;
    }

    public void setUsing(boolean using) {
        this.using = using;
        postInvalidate();
    }
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            touching = true;
            updateMode((int) event.getX(), (int) event.getY());
            if (mode == Mode.IMAGE) {
                activate();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Returning the superclass result keeps default double-tap handling.
            if (mode == Mode.IMAGE) {
                onEdit();
            }
            return super.onDoubleTap(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mode == Mode.DELETE) {
                StickerView.this.delete();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent event,
                                MotionEvent event2, float v, float v1) {
            switch (mode) {
                case SCALE:
                    if (event2.getPointerCount() <= 1) {
                        scaleAndRotate(event2);
                    }
                    break;
                case IMAGE:
                    if (event2.getPointerCount() == 2) {

                        // A sum of zero means no finger pair is saved, so the current pair is
                        // stored first. The first pinch step then gives r of 1 instead of dividing
                        // by zero.
                        if (prevX0 + prevY0 + prevX1 + prevY1 == 0) {
                            savePoints(event2.getX(0),
                                    event2.getY(0), event2.getX(1),
                                    event2.getY(1));
                        }
                        scaleAndRotate(event2);
                    } else if (event2.getPointerCount() == 1) {
                        // The scroll distances are the previous position minus the current one, so
                        // they are negated to follow the finger.
                        translate(-v, -v1);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
