/*
 * Hosts a page that can be closed by dragging from its edge. dispatchTouchEvent picks a drag
 * direction from the edge the finger lands on, turns finger movement into a damped, clamped
 * offset, and hands that offset to the configured Drawer, which paints it in onDraw. While the
 * offset is nonzero the children get one synthetic cancel. When the offset returns to zero they
 * get a synthetic down so they can resume. On release, AutoScroller either flings the offset
 * outward or settles it back to zero, writing the same offset field frame by frame, and
 * notifySwipeListener reports the swipe at most once per gesture.
 */
package swipe;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import drawer.BehindDrawer;
import drawer.Drawer;
import drawer.HiddenDrawer;
import drawer.OverlayDrawer;
import factory.DrawerFactory;
import app.res.ids.Styleable;

/**
 *
 * SwipeLayout
 *
 * 滑动页面关闭容器
 *
 */

public class SwipeLayout extends FrameLayout {


    /**
     * The Auto scroller.
     */
    public AutoScroller autoScroller;
    /**
     * The Swipe listener.
     */
    public SwipeListener swipeListener;
    /**
     * The Drawer.
     */
    public Drawer drawer;


    /**
     * Fling limits in pixels per second, read from ViewConfiguration. The maximum caps
     * computeCurrentVelocity, and the minimum decides whether a release counts as a fling in both
     * dispatchTouchEvent and tryFling.
     */
    public int maxFlingVelocity;
    public int minFlingVelocity;
    /**
     * The Touch slop.
     */
    public int touchSlop;

    /**
     * The Resistance.
     */
    public float resistance = 3f;

    /**
     * The Direction.
     */
    public int direction = 1;

    /**
     * The Mode.
     */
    public int mode = 1;

    /**
     * The Duration of close.
     */
    public int durationOfClose = 500;//millis
    /**
     * The Drag direction.
     */
    public int dragDirection = 0;//record the drag direction
    /**
     * The Active pointer id.
     */
    public int activePointerId;
    /**
     * The Edge diff.
     */
    public int edgeDiff = -1;


    /**
     * Current drag distance in pixels along the drag axis. updateOffset keeps it in 0..maxOffset
     * for left and top drags and in -maxOffset..0 for right and bottom ones, so its sign follows
     * the edge; zero means the page is at rest.
     */
    public float offset = 0f;

    /**
     * The Down point.
     */
    public final PointF downPoint = new PointF();
    /**
     * The Last point.
     */
    public final PointF lastPoint = new PointF();
    /**
     * The Draw point.
     */
    public final PointF drawPoint = new PointF();

    /**
     * Set once the listener has fired so later frames of the same gesture do not call it again;
     * reset clears it on the next down.
     */
    public boolean isSwiped = false;

    /**
     * Guards the synthetic down sent to children so it is sent only once while the offset stays at
     * zero; dispatchCancel clears it and dispatchDown clears isCancelSent, so the two alternate.
     */
    public boolean isDownSent = false;

    /**
     * Created lazily on the first handled event, then recycled and nulled at up or cancel, so each
     * gesture gets a fresh tracker.
     */
    public VelocityTracker velocityTracker;

    /**
     * isDragStarted records that movement passed touchSlop from the down point, after which
     * checkDragStart stops re-testing. isTouchLocked is set by a down inside an enabled edge and
     * keeps the listener from firing until the gesture ends.
     */
    public boolean isDragging;
    public boolean isCancelSent;
    public boolean isDragStarted;
    public boolean isTouchLocked;

    /**
     * Only programmatic construction is offered, so init runs with null attributes and every
     * styled value falls back to its field default.
     */
    public SwipeLayout(Context context) {
        super(context);
        init(context, null, 0);
    }


