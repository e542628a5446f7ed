/*
 * A span that draws a small round badge in the unread-counter colour over the character it covers,
 * vertically centred on the text; the AI analysis screen puts it after its title.
 */
package ui.row;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class UnreadBadgeSpan extends ReplacementSpan {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public int getSize(Paint textPaint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return AndroidUtilities.dp(12);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint textPaint) {
        paint.setColor(Theme.getColor(Theme.key_chats_unreadCounter));
        float radius = AndroidUtilities.dp(3);
        canvas.drawCircle(x + AndroidUtilities.dp(6), (top + bottom) / 2f, radius, paint);
    }
}
