/*
 * Shows a single left-aligned bold heading inside a FrameLayout, and setText forwards text to that
 * label. onMeasure makes the frame take the full width it is offered while its height grows to fit
 * the label, its vertical padding and its top margin.
 */
package ui.invite;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.widget.LayoutParamsFactory;

import org.telegram.group.R;
import org.telegram.messenger.AndroidUtilities;

public class LabelView extends FrameLayout {

	private TextView label;

	public LabelView(Context context) {
		super(context);
		label = new TextView(context);
		label.setTextColor(getResources().getColor(R.color.windowBackgroundWhiteBlackText));
		// The size unit is pixels, so the 16 dp figure converted by AndroidUtilities.dp is applied
		// as is.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(16));
		label.setGravity(Gravity.LEFT);
		label.setPadding(0, AutoSizeEtx.dp(10), 0, AutoSizeEtx.dp(10));
		label.getPaint().setFakeBoldText(true);
		label.getPaint().setStrokeWidth(1.2f);
		addView(label, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 8, 0, 0));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
		// A 0-size UNSPECIFIED height drops the parent's height limit, so the frame becomes as
		// tall as its child needs.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setText(String string) {
		label.setText(string);
	}
}
