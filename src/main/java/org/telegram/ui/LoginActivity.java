/*
 * The sign-in screen of an account: the phone number goes to auth.sendCode, the code that came
 * back goes to auth.signIn, and when the account has a two-step password the password view checks
 * it with auth.checkPassword. The signed-in user becomes the account's user (UserConfig) and the
 * screen is replaced by the chat list. While a request is on its way the next button turns round
 * (updateLoginButtonAnimation). Each attempt is reported through LoginAnalytics (its steps and their
 * results, login_success once the account is in) and LoginFlowTracker (login_start, the pages,
 * login_end); on the code step the demo numbers fetch their code from the backend's SMS box
 * (VerifyCodeController, PhoneNumManager) and go on by themselves.
 */
package org.telegram.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.TransformableLoginButtonView;

import java.util.ArrayList;

import app.analytics4.AnalyticsReporter;
import app.util2.UnbanHelper;
import com.lanmerex.common.MainEntranceHelper;
import com.lanmerex.login.autologin.PhoneNumManager;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import launch.ILaunchActivity;
import login.LoginAnalytics;
import login.LoginFlowTracker;
import login.verify.VerifyCodeController;

public class LoginActivity extends BaseFragment {

    private static final int STEP_PHONE = 0;
    private static final int STEP_CODE = 1;
    private static final int STEP_PASSWORD = 2;

    private FrameLayout container;
    private CodeFieldLayout form;
    private TransformableLoginButtonView nextButton;
    private LoginActivityPasswordView passwordView;
    private ValueAnimator buttonAnimator;

    private int step = STEP_PHONE;
    private boolean waiting;
    private String phone;
    private String phoneCodeHash;
    private TLRPC.account_Password password;

    private LoginAnalytics analytics;
    private final LoginFlowTracker flowTracker = new LoginFlowTracker();
    private long flowId;
    private CoroutineScope scope;
    private VerifyCodeController verifyCodeController;

    /** Signs in the account shown now. */
    public LoginActivity() {
        super();
    }

    /** Signs in the given account slot (adding an account from the settings). */
    public LoginActivity(int account) {
        super();
        currentAccount = account;
    }

    @Override
    public View createView(Context context) {
        if (analytics == null) {
            analytics = new LoginAnalytics(currentAccount, null);
            flowTracker.setAccountId(currentAccount);
            flowId = flowTracker.startFlow("phone");
        }
        actionBar.setTitle(LocaleController.getString(R.string.YourPhone));
        container = new FrameLayout(context);
        container.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        form = new CodeFieldLayout(context, true);
        form.removeView(form.button);
        nextButton = new TransformableLoginButtonView(context);
        nextButton.setText(LocaleController.getString(R.string.Continue));
        nextButton.setOnClickListener(v -> form.field.onEditorAction(EditorInfo.IME_ACTION_DONE));
        form.addView(nextButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0, 24, 0, 0));
        container.addView(form, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        fragmentView = container;
        showStep(step);
        return fragmentView;
    }

