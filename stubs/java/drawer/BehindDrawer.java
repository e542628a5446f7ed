/*
 * Stand-in for EasySwipeLayout's behind drawer (served only from JitPack; renamed
 * drawer.BehindDrawer in the tree): a round back hint follows the finger out of the dragged edge.
 */
package drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class BehindDrawer extends Drawer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BehindDrawer(Context context) {
        super(context);
        paint.setColor(0x99000000);
    }

    private void hint(Canvas canvas, float cx, float cy, float moved) {
        float r = Math.min(Math.abs(moved), maxOffset) / 3f;
        canvas.drawCircle(cx, cy, r, paint);
    }

    @Override
    public void drawLeft(Canvas canvas, PointF downPoint, PointF movePoint) {
        float moved = movePoint.x - downPoint.x;
        hint(canvas, Math.min(moved, maxOffset) / 2f, movePoint.y, moved);
    }

    @Override
    public void drawTop(Canvas canvas, PointF downPoint, PointF movePoint) {
        float moved = movePoint.y - downPoint.y;
        hint(canvas, movePoint.x, Math.min(moved, maxOffset) / 2f, moved);
    }

    @Override
    public void drawRight(Canvas canvas, PointF downPoint, PointF movePoint) {
        float moved = downPoint.x - movePoint.x;
        hint(canvas, width - Math.min(moved, maxOffset) / 2f, movePoint.y, moved);
    }

    @Override
    public void drawBottom(Canvas canvas, PointF downPoint, PointF movePoint) {
        float moved = downPoint.y - movePoint.y;
        hint(canvas, movePoint.x, height - Math.min(moved, maxOffset) / 2f, moved);
    }
}
