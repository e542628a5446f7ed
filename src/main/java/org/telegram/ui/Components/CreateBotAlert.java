package org.telegram.ui.Components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.EditTextCell;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

/**
 * A new bot from a sheet: its name, its username (ending in "bot") and Create, which asks the
 * server (bots.createBot) and hands the new bot to the callback.
 */
public class CreateBotAlert {

    public static final int NAME_MAX = 64, USERNAME_MAX = 32;

    /** Shows the sheet; callback gets the created bot. */
    public static BottomSheet show(Context context, Theme.ResourcesProvider resourcesProvider, Utilities.Callback<TLRPC.User> callback) {
        BottomSheet sheet = new BottomSheet(context, true, resourcesProvider);
        String[] texts = {"", ""};
        int[] counts = {USERNAME_MAX};
        int[] state = {0};
        boolean[] done = {false};
        EditTextCell nameCell = new EditTextCell(context, LocaleController.getString(R.string.BotName), NAME_MAX, resourcesProvider);
        EditTextCell usernameCell = new EditTextCell(context, LocaleController.getString(R.string.BotUsername), NAME_MAX, resourcesProvider);
        ButtonWithCounterView button = new ButtonWithCounterView(context, resourcesProvider);
        button.setText(LocaleController.getString(R.string.Create));
        Runnable updateButton = () -> button.setEnabled(!texts[0].trim().isEmpty() && !texts[1].trim().isEmpty());
        EditTextCell[] cells = {nameCell, usernameCell};
        for (int i = 0; i < cells.length; i++) {
            int field = i;
            cells[i].editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    texts[field] = s.toString();
                    if (field == 1) {
                        counts[0] = USERNAME_MAX - s.toString().trim().length();
                    }
                    updateButton.run();
                }
            });
        }
        button.setOnClickListener(v -> new BotCreateTask(texts, updateButton, usernameCell, counts, button, button.isEnabled(), 0, UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser(), state, done, callback, sheet, resourcesProvider, context).run());
        updateButton.run();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(nameCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        layout.addView(usernameCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        layout.addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 16, 8, 16, 16));
        sheet.setTitle(LocaleController.getString(R.string.CreateBot));
        sheet.setCustomView(layout);
        sheet.setOnDismissListener(() -> {
            if (state[0] != 0) {
                ConnectionsManager.getInstance(UserConfig.selectedAccount).cancelRequest(state[0], true);
            }
        });
        sheet.show();
        return sheet;
    }

    /**
     * Create (the button, when enabled, once at a time): a username longer than USERNAME_MAX
     * (counts[0], the characters left, below zero) or one the server refuses shakes the username
     * cell; the created bot goes to the callback and the sheet closes. type and user (the signed-in
     * user) are the sheet's; the request names neither.
     */
    public static void submitBotCreation(String[] texts, Runnable updateButton, EditTextCell usernameCell, int[] counts, ButtonWithCounterView button, boolean enabled, int type, TLRPC.User user, int[] state, boolean[] done, Utilities.Callback callback, BottomSheet sheet, Theme.ResourcesProvider resourcesProvider, Context context) {
        if (!enabled || done[0] || state[0] != 0) {
            return;
        }
        if (counts[0] < 0) {
            AndroidUtilities.shakeViewSpring(usernameCell);
            return;
        }
        TLRPC.TL_bots_createBot req = new TLRPC.TL_bots_createBot();
        req.name = texts[0].trim();
        req.username = texts[1].trim();
        button.setLoading(true);
        int account = UserConfig.selectedAccount;
        state[0] = ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            state[0] = 0;
            button.setLoading(false);
            if (response instanceof TLRPC.User) {
                done[0] = true;
                MessagesController.getInstance(account).putUser((TLRPC.User) response, false);
                callback.run(response);
                sheet.dismiss();
            } else {
                AndroidUtilities.shakeViewSpring(usernameCell);
                Toast.makeText(context, error == null ? LocaleController.getString(R.string.UnknownError) : error.text, Toast.LENGTH_SHORT).show();
                updateButton.run();
            }
        }));
    }
}