    private void showStep(int newStep) {
        step = newStep;
        if (newStep == STEP_PHONE) {
            actionBar.setTitle(LocaleController.getString(R.string.YourPhone));
            form.setStep(LocaleController.getString(R.string.YourPhone), LocaleController.getString(R.string.StartText),
                    LocaleController.getString(R.string.PhoneNumberHint), this::sendCode);
            form.field.setInputType(InputType.TYPE_CLASS_PHONE);
            analytics.setScreen("login_start_page_view");
            flowTracker.recordPage(flowId, "phone_input");
        } else if (newStep == STEP_CODE) {
            actionBar.setTitle(LocaleController.getString(R.string.YourCode));
            form.setStep(LocaleController.getString(R.string.YourCode), LocaleController.formatString(R.string.SentAppCode, "+" + phone),
                    LocaleController.getString(R.string.CodeHint), this::signIn);
            form.field.setInputType(InputType.TYPE_CLASS_NUMBER);
            analytics.setScreen("login_inapp_code_page_view");
            flowTracker.recordPage(flowId, "code_input");
            startAutoCode();
        } else {
            actionBar.setTitle(LocaleController.getString(R.string.LoginPassword));
            container.removeView(form);
            passwordView = new LoginActivityPasswordView(container.getContext());
            container.addView(passwordView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            analytics.setScreen("login_twostep_page_view");
            flowTracker.recordPage(flowId, "password_input");
        }
    }

    /** A demo number's code comes from the backend's SMS box and is sent on at once. */
    private void startAutoCode() {
        if (scope == null) {
            scope = CoroutineScopeKt.MainScope();
            verifyCodeController = new VerifyCodeController(scope);
        }
        verifyCodeController.setCallback(this::onAutoCode);
        verifyCodeController.startCodeCountdown(phone);
        PhoneNumManager.INSTANCE.setAutoLoginListener(this::onAutoCode);
        PhoneNumManager.INSTANCE.getVerifyCode(phone);
    }

    private void onAutoCode(String code) {
        if (step != STEP_CODE || fragmentView == null) {
            return;
        }
        form.field.setText(code);
        signIn(code);
    }

    private void stopAutoCode() {
        if (verifyCodeController != null) {
            verifyCodeController.cancelCountdown();
        }
        PhoneNumManager.INSTANCE.release();
    }

    private void sendCode(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        if (waiting) {
            return;
        }
        if (digits.length() < 5) {
            form.showError(LocaleController.getString(R.string.InvalidPhoneNumber));
            return;
        }
        TLRPC.TL_auth_sendCode req = new TLRPC.TL_auth_sendCode();
        req.phone_number = digits;
        setWaiting(true);
        LoginAnalytics.PendingEvent event = analytics.startLogin("phone", AnalyticsReporter.PhoneCountryResolver.resolveCountryCode(digits));
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            setWaiting(false);
            analytics.onSentCodeType(event, response instanceof TLRPC.TL_auth_sentCode ? ((TLRPC.TL_auth_sentCode) response).type : null,
                    error, response instanceof TLRPC.TL_auth_sentCode);
            if (error != null) {
                flowTracker.recordError(flowId, "send_code", error.text, error.code);
            }
            if (response instanceof TLRPC.TL_auth_sentCode) {
                phone = digits;
                phoneCodeHash = ((TLRPC.TL_auth_sentCode) response).phone_code_hash;
                showStep(STEP_CODE);
            } else if (error != null && "PHONE_NUMBER_UNOCCUPIED".equals(error.text)) {
                form.showError(LocaleController.getString(R.string.PhoneNumberUnoccupied));
            } else if (error != null && "PHONE_NUMBER_INVALID".equals(error.text)) {
                form.showError(LocaleController.getString(R.string.InvalidPhoneNumber));
            } else if (error != null && "PHONE_NUMBER_BANNED".equals(error.text)) {
                showBannedAlert();
            } else if (error != null) {
                form.showError(error.text);
            }
        }));
    }

    private void signIn(String code) {
        if (waiting) {
            return;
        }
        if (code.isEmpty()) {
            form.showError(LocaleController.getString(R.string.InvalidCode));
            return;
        }
        TLRPC.TL_auth_signIn req = new TLRPC.TL_auth_signIn();
        req.phone_number = phone;
        req.phone_code_hash = phoneCodeHash;
        req.phone_code = code;
        setWaiting(true);
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            setWaiting(false);
            if (error != null && !"SESSION_PASSWORD_NEEDED".equals(error.text)) {
                flowTracker.recordError(flowId, "sign_in", error.text, error.code);
            }
            if (response instanceof TLRPC.TL_auth_authorization) {
                onAuthSuccess((TLRPC.TL_auth_authorization) response);
            } else if (error != null && "SESSION_PASSWORD_NEEDED".equals(error.text)) {
                loadPassword();
            } else if (error != null && ("PHONE_CODE_INVALID".equals(error.text) || "PHONE_CODE_EMPTY".equals(error.text))) {
                form.showError(LocaleController.getString(R.string.InvalidCode));
            } else if (error != null && "PHONE_CODE_EXPIRED".equals(error.text)) {
                showStep(STEP_PHONE);
                form.setInfo(LocaleController.getString(R.string.CodeExpired), true);
            } else if (error != null) {
                form.showError(error.text);
            }
        }));
    }

    /** Fetches the account's password settings (its salt and hint) and asks for the password. */
    private void loadPassword() {
        setWaiting(true);
        getConnectionsManager().sendRequest(new TLRPC.TL_account_getPassword(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            setWaiting(false);
            if (response instanceof TLRPC.account_Password) {
                password = (TLRPC.account_Password) response;
                showStep(STEP_PASSWORD);
            } else if (error != null) {
                form.showError(error.text);
            }
        }));
    }

    /** The account is signed in: it gets the user, and the program's home takes this screen's place. */
    private void onAuthSuccess(TLRPC.TL_auth_authorization authorization) {
        stopAutoCode();
        analytics.onUserIdSet(authorization.user.id, authorization.user.phone);
        UserConfig userConfig = UserConfig.getInstance(currentAccount);
        userConfig.setCurrentUser(authorization.user);
        userConfig.loginTime = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
        userConfig.saveConfig(true);
        getMessagesController().putUser(authorization.user, false);
        getContactsController().loadContacts(false, 0);
        analytics.onAccountLoggedIn(currentAccount);
        flowTracker.finishWithResult(flowId, "success", null, true);
        // The app config refresh that launch left pending for want of an activated account.
        com.lanmerex.config.AppConfig.Companion.getInstance().updateOnNetwork(true, null);
        if (form != null) {
            AndroidUtilities.hideKeyboard(form.field);
        }
        if (currentAccount != UserConfig.selectedAccount && getParentActivity() instanceof ILaunchActivity) {
            ((ILaunchActivity) getParentActivity()).switchToAccount(currentAccount, true);
        } else {
            presentFragment(MainEntranceHelper.newHomeFragment(), true);
        }
    }

    private void setWaiting(boolean value) {
        waiting = value;
        if (nextButton == null || step == STEP_PASSWORD) {
            return;
        }
        if (buttonAnimator != null) {
            buttonAnimator.cancel();
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) nextButton.getLayoutParams();
        int width = form.getWidth() - form.getPaddingLeft() - form.getPaddingRight();
        int height = AndroidUtilities.dp(48);
        int duration = 150;
        buttonAnimator = ValueAnimator.ofFloat(0, 1);
        buttonAnimator.setDuration(duration);
        buttonAnimator.addUpdateListener(new LoginButtonAnimatorListener(this, width, height, layoutParams,
                layoutParams.topMargin, layoutParams.bottomMargin, layoutParams.topMargin, nextButton,
                nextButton.getTransformProgress(), layoutParams.bottomMargin, value ? 1f : 0f, duration));
        buttonAnimator.start();
    }

    /**
     * One frame of the next button's change: the transform progress goes from startFraction to
     * endFraction, the width from the wide button's startWidth to a circle of startHeight, and the
     * margins from their start to their end values over the animation's duration. At rest as the
     * wide button it fills the row again.
     */
    public static void updateLoginButtonAnimation(LoginActivity activity, int startWidth, int startHeight,
            ViewGroup.MarginLayoutParams layoutParams, int startMarginTop, int startMarginBottom, int endMarginTop,
            TransformableLoginButtonView buttonView, float startFraction, int endMarginBottom, float endFraction,
            int duration, ValueAnimator animator) {
        float t = animator.getAnimatedFraction();
        float progress = startFraction + (endFraction - startFraction) * t;
        buttonView.setTransformProgress(progress);
        if (progress == 0 || startWidth <= 0) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = (int) (startWidth + (startHeight - startWidth) * progress);
        }
        layoutParams.height = startHeight;
        layoutParams.topMargin = (int) (startMarginTop + (endMarginTop - startMarginTop) * t);
        layoutParams.bottomMargin = (int) (startMarginBottom + (endMarginBottom - startMarginBottom) * t);
        buttonView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onBackPressed() {
        if (step != STEP_PHONE && !waiting) {
            if (passwordView != null) {
                container.removeView(passwordView);
                passwordView = null;
                container.addView(form, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            }
            stopAutoCode();
            showStep(STEP_PHONE);
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void onFragmentDestroy() {
        if (buttonAnimator != null) {
            buttonAnimator.cancel();
        }
        stopAutoCode();
        if (scope != null) {
            CoroutineScopeKt.cancel(scope, null);
        }
        if (analytics != null) {
            flowTracker.finish(flowId, "exit", flowTracker.getPage());
            analytics.finish();
        }
        super.onFragmentDestroy();
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new LoginThemeDelegate(this), Theme.key_windowBackgroundWhite));
        return descriptions;
    }

    /** Paints the screen in the current theme's colours after a theme change. */
    public static void onDidSetColor(LoginActivity activity) {
        if (activity.container == null) {
            return;
        }
        activity.container.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        for (CodeFieldLayout layout : new CodeFieldLayout[]{activity.form, activity.passwordView}) {
            if (layout != null) {
                layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                layout.titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                layout.field.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                layout.field.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
            }
        }
        activity.nextButton.updateColors();
        activity.nextButton.setTransformProgress(activity.nextButton.getTransformProgress());
    }

    /**
     * The two-step password step: the password's hash under the account's salt goes to
     * auth.checkPassword, whose answer goes to onPasswordRequestDone.
     */
    public class LoginActivityPasswordView extends CodeFieldLayout {

        public LoginActivityPasswordView(Context context) {
            super(context, false);
            String hint = password.hint == null || password.hint.isEmpty()
                    ? LocaleController.getString(R.string.LoginPassword) : password.hint;
            setStep(LocaleController.getString(R.string.YourPassword), LocaleController.getString(R.string.LoginPasswordText), hint, this::checkPassword);
        }

        private void checkPassword(String text) {
            if (waiting) {
                return;
            }
            if (text.isEmpty()) {
                showError(LocaleController.getString(R.string.PasswordEmpty));
                return;
            }
            if (!TwoStepVerificationActivity.canHandleCurrentPassword(password, true)) {
                showError(LocaleController.getString(R.string.UpdateAppAlert));
                return;
            }
            TLRPC.TL_inputCheckPasswordSRP check = new TLRPC.TL_inputCheckPasswordSRP();
            check.M1 = TwoStepVerificationActivity.getPasswordHash(password.current_algo, text);
            TLRPC.TL_auth_checkPassword req = new TLRPC.TL_auth_checkPassword();
            req.password = check;
            waiting = true;
            ConnectionsManager connectionsManager = getConnectionsManager();
            long requestTime = SystemClock.elapsedRealtime();
            connectionsManager.sendRequest(req, new LoginPasswordRequestDelegate(this, true, currentAccount,
                    connectionsManager, analytics, analytics.startEvent("login_twostep_result"), requestTime));
        }

        /**
         * The answer to auth.checkPassword, on the UI thread: success signs the account in; a wrong
         * password empties the field for another try. With rememberPassword a refusal for another
         * reason keeps what was typed. Answers for another account or a closed screen are dropped.
         * The check's pending event gets its result (login_twostep_result).
         */
        public static void onPasswordRequestDone(LoginActivityPasswordView view, boolean rememberPassword, int account,
                ConnectionsManager connectionsManager, LoginAnalytics analytics, LoginAnalytics.PendingEvent event,
                long requestTime, TLObject response, TLRPC.TL_error error) {
            AndroidUtilities.runOnUIThread(() -> {
                LoginActivity activity = view.owner();
                activity.waiting = false;
                analytics.finishEventWithSuccess(event, error, response instanceof TLRPC.TL_auth_authorization);
                if (error != null) {
                    activity.flowTracker.recordError(activity.flowId, "check_password", error.text, error.code);
                }
                FileLog.d("login: password check answered in " + (SystemClock.elapsedRealtime() - requestTime) + " ms");
                if (account != activity.currentAccount || activity.passwordView != view) {
                    return;
                }
                if (response instanceof TLRPC.TL_auth_authorization) {
                    activity.onAuthSuccess((TLRPC.TL_auth_authorization) response);
                } else if (error != null && "PASSWORD_HASH_INVALID".equals(error.text)) {
                    view.showError(LocaleController.getString(R.string.PasswordInvalid));
                } else if (error != null && rememberPassword) {
                    view.setInfo(error.text, true);
                } else if (error != null) {
                    view.showError(error.text);
                }
            });
        }

        private LoginActivity owner() {
            return LoginActivity.this;
        }
    }

    /** A banned number: the alert's Help button opens the backend's unban help page in the web page (UnbanHelper). */
    private void showBannedAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString(R.string.AppName));
        builder.setMessage(LocaleController.getString(R.string.BannedPhoneNumber));
        builder.setPositiveButton(LocaleController.getString(R.string.OK), null);
        builder.setNeutralButton(LocaleController.getString(R.string.BannedPhoneHelp), (dialog, which) -> UnbanHelper.Companion.openUnbanHelper(getParentActivity()));
        showDialog(builder.create());
    }
}
