package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

import java.util.List;

/**
 * The chat's suggestion panel over the input, for inline bot results only: one row (title and
 * description) per result; a tap hands the result to the delegate's onMentionResultSelected. It
 * hides while it has no results. The delegate's default answers come from MentionsDelegateDefaults.
 */
public class MentionsContainerView extends LinearLayout {

    private final Delegate delegate;

    public MentionsContainerView(Context context, Delegate delegate) {
        super(context);
        this.delegate = delegate;
        setOrientation(VERTICAL);
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        setVisibility(View.GONE);
    }

    /** Shows these results as rows (none, or null: the panel hides). */
    public void setResults(List<TLRPC.BotInlineResult> results) {
        removeAllViews();
        if (results != null) {
            for (TLRPC.BotInlineResult result : results) {
                TextView row = new TextView(getContext());
                row.setText(result.description == null ? result.title : result.title + "\n" + result.description);
                row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                row.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                row.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(6), AndroidUtilities.dp(12), AndroidUtilities.dp(6));
                row.setOnClickListener(v -> delegate.onMentionResultSelected(result, true, 0));
                addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            }
        }
        setVisibility(getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public interface Delegate {
        default void onMentionDocumentSelected(TLRPC.TL_document document, String query, Object parent) {
            MentionsDelegateDefaults.onMentionDocumentSelected(this, document, query, parent);
        }

        default void onMentionResultSelected(TLRPC.BotInlineResult result, boolean userSelect, int startLength) {
            MentionsDelegateDefaults.onMentionResultSelected(this, result, userSelect, startLength);
        }

        default void onMentionTextChanged(String text) {
            MentionsDelegateDefaults.onMentionTextChanged(this, text);
        }
    }
}
