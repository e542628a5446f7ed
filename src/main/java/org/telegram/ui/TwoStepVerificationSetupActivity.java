/*
 * Sets a new two-step password: an intro for an account without one (TYPE_INTRO, or
 * TYPE_EMAIL_CONFIRM when a recovery email is still unconfirmed), then the new password twice and
 * a hint, sent with account.updatePasswordSettings under the account's new_algo. Changing an
 * existing password (TYPE_ENTER_FIRST) starts at the password step and proves the old one with
 * the hash TwoStepVerificationActivity accepted.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class TwoStepVerificationSetupActivity extends BaseFragment {

    public static final int TYPE_ENTER_FIRST = 0;
    public static final int TYPE_EMAIL_CONFIRM = 5;
    public static final int TYPE_INTRO = 6;

    private final int currentType;
    private final TLRPC.account_Password currentPassword;
    private byte[] currentPasswordHash;
    private CodeFieldLayout form;
    private String firstPassword;

    public TwoStepVerificationSetupActivity(int type, TLRPC.account_Password password) {
        currentType = type;
        currentPassword = password;
    }

    /** The proof of the current password, needed when one is set already. */
    public void setCurrentPasswordHash(byte[] hash) {
        currentPasswordHash = hash;
    }

    @Override
    public View createView(Context context) {
        CodeFieldLayout.setUpActionBar(this, actionBar, LocaleController.getString(R.string.TwoStepVerification));
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        form = new CodeFieldLayout(context, false);
        frame.addView(form, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        if (currentType == TYPE_INTRO || currentType == TYPE_EMAIL_CONFIRM) {
            showIntro();
        } else {
            showNewPassword();
        }
        return fragmentView = frame;
    }

    private void showIntro() {
        String info = LocaleController.getString(R.string.SetAdditionalPasswordInfo);
        if (currentType == TYPE_EMAIL_CONFIRM && currentPassword.email_unconfirmed_pattern != null) {
            info += "\n\n" + LocaleController.formatString(R.string.EmailPasswordConfirmText, currentPassword.email_unconfirmed_pattern);
        }
        form.setStep(LocaleController.getString(R.string.TwoStepVerification), info, null, text -> showNewPassword());
        form.field.setVisibility(View.GONE);
        form.button.setText(LocaleController.getString(R.string.SetAdditionalPassword));
    }

    private void showNewPassword() {
        form.field.setVisibility(View.VISIBLE);
        form.button.setText(LocaleController.getString(R.string.Continue));
        form.setStep(LocaleController.getString(R.string.EnterPassword), LocaleController.getString(R.string.CreatePasswordInfo),
                LocaleController.getString(R.string.EnterPassword), text -> {
                    if (text.isEmpty()) {
                        form.showError(LocaleController.getString(R.string.PasswordEmpty));
                        return;
                    }
                    firstPassword = text;
                    showReEnter();
                });
    }

    private void showReEnter() {
        form.setStep(LocaleController.getString(R.string.ReEnterPassword), LocaleController.getString(R.string.ReEnterPasswordInfo),
                LocaleController.getString(R.string.ReEnterPassword), text -> {
                    if (!text.equals(firstPassword)) {
                        showNewPassword();
                        form.setInfo(LocaleController.getString(R.string.PasswordDoNotMatch), true);
                        return;
                    }
                    showHint();
                });
    }

    private void showHint() {
        form.field.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        form.setStep(LocaleController.getString(R.string.PasswordHint), LocaleController.getString(R.string.PasswordHintInfo),
                LocaleController.getString(R.string.PasswordHint), text -> {
                    if (text.equals(firstPassword)) {
                        form.showError(LocaleController.getString(R.string.PasswordAsHintError));
                        return;
                    }
                    send(text);
                });
    }

    private void send(String hint) {
        if (!TwoStepVerificationActivity.canHandleCurrentPassword(currentPassword, false)) {
            form.showError(LocaleController.getString(R.string.UpdateAppAlert));
            return;
        }
        TLRPC.TL_account_updatePasswordSettings req = new TLRPC.TL_account_updatePasswordSettings();
        if (currentPassword.has_password) {
            TLRPC.TL_inputCheckPasswordSRP srp = new TLRPC.TL_inputCheckPasswordSRP();
            srp.M1 = currentPasswordHash;
            req.password = srp;
        } else {
            req.password = new TLRPC.TL_inputCheckPasswordEmpty();
        }
        req.new_settings = new TLRPC.TL_account_passwordInputSettings();
        req.new_settings.new_algo = currentPassword.new_algo;
        req.new_settings.new_password_hash = TwoStepVerificationActivity.getPasswordHash(currentPassword.new_algo, firstPassword);
        req.new_settings.hint = hint;
        form.button.setEnabled(false);
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            form.button.setEnabled(true);
            if (error == null) {
                AndroidUtilities.hideKeyboard(form.field);
                getNotificationCenter().postNotificationName(NotificationCenter.didSetOrRemoveTwoStepPassword);
                finishFragment();
            } else {
                form.showError(error.text);
            }
        }));
    }
}