    /**
     * Init.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Slop and fling limits scale with screen density, so they are read here instead of being
        // fixed pixel values.
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, Styleable.swipeLayout, defStyleAttr, 0);

        try {
            edgeDiff = styledAttributes.getDimensionPixelSize(Styleable.swipeLayoutEdgeDiff, edgeDiff);
            //v := -1,the default edgeDiff is 2 times touchSlop
            if (edgeDiff <= 0) {
                edgeDiff = touchSlop * 2;
            }
            //left as default
            int direction = styledAttributes.getInt(Styleable.swipeLayoutDirection, this.direction);
            this.direction = direction;
            //Behind as default
            mode = styledAttributes.getInt(Styleable.swipeLayoutMode, mode);

            //the resistance when drag
            resistance = styledAttributes.getFloat(Styleable.swipeLayoutResistance, resistance);
            //the duration when auto close
            durationOfClose = styledAttributes.getInt(Styleable.swipeLayoutDurationOfClose, durationOfClose);
            // Mode picks the drawer: 3 builds one from a class name attribute, 0 uses HiddenDrawer
            // with drawing off, 1 uses BehindDrawer, and any other value OverlayDrawer.
            // setWillNotDraw must be false whenever a drawer paints, or the framework skips onDraw
            // for this FrameLayout.
            if (mode == 3) {
                //if mode value was equal to 3 check the xml layout has set the drawer class
                final String className = styledAttributes.getString(Styleable.swipeLayoutDrawerClass);
                this.drawer = DrawerFactory.create(context, className);
                // When the factory gives null the view stays non-drawing; the null checks in
                // updateOffset, tryFling and onDraw let touch handling still run without visuals.
                setWillNotDraw(drawer == null);
            } else if (mode == 0) {
                this.drawer = new HiddenDrawer(getContext());
                setWillNotDraw(true);
            } else if (mode == 1) {
                this.drawer = new BehindDrawer(getContext());
                setWillNotDraw(false);
            } else {
                this.drawer = new OverlayDrawer(getContext());
                setWillNotDraw(false);
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if a lookup throws.
            styledAttributes.recycle();
        }
        autoScroller = new AutoScroller();
    }


    /**
     * Check edge diff.
     */
    public final void checkEdgeDiff() {
        // Before the first layout the size is zero, so the check is left to onSizeChanged.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Direction is a mask of the edge bits from getEdgeFlags: 15 is all four edges, 5 left and
        // right, 10 top and bottom. Opposite edge strips must not meet; e.g. a width of 100 with
        // edgeDiff 50 throws, because 100 / 2 <= 50. Single-edge masks are not checked.
        if (direction == 15) {
            if ((getWidth() / 2) <= edgeDiff || (getHeight() / 2) <= edgeDiff) {
                throw new IllegalArgumentException(
                        "EdgeDiff must be less than the half of width or height"
                );
            }
        } else if (direction == 5) {
            if ((getWidth() / 2) <= edgeDiff) {
                throw new IllegalArgumentException(
                        "EdgeDiff must be less than the half of width"
                );
            }
        } else if (direction == 10) {
            if ((getHeight() / 2) <= edgeDiff) {
                throw new IllegalArgumentException(
                        "EdgeDiff must be less than the half of height"
                );
            }
        }
    }

    /**
     * Moves the offset by the distance since the last point and clamps it to the drawer's range.
     */
    public final void updateOffset(float x, float y) {
        //need to use resistance
        if ((dragDirection & 5) != 0) {
            // Dividing by resistance damps the movement: with resistance 3, a 30 pixel finger move
            // adds 10 to the offset. Bits 1 and 4 are the left and right edges, so x is used for
            // them and y for the others.
            offset += (x - lastPoint.x) / resistance;
        } else {
            offset += (y - lastPoint.y) / resistance;
        }
        //check the horizontal and vertical direction scroller
        if (dragDirection == 1 || dragDirection == 2) {
            // Left and top drags grow positive. E.g. with maxOffset 200 an offset of 230 becomes
            // 200, and moving back past the start pins it at 0.
            if (offset < 0.0f) {
                offset = 0.0f;
            } else if (drawer != null && offset > drawer.getMaxOffset()) {
                offset = drawer.getMaxOffset();
            }
        } else {
            // Right and bottom drags run negative and are clamped the same way mirrored, between
            // -maxOffset and 0.
            if (offset > 0.0f) {
                offset = 0.0f;
            } else if (drawer != null && offset < -drawer.getMaxOffset()) {
                offset = -drawer.getMaxOffset();
            }
        }
        //save the last point
        lastPoint.set(x, y);
    }

