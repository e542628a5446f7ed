package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;

/**
 * A bar that reports an action just done (for example messages forwarded elsewhere) and hides
 * itself after a few seconds. showWithAction picks the text from the action code; the optional
 * actionRunnable runs when the bar hides on its own, cancelRunnable when the user taps it away.
 */
public class UndoView extends FrameLayout {

    /** Messages were forwarded: infoObject is the message count, infoObject2 the chat count. */
    public static final int ACTION_FWD_MESSAGES = 53;
    /** Chats were added to (removed from) a folder: infoObject is the chat count, infoObject2 the folder. */
    public static final int ACTION_ADDED_TO_FOLDER = 20, ACTION_REMOVED_FROM_FOLDER = 21;

    private static final long SHOW_DURATION = 5000;

    private final TextView textView;
    private int currentAction = -1;
    private Runnable currentActionRunnable;
    private Runnable currentCancelRunnable;
    private final Runnable hideRunnable = () -> hide(true);

    public UndoView(Context context) {
        super(context);
        setBackgroundColor(0xee262628);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        int pad = AndroidUtilities.dp(12);
        textView.setPadding(pad, pad, pad, pad);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        setOnClickListener(v -> hide(false));
        setVisibility(GONE);
    }

    public void showWithAction(long did, int action, Object infoObject) {
        showWithAction(did, action, infoObject, null, null, null);
    }

    /**
     * Shows the bar for action; an action it has no text for is ignored (its runnable still runs
     * at once, so the caller's work is not lost).
     */
    public void showWithAction(long did, int action, Object infoObject, Object infoObject2, Runnable actionRunnable, Runnable cancelRunnable) {
        CharSequence text = textFor(did, action, infoObject, infoObject2);
        hide(true);
        if (text == null) {
            if (actionRunnable != null) {
                actionRunnable.run();
            }
            return;
        }
        currentAction = action;
        currentActionRunnable = actionRunnable;
        currentCancelRunnable = cancelRunnable;
        textView.setText(text);
        setVisibility(VISIBLE);
        postDelayed(hideRunnable, SHOW_DURATION);
    }

    private static CharSequence textFor(long did, int action, Object infoObject, Object infoObject2) {
        if (action == ACTION_FWD_MESSAGES) {
            int messages = infoObject instanceof Integer ? (Integer) infoObject : 1;
            int chats = infoObject2 instanceof Integer ? (Integer) infoObject2 : 1;
            return BulletinFactory.forwardedText(chats, did, messages);
        }
        if ((action == ACTION_ADDED_TO_FOLDER || action == ACTION_REMOVED_FROM_FOLDER) && infoObject2 instanceof MessagesController.DialogFilter) {
            String folder = ((MessagesController.DialogFilter) infoObject2).name;
            return LocaleController.formatString(action == ACTION_ADDED_TO_FOLDER ? R.string.FilterChatsAdded : R.string.FilterChatsRemoved, infoObject, folder);
        }
        return null;
    }

    /** The action code on screen, -1 while hidden. */
    public int getCurrentAction() {
        return currentAction;
    }

    /** Hides the bar; apply runs the action's runnable, otherwise its cancel runnable runs. */
    public void hide(boolean apply) {
        removeCallbacks(hideRunnable);
        if (getVisibility() != VISIBLE && currentAction == -1) {
            return;
        }
        Runnable run = apply ? currentActionRunnable : currentCancelRunnable;
        currentAction = -1;
        currentActionRunnable = null;
        currentCancelRunnable = null;
        setVisibility(GONE);
        if (run != null) {
            run.run();
        }
    }
}
