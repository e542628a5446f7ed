/*
 * Renders a card face as a flat layout warped onto a tilted quadrilateral, so it appears to rotate
 * in 3D. Rotation has several sources: the motion sensor via tiltBaseline, finger drags, an extra
 * X tilt and a separate sticker kick offset. A per-frame runnable sums the sensor and drag terms
 * into applyRotation, which the public setters also call directly. applyRotation computes
 * projected corners with WalletCardProjection and hands them to ProjectedCardLayout as a
 * poly-to-poly matrix. The views nest as this → projectedCard → faceContent, which is clipped to
 * the face outline, → gradientSurface, cardSurface and frontFace. The drawing material may be
 * built on a background queue, and the card stays invisible until it arrives.
 */
package org.telegram.ui.Wallet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.ScaleStateListAnimator;

/**
 * Sensor events, touch and the setters only update rotation state; applyRotation is the single
 * place where the projection, flip state and material rotation are refreshed.
 */
public class WalletCard2DView extends FrameLayout implements SensorEventListener {

    /**
     * Width-to-height ratio enforced in onMeasure; a 328 px wide card is measured 200 px tall (328
     * / 1.64).
     */
    private static final float CARD_ASPECT = 1.64f;
    /**
     * faceContent gets this padding and an equal negative margin, so its content area matches
     * projectedCard while its hardware layer reaches two pixels past the card on every side.
     */
    private static final int FACE_LAYER_PADDING = 2;
    /**
     * Bound for both light direction components, and the divisor that maps light direction to card
     * rotation: a component of 0.82 becomes a full MAX_CARD_ROTATION_DEGREES.
     */
    private static final float MAX_LIGHT_TILT = 0.82f;
    /**
     * Scales integrated gyroscope angle (rad/s times seconds) into light direction change; the
     * negative sign inverts the axis response.
     */
    private static final float GYROSCOPE_SENSITIVITY = -0.75f;
    /**
     * Degrees of rotation per pixel of finger travel; dragging 200 px sideways turns the card 6
     * degrees around Y.
     */
    private static final float DRAG_Y_SENSITIVITY = 0.03f;
    /**
     * Drag rotation is limited to this many degrees either side of where the drag started, which
     * is reached after about 1067 px (32 / 0.03).
     */
    private static final float MAX_DRAG_Y_ROTATION = 32f;
    private static final float DRAG_X_SENSITIVITY = 0.03f;
    private static final float MAX_DRAG_X_ROTATION = 22f;
    /**
     * Minimum time between touch down and the click; a 30 ms tap has its click posted 50 ms after
     * lift so the press scale is visible.
     */
    private static final long PRESS_ANIMATION_DURATION = 80L;

    /**
     * Range of sensor-driven rotation in degrees, both for tiltBaseline and for the horizontal
     * clamp in transformUpdater.
     */
    private static final float MAX_CARD_ROTATION_DEGREES = 15f;
    /**
     * Horizontal sensor rotation is multiplied before being re-clamped, so 12 degrees becomes 18
     * and is clamped to 15.
     */
    private static final float GYRO_HORIZONTAL_TILT_MULTIPLIER = 1.5f;
    /**
     * Fraction of the gap closed per frame between applied and target sensor rotation; at 1 the
     * applied value equals the target on every frame.
     */
    private static final float ROTATION_SMOOTHING = 1f;

    /**
     * Paints the card background in a 336 by 205 design space, from the material when present and
     * otherwise as a flat tone from the palette.
     */
    public final class GradientSurface extends View {
        public GradientSurface(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int state = canvas.save();
            // Maps the 336 by 205 design units onto the actual size; a 672 by 410 view draws at
            // scale 2.
            canvas.scale(getWidth() / 336f, getHeight() / 205f);
            if (material != null) {
                material.drawSurface(canvas, style);
            } else {
                // Used only while no material is set; the current style still tints the fallback
                // colour.
                canvas.drawColor(WalletGiftPalette.card2DEdgeTone(0xFF088FEE, style));
            }
            canvas.restoreToCount(state);
        }

