package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;

import java.util.ArrayList;

/**
 * The type of a channel or supergroup ("chat_id" argument): public, with a username others find it
 * by (t.me/username), or private. Done checks the username (channels.checkUsername) and sets it
 * (channels.updateUsername; private sets none); a refusal such as USERNAME_OCCUPIED shows.
 */
public class ChatEditTypeActivity extends HandlerHostFragment {

    private static final int ID_PUBLIC = 1;
    private static final int ID_PRIVATE = 2;

    public long chatId;
    public TLRPC.Chat currentChat;
    public boolean isPrivate;
    public EditTextBoldCursor usernameField;
    private boolean saving;

    public ChatEditTypeActivity(Bundle args) {
        super(R.string.ChatEditTypeTitle);
        arguments = args;
    }

    @Override
    public boolean onFragmentCreate() {
        chatId = arguments == null ? 0 : arguments.getLong("chat_id", 0);
        currentChat = getMessagesController().getChat(chatId);
        if (!ChatObject.isChannel(currentChat)) {
            return false;
        }
        isPrivate = !ChatObject.isPublic(currentChat);
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        usernameField = field(context, LocaleController.getString(R.string.ChatEditTypeLinkHint), false, currentChat.username == null ? "" : currentChat.username);
        usernameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        View view = super.createView(context);
        addDoneItem(() -> save());
        return view;
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        items.add(UItem.asRadio(ID_PUBLIC, LocaleController.getString(R.string.TypePublic)).setChecked(!isPrivate));
        items.add(UItem.asRadio(ID_PRIVATE, LocaleController.getString(R.string.TypePrivate)).setChecked(isPrivate));
        items.add(UItem.asShadow(null));
        if (!isPrivate) {
            items.add(UItem.asHeader(LocaleController.getString(R.string.ChatEditTypePublicLink)));
            items.add(UItem.asCustom(usernameField));
            items.add(UItem.asShadow(LocaleController.getString(R.string.ChatEditTypeLinkHelp)));
        }
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == ID_PUBLIC || item.id == ID_PRIVATE) {
            isPrivate = item.id == ID_PRIVATE;
            listView.adapter.update(true);
        }
    }

    /** Done: the username (none when private) is checked, then set; the screen closes once the server took it. */
    public void save() {
        String username = isPrivate ? "" : usernameField.getText().toString().trim();
        if (saving || username.equals(currentChat.username == null ? "" : currentChat.username)) {
            if (!saving) {
                finishFragment();
            }
            return;
        }
        saving = true;
        if (username.isEmpty()) {
            updateUsername(username);
            return;
        }
        TLRPC.TL_channels_checkUsername check = new TLRPC.TL_channels_checkUsername();
        check.channel = getMessagesController().getInputChannel(chatId);
        check.username = username;
        getConnectionsManager().sendRequest(check, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                saving = false;
                AlertsCreator.processError(currentAccount, error, this, check);
            } else {
                updateUsername(username);
            }
        }));
    }

    private void updateUsername(String username) {
        TLRPC.TL_channels_updateUsername req = new TLRPC.TL_channels_updateUsername();
        req.channel = getMessagesController().getInputChannel(chatId);
        req.username = username;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            saving = false;
            if (error != null) {
                AlertsCreator.processError(currentAccount, error, this, req);
                return;
            }
            currentChat.username = username.isEmpty() ? null : username;
            getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, MessagesController.UPDATE_MASK_NAME);
            finishFragment();
        }));
    }

    @Override
    ThemeDescription.ThemeDescriptionDelegate themeDelegate() {
        return new ChatEditTypeThemeDelegate(this);
    }

    public static void onThemeColorSet(ChatEditTypeActivity activity) {
        rebind(activity);
    }
}
