/*
 * Stand-in for EasySwipeLayout's overlay drawer (served only from JitPack; renamed
 * drawer.OverlayDrawer in the tree): a translucent band grows from the dragged edge.
 */
package drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class OverlayDrawer extends Drawer {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayDrawer(Context context) {
        super(context);
        paint.setColor(0x33000000);
    }

    private float reach(float moved) {
        return Math.min(Math.abs(moved), maxOffset);
    }

    @Override
    public void drawLeft(Canvas canvas, PointF downPoint, PointF movePoint) {
        canvas.drawRect(0, 0, reach(movePoint.x - downPoint.x), height, paint);
    }

    @Override
    public void drawTop(Canvas canvas, PointF downPoint, PointF movePoint) {
        canvas.drawRect(0, 0, width, reach(movePoint.y - downPoint.y), paint);
    }

    @Override
    public void drawRight(Canvas canvas, PointF downPoint, PointF movePoint) {
        canvas.drawRect(width - reach(movePoint.x - downPoint.x), 0, width, height, paint);
    }

    @Override
    public void drawBottom(Canvas canvas, PointF downPoint, PointF movePoint) {
        canvas.drawRect(0, height - reach(movePoint.y - downPoint.y), width, height, paint);
    }
}
