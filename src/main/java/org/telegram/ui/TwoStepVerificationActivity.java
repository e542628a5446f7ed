/*
 * Two-step verification of an account that has a password: the password is asked for first
 * (checked with account.getPasswordSettings), then the password can be changed or turned off
 * (account.updatePasswordSettings). An account without a password is sent to
 * TwoStepVerificationSetupActivity instead. Every change is announced with
 * didSetOrRemoveTwoStepPassword, so screens that show the state load it again.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class TwoStepVerificationActivity extends BaseFragment {

    private TLRPC.account_Password currentPassword;
    /** The hash of the password the user entered, once the server accepted it. */
    private byte[] currentPasswordHash;
    private FrameLayout container;
    private CodeFieldLayout form;

    public void setPassword(TLRPC.account_Password password) {
        currentPassword = password;
    }

    /**
     * Whether this client knows how to use the account's password: with login only the current
     * one must be checkable; otherwise a new one must also be derivable.
     */
    public static boolean canHandleCurrentPassword(TLRPC.account_Password password, boolean login) {
        if (password == null) {
            return false;
        }
        boolean currentKnown = !password.has_password || password.current_algo instanceof TLRPC.TL_passwordKdfAlgoSHA256;
        if (login) {
            return currentKnown;
        }
        return currentKnown && password.new_algo instanceof TLRPC.TL_passwordKdfAlgoSHA256;
    }

    /** Adds the client's 32 random bytes to the server's salt of the algorithm for a new password. */
    public static void initPasswordNewAlgo(TLRPC.account_Password password) {
        if (password != null && password.new_algo instanceof TLRPC.TL_passwordKdfAlgoSHA256) {
            TLRPC.TL_passwordKdfAlgoSHA256 algo = (TLRPC.TL_passwordKdfAlgoSHA256) password.new_algo;
            byte[] salt = new byte[algo.salt.length + 32];
            System.arraycopy(algo.salt, 0, salt, 0, algo.salt.length);
            byte[] random = new byte[32];
            Utilities.random.nextBytes(random);
            System.arraycopy(random, 0, salt, algo.salt.length, 32);
            algo.salt = salt;
        }
    }

    /** SHA-256 over salt, password, salt; null for an algorithm this client does not know. */
    public static byte[] getPasswordHash(TLRPC.PasswordKdfAlgo algo, String password) {
        if (!(algo instanceof TLRPC.TL_passwordKdfAlgoSHA256)) {
            return null;
        }
        byte[] salt = ((TLRPC.TL_passwordKdfAlgoSHA256) algo).salt;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            digest.update(password.getBytes(StandardCharsets.UTF_8));
            digest.update(salt);
            return digest.digest();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        if (currentPassword == null) {
            getConnectionsManager().sendRequest(new TLRPC.TL_account_getPassword(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (response instanceof TLRPC.account_Password) {
                    currentPassword = (TLRPC.account_Password) response;
                    initPasswordNewAlgo(currentPassword);
                    update();
                }
            }));
        }
        return true;
    }

    @Override
    public View createView(Context context) {
        CodeFieldLayout.setUpActionBar(this, actionBar, LocaleController.getString(R.string.TwoStepVerification));
        container = new FrameLayout(context);
        container.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        fragmentView = container;
        update();
        return fragmentView;
    }

    private void update() {
        if (container == null || currentPassword == null) {
            return;
        }
        container.removeAllViews();
        Context context = container.getContext();
        if (currentPassword.has_password && currentPasswordHash == null) {
            form = new CodeFieldLayout(context, false);
            String hint = currentPassword.hint == null || currentPassword.hint.isEmpty()
                    ? LocaleController.getString(R.string.LoginPassword) : currentPassword.hint;
            form.setStep(LocaleController.getString(R.string.TwoStepVerificationPasswordTitle),
                    LocaleController.getString(R.string.TwoStepVerificationPasswordInfo), hint, this::checkPassword);
            container.addView(form, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            return;
        }
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        if (currentPassword.has_password) {
            CodeFieldLayout.addRow(menu, LocaleController.getString(R.string.ChangePassword), v -> {
                TwoStepVerificationSetupActivity fragment = new TwoStepVerificationSetupActivity(TwoStepVerificationSetupActivity.TYPE_ENTER_FIRST, currentPassword);
                fragment.setCurrentPasswordHash(currentPasswordHash);
                presentFragment(fragment, true);
            });
            CodeFieldLayout.addRow(menu, LocaleController.getString(R.string.TurnPasswordOff), v -> confirmTurnOff());
        } else {
            CodeFieldLayout.addRow(menu, LocaleController.getString(R.string.SetAdditionalPassword), v ->
                    presentFragment(new TwoStepVerificationSetupActivity(TwoStepVerificationSetupActivity.TYPE_INTRO, currentPassword), true));
        }
        container.addView(menu, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }


    private TLRPC.InputCheckPasswordSRP check(byte[] hash) {
        TLRPC.TL_inputCheckPasswordSRP srp = new TLRPC.TL_inputCheckPasswordSRP();
        srp.M1 = hash;
        return srp;
    }

    private void checkPassword(String password) {
        if (password.isEmpty()) {
            form.showError(LocaleController.getString(R.string.PasswordEmpty));
            return;
        }
        if (!canHandleCurrentPassword(currentPassword, true)) {
            form.showError(LocaleController.getString(R.string.UpdateAppAlert));
            return;
        }
        byte[] hash = getPasswordHash(currentPassword.current_algo, password);
        if (requestDelegate != null) {
            currentPasswordHash = hash;
            AndroidUtilities.hideKeyboard(form.field);
            requestDelegate.run(check(hash));
            return;
        }
        TLRPC.TL_account_getPasswordSettings req = new TLRPC.TL_account_getPasswordSettings();
        req.password = check(hash);
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                currentPasswordHash = hash;
                AndroidUtilities.hideKeyboard(form.field);
                update();
            } else if ("PASSWORD_HASH_INVALID".equals(error.text)) {
                form.showError(LocaleController.getString(R.string.PasswordInvalid));
            } else {
                form.showError(error.text);
            }
        }));
    }

    private void confirmTurnOff() {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString(R.string.TurnPasswordOff));
        builder.setMessage(LocaleController.getString(R.string.TurnPasswordOffQuestion));
        builder.setPositiveButton(LocaleController.getString(R.string.Disable), (dialog, which) -> turnOff());
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        showDialog(builder.create());
    }

    private void turnOff() {
        TLRPC.TL_account_updatePasswordSettings req = new TLRPC.TL_account_updatePasswordSettings();
        req.password = check(currentPasswordHash);
        req.new_settings = new TLRPC.TL_account_passwordInputSettings();
        req.new_settings.new_algo = new TLRPC.TL_passwordKdfAlgoUnknown();
        req.new_settings.new_password_hash = new byte[0];
        req.new_settings.hint = "";
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                getNotificationCenter().postNotificationName(NotificationCenter.didSetOrRemoveTwoStepPassword);
                finishFragment();
            } else if (getParentActivity() != null) {
                org.telegram.ui.Components.BulletinFactory.of(this).createErrorBulletin(error.text).show();
            }
        }));
    }

    // ---- request mode: the password asked for a request that needs it (PasswordRequest) ----

    private Utilities.Callback<TLRPC.InputCheckPasswordSRP> requestDelegate;

    /**
     * Request mode (type 1): the entered password goes to delegate as the check its request
     * carries, instead of being checked here and opening the password settings.
     */
    public void setDelegate(int type, Utilities.Callback<TLRPC.InputCheckPasswordSRP> delegate) {
        requestDelegate = delegate;
    }

    /** Loads the account's password state, then runs whenDone (also when that fails). */
    public void preload(Runnable whenDone) {
        getConnectionsManager().sendRequest(new TLRPC.TL_account_getPassword(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.account_Password) {
                currentPassword = (TLRPC.account_Password) response;
                initPasswordNewAlgo(currentPassword);
                update();
            }
            whenDone.run();
        }));
    }

    /** A fresh password state (a check went stale); hash null keeps the password entered last. */
    public void setCurrentPasswordInfo(byte[] hash, TLRPC.account_Password password) {
        if (hash != null) {
            currentPasswordHash = hash;
        }
        currentPassword = password;
    }

    /** The check of the password entered last, for the current state; null before one was entered. */
    public TLRPC.InputCheckPasswordSRP getNewSrpPassword() {
        return currentPasswordHash == null ? null : check(currentPasswordHash);
    }

    /** The request sent with the password has answered: the field takes input again. */
    public void needHideProgress() {
        if (form != null) {
            form.field.setEnabled(true);
        }
    }
}