    /**
     * Check drag start.
     */
    public final void checkDragStart(MotionEvent ev, int index) {
        // Runs only until the first move that crosses touchSlop; after that isDragStarted
        // short-circuits it until up or cancel clears the flag.
        if (isDragStarted) {
            return;
        }
        // Distance is measured from the down point, not the last point, so a slow drag still adds
        // up past the slop. Movement beyond touchSlop in either sign along the drag axis starts
        // the drag.
        final float dx = ev.getX(index) - downPoint.x;
        final float dy = ev.getY(index) - downPoint.y;
        if (dragDirection == 1) {
            if (dx < -touchSlop) {
                isDragging = false;
                isDragStarted = true;
            } else if (dx >= touchSlop) {
                isDragStarted = true;
                isDragging = false;
            } else {
                isDragging = true;
            }
        } else if (dragDirection == 4) {
            if (dx > touchSlop) {
                isDragging = false;
                isDragStarted = true;
            } else if (-dx >= touchSlop) {
                isDragStarted = true;
                isDragging = false;
            } else {
                isDragging = true;
            }
        } else if (dragDirection == 2) {
            if (dy < -touchSlop) {
                isDragging = false;
                isDragStarted = true;
            } else if (dy >= touchSlop) {
                isDragStarted = true;
                isDragging = false;
            } else {
                isDragging = true;
            }
        } else {
            if (dy > touchSlop) {
                isDragging = false;
                isDragStarted = true;
            } else if (-dy >= touchSlop) {
                isDragStarted = true;
                isDragging = false;
            } else {
                isDragging = true;
            }
        }
    }


    /**
     * Gets edge flags.
     *
     * @param x the x point
     * @param y the y point
     * @return the edge flags  of the x and y
     */
    public final int getEdgeFlags(float x, float y) {
        // Flags each edge strip edgeDiff pixels wide: 1 left, 2 top, 4 right, 8 bottom. A corner
        // touch sets two bits; e.g. with edgeDiff 20 on a 400 by 800 view, a touch at (5, 790)
        // yields 1 | 8 = 9.
        int result = 0;
        if (x < edgeDiff) {
            result |= 1;
        }
        if (y < edgeDiff) {
            result |= 2;
        }
        if (x > (getWidth() - edgeDiff)) {
            result |= 4;
        }
        if (y > (getHeight() - edgeDiff)) {
            result |= 8;
        }
        return result;
    }

    /**
     * Try fling boolean.
     *
     * @param vx the vx
     * @param vy the vy
     * @return the boolean
     */
    public boolean tryFling(float vx, float vy) {
        // Only a velocity pointing away from the active edge counts: rightward for the left edge,
        // leftward for the right, downward for top and upward for bottom. A zero or combined
        // dragDirection matches no case and returns false.
        boolean tryHorizontal = false;
        int velocity = 0;
        switch (dragDirection) {
            case 1:
                if (vx > minFlingVelocity) {
                    tryHorizontal = true;
                }
                velocity = (int) vx;
                break;
            case 4:
                if (vx < -minFlingVelocity) {
                    tryHorizontal = true;
                }
                velocity = (int) vx;
                break;
            case 2:
                if (vy > minFlingVelocity) {
                    tryHorizontal = true;
                }
                velocity = (int) vy;
                break;
            case 8:
                if (vy < -minFlingVelocity) {
                    tryHorizontal = true;
                }
                velocity = (int) vy;
                break;
        }
        // The scroller's projected fling distance plus the current offset becomes the settle
        // target, capped at the drawer's maximum, and the fling time is capped at durationOfClose.
        // E.g. offset 50, projected 300 and maxOffset 200 settle to 200. A true result makes
        // dispatchTouchEvent turn the up into a cancel.
        if (tryHorizontal && drawer != null) {
            final int[] result = autoScroller.fling(velocity);
            autoScroller.startSettle(Math.max(Math.min(result[0] + Math.round(offset), drawer.getMaxOffset()), -drawer.getMaxOffset()),
                    Math.min(result[1], durationOfClose));
            return true;
        }
        return false;
    }

