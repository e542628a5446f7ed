/*
 * Binds a dialog search result to a list row: a round 48dp avatar is inserted as the row's first
 * child, and the name is shown with the first occurrence of the current query tinted. The query
 * comes from the holder's domain context, which must implement
 * MessageExpandActivity.QueryProvider. The adapter's generic onBindData path and direct
 * bindSearchItem calls both end in the same binding code.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.expand;

import android.text.Spannable;
import android.text.SpannableString;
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

public class DialogSearchViewHolder extends BaseViewHolder {

    public final BackupImageView avatarView;

    public final TextView nameView;

    public AvatarDrawable avatarDrawable;

    /**
     * itemView must be a LinearLayout that holds a TextView with id message_name, or the cast or
     * the lookup fails. The avatar goes in at index 0 so it sits before the name, and one drawable
     * is created here and reused for every bind.
     */
    public DialogSearchViewHolder(View itemView) {
        super(itemView);
        itemView.setBackgroundResource(R.color.windowBackgroundWhite);
        avatarView = new BackupImageView(itemView.getContext());
        ((LinearLayout) itemView).addView(avatarView, 0, LayoutHelper.createLinear(48, 48, Gravity.CENTER_VERTICAL));
        avatarView.setRoundRadius(AndroidUtilities.dp(17));
        nameView = itemView.findViewById(R.id.message_name);
        // dp(16) already returns pixels, so the unit is PX and the size ignores the user's font
        // scale.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(16));
        nameView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        avatarDrawable = new AvatarDrawable();
    }

    public void bindSearchItem(SearchExtHelper.DialogSearchItem item) {
        super.onBindData(item);

        // Chats and users load their photo with the drawable as placeholder. Any other object
        // resets the drawable to empty info, so a recycled row does not keep the previous entry's
        // avatar.
        if (item.searchObject instanceof TLRPC.Chat) {
            avatarDrawable.setInfo(item.searchObject);
            avatarView.setForUserOrChat(item.searchObject, avatarDrawable);
        }else if (item.searchObject instanceof TLRPC.User){
            avatarDrawable.setInfo((TLRPC.User)item.searchObject);
            avatarView.setForUserOrChat(item.searchObject, avatarDrawable);
        } else {
            avatarDrawable.setInfo(0L, null, null);
            avatarView.setImageDrawable(avatarDrawable);
        }
        String query = ((MessageExpandActivity.QueryProvider)mDomainContext).getQuery();
        if (item.matchOriginType == 0 && item.searchName != null) {

            // Highlight the matched part of the name
            SpannableString string = new SpannableString(item.searchName);

            // indexOf is case-sensitive and only the first match is tinted. For example, name
            // "Team Chat" with query "Chat" gives index 5 and a span over 5..9. An empty query
            // would match at 0, so it is excluded.
            int index = item.searchName.indexOf(query);
            if (index >= 0 && !query.isEmpty()){
                string.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.windowBackgroundWhiteValueText)), index,index + query.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            nameView.setText(string);
        } else {
            nameView.setText(item.searchName);
        }
    }

    @Override
    public void onBindData(Object data) {
        SearchExtHelper.DialogSearchItem dialogSearchItem = (SearchExtHelper.DialogSearchItem) data;
        bindSearchItem(dialogSearchItem);
    }
}
