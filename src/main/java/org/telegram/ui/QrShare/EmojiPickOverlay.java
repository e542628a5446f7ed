/*
 * Lies over the QR screen's emoji panel. Under the grid's cells it rings the cells of the picked
 * emoji (drawUnder); at the bottom of the panel's glass it shows the picks in a glass island, and a
 * tap on one of them takes it off the picks. While there are picks the grid ends above the island
 * (gridCutY).
 */
package org.telegram.ui.QrShare;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.List;

final class EmojiPickOverlay extends View {

    /** What the overlay reads from the QR view. */
    interface Host {
        List<String> pickedKeys();
        @Nullable Drawable emojiFor(String key);
        boolean drawBlur(Canvas canvas, float glassW, float glassH);
        int islandTint();
        void removePickAt(int index);
        void qrViewLocation(int[] loc);
    }

    private static final int ISLAND_DP = 49, GAP_DP = 12, SLOT_DP = 44;

    private final Host host;
    @Nullable private QrEmojiPanel panel;
    @Nullable private QrEmojiPanel.Grid grid;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF island = new RectF();
    private float contentBottom = Float.NaN;
    private float glassRight = Float.NaN;
    private float topClip;

    EmojiPickOverlay(Context context, Host host) {
        super(context);
        this.host = host;
    }

    void attach(QrEmojiPanel panel) {
        this.panel = panel;
    }

    void attachGrid(QrEmojiPanel.Grid grid) {
        this.grid = grid;
    }

    /** Right edge of the glass in this view's coordinates; the island ends there. */
    void setGlassRight(float right) {
        if (glassRight != right) {
            glassRight = right;
            invalidate();
        }
    }

    /** Nothing of the overlay is drawn above y (the bottom of the panel's tab strip). */
    void setTopClip(float y) {
        if (topClip != y) {
            topClip = y;
            invalidate();
        }
    }

    /**
     * The island's rect in this view's coordinates, its corner radius in ra[0] and its opacity
     * (0..1) in ra[1], so the grid can cut its cells out under it; false while there is no island.
     */
    boolean islandCut(RectF out, float[] ra) {
        if (!layoutIsland()) return false;
        out.set(island);
        ra[0] = island.height() / 2f;
        ra[1] = 1f;
        return true;
    }

    /** Where the grid's content must end for a glass ending at contentBottom: above the island while there are picks. */
    float gridCutY(float contentBottom) {
        this.contentBottom = contentBottom;
        return host.pickedKeys().isEmpty() ? contentBottom : contentBottom - dp(ISLAND_DP + GAP_DP);
    }

    /** Rings the grid cells of picked emoji, drawn before the cells. */
    void drawUnder(Canvas canvas, QrEmojiPanel.Grid grid) {
        List<String> keys = host.pickedKeys();
        if (keys.isEmpty()) return;
        paint.setColor(host.islandTint());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof QrEmojiPanel.Cell && keys.contains(((QrEmojiPanel.Cell) child).getKey())) {
                float r = Math.min(child.getWidth(), child.getHeight()) / 2f;
                canvas.drawCircle(child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, r, paint);
            }
        }
    }

    private boolean layoutIsland() {
        if (Float.isNaN(contentBottom) || host.pickedKeys().isEmpty()) return false;
        float right = Float.isNaN(glassRight) ? getWidth() : Math.min(getWidth(), glassRight);
        float bottom = contentBottom - dp(GAP_DP) / 2f;
        island.set(dp(GAP_DP), bottom - dp(ISLAND_DP), right - dp(GAP_DP), bottom);
        return island.width() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!layoutIsland()) return;
        float radius = island.height() / 2f;
        canvas.save();
        canvas.clipRect(0, topClip, getWidth(), getHeight());
        canvas.save();
        android.graphics.Path clip = new android.graphics.Path();
        clip.addRoundRect(island, radius, radius, android.graphics.Path.Direction.CW);
        canvas.clipPath(clip);
        canvas.translate(island.left, island.top);
        host.drawBlur(canvas, island.width(), island.height());
        canvas.restore();
        paint.setColor(host.islandTint());
        canvas.drawRoundRect(island, radius, radius, paint);
        List<String> keys = host.pickedKeys();
        int size = dp(30);
        for (int i = 0; i < keys.size(); i++) {
            Drawable drawable = host.emojiFor(keys.get(i));
            if (drawable == null) continue;
            int cx = (int) (island.left + dp(8) + dp(SLOT_DP) * (i + 0.5f)), cy = (int) island.centerY();
            drawable.setBounds(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
            drawable.draw(canvas);
        }
        canvas.restore();
    }

    /** Takes only touches on the island; a tap on a pick removes it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!layoutIsland() || !island.contains(event.getX(), event.getY())) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = (int) ((event.getX() - island.left - dp(8)) / dp(SLOT_DP));
            if (index >= 0 && index < host.pickedKeys().size()) host.removePickAt(index);
        }
        return true;
    }
}
