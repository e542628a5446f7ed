/*
 * Stand-in for EasySwipeLayout's drawer base (me.dkzwm.widget.esl.graphics.Drawer, served only from
 * JitPack; renamed drawer.Drawer in the tree): paints the swipe-back hint at the edge being
 * dragged. The swipe is triggered once the drag passes the drawer's maximum offset.
 */
package drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

public abstract class Drawer {
    protected final Context context;
    protected View view;
    protected int width;
    protected int height;
    protected final int maxOffset;

    protected Drawer(Context context) {
        this.context = context;
        this.maxOffset = (int) (72 * context.getResources().getDisplayMetrics().density);
    }

    public void attachView(View view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getMaxOffset() {
        return maxOffset;
    }

    public boolean isSwipeTriggered(int direction, float offset) {
        return offset >= maxOffset;
    }

    public abstract void drawLeft(Canvas canvas, PointF downPoint, PointF movePoint);

    public abstract void drawTop(Canvas canvas, PointF downPoint, PointF movePoint);

    public abstract void drawRight(Canvas canvas, PointF downPoint, PointF movePoint);

    public abstract void drawBottom(Canvas canvas, PointF downPoint, PointF movePoint);
}