    /**
     * Lets a down in an edge strip keep ancestors from intercepting the gesture; it is released
     * again at up, at cancel and before a synthetic down.
     */
    public final void requestDisallow(boolean disallow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Reset.
     */
    public void reset() {
        // The animation is stopped first, otherwise an already posted frame would write offset
        // again after it is cleared.
        autoScroller.stopAnimation();
        offset = 0f;
        isSwiped = false;
        invalidate();
    }


    /*****************************************************************************************
     * ***********************************Overrides*******************************************
     * ****************************************************************************************
     **/


    public void dispatchDown(MotionEvent event) {
        // Re-delivers a fresh down when the page returns to rest in mid-gesture, so the children
        // can take over the remaining moves after the earlier cancel.
        if (isDownSent) {
            return;
        }
        if (event == null) {
            return;
        }
        requestDisallow(false);
        final MotionEvent downEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                MotionEvent.ACTION_DOWN, event.getX(), event.getY(), event.getMetaState());
        // When the parent is a ViewGroup the down is sent from the parent, so it also passes back
        // through this view's own down handling; otherwise it goes straight to the children
        // through the superclass.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) getParent();
            parent.dispatchTouchEvent(downEvent);
        } else {
            super.dispatchTouchEvent(downEvent);
        }
        // Events from MotionEvent.obtain must be recycled by the caller once dispatched.
        downEvent.recycle();
        isCancelSent = false;
        isDownSent = true;
    }

    public final void dispatchCancel(MotionEvent event) {
        // Sent once when a drag begins moving the page, so children drop presses or scrolls they
        // started. It goes through the superclass directly and skips this class's own handling.
        if (isCancelSent) {
            return;
        }
        if (event == null) {
            return;
        }
        final MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), event.getMetaState());
        super.dispatchTouchEvent(newEvent);
        newEvent.recycle();
        isCancelSent = true;
        isDownSent = false;
    }


    public final void notifySwipeListener() {
        if (drawer == null) {
            return;
        }
        // During a finger drag from an edge, isTouchLocked blocks this, so the listener fires from
        // AutoScroller frames after release while the animated offset still passes the drawer's
        // threshold. invalidate runs either way so onDraw repaints with the new offset.
        if (!isTouchLocked && !isSwiped && drawer.isSwipeTriggered(dragDirection, Math.abs(offset))) {
            if (swipeListener != null) {
                swipeListener.onSwipe(dragDirection);
            }
            isSwiped = true;
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without a listener, or when disabled, events pass straight through, so swiping is off
        // until setSwipeListener is called.
        if (!isEnabled() || swipeListener == null) {
            return super.dispatchTouchEvent(event);
        }
        final int ev = event.getActionMasked();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event, the down included, feeds the tracker, so the velocity read at up covers the
        // whole gesture.
        velocityTracker.addMovement(event);
        switch (ev) {
            case MotionEvent.ACTION_DOWN: {
                // Clears the offset and swiped flag left by the previous gesture and stops any
                // settle still animating.
                reset();
                activePointerId = event.getPointerId(0);
                downPoint.set(event.getX(), event.getY());
                lastPoint.set(event.getX(), event.getY());
                final int edgeFlags = getEdgeFlags(event.getX(), event.getY());
                // Only a down inside an enabled edge strip starts a swipe. E.g. direction 1 with a
                // touch near the left edge gives 1, while a touch in the middle gives 0 and the
                // gesture reaches the children unchanged.
                dragDirection = edgeFlags & direction;
                if (dragDirection != 0) {
                    requestDisallow(true);
                    isTouchLocked = true;
                    // The down still reaches the children, and returning true tells the parent
                    // this view consumed it.
                    super.dispatchTouchEvent(event);
                    return true;
                }
                notifySwipeListener();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Pointer indices shift when fingers go down or up, so the index of the tracked id
                // is looked up on each move; a negative index means that finger is gone.
                final int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    return super.dispatchTouchEvent(event);
                }
                checkDragStart(event, index);
                if (isDragging || dragDirection == 0) {
                    return super.dispatchTouchEvent(event);
                }
                // Once the drag is under way the children get one cancel, and from then on moves
                // change the offset instead of reaching them.
                dispatchCancel(event);
                updateOffset(event.getX(index), event.getY(index));
                // Back at zero, e.g. after dragging out and returning, the children get a new down
                // and the move falls through to them. While the offset is nonzero the move is
                // consumed.
                if (offset == 0f) {
                    dispatchDown(event);
                    notifySwipeListener();
                } else {
                    notifySwipeListener();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The masked index says which pointer lifted. If it was the tracked one, tracking
                // moves to pointer 0, or to pointer 1 when 0 lifted. lastPoint jumps to that
                // finger so updateOffset sees no sudden delta.
                final int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                        MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(actionIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = actionIndex == 0 ? 1 : 0;
                    final int newPointerId = event.getPointerId(newPointerIndex);
                    activePointerId = newPointerId;
                    lastPoint.set(event.getX(newPointerIndex), event.getY(newPointerIndex));
                }
                final int pointerCount = event.getPointerCount();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    //compute the pointer down velocity
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int index = event.getActionIndex();
                    final int pid = event.getPointerId(index);
                    final float sumX = velocityTracker.getXVelocity(pid);
                    final float sumY = velocityTracker.getYVelocity(pid);
                    for (int i = 0; i < pointerCount; i++) {
                        if (i == index) {
                            continue;
                        }
                        final int nextPointerId = event.getPointerId(i);
                        //the product of x and y than less than 0, can be regarded as they are scrolling in opposite directions
                        float product = velocityTracker.getXVelocity(nextPointerId) * sumX + velocityTracker.getYVelocity(nextPointerId) * sumY;
                        if (product < 0) {
                            // Dropping the history means the velocity read at up is built only
                            // from movement after this point.
                            velocityTracker.clear();
                            break;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // only a lifted finger may fling, a cancel just resets the state
                if (ev == MotionEvent.ACTION_UP) {
                    final int pid = event.getPointerId(0);
                    // A unit of 1000 ms gives pixels per second, the same unit as minFlingVelocity
                    // and Scroller.fling. Pointer 0
                    // is the finger that was lifted last.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float vy = velocityTracker.getYVelocity(pid);
                    final float vx = velocityTracker.getXVelocity(pid);
                    // Only a drag past the slop may fling; a tap's jitter does not.
                    if (isDragStarted && (Math.abs(vx) >= minFlingVelocity ||
                            Math.abs(vy) >= minFlingVelocity)) {
                        if (tryFling(vx, vy)) {
                            // A release that flung the page reaches the children as a cancel, so
                            // it does not also act as a tap.
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    }
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                velocityTracker = null;
                // Per-gesture flags are cleared for both up and cancel. offset and isSwiped stay
                // until the animation ends or the next down calls reset.
                isCancelSent = false;
                isDragStarted = false;
                isDragging = false;
                isTouchLocked = false;
                lastPoint.set(event.getX(), event.getY());
                requestDisallow(false);
                // With no fling running, the page settles back to zero over durationOfClose. A
                // fling keeps its own animation, and run settles home once it ends.
                if (autoScroller.isFinished()) {
                    autoScroller.startSettle(0, durationOfClose);
                }
                break;
            }
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (drawer != null) {
            // The drawer holds this view only while it is attached; onDetachedFromWindow reverses
            // this after reset has stopped any posted animation frame.
            drawer.attachView(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
        if (drawer != null) {
            drawer.detachView();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawer == null) {
            return;
        }
        // The drawer gets the down point and a draw point whose coordinate on the drag axis is the
        // moving edge: the offset for left and top, or the width or height plus the negative
        // offset for right and bottom. E.g. width 400 and offset -120 put the right edge at x 280.
        switch (dragDirection) {
            case 1:
                drawPoint.set(offset, lastPoint.y);
                drawer.drawLeft(canvas, downPoint, drawPoint);
                break;
            case 2:
                drawPoint.set(lastPoint.x, offset);
                drawer.drawTop(canvas, downPoint, drawPoint);
                break;
            case 4:
                drawPoint.set(getWidth() + offset, lastPoint.y);
                drawer.drawRight(canvas, downPoint, drawPoint);
                break;
            case 8:
                drawPoint.set(lastPoint.x, getHeight() + offset);
                drawer.drawBottom(canvas, downPoint, drawPoint);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The drawer learns the new size first, then the edge strips are checked against it;
        // checkEdgeDiff throws if they would overlap.
        final Drawer tempDrawer = this.drawer;
        if (tempDrawer != null) {
            tempDrawer.setSize(w, h);
        }
        checkEdgeDiff();
    }


    /****************************************************************************************
     * ***************************PropertyAccessors*****************************************
     * *****************************************************************************************
     **/

    public void setDirection(int direction) {
        // Takes effect at the next down. The edge width check runs again only on a size change or
        // in setEdgeDiff.
        this.direction = direction;
    }

    /**
     * Sets drawer.
     *
     * @param drawer the drawer
     */
    public void setDrawer(@Nullable Drawer drawer) {
        // Any drawer set here counts as mode 3, null included. The old drawer is detached before
        // it is replaced so it no longer refers to this view.
        this.mode = 3;
        if (this.drawer != null) {
            this.drawer.detachView();
        }
        this.drawer = drawer;
        if (this.drawer != null) {
            this.drawer.attachView(this);
            setWillNotDraw(false);
            if (this.drawer != null && getWidth() > 0 || getHeight() > 0) {
                this.drawer.setSize(getWidth(), getHeight());
            }
            // postInvalidate schedules the repaint through the view's message queue rather than
            // drawing at once.
            postInvalidate();
        } else {
            setWillNotDraw(true);
        }
    }

    /**
     * Sets duration of close.
     *
     * @param durationOfClose the duration of close
     */
    public void setDurationOfClose(@IntRange(from = 0L) int durationOfClose) {
        this.durationOfClose = durationOfClose;
    }

    /**
     * Sets edge diff.
     *
     * @param edgeDiff the edge diff
     */
    public void setEdgeDiff(@IntRange(from = 0) int edgeDiff) {
        // Zero or a negative value falls back to twice the touch slop, as in init, and the new
        // width is checked at once.
        if (edgeDiff <= 0) {
            this.edgeDiff = touchSlop * 2;
        } else {
            this.edgeDiff = edgeDiff;
        }
        checkEdgeDiff();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            // Disabling while an animation runs drops the offset back to zero immediately.
            reset();
        }
    }

    /**
     * Sets resistance.
     *
     * @param resistance the resistance
     */
    public void setResistance(@FloatRange(from = 0.0f) float resistance) {
        // Used as the divisor in updateOffset, so values between 0 and 1 amplify the finger
        // movement instead of damping it.
        this.resistance = resistance;
    }

    /**
     * Sets swipe listener.
     *
     * @param swipeListener the swipe listener
     */
    public void setSwipeListener(@Nullable SwipeListener swipeListener) {
        // Setting null turns off all swipe handling, since dispatchTouchEvent passes events
        // through without a listener.
        this.swipeListener = swipeListener;
    }

    /**
     * Animates offset using only the y axis of a Scroller. Each frame, run copies the current
     * value into offset and reposts itself; when the scroller ends it settles to zero or resets.
     */
    public class AutoScroller implements Runnable {

        /**
         * The Scroller.
         */
        public Scroller scroller;


        /**
         * Instantiates a new Auto scroller.
         */
        public AutoScroller() {
            scroller = new Scroller(getContext());
        }


        /**
         * Is finished boolean.
         *
         * @return the boolean
         */
        public final boolean isFinished() {
            return scroller.isFinished();
        }

        /**
         * Start settle.
         *
         * @param finalOffset the final offset
         * @param duration    the duration of the scroll
         */
        public final void startSettle(int finalOffset, int duration) {
            stopAnimation();
            final int startOffset = Math.round(offset);
            // Scroller takes a start and a delta, so the delta is finalOffset minus the start;
            // e.g. going from 120 to 0 scrolls by -120.
            scroller.startScroll(0, startOffset, 0, -(startOffset - finalOffset), duration);
            ViewCompat.postOnAnimation(SwipeLayout.this, this);
        }

        /**
         * Fling int [ ].
         *
         * @param velocity the velocity
         * @return the int [ ]
         */
        public final int[] fling(int velocity) {
            stopAnimation();
            // The scroller serves only as a calculator here. An unbounded fling from 0 gives the
            // projected distance and time, then the scroller is stopped so nothing animates yet.
            scroller.fling(0, 0, 0, velocity, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            final int[] newIntArray = new int[]{
                    scroller.getFinalY(),
                    scroller.getDuration()
            };
            scroller.forceFinished(true);
            return newIntArray;
        }


        public final void stopAnimation() {
            // Both steps are needed: removing the posted callback stops a queued frame from
            // running, and aborting ends the scroll itself.
            removeCallbacks(AutoScroller.this);
            scroller.abortAnimation();
        }

        @Override
        public void run() {
            // computeScrollOffset turns false once the scroll is over. Then a nonzero offset, as
            // left by a fling, starts a settle back to zero, and a zero offset ends with reset.
            if (scroller.computeScrollOffset()) {
                offset = scroller.getCurrY();
                notifySwipeListener();
                // Reaching the target early aborts the scroller, so the next frame takes the
                // finished branch.
                if (offset == scroller.getFinalY()) {
                    scroller.abortAnimation();
                }
                ViewCompat.postOnAnimation(SwipeLayout.this, this);
            } else {
                if (offset != 0.0f) {
                    startSettle(0, durationOfClose);
                } else {
                    reset();
                }
            }
        }

    }
}
