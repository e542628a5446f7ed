/*
 * A loading spinner laid over a page's own content view while it works: show and showWithMessage
 * put one overlay (found again by its tag, so a second show keeps the one already there) on top of
 * the given view, which swallows touches; dismiss takes it away. Calls come on the UI thread.
 */
package dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public final class LoadingDialog {

    private static final String TAG = "dialog.LoadingDialog";

    private LoadingDialog() {
    }

    public static void show(View host) {
        showWithMessage(host, null);
    }

    public static void showWithMessage(View host, String message) {
        if (!(host instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) host;
        View overlay = group.findViewWithTag(TAG);
        if (overlay == null) {
            FrameLayout frame = new FrameLayout(host.getContext());
            frame.setTag(TAG);
            frame.setClickable(true);
            frame.setBackgroundColor(0x33000000);
            LinearLayout box = new LinearLayout(host.getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            box.addView(new ProgressBar(host.getContext()));
            TextView text = new TextView(host.getContext());
            text.setVisibility(View.GONE);
            box.addView(text);
            frame.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            group.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlay = frame;
        }
        TextView text = (TextView) ((LinearLayout) ((FrameLayout) overlay).getChildAt(0)).getChildAt(1);
        text.setText(message);
        text.setPadding(0, AndroidUtilities.dp(8), 0, 0);
        text.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    public static void dismiss(View host) {
        if (!(host instanceof ViewGroup)) {
            return;
        }
        View overlay = host.findViewWithTag(TAG);
        if (overlay != null) {
            ((ViewGroup) host).removeView(overlay);
        }
    }
}
