package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;

/**
 * New channel (argument "step" 0): its name and an optional description. Done sends
 * channels.createChannel and opens the new channel in place of this screen.
 */
public class ChannelCreateActivity extends BaseFragment {

    private static final int DONE = 1;

    private EditTextBoldCursor nameField;
    private EditTextBoldCursor descriptionField;
    private boolean creating;

    public ChannelCreateActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setTitle(LocaleController.getString("NewChannel", R.string.NewChannel));
        actionBar.createMenu().addItem(DONE, LocaleController.getString("Create", R.string.Create));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE) {
                    createChannel();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        layout.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(12), AndroidUtilities.dp(20), 0);
        nameField = field(context, LocaleController.getString("EnterChannelName", R.string.EnterChannelName), false);
        layout.addView(nameField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        descriptionField = field(context, LocaleController.getString("DescriptionPlaceholder", R.string.DescriptionPlaceholder), true);
        layout.addView(descriptionField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0));
        return fragmentView = layout;
    }

    private EditTextBoldCursor field(Context context, String hint, boolean multiline) {
        EditTextBoldCursor field = new EditTextBoldCursor(context);
        field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        field.setHint(hint);
        field.setSingleLine(!multiline);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | (multiline ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
        field.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        field.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        return field;
    }

    private void createChannel() {
        String title = nameField.getText().toString().trim();
        if (title.isEmpty()) {
            AndroidUtilities.shakeViewSpring(nameField);
            return;
        }
        if (creating) {
            return;
        }
        creating = true;
        TLRPC.TL_channels_createChannel req = new TLRPC.TL_channels_createChannel();
        req.title = title;
        req.about = descriptionField.getText().toString().trim();
        req.broadcast = true;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.Updates) {
                getMessagesController().processUpdates((TLRPC.Updates) response, false);
            }
            AndroidUtilities.runOnUIThread(() -> {
                creating = false;
                if (error != null || !(response instanceof TLRPC.Updates) || ((TLRPC.Updates) response).chats.isEmpty()) {
                    AlertsCreator.processError(currentAccount, error, this, req);
                    return;
                }
                TLRPC.Chat chat = ((TLRPC.Updates) response).chats.get(0);
                presentFragment(ChatActivity.of(-chat.id), true);
            });
        });
    }

    @Override
    public java.util.ArrayList<ThemeDescription> getThemeDescriptions() {
        java.util.ArrayList<ThemeDescription> descriptions = new java.util.ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new ChannelCreateThemeDelegate(this), Theme.key_windowBackgroundWhite));
        return descriptions;
    }

    /** After a theme colour changed: the page and both fields take the new colours. */
    public static void refreshTheme(ChannelCreateActivity activity) {
        if (activity.fragmentView != null) {
            activity.fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        }
        for (EditTextBoldCursor field : new EditTextBoldCursor[]{activity.nameField, activity.descriptionField}) {
            if (field != null) {
                field.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                field.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
            }
        }
    }
}
