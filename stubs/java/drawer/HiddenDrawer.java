/*
 * Stand-in for EasySwipeLayout's hidden drawer (served only from JitPack; renamed
 * drawer.HiddenDrawer in the tree): the swipe works with nothing painted.
 */
package drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

public class HiddenDrawer extends Drawer {
    public HiddenDrawer(Context context) {
        super(context);
    }

    @Override
    public void drawLeft(Canvas canvas, PointF downPoint, PointF movePoint) {
    }

    @Override
    public void drawTop(Canvas canvas, PointF downPoint, PointF movePoint) {
    }

    @Override
    public void drawRight(Canvas canvas, PointF downPoint, PointF movePoint) {
    }

    @Override
    public void drawBottom(Canvas canvas, PointF downPoint, PointF movePoint) {
    }
}
