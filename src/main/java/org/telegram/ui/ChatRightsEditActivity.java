package org.telegram.ui;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.ChatObject;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;

import java.util.ArrayList;

/**
 * A user's admin rights in a channel or supergroup: one switch per right (a channel's posting and
 * editing, a group's banning and pinning) and a custom title. Done hands the rights to the
 * delegate (the list that opened it sends them); Dismiss admin hands none.
 */
public class ChatRightsEditActivity extends HandlerHostFragment {

    /** Hears the rights chosen: rights 1 an admin with rightsAdmin, 0 no admin. */
    public interface ChatRightsEditActivityDelegate {
        void didSetRights(int rights, TLRPC.TL_chatAdminRights rightsAdmin, TLRPC.TL_chatBannedRights rightsBanned, String rank);
    }

    private static final int ID_DISMISS = 100;
    private static final int[] CHANNEL_RIGHTS = {1, 2, 3, 4, 6, 8};
    private static final int[] GROUP_RIGHTS = {1, 4, 5, 6, 7, 8};
    private static final int[] RIGHT_NAMES = {0, R.string.EditAdminChangeInfo, R.string.EditAdminPostMessages, R.string.EditAdminEditMessages,
            R.string.EditAdminDeleteMessages, R.string.EditAdminBanUsers, R.string.EditAdminAddUsers, R.string.EditAdminPinMessages, R.string.EditAdminAddAdmins};

    public final long userId;
    public final long chatId;
    public final TLRPC.TL_chatAdminRights adminRights = new TLRPC.TL_chatAdminRights();
    private final boolean wasAdmin;
    private final String currentRank;
    private ChatRightsEditActivityDelegate delegate;
    public EditTextBoldCursor rankField;

    public ChatRightsEditActivity(long userId, long chatId, TLRPC.TL_chatAdminRights rightsAdmin, String rank) {
        super(R.string.ChatRightsTitle);
        this.userId = userId;
        this.chatId = chatId;
        this.wasAdmin = rightsAdmin != null;
        this.currentRank = rank;
        if (rightsAdmin != null) {
            for (int right = 1; right < RIGHT_NAMES.length; right++) {
                setRight(adminRights, right, getRight(rightsAdmin, right));
            }
        } else {
            for (int right : CHANNEL_RIGHTS) {
                setRight(adminRights, right, right != 8);
            }
            for (int right : GROUP_RIGHTS) {
                setRight(adminRights, right, right != 8);
            }
        }
    }

    public void setDelegate(ChatRightsEditActivityDelegate delegate) {
        this.delegate = delegate;
    }

    static boolean getRight(TLRPC.ChatAdminRights r, int right) {
        switch (right) {
            case 1: return r.change_info;
            case 2: return r.post_messages;
            case 3: return r.edit_messages;
            case 4: return r.delete_messages;
            case 5: return r.ban_users;
            case 6: return r.invite_users;
            case 7: return r.pin_messages;
            default: return r.add_admins;
        }
    }

    static void setRight(TLRPC.ChatAdminRights r, int right, boolean value) {
        switch (right) {
            case 1: r.change_info = value; break;
            case 2: r.post_messages = value; break;
            case 3: r.edit_messages = value; break;
            case 4: r.delete_messages = value; break;
            case 5: r.ban_users = value; break;
            case 6: r.invite_users = value; break;
            case 7: r.pin_messages = value; break;
            default: r.add_admins = value; break;
        }
    }

    private int[] rightsShown() {
        return ChatObject.isChannelAndNotMegaGroup(getMessagesController().getChat(chatId)) ? CHANNEL_RIGHTS : GROUP_RIGHTS;
    }

    @Override
    public View createView(Context context) {
        rankField = field(context, LocaleController.getString(R.string.EditAdminRank), false, currentRank == null ? "" : currentRank);
        View view = super.createView(context);
        addDoneItem(() -> done(true));
        return view;
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        TLRPC.User user = getMessagesController().getUser(userId);
        items.add(UItem.asHeader(user != null ? ContactsController.formatName(user.first_name, user.last_name) : String.valueOf(userId)));
        for (int right : rightsShown()) {
            items.add(UItem.asCheck(right, LocaleController.getString(RIGHT_NAMES[right])).setChecked(getRight(adminRights, right)));
        }
        items.add(UItem.asShadow(null));
        items.add(UItem.asCustom(rankField));
        if (wasAdmin) {
            items.add(UItem.asShadow(null));
            items.add(UItem.asButton(ID_DISMISS, LocaleController.getString(R.string.EditAdminDismiss)));
        }
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == ID_DISMISS) {
            done(false);
        } else if (item.id > 0 && item.id < RIGHT_NAMES.length) {
            setRight(adminRights, item.id, !getRight(adminRights, item.id));
            listView.adapter.update(true);
        }
    }

    /** The rights chosen (admin) or none go to the delegate, and the screen closes. */
    void done(boolean admin) {
        TLRPC.TL_chatAdminRights rights = new TLRPC.TL_chatAdminRights();
        for (int right : rightsShown()) {
            setRight(rights, right, admin && getRight(adminRights, right));
        }
        if (delegate != null) {
            delegate.didSetRights(admin ? 1 : 0, rights, null, admin ? rankField.getText().toString().trim() : "");
        }
        finishFragment();
    }

    @Override
    ThemeDescription.ThemeDescriptionDelegate themeDelegate() {
        return new ChatRightsThemeDelegate(this);
    }

    public static void onThemeColorSet(ChatRightsEditActivity activity) {
        rebind(activity);
    }
}
