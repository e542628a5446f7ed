/*
 * The local passcode lock: set a passcode (entered twice), or, when one is set, enter it to reach
 * the settings where it can be changed or turned off. The passcode is kept as the hex SHA-256 of
 * its digits in SharedConfig.passcodeHash (empty when off).
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PasscodeActivity extends BaseFragment {

    public static final int TYPE_MANAGE_CODE_SETTINGS = 0;
    public static final int TYPE_SETUP_CODE = 1;
    public static final int TYPE_ENTER_CODE_TO_MANAGE = 2;

    private static final int MIN_LENGTH = 4;

    private final int type;
    private CodeFieldLayout form;
    private String firstCode;

    public PasscodeActivity(int type) {
        this.type = type;
    }

    /** The screen the passcode entry opens: setting one up, or entering the one that is set. */
    public static BaseFragment determineOpenFragment() {
        SharedConfig.loadConfig();
        return new PasscodeActivity(SharedConfig.passcodeHash.isEmpty() ? TYPE_SETUP_CODE : TYPE_ENTER_CODE_TO_MANAGE);
    }

    private static String hashPasscode(String code) {
        try {
            return Utilities.bytesToHex(MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean checkPasscode(String code) {
        return !SharedConfig.passcodeHash.isEmpty() && SharedConfig.passcodeHash.equals(hashPasscode(code));
    }

    @Override
    public View createView(Context context) {
        CodeFieldLayout.setUpActionBar(this, actionBar, LocaleController.getString(R.string.Passcode));
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        if (type == TYPE_MANAGE_CODE_SETTINGS) {
            LinearLayout menu = new LinearLayout(context);
            menu.setOrientation(LinearLayout.VERTICAL);
            menu.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
            CodeFieldLayout.addRow(menu, LocaleController.getString(R.string.ChangePasscode), v -> presentFragment(new PasscodeActivity(TYPE_SETUP_CODE), true));
            CodeFieldLayout.addRow(menu, LocaleController.getString(R.string.DisablePasscode), v -> confirmTurnOff());
            frame.addView(menu, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        } else {
            form = new CodeFieldLayout(context, true);
            frame.addView(form, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            if (type == TYPE_SETUP_CODE) {
                showFirstEntry(null);
            } else {
                form.setStep(LocaleController.getString(R.string.EnterYourPasscode), LocaleController.getString(R.string.EnterYourPasscodeInfo),
                        LocaleController.getString(R.string.Passcode), code -> {
                            if (checkPasscode(code)) {
                                AndroidUtilities.hideKeyboard(form.field);
                                presentFragment(new PasscodeActivity(TYPE_MANAGE_CODE_SETTINGS), true);
                            } else {
                                form.showError(LocaleController.getString(R.string.PasscodeIncorrect));
                            }
                        });
            }
        }
        return fragmentView = frame;
    }


    private void showFirstEntry(String error) {
        form.setStep(LocaleController.getString(R.string.CreatePasscode), LocaleController.getString(R.string.CreatePasscodeInfo),
                LocaleController.getString(R.string.Passcode), code -> {
                    if (code.length() < MIN_LENGTH) {
                        form.showError(LocaleController.formatString(R.string.PasscodeTooShort, MIN_LENGTH));
                        return;
                    }
                    firstCode = code;
                    form.setStep(LocaleController.getString(R.string.ReEnterYourPasscode), LocaleController.getString(R.string.CreatePasscodeInfo),
                            LocaleController.getString(R.string.Passcode), this::confirmCode);
                });
        if (error != null) {
            form.setInfo(error, true);
        }
    }

    private void confirmCode(String code) {
        if (!code.equals(firstCode)) {
            showFirstEntry(LocaleController.getString(R.string.PasscodeDoNotMatch));
            return;
        }
        SharedConfig.passcodeHash = hashPasscode(code);
        SharedConfig.appLocked = false;
        SharedConfig.saveConfig();
        AndroidUtilities.hideKeyboard(form.field);
        presentFragment(new PasscodeActivity(TYPE_MANAGE_CODE_SETTINGS), true);
    }

    private void confirmTurnOff() {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString(R.string.DisablePasscode));
        builder.setMessage(LocaleController.getString(R.string.DisablePasscodeConfirmMessage));
        builder.setPositiveButton(LocaleController.getString(R.string.Disable), (dialog, which) -> {
            SharedConfig.passcodeHash = "";
            SharedConfig.appLocked = false;
            SharedConfig.saveConfig();
            finishFragment();
        });
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        showDialog(builder.create());
    }
}
