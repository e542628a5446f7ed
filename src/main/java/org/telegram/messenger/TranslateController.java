package org.telegram.messenger;

import com.lanmerex.language.DialogsTranslateController;
import com.lanmerex.language.TranslationManager;

/**
 * A dialog's translation switches as the chat screen sets them: whether its messages are shown
 * translated (kept by the account's DialogsTranslateController) and whether that turns on by itself
 * for the dialog's new messages (auto, kept in the account's settings).
 */
public class TranslateController {

    private final int currentAccount;

    public TranslateController(int account) {
        currentAccount = account;
    }

    private DialogsTranslateController dialogs() {
        return TranslationManager.dialogsTranslateOf(currentAccount);
    }

    /** Shows the dialog translated (on) or in its own language; notify: the chat hears of it. */
    public void setDialogTranslate(long dialogId, boolean on, boolean notify) {
        if (dialogs().isDialogTranslating(dialogId) != on) {
            dialogs().setDialogTranslating(dialogId, on);
        }
    }

    /** Whether the dialog is translated by itself from now on. */
    public void setDialogTranslateAuto(long dialogId, boolean auto, boolean notify) {
        MessagesController.getMainSettings(currentAccount).edit().putBoolean("translate_auto_" + dialogId, auto).apply();
    }

    /** Whether the dialog is shown translated now. */
    public boolean getDialogTranslateState(long dialogId) {
        return dialogs().isDialogTranslating(dialogId);
    }

    /** The language the dialog is translated to (its own choice, else the stored target). */
    public String getChatTranslateLanguage(long dialogId) {
        return dialogs().getTargetLanguage(dialogId);
    }
}