        /**
         * Arguments are ignored; the material already received the rotation in applyRotation, so a
         * redraw is all that is needed here.
         */
        public void setTilt(float rotX, float rotY) {
            invalidate();
        }

        /**
         * Set by setStickerStyle and also read by ProjectedCardLayout for the depth pass; may be
         * null and is passed on as is.
         */
        private float[] style;
    }

    /**
     * Draws the overlay layers in design units: stars, then the QR when the front is shown, then
     * the rim on top. The icon and padding arguments are unused here, since the material receives
     * them instead.
     */
    public final class CardSurface extends View {
        public CardSurface(Context context, int icon, int qrButtonRightPadding) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int state = canvas.save();
            canvas.scale(getWidth() / 336f, getHeight() / 205f);
            if (material != null) {
                // Stars get the card-number flag only on the front face; the back always draws
                // them with false.
                material.drawStars(canvas, !backFacing && hasCardNumber);
            }
            if (material != null && !backFacing) material.drawQr(canvas);
            if (material != null) material.drawRim(canvas);
            canvas.restoreToCount(state);
        }

        /**
         * Stores the icon in the outer field as well, so a material that finishes loading later
         * applies the latest request instead of the constructor's icon.
         */
        public void setCardIcon(int icon) {
            requestedCardIcon = icon;
            if (material != null) {
                material.setIcon(icon);
            }
            invalidate();
        }

        /**
         * Only affects the stars flag, and only while the front faces the viewer.
         */
        public void setHasCardNumber(boolean hasCardNumber) {
            this.hasCardNumber = hasCardNumber;
            invalidate();
        }

        public void setTilt(float rotX, float rotY) {
            invalidate();
        }

