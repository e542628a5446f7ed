/*
 * Shows one bold, left-aligned line of text as a header that fills the width its parent gives it
 * and grows in height to fit its text.
 */
package ui.invite;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmerex.common.AutoSizeEtx;

import app.ui2.LayoutParamsFactory;

import org.telegram.group.R;
import org.telegram.messenger.AndroidUtilities;

public class InfoTextView extends FrameLayout {

    public TextView label;

    public InfoTextView(Context context) {
        super(context);
        label = new TextView(context);
        label.setTextColor(getResources().getColor(R.color.windowBackgroundWhiteBlackText));
        // Unit 0 means pixels, so the size is the pixel value that AndroidUtilities.dp returns for
        // 16.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(16));
        label.setGravity(Gravity.LEFT);
        label.setPadding(0, AutoSizeEtx.dp(10), 0, AutoSizeEtx.dp(10));
        label.getPaint().setFakeBoldText(true);
        label.getPaint().setStrokeWidth(1.2f);
        addView(label, LayoutParamsFactory.createFrameGravityMargins(-2, -2, Gravity.LEFT, 0, 8, 0, 0));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        // Width becomes exact at the parent's size, while the unspecified height lets the view
        // take the label's height, its padding and the 8 dp top margin.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public void setText(String text) {
        label.setText(text);
    }

}
