package org.telegram.ui.Components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.UserCell;
import org.telegram.ui.ProfileActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One exported invite link of a chat: the link (a tap copies it), "Share link" (the system share
 * sheet), then the users who joined through it; a tap on one opens that user's profile.
 */
public class InviteLinkBottomSheet extends BottomSheet {

    public static final int ROW_LINK = 0, ROW_SHARE = 1, ROW_FIRST_USER = 2;

    public final RecyclerListView listView;
    private final ArrayList<TLRPC.User> joined;

    /** users: the users who joined through the link, by id. */
    public InviteLinkBottomSheet(Context context, TLRPC.TL_chatInviteExported invite, TLRPC.ChatFull info, HashMap<Long, TLRPC.User> users, BaseFragment fragment, long chatId) {
        super(context, false, fragment == null ? null : fragment.getResourceProvider());
        joined = new ArrayList<>(users.values());
        setTitle(LocaleController.getString(R.string.InviteLink));
        listView = new RecyclerListView(context, resourcesProvider);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(new RecyclerListView.SelectionAdapter() {
            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                return true;
            }

            @Override
            public int getItemCount() {
                return ROW_FIRST_USER + joined.size();
            }

            @Override
            public int getItemViewType(int position) {
                return position < ROW_FIRST_USER ? 0 : 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = viewType == 0 ? new TextCell(context, resourcesProvider) : new UserCell(context, 6, 0, false);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new RecyclerListView.Holder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (position == ROW_LINK) {
                    ((TextCell) holder.itemView).setText(invite.link.replaceFirst("^https://", ""), true);
                } else if (position == ROW_SHARE) {
                    TextCell cell = (TextCell) holder.itemView;
                    cell.setText(LocaleController.getString(R.string.ShareLink), false);
                    cell.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
                } else {
                    ((UserCell) holder.itemView).setData(joined.get(position - ROW_FIRST_USER), null, null, 0);
                }
            }
        });
        listView.setOnItemClickListener(new InviteLinkItemClickListener(this, invite, users, info, context, chatId, fragment));
        setCustomView(listView);
    }

    /** A row tap: the link row copies the link, Share shares it, a user's row opens their profile. */
    public static void onItemClicked(InviteLinkBottomSheet sheet, TLRPC.TL_chatInviteExported invite, HashMap users, TLRPC.ChatFull chatFull, Context context, long chatId, BaseFragment fragment, View view, int position) {
        if (position == ROW_LINK) {
            AndroidUtilities.addToClipboard(invite.link);
            if (fragment != null) {
                BulletinFactory.of(fragment).createCopyLinkBulletin().show();
            }
        } else if (position == ROW_SHARE) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, invite.link);
            Intent chooser = Intent.createChooser(intent, LocaleController.getString(R.string.ShareLink));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } else if (view instanceof UserCell && fragment != null) {
            TLRPC.User user = (TLRPC.User) ((UserCell) view).getCurrentObject();
            MessagesController.getInstance(sheet.currentAccount).putUsers(new ArrayList<TLRPC.User>(users.values()), false);
            sheet.dismiss();
            fragment.presentFragment(ProfileActivity.of(user.id));
        }
    }
}