        private boolean hasCardNumber;
    }

    /**
     * Clips all child drawing to the card outline from WalletCardGeometry; children themselves are
     * not clipped to bounds.
     */
    public static final class FaceLayout extends FrameLayout {
        public FaceLayout(Context context) {
            super(context);
            setClipChildren(false);
            setClipToPadding(false);
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            int state = canvas.save();
            canvas.clipPath(facePath);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(state);
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The outline is built for the area inside the padding, then shifted by it; with
            // padding 2 and size 340 by 209 the path covers 336 by 205 at (2, 2).
            WalletCardGeometry.setFacePath(facePath, w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
            facePath.offset(getPaddingLeft(), getPaddingTop());
        }

        private final Path facePath = new Path();
    }

    /**
     * Draws the depth effect in its own untransformed space, then draws its children through the
     * perspective matrix from setProjectedCorners.
     */
    public final class ProjectedCardLayout extends FrameLayout {
        public ProjectedCardLayout(Context context) {
            super(context);
            setClipChildren(false);
            setClipToPadding(false);
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            if (material != null) {
                material.drawDepth(canvas, gradientSurface.style);
            }
            // Without a valid matrix the face is not drawn at all, though the depth pass above
            // still runs.
            if (!validProjection) return;
            int state = canvas.save();
            canvas.concat(projection);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(state);
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The outer view's onSizeChanged runs before children are laid out, so it cached the
            // new size while this layout was still the old size (or zero) and skipped the corners;
            // resetting the cache makes them be reapplied now.
            renderedWidth = -1;
            applyRotation(currentRotationX, currentRotationY);
        }

        /**
         * Maps the layout's own rectangle (0,0), (w,0), (w,h), (0,h) onto the four given corners
         * in that order; an 8-float array of x,y pairs is expected.
         */
        public void setProjectedCorners(float[] corners) {
            int width = getWidth();
            int height = getHeight();
            if (width == 0 || height == 0) return;
            sourceCorners[1] = sourceCorners[3] = 0f;
            sourceCorners[0] = sourceCorners[6] = 0f;
            sourceCorners[2] = sourceCorners[4] = width;
            sourceCorners[5] = sourceCorners[7] = height;
            // setPolyToPoly reports whether a mapping could be computed; a false result hides the
            // face until the next successful call.
            validProjection = projection.setPolyToPoly(sourceCorners, 0, corners, 0, 4);
            invalidate();
        }

        private final Matrix projection = new Matrix();
        private final float[] sourceCorners = new float[8];
        private boolean validProjection;
    }

    private final FrameLayout frontFace;
    private final ProjectedCardLayout projectedCard;
    private final GradientSurface gradientSurface;
    private final CardSurface cardSurface;
    private final FaceLayout faceContent;
    /**
     * Computes the corners in applyRotation, and is then handed to the material so its depth pass
     * matches the same projection.
     */
    private final WalletCardProjection faceProjection = new WalletCardProjection();
    /**
     * Reused buffer of four x,y corner pairs in projectedCard coordinates.
     */
    private final float[] projectedCorners = new float[8];
    private final int touchSlop;
    private WalletCard2DMaterial material;
    private final SensorManager sensorManager;
    private final Sensor motionSensor;
    /**
     * True for either rotation-vector sensor, false for the gyroscope fallback or when no sensor
     * exists.
     */
    private final boolean usesRotationVector;
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];
    /**
     * Receives sensor-derived rotations with event timestamps and is sampled once per frame by
     * transformUpdater.
     */
    private final WalletCardTiltBaseline tiltBaseline =
            new WalletCardTiltBaseline(MAX_CARD_ROTATION_DEGREES);
    /**
     * When true, no sensors are registered and touches are ignored; rotation changes only through
     * the public setters.
     */
    private final boolean externallyControlled;
    /**
     * Last base rotation passed to applyRotation, without the sticker kick, which is added only
     * for projection.
     */
    private float currentRotationX;
    private float currentRotationY;
    private float sensorRotationX;
    private float sensorRotationY;
    /**
     * Per-frame values eased toward sensorRotationX/Y; setUseGyroscope rebuilds the rotation from
     * these.
     */
    private float appliedSensorRotationX;
    private float appliedSensorRotationY;
    private float additionalTilt;
    /**
     * Starting light direction, kept within ±MAX_LIGHT_TILT and carried between events because the
     * gyroscope path integrates onto it.
     */
    private float lightDirectionX = -0.22f;
    private float lightDirectionY = -0.28f;
    private float touchDownX;
    private float touchDownY;
    private float dragStartRotationX;
    private float dragStartRotationY;
    private float dragRotationX;
    private float dragRotationY;
    /**
     * Offset added on top of the current rotation during projection only, so it never accumulates
     * into currentRotationX/Y.
     */
    private float stickerKickX;
    private float stickerKickY;
    private float gyroscopeTiltScale = 1f;
    /**
     * NaN never equals anything, so the first applyRotation always misses the cache; setting it
     * back to NaN forces a full recompute.
     */
    private float renderedX = Float.NaN;
    private float renderedY = Float.NaN;
    private int renderedWidth;
    private int renderedHeight;
    /**
     * Zero marks "no previous gyroscope sample", which skips integration for the next event.
     */
    private long lastGyroscopeTimestamp;
    private int requestedCardIcon;
    /**
     * Pointer id whose motion drives the drag; INVALID_POINTER_ID when no drag is in progress.
     */
    private int activeDragPointer = MotionEvent.INVALID_POINTER_ID;
    private boolean touchMoved;
    private boolean cardAttached;
    private boolean trackingMotion;
    /**
     * Derived in applyRotation from the combined tilt and read by both surfaces and frontFace when
     * drawing.
     */
    private boolean backFacing;

    public WalletCard2DView(Context context) {
        this(context, R.drawable.wallet_card_qr);
    }

    public WalletCard2DView(Context context, int cardIcon) {
        this(context, cardIcon, 46);
    }

    public WalletCard2DView(Context context, int cardIcon, int qrButtonRightPadding) {
        this(context, cardIcon, qrButtonRightPadding, false);
    }

    /**
     * Builds the view tree, chooses a motion sensor and obtains the material, synchronously when
     * its assets are already prepared and otherwise on the asset queue.
     */
    public WalletCard2DView(Context context, int cardIcon, int qrButtonRightPadding, boolean externallyControlled) {
        super(context);
        this.externallyControlled = externallyControlled;
        requestedCardIcon = cardIcon;
        setClipChildren(false);
        setClipToPadding(false);
        setWillNotDraw(false);
        setCameraDistance(AndroidUtilities.dp(4800));
        ScaleStateListAnimator.apply(this, 0.02f, 1.2f);

        projectedCard = new ProjectedCardLayout(context);
        addView(projectedCard, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT,
                Gravity.CENTER
        ));

        faceContent = new FaceLayout(context);
        faceContent.setPadding(FACE_LAYER_PADDING, FACE_LAYER_PADDING, FACE_LAYER_PADDING, FACE_LAYER_PADDING);
        // The path clip in FaceLayout is drawn into this hardware layer, which the projection
        // matrix then warps as a whole.
        faceContent.setLayerType(LAYER_TYPE_HARDWARE, null);
        LayoutParams contentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        // The negative margins cancel the padding, so faceContent's content area lines up exactly
        // with projectedCard.
        contentParams.setMargins(
                -FACE_LAYER_PADDING,
                -FACE_LAYER_PADDING,
                -FACE_LAYER_PADDING,
                -FACE_LAYER_PADDING
        );
        projectedCard.addView(faceContent, contentParams);

        gradientSurface = new GradientSurface(context);
        faceContent.addView(gradientSurface, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT,
                Gravity.CENTER
        ));

        cardSurface = new CardSurface(context, cardIcon, qrButtonRightPadding);
        faceContent.addView(cardSurface, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT,
                Gravity.CENTER
        ));

        // While the back is shown, only children tagged BACK_PATTERN are drawn, and all touches
        // are intercepted so no other child receives them.
        frontFace = new FrameLayout(context) {
            @Override
            public boolean drawChild(Canvas canvas, View child, long drawingTime) {
                // The tag is compared by identity, so only the BACK_PATTERN instance itself
                // matches.
                if (backFacing && child.getTag() != BACK_PATTERN) return false;
                return super.drawChild(canvas, child, drawingTime);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return backFacing || super.onInterceptTouchEvent(event);
            }
        };
        frontFace.setClipChildren(false);
        frontFace.setClipToPadding(false);
        frontFace.setLayerType(LAYER_TYPE_HARDWARE, null);
        // A top-left pivot lets the scale set in onSizeChanged stretch the fixed 336 by 205 dp
        // layout over the whole face from its origin.
        frontFace.setPivotX(0f);
        frontFace.setPivotY(0f);
        faceContent.addView(frontFace, LayoutHelper.createFrame(336, 205, Gravity.TOP | Gravity.LEFT));

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Prefers the game rotation vector, then the rotation vector, then the raw gyroscope; with
        // none found, the frame loop still runs but sensor rotation stays at zero.
        Sensor preferred = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        if (preferred == null) preferred = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (preferred == null) preferred = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        motionSensor = preferred;
        usesRotationVector = motionSensor != null && motionSensor.getType() != Sensor.TYPE_GYROSCOPE;

        // Handed to the material so it can ask for every layer it paints to be redrawn.
        Runnable refresh = () -> {
            gradientSurface.invalidate();
            cardSurface.invalidate();
            projectedCard.invalidate();
        };
        if (WalletCard2DMaterial.isPrepared(cardIcon)) {
            material = new WalletCard2DMaterial(context.getApplicationContext(), cardIcon, qrButtonRightPadding, refresh);
        } else {
            // Hidden until the material exists, so the fallback colour and the unwarped face are
            // not shown meanwhile.
            projectedCard.setVisibility(INVISIBLE);
            WalletCard2DMaterial.ASSET_QUEUE.postRunnable(() -> {
                WalletCard2DMaterial prepared = new WalletCard2DMaterial(
                        context.getApplicationContext(),
                        cardIcon,
                        qrButtonRightPadding,
                        refresh
                );
                // The material is built off the UI thread, but every view and field change below
                // happens back on the UI thread.
                AndroidUtilities.runOnUIThread(() -> {
                    material = prepared;
                    material.setIcon(requestedCardIcon);
                    // applyRotation updates the material's depth projection only when the cache
                    // misses, so the cache is cleared to make the new material receive it.
                    renderedX = Float.NaN;
                    applyRotation(currentRotationX, currentRotationY);
                    projectedCard.setVisibility(VISIBLE);
                    refresh.run();
                    // The callback is cleared before running, so it fires once even if it
                    // registers another callback.
                    if (onMaterialReady != null) {
                        Runnable ready = onMaterialReady;
                        onMaterialReady = null;
                        ready.run();
                    }
                });
            });
        }
    }

    /**
     * The incoming height spec is ignored; the height is always derived from the width through
     * CARD_ASPECT.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.round(width / CARD_ASPECT);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Scales the dp-sized front face to the real size; a width of 1.5 × dp(336) gives scale
        // 1.5.
        frontFace.setScaleX((float) w / AndroidUtilities.dp(336));
        frontFace.setScaleY((float) h / AndroidUtilities.dp(205));
        applyRotation(currentRotationX, currentRotationY);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Clears the sensor history and rotations so a re-attached card starts level instead of from
     * stale integration.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (externallyControlled) return;
        cardAttached = true;
        lastGyroscopeTimestamp = 0L;
        tiltBaseline.reset();
        sensorRotationX = 0f;
        sensorRotationY = 0f;
        appliedSensorRotationX = 0f;
        appliedSensorRotationY = 0f;
        updateMotionTracking();
    }

    @Override
    public void onDetachedFromWindow() {
        // Motion tracking is stopped first, and then any running drag release animation is dropped
        // along with its listeners.
        cardAttached = false;
        updateMotionTracking();
        cancelDragRelease();
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateMotionTracking();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        updateMotionTracking();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateMotionTracking();
    }

    /**
     * Tracks motion only while attached, shown, with a visible window and with window focus, and
     * acts only when that answer changes. The frame loop also applies drag rotation, so drags
     * render only while tracking.
     */
    private void updateMotionTracking() {
        if (sensorManager == null || externallyControlled) return;
        boolean shouldTrack = cardAttached && isShown()
                && getWindowVisibility() == VISIBLE && hasWindowFocus();
        if (trackingMotion == shouldTrack) return;
        trackingMotion = shouldTrack;
        // Removing first guarantees a single transformUpdater loop even after rapid toggles.
        removeCallbacks(transformUpdater);
        if (shouldTrack) {
            lastGyroscopeTimestamp = 0L;
            if (motionSensor != null) {
                sensorManager.registerListener(this, motionSensor, SensorManager.SENSOR_DELAY_GAME);
            }
            postOnAnimation(transformUpdater);
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Converts device orientation into a light direction, then into target card rotations for
     * tiltBaseline.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (usesRotationVector) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            SensorManager.getOrientation(rotationMatrix, orientation);
            if (Float.isNaN(orientation[1]) || Float.isNaN(orientation[2])) return;
            // getOrientation yields azimuth, pitch and roll; a 30 degree roll gives sin = 0.5, so
            // lightDirectionX becomes 0.5.
            lightDirectionX = clamp((float) Math.sin(orientation[2]), -MAX_LIGHT_TILT, MAX_LIGHT_TILT);
            lightDirectionY = clamp(-(float) Math.sin(orientation[1]), -MAX_LIGHT_TILT, MAX_LIGHT_TILT);
        } else {
            // Raw gyroscope: integrate angular speed over the time since the previous event.
            if (lastGyroscopeTimestamp != 0L) {
                // Event timestamps are nanoseconds, so this gives seconds; gaps of 0.1 s or more,
                // or non-positive gaps, are not integrated.
                float deltaTime = (event.timestamp - lastGyroscopeTimestamp) * 0.000000001f;
                if (deltaTime > 0f && deltaTime < 0.1f) {
                    // At 1 rad/s on values[1] over 0.02 s, lightDirectionX grows by 0.015 (−1 ×
                    // 0.02 × −0.75).
                    lightDirectionX = clamp(
                        lightDirectionX - event.values[1] * deltaTime * GYROSCOPE_SENSITIVITY,
                        -MAX_LIGHT_TILT,
                        MAX_LIGHT_TILT
                    );
                    lightDirectionY = clamp(
                        lightDirectionY + event.values[0] * deltaTime * GYROSCOPE_SENSITIVITY,
                        -MAX_LIGHT_TILT,
                        MAX_LIGHT_TILT
                    );
                }
            }
            // Updated even when the gap was rejected, so integration resumes from this event
            // instead of the stale one.
            lastGyroscopeTimestamp = event.timestamp;
        }
        // Light direction maps linearly to degrees; a lightDirectionX of 0.5 becomes a Y rotation
        // of about 9.15 (0.5 / 0.82 × 15).
        tiltBaseline.setSensorRotation(
            -lightDirectionY / MAX_LIGHT_TILT * MAX_CARD_ROTATION_DEGREES,
            lightDirectionX / MAX_LIGHT_TILT * MAX_CARD_ROTATION_DEGREES,
            event.timestamp
        );
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Stores the base rotation, adds the sticker kick, updates flip state and, unless rotation and
     * size match the last call, recomputes the corners and the material depth.
     */
    public void applyRotation(float rotX, float rotY) {
        currentRotationX = rotX;
        currentRotationY = rotY;
        float projectionX = rotX + stickerKickX;
        float projectionY = rotY + stickerKickY;
        // The card shows its back once the combined tilt turns the face away from the viewer.
        boolean shouldFlip = Math.cos(Math.toRadians(projectionX))
                * Math.cos(Math.toRadians(projectionY)) < 0;
        if (backFacing != shouldFlip) {
            backFacing = shouldFlip;
            frontFace.invalidate();
            cardSurface.invalidate();
        }
        int width = getWidth();
        int height = getHeight();
        // Skips the projection work when nothing changed, though the flip check above and the
        // material and surface updates below still run.
        if (
            renderedX == projectionX
            && renderedY == projectionY
            && renderedWidth == width
            && renderedHeight == height
        ) {
            return;
        }
        renderedX = projectionX;
        renderedY = projectionY;
        renderedWidth = width;
        renderedHeight = height;
        // A zero size leaves the corners untouched, but the cache still records it so the same
        // size is not retried.
        if (width > 0 && height > 0) {
            faceProjection.project(
                width,
                height,
                projectionX,
                projectionY,
                shouldFlip,
                projectedCorners
            );
            if (material != null) {
                material.updateDepthProjection(faceProjection, width, height, shouldFlip);
            }
            projectedCard.setProjectedCorners(projectedCorners);
        }
        if (material != null) {
            material.setRotation(projectionX, projectionY);
        }
        gradientSurface.setTilt(projectionX, projectionY);
        cardSurface.setTilt(projectionX, projectionY);
    }

    /**
     * Swaps the old extra tilt for the new one inside the X rotation; with X at 5, old tilt 2 and
     * new tilt 3, the base becomes 6.
     */
    public void setAdditionalTilt(float tilt) {
        if (additionalTilt == tilt) return;
        float baseRotX = currentRotationX + tilt - additionalTilt;
        additionalTilt = tilt;
        applyRotation(baseRotX, currentRotationY);
    }

    /**
     * The kick is added only at projection time, so currentRotationX/Y keep their base values.
     */
    public void setStickerKick(float kickX, float kickY) {
        if (stickerKickX == kickX && stickerKickY == kickY) return;
        stickerKickX = kickX;
        stickerKickY = kickY;
        applyRotation(currentRotationX, currentRotationY);
    }

    /**
     * projectedCard is redrawn as well because its depth pass reads this style.
     */
    public void setStickerStyle(float[] style) {
        gradientSurface.style = style;
        projectedCard.invalidate();
        gradientSurface.invalidate();
        cardSurface.invalidate();
    }

    public void setCardIcon(int icon) {
        cardSurface.setCardIcon(icon);
    }

    public void setHasCardNumber(boolean hasCardNumber) {
        cardSurface.setHasCardNumber(hasCardNumber);
    }

    /**
     * Rebuilds the rotation immediately with the same formula as transformUpdater, so a scale
     * change shows without waiting for the next frame.
     */
    public void setUseGyroscope(float scale) {
        if (gyroscopeTiltScale == scale) return;
        gyroscopeTiltScale = scale;
        applyRotation(
            appliedSensorRotationX * scale + dragRotationX + additionalTilt,
            appliedSensorRotationY * scale + dragRotationY
        );
    }

    public float getCardRotationX() {
        return currentRotationX;
    }

    public float getCardRotationY() {
        return currentRotationY;
    }

    public boolean isBackFacing() {
        return backFacing;
    }

    public FrameLayout getFrontFace() {
        return frontFace;
    }

    /**
     * Combines the projection with faceContent's offset, which is (−2, −2) from its negative
     * margins, so points in faceContent coordinates map to where they are drawn.
     */
    public void getFrontFaceProjection(Matrix target) {
        target.set(projectedCard.projection);
        target.preTranslate(faceContent.getLeft(), faceContent.getTop());
    }

    /**
     * Per-frame loop that samples tiltBaseline, eases the sensor rotation and applies it with drag
     * and extra tilt; it stops re-posting once trackingMotion turns false.
     */
    private final Runnable transformUpdater = new Runnable() {
        @Override
        public void run() {
            if (!trackingMotion) return;
            tiltBaseline.update(System.nanoTime());
            sensorRotationX = tiltBaseline.getRotationX();
            // Only the horizontal axis is amplified and clamped here; the vertical value is used
            // as tiltBaseline returns it.
            sensorRotationY = clamp(tiltBaseline.getRotationY()
                * GYRO_HORIZONTAL_TILT_MULTIPLIER, -MAX_CARD_ROTATION_DEGREES, MAX_CARD_ROTATION_DEGREES);
            appliedSensorRotationX += (sensorRotationX - appliedSensorRotationX) * ROTATION_SMOOTHING;
            appliedSensorRotationY += (sensorRotationY - appliedSensorRotationY) * ROTATION_SMOOTHING;
            applyRotation(
                appliedSensorRotationX * gyroscopeTiltScale + dragRotationX + additionalTilt,
                appliedSensorRotationY * gyroscopeTiltScale + dragRotationY
            );
            postOnAnimation(this);
        }
    };

    /**
     * Touches only update drag state; the frame loop turns that state into rotation.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (externallyControlled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels the spring back, so rebaseDrag picks up the rotation where
                // the animation left it.
                cancelDragRelease();
                getParent().requestDisallowInterceptTouchEvent(true);
                rebaseDrag(event, 0);
                touchMoved = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger takes over the drag and rules out a click.
                rebaseDrag(event, event.getActionIndex());
                touchMoved = true;
                setPressed(false);
                return true;
            case MotionEvent.ACTION_MOVE:
                int pointer = event.findPointerIndex(activeDragPointer);
                if (pointer < 0) return true;
                float x = event.getX(pointer), y = event.getY(pointer);
                // Rotation begins only after the slop is exceeded, and the pressed state is
                // dropped then.
                if (Math.abs(x - touchDownX) > touchSlop || Math.abs(y - touchDownY) > touchSlop) {
                    touchMoved = true;
                    setPressed(false);
                }
                if (touchMoved) {
                    // Horizontal finger motion turns around Y and vertical around X, each limited
                    // to a window around the rotation at drag start.
                    dragRotationY = clamp(
                        dragStartRotationY - (x - touchDownX) * DRAG_Y_SENSITIVITY,
                        dragStartRotationY - MAX_DRAG_Y_ROTATION,
                        dragStartRotationY + MAX_DRAG_Y_ROTATION
                    );
                    dragRotationX = clamp(
                        dragStartRotationX - (y - touchDownY) * DRAG_X_SENSITIVITY,
                        dragStartRotationX - MAX_DRAG_X_ROTATION,
                        dragStartRotationX + MAX_DRAG_X_ROTATION
                    );
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // If the driving finger lifts, the first remaining finger is rebased so the
                // rotation continues without a jump.
                if (event.getPointerId(event.getActionIndex()) == activeDragPointer) {
                    for (int i = 0; i < event.getPointerCount(); i += 1) {
                        if (i != event.getActionIndex()) {
                            rebaseDrag(event, i);
                            break;
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                activeDragPointer = MotionEvent.INVALID_POINTER_ID;
                getParent().requestDisallowInterceptTouchEvent(false);
                setPressed(false);
                if (touchMoved) animateBackFromDrag();
                else {
                    long elapsed = event.getEventTime() - event.getDownTime();
                    // Delays the click so it comes no sooner than PRESS_ANIMATION_DURATION after
                    // touch down.
                    postDelayed(this::performClick, Math.max(0L, PRESS_ANIMATION_DURATION - elapsed));
                }
                return true;
            // A cancelled gesture springs back like a drag but never clicks.
            case MotionEvent.ACTION_CANCEL:
                activeDragPointer = MotionEvent.INVALID_POINTER_ID;
                getParent().requestDisallowInterceptTouchEvent(false);
                setPressed(false);
                if (touchMoved) animateBackFromDrag();
                return true;
            default:
                return true;
        }
    }

    /**
     * Records the new pointer and its position, and the current drag rotation as the new start, so
     * later moves are measured from here.
     */
    private void rebaseDrag(MotionEvent event, int pointer) {
        activeDragPointer = event.getPointerId(pointer);
        touchDownX = event.getX(pointer);
        touchDownY = event.getY(pointer);
        dragStartRotationX = dragRotationX;
        dragStartRotationY = dragRotationY;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    private Runnable onMaterialReady;

    /**
     * Runs the callback at once if the material exists; otherwise only one is kept, so a later
     * call replaces an earlier pending one.
     */
    public void whenMaterialReady(Runnable callback) {
        if (material != null) {
            callback.run();
        } else {
            onMaterialReady = callback;
        }
    }

    private void cancelDragRelease() {
        if (dragReleaseAnimator != null) {
            // Listeners are removed before cancel, because cancel also fires onAnimationEnd, which
            // would otherwise zero the drag rotation.
            dragReleaseAnimator.removeAllListeners();
            dragReleaseAnimator.cancel();
            dragReleaseAnimator = null;
        }
    }

    /**
     * Springs the drag rotation from its release value back to zero over 600 ms; the overshoot
     * makes the fraction exceed 1, so 10 degrees at f = 1.1 briefly reads −1.
     */
    private void animateBackFromDrag() {
        cancelDragRelease();
        float rotX = dragRotationX, rotY = dragRotationY;
        dragReleaseAnimator = ValueAnimator.ofFloat(0f, 1f);
        dragReleaseAnimator.setDuration(600L);
        dragReleaseAnimator.setInterpolator(new OvershootInterpolator(1.2f));
        dragReleaseAnimator.addUpdateListener(anim -> {
            float f = (float) anim.getAnimatedValue();
            dragRotationX = rotX * (1f - f);
            dragRotationY = rotY * (1f - f);
        });
        dragReleaseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dragRotationX = 0f;
                dragRotationY = 0f;
                dragReleaseAnimator = null;
            }
        });
        dragReleaseAnimator.start();
    }

    /**
     * Identity tag for frontFace children that stay visible while the back is shown.
     */
    static final Object BACK_PATTERN = new Object();

    private ValueAnimator dragReleaseAnimator;
}
