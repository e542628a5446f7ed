/*
 * Draws a rounded outline with a localized caption inside, where the constructor picks the caption
 * once from the type value and measures it. getIntrinsicWidth adds 4 dp of inset on each side of
 * that width, matching the 4 dp text offset in draw, and the height stays fixed at 13 dp. setColor
 * records the color's own alpha in colorAlpha, which setAlpha then scales.
 */
package app.ui.badge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.lanmerex.common.AutoSizeEtx;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

public class FraudLabelDrawable extends Drawable {
   public int type;
   public TextPaint textPaint;
   public Paint paint;
   public RectF rect;
   public String text;
   public int colorAlpha;
   public int lastAlpha;
   public int textWidth;

   public FraudLabelDrawable(int textSize, int t) {
      this.rect = new RectF();
      // Flag 1 is Paint.ANTI_ALIAS_FLAG, so both the outline and the text are drawn anti-aliased.
      this.paint = new Paint(1);
      this.textPaint = new TextPaint(1);
      this.colorAlpha = 255;
      this.lastAlpha = 255;
      this.type = t;
      this.textPaint.setTextSize((float) AutoSizeEtx.dp(textSize));
      this.textPaint.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth((float) AutoSizeEtx.dp(1.0F));
      // Type 0 selects the ScamMessage string; any other value selects FakeMessage.
      if (this.type == 0) {
         this.text = LocaleController.getString("ScamMessage", R.string.ScamMessage);
      } else {
         this.text = LocaleController.getString("FakeMessage", R.string.FakeMessage);
      }

      // Rounded up so the intrinsic width covers a fractional text width.
      this.textWidth = (int) Math.ceil((double) this.textPaint.measureText(this.text));
   }

   public void setColor(int color) {
      this.textPaint.setColor(color);
      this.paint.setColor(color);
      // Kept so that later setAlpha calls scale relative to this color's alpha rather than to full
      // opacity.
      this.colorAlpha = Color.alpha(color);
   }

   public void draw(Canvas canvas) {
      this.rect.set(this.getBounds());
      canvas.drawRoundRect(this.rect, (float) AutoSizeEtx.dp(2.0F), (float) AutoSizeEtx.dp(2.0F), this.paint);
      // The baseline sits 10 dp below the top, inside the 13 dp intrinsic height.
      canvas.drawText(this.text, this.rect.left + (float) AutoSizeEtx.dp(4.0F), this.rect.top + (float) AutoSizeEtx.dp(10.0F), this.textPaint);
   }

   public void setAlpha(int alpha) {
      if (this.lastAlpha != alpha) {
         // Scales the color's own alpha: with colorAlpha 128 and alpha 127, 128 × 127/255 = 63.75,
         // which is truncated to 63.
         int a = (int) ((float) this.colorAlpha * ((float) alpha / 255.0F));
         this.paint.setAlpha(a);
         this.textPaint.setAlpha(a);
         this.lastAlpha = alpha;
      }
   }

   public void setColorFilter(ColorFilter colorFilter) {
   }

   public int getOpacity() {
      // -2 is PixelFormat.TRANSLUCENT, since everything but the stroke and the text is
      // see-through.
      return -2;
   }

   public int getIntrinsicWidth() {
      return this.textWidth + AutoSizeEtx.dp(8.0F);
   }

   public int getIntrinsicHeight() {
      return AutoSizeEtx.dp(13.0F);
   }
}
