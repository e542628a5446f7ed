/*
 * Row for a dialog search result that shows an avatar and the result's name, coloring the current
 * query inside the name. The constructor inserts a 48dp round avatar view at the front of the
 * LinearLayout row and styles the name text. onBindData chooses the avatar source by the type of
 * searchObject, falling back to an empty placeholder drawable for other types. Highlighting
 * applies only when matchOriginType is 0; other match types show the plain name.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.expand;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.SuperViewHolder;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.SearchExt.SearchExtHelper;

public class TitleHolder extends SuperViewHolder<MessageExpandActivity.IHolderServer, SearchExtHelper.DialogSearchItem> {

    private AvatarDrawable avatarDrawable;
    private final BackupImageView avatar;
    private final TextView name;

    public TitleHolder(View itemView) {
        super(itemView);

        itemView.setBackgroundResource(R.color.bg_search_item);

        avatar = new BackupImageView(itemView.getContext());

        // The item view must be a LinearLayout, or this cast throws; index 0 puts the avatar
        // before the existing children.
        LinearLayout layout = (LinearLayout) itemView;
        layout.addView(avatar, 0, LayoutHelper.createLinear(48, 48, Gravity.CENTER_VERTICAL));

        avatar.setRoundRadius(AndroidUtilities.dp(17));

        name = itemView.findViewById(R.id.message_name);

        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is first converted from 16dp to
        // pixels.
        name.setTextSize(0, AndroidUtilities.dp(16));
        name.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));

        avatarDrawable = new AvatarDrawable();
    }

    @Override
    public void onBindData(SearchExtHelper.DialogSearchItem data) {
        super.onBindData(data);

        // Chats and users load their own avatar, and any other object gets an empty placeholder so
        // a recycled row shows no earlier image.
        if (data.searchObject instanceof TLRPC.Chat) {
            avatarDrawable.setInfo(data.searchObject);
            avatar.setForUserOrChat(data.searchObject, avatarDrawable);
        } else if (data.searchObject instanceof TLRPC.User) {
            avatarDrawable.setInfo((TLRPC.User) data.searchObject);
            avatar.setForUserOrChat(data.searchObject, avatarDrawable);
        } else {
            avatarDrawable.setInfo(0, null, null);
            avatar.setImageDrawable(avatarDrawable);
        }

        // The query comes from the holder's domain context, not from the bound item.
        String query = mDomainContext.getCurrentQuery();

        // highlight the query inside the name
        if (data.matchOriginType == 0) {

            // Only the first case-sensitive occurrence is colored: for the name "Alpha team" and
            // the query "team", index is 6 and the span covers 6 to 10.
            SpannableString name_span = new SpannableString(data.searchName);
            int index = data.searchName.indexOf(query);

            if (index >= 0) {
                name_span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.text_4577f7)),
                        index, index + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            name.setText(name_span);
        } else {
            // For other match types the name is shown without any highlight.
            name.setText(data.searchName);
        }
    }
}
