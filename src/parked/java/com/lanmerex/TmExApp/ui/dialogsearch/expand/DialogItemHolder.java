/*
 * Shows one search result as a row with a round avatar and a name, colouring the first occurrence
 * of the current query in the name when matchOriginType is 0. The constructor puts the avatar view
 * at the front of the row's LinearLayout and styles the name text view from the layout. onBindData
 * casts its data and passes it to bindDialogItem. The query comes from mDomainContext, which must
 * implement MessageExpandActivity.SearchQueryProvider.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.expand;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.SearchExt.SearchExtHelper;

public class DialogItemHolder extends BaseViewHolder {
    private AvatarDrawable avatarDrawable;
    private final BackupImageView avatarView;
    private final TextView nameView;

    public DialogItemHolder(View itemView) {
        super(itemView);
        itemView.setBackgroundResource(R.color.windowBackgroundWhite);
        // itemView must be a LinearLayout. Index 0 puts the 48 by 48 dp avatar before the layout's
        // existing children, centred vertically.
        avatarView = new BackupImageView(itemView.getContext());
        ((LinearLayout) itemView).addView(avatarView, 0, LayoutHelper.createLinear(48, 48, Gravity.CENTER_VERTICAL));
        avatarView.setRoundRadius(AndroidUtilities.dp(17.0f));
        nameView = itemView.findViewById(R.id.message_name);
        // The size unit is pixels, so dp converts 16 for the screen density.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(16.0f));
        nameView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        // One drawable is reused across binds, and each bind resets it through setInfo.
        avatarDrawable = new AvatarDrawable();

    }

    public void bindDialogItem(SearchExtHelper.DialogSearchItem item) {
        // The super call reaches the base method rather than this class's override, so it does not
        // loop back here.
        super.onBindData(item);
        if (item.searchObject instanceof TLRPC.Chat) {
            avatarDrawable.setInfo(item.searchObject);
            avatarView.setForUserOrChat(item.searchObject, avatarDrawable);
        } else if (item.searchObject instanceof TLRPC.User) {
            avatarDrawable.setInfo((TLRPC.User) item.searchObject);
            avatarView.setForUserOrChat(item.searchObject, avatarDrawable);
        } else {
            // Results that are neither a Chat nor a User get a placeholder drawable with id 0 and
            // no name.
            avatarDrawable.setInfo(0L, null, null);
            avatarView.setImageDrawable(avatarDrawable);
        }

        // A ClassCastException is thrown if the domain context does not provide the query.
        String query = ((MessageExpandActivity.SearchQueryProvider)mDomainContext).getSearchQuery();
        if (item.matchOriginType ==0){
            SpannableString spannable = new SpannableString(item.searchName);
            // indexOf is case-sensitive and finds only the first match. For example, the name
            // "Team Alpha" with the query "Alpha" gives i = 5, so characters 5 up to 10 are
            // coloured.
            int i = item.searchName.indexOf(query);
            // Highlight the matched part of the name
            if (i>=0 && !query.isEmpty()){
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(),R.color.windowBackgroundWhiteValueText)),i,i+query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            nameView.setText(spannable);
        }else {
            // Other match types show the name without highlighting.
            nameView.setText(item.searchName);
        }
    }

    @Override
    public void onBindData(Object data) {
        bindDialogItem((SearchExtHelper.DialogSearchItem)data);
    }
}
