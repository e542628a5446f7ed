/*
 * Runs a server request that must carry a two-step password (SRP) proof, and recovers from
 * password errors by showing the password screen and sending again. Callers give either a request
 * builder that turns an SRP proof into a method at once, or a writeable callback that hands the
 * method over later. init sends the method and, on a password error, re-enters itself with the SRP
 * that the password screen's delegate supplies. One RequestScope is shared by every round: it
 * stops late callbacks after the flow ends and runs the cleanup at most once. The listener gets
 * the final response or non-password error, along with the SRP that was sent.
 */
package org.telegram.ui.Wallet;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerex.common.MainEntranceHelper;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLMethod;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.TwoStepVerificationActivity;
import org.telegram.ui.TwoStepVerificationSetupActivity;

public class PasswordRequest {

    /**
     * One instance spans every retry of a single flow. Every asynchronous callback in init checks
     * finished first, so replies that arrive after the flow ended are ignored.
     */
    public static final class RequestScope {
        final Runnable cleanup;
        /**
         * Set only by close and never cleared, so the flow cannot restart once it has ended.
         */
        boolean finished;
        /**
         * Set just before the result goes to the listener. finishFragment then destroys the
         * password screen, and this flag keeps that screen's onFragmentDestroy from closing the
         * scope before the listener has run.
         */
        boolean delivering;

        public RequestScope(Runnable cleanup) {
            this.cleanup = cleanup;
        }

        /**
         * Safe to call again: a second call does nothing, so the several closing paths (screen
         * destroyed, error, finally after delivery) never run cleanup twice.
         */
        public void close() {
            if (!finished) {
                finished = true;
                if (cleanup != null) {
                    cleanup.run();
                }
            }
        }

        /**
         * Each password screen built here ends the flow when it is destroyed outside delivery, for
         * example when the user backs out. When the scope has no cleanup, destroying the screen
         * leaves the scope open.
         */
        public TwoStepVerificationActivity passwordFragment() {
            TwoStepVerificationActivity activity;
            activity = new TwoStepVerificationActivity() {
                @Override
                public void onFragmentDestroy() {
                    if (cleanup != null && !delivering) {
                        close();
                    }
                    super.onFragmentDestroy();
                }
            };
            return activity;
        }
    }

    /**
     * One round of the flow. srp and activity are null on the first round. Later rounds pass the
     * SRP computed on the password screen, and pass that screen as activity so it can be finished
     * on success.
     */
    private static <Result extends TLObject> void init(
        int account,
        Utilities.CallbackReturn<TLRPC.InputCheckPasswordSRP, TLMethod<Result>> request,
        Utilities.Callback2<TLRPC.InputCheckPasswordSRP, Utilities.Callback<TLMethod<Result>>> writeable,
        TLRPC.InputCheckPasswordSRP srp,
        TwoStepVerificationActivity activity,
        Utilities.Callback3<Result, TLRPC.TL_error, TLRPC.InputCheckPasswordSRP> listener,
        boolean inSheet,
        boolean postponed,
        RequestScope scope)
    {
        // Stops a round that a delegate or reload starts after the flow has already ended.
        if (scope.finished) return;
        BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
        // Dialogs and the password screen both need a live fragment on top. Without one the flow
        // ends and cleanup runs.
        if (lastFragment == null || lastFragment.getContext() == null) {
            scope.close();
            return;
        }
        final Activity parentActivity = lastFragment.getParentActivity();
        TLRPC.User user = UserConfig.getInstance(account).getCurrentUser();
        if (parentActivity == null || user == null) {
            scope.close();
            return;
        }
        // When postponed is set, the progress dialog appears only after 250 ms, so fast replies
        // never flash it. When postponed is false it is never shown, but dismiss is still called
        // on every reply.
        final AlertDialog progressDialog = new AlertDialog(lastFragment.getContext(), 3);
        if (postponed) {
            progressDialog.showDelayed(250);
        }
        // Receives the built method. A null method means the caller chose not to send, so the flow
        // ends.
        Utilities.Callback<TLMethod<Result>> passwordCallback = method -> {
            if (scope.finished || method == null) {
                progressDialog.dismiss();
                scope.close();
                return;
            }

            // The executor argument posts the reply onto the UI thread, so all the views and
            // fragments below are touched on that thread.
            ConnectionsManager.getInstance(account).sendRequestTyped(method, AndroidUtilities::runOnUIThread, (response, error) -> {
                progressDialog.dismiss();
                if (scope.finished) return;
                if (error != null) {
                    // These errors mean the account has no password, or the password or session is
                    // too new. The password state is reloaded to decide whether to ask for the
                    // password or explain why the action is blocked.
                    if ("PASSWORD_MISSING".equals(error.text) || error.text.startsWith("PASSWORD_TOO_FRESH_") || error.text.startsWith("SESSION_TOO_FRESH_")) {
                        if (activity != null) {
                            // Only the spinner on an open password screen is hidden. The screen
                            // stays open while the state reloads.
                            activity.needHideProgress();
                        }
                        ConnectionsManager.getInstance(account).sendRequestTyped(new TL_account.getPassword(), AndroidUtilities::runOnUIThread, (password, error12) -> {
                            if (scope.finished) return;
                            // A new password screen opens only when the account has a password
                            // and the request lacked the proof. Every other case reaches the
                            // setup or explanation dialog below.
                            if (error12 == null && password.has_password && "PASSWORD_MISSING".equals(error.text)) {
                                TwoStepVerificationActivity fragment = scope.passwordFragment();
                                fragment.setCurrentAccount(account);
                                // The delegate re-enters init with the same scope and flags, and
                                // passes this new screen as activity. Cancel state and cleanup
                                // therefore carry across retries, and success finishes this
                                // screen.
                                fragment.setDelegate(1, tworequest -> init(
                                    account, request, writeable, tworequest, fragment,
                                    listener, inSheet, postponed, scope));
                                fragment.setPassword(password);
                                // The top fragment is looked up again because the stack may have
                                // changed while getPassword was in flight.
                                BaseFragment safeLastFragment = MainEntranceHelper.getSafeLastFragment();
                                if (safeLastFragment == null || safeLastFragment.getContext() == null) {
                                    scope.close();
                                    return;
                                }
                                // In a sheet the screen slides in from the left with nested
                                // scrolling off. Otherwise it is pushed as a normal fragment.
                                if (inSheet) {
                                    BaseFragment.BottomSheetParams params = new BaseFragment.BottomSheetParams();
                                    params.transitionFromLeft = true;
                                    params.allowNestedScroll = false;
                                    safeLastFragment.showAsSheet(fragment, params);
                                } else {
                                    safeLastFragment.presentFragment(fragment);
                                }
                                return;
                            }

                            // The scope closes before the dialog is built, so cleanup runs and the
                            // listener is never called on this path.
                            scope.close();
                            // The dialog is a title, an intro paragraph and two bulleted rows. In
                            // RTL the text is added before the dot and the dot is right-aligned,
                            // so the bullet sits on the right.
                            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                            builder.setTitle(LocaleController.getString(R.string.EditAdminTransferAlertTitle));

                            LinearLayout linearLayout = new LinearLayout(parentActivity);
                            linearLayout.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(2), AndroidUtilities.dp(24), 0);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            builder.setView(linearLayout);

                            TextView messageTextView = new TextView(parentActivity);
                            ThemeBind.textColor(messageTextView, Theme.key_dialogTextBlack);
                            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            messageTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
                            messageTextView.setText(AndroidUtilities.replaceTags(LocaleController.getString(R.string.WithdrawChannelAlertText)));
                            linearLayout.addView(messageTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

                            LinearLayout linearLayout2 = new LinearLayout(parentActivity);
                            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.addView(linearLayout2, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 11f, 0f, 0f));

                            ImageView dotImageView = new ImageView(parentActivity);
                            dotImageView.setImageResource(R.drawable.list_circle);
                            // Puts an 11 dp gap on the dot's side that faces the text, and 9 dp on
                            // top to line the dot up with the first text line.
                            dotImageView.setPadding(LocaleController.isRTL ? AndroidUtilities.dp(11) : 0, AndroidUtilities.dp(9), LocaleController.isRTL ? 0 : AndroidUtilities.dp(11), 0);
                            ThemeBind.colorFilter(dotImageView, Theme.key_dialogTextBlack, PorterDuff.Mode.MULTIPLY);

                            messageTextView = new TextView(parentActivity);
                            ThemeBind.textColor(messageTextView, Theme.key_dialogTextBlack);
                            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            messageTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
                            messageTextView.setText(AndroidUtilities.replaceTags(LocaleController.getString(R.string.EditAdminTransferAlertText1)));
                            if (LocaleController.isRTL) {
                                linearLayout2.addView(messageTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                                linearLayout2.addView(dotImageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT));
                            } else {
                                linearLayout2.addView(dotImageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
                                linearLayout2.addView(messageTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                            }

                            // Second bulleted row, built the same way as the first with the next
                            // string.
                            linearLayout2 = new LinearLayout(parentActivity);
                            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.addView(linearLayout2, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 11f, 0f, 0f));

                            dotImageView = new ImageView(parentActivity);
                            dotImageView.setImageResource(R.drawable.list_circle);
                            dotImageView.setPadding(LocaleController.isRTL ? AndroidUtilities.dp(11) : 0, AndroidUtilities.dp(9), LocaleController.isRTL ? 0 : AndroidUtilities.dp(11), 0);
                            ThemeBind.colorFilter(dotImageView, Theme.key_dialogTextBlack, PorterDuff.Mode.MULTIPLY);

                            messageTextView = new TextView(parentActivity);
                            ThemeBind.textColor(messageTextView, Theme.key_dialogTextBlack);
                            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            messageTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
                            messageTextView.setText(AndroidUtilities.replaceTags(LocaleController.getString(R.string.EditAdminTransferAlertText2)));
                            if (LocaleController.isRTL) {
                                linearLayout2.addView(messageTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                                linearLayout2.addView(dotImageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT));
                            } else {
                                linearLayout2.addView(dotImageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
                                linearLayout2.addView(messageTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                            }

                            // With no password set, the dialog offers to open password setup or
                            // cancel. For the "too fresh" errors it adds a third paragraph and
                            // offers only OK.
                            if ("PASSWORD_MISSING".equals(error.text)) {
                                builder.setPositiveButton(LocaleController.getString(R.string.EditAdminTransferSetPassword), (dialogInterface, which) -> lastFragment.presentFragment(new TwoStepVerificationSetupActivity(6, null)));
                                builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
                            } else {
                                messageTextView = new TextView(parentActivity);
                                ThemeBind.textColor(messageTextView, Theme.key_dialogTextBlack);
                                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                messageTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
                                messageTextView.setText(LocaleController.getString(R.string.EditAdminTransferAlertText3));
                                linearLayout.addView(messageTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 11f, 0f, 0f));

                                builder.setNegativeButton(LocaleController.getString(R.string.OK), null);
                            }
                            // The dialog is shown from the password screen if one is open, else
                            // from the fragment that was on top when this round began.
                            if (activity != null) {
                                activity.showDialog(builder.create());
                            } else {
                                lastFragment.showDialog(builder.create());
                            }
                        }, ConnectionsManager.RequestFlagWithoutLogin);
                    } else if ("SRP_ID_INVALID".equals(error.text)) {
                        // stale SRP parameters: reload the password state and retry
                        ConnectionsManager.getInstance(account).sendRequestTyped(new TL_account.getPassword(), AndroidUtilities::runOnUIThread, (password, error1) -> {
                            if (scope.finished) return;
                            // A failed reload ends the flow quietly: cleanup runs and the listener
                            // gets nothing.
                            if (error1 != null) {
                                scope.close();
                                return;
                            }

                            // A retry reuses the open password screen. On the first round, where
                            // there is none, a new screen is created and presented only after its
                            // preload finishes.
                            TwoStepVerificationActivity twoStep = activity;
                            if (twoStep == null) {
                                twoStep = scope.passwordFragment();
                                TwoStepVerificationActivity fragment = twoStep;
                                twoStep.setCurrentAccount(account);
                                twoStep.setDelegate(1, tworequest -> init(
                                    account, request, writeable, tworequest, fragment,
                                    listener, inSheet, postponed, scope));
                                twoStep.preload(() -> {
                                    BaseFragment safeLastFragment = MainEntranceHelper.getSafeLastFragment();
                                    // Checked after preload because the user may have cancelled
                                    // while it ran, and then the screen must not appear.
                                    if (scope.finished) return;
                                    if (safeLastFragment == null) {
                                        scope.close();
                                        return;
                                    }
                                    if (inSheet) {
                                        BaseFragment.BottomSheetParams params = new BaseFragment.BottomSheetParams();
                                        params.transitionFromLeft = true;
                                        params.allowNestedScroll = false;
                                        safeLastFragment.showAsSheet(fragment, params);
                                    } else {
                                        safeLastFragment.presentFragment(fragment);
                                    }
                                });
                            }

                            // The fresh password state is loaded into the screen and a new SRP is
                            // derived from it. init then runs at once with that SRP and the same
                            // scope, without waiting for the delegate.
                            twoStep.setCurrentPasswordInfo(null, password);
                            TwoStepVerificationActivity.initPasswordNewAlgo(password);
                            init(account, request, writeable, twoStep.getNewSrpPassword(), twoStep, listener, inSheet, postponed, scope);
                        }, ConnectionsManager.RequestFlagWithoutLogin);
                    } else {
                        // Any other error is final and is delivered to the listener like a
                        // success. The order matters: delivering is set before finishFragment so
                        // the screen's destroy hook does not close the scope early, and finally
                        // closes the scope even if the listener throws.
                        scope.delivering = true;
                        try {
                            if (activity != null) {
                                activity.needHideProgress();
                                activity.finishFragment();
                            }
                            listener.run(response, error, srp);
                        } finally {
                            scope.close();
                        }
                    }
                } else {
                    // Success path, same order as above: set delivering, finish the password
                    // screen, call the listener, then close so cleanup runs after the listener.
                    scope.delivering = true;
                    try {
                        if (activity != null) {
                            activity.needHideProgress();
                            activity.finishFragment();
                        }
                        listener.run(response, error, srp);
                    } finally {
                        scope.close();
                    }
                }
            });
        };

        // Every open overload passes exactly one of request and writeable. request builds the
        // method synchronously; writeable may call passwordCallback later, or not at all.
        if (request != null) {
            passwordCallback.run(request.run(srp));
        } else if (writeable != null) {
            writeable.run(srp, passwordCallback);
        }
    }

    /**
     * Defaults: full-screen password screen, delayed progress dialog, no cleanup.
     */
    public static <Result extends TLObject> void open(
        int account,
        Utilities.CallbackReturn<TLRPC.InputCheckPasswordSRP, TLMethod<Result>> request,
        Utilities.Callback3<Result, TLRPC.TL_error, TLRPC.InputCheckPasswordSRP> listener)
    {
        open(account, request, listener, false, true);
    }

    public static <Result extends TLObject> void open(
        int account,
        Utilities.CallbackReturn<TLRPC.InputCheckPasswordSRP, TLMethod<Result>> request,
        Utilities.Callback3<Result, TLRPC.TL_error, TLRPC.InputCheckPasswordSRP> listener,
        boolean inSheet,
        boolean postponed)
    {
        // The first round sends without an SRP and without a password screen. The server's
        // password error is what brings the screen up.
        init(account, request, null, null, null, listener, inSheet, postponed, new RequestScope(null));
    }

    public static <Result extends TLObject> void open(
        int account,
        Utilities.Callback2<TLRPC.InputCheckPasswordSRP, Utilities.Callback<TLMethod<Result>>> writeable,
        Utilities.Callback3<Result, TLRPC.TL_error, TLRPC.InputCheckPasswordSRP> listener,
        boolean inSheet,
        boolean postponed)
    {
        // Same as the request overload, but the caller builds the method asynchronously and passes
        // it to the given callback.
        init(account, null, writeable, null, null, listener, inSheet, postponed, new RequestScope(null));
    }

    public static <Result extends TLObject> void open(
        int account,
        Utilities.CallbackReturn<TLRPC.InputCheckPasswordSRP, TLMethod<Result>> request,
        Utilities.Callback3<Result, TLRPC.TL_error, TLRPC.InputCheckPasswordSRP> listener,
        boolean inSheet,
        boolean postponed,
        Runnable cleanup)
    {
        // cleanup runs at most once: after the listener on delivery, or when the flow ends early
        // through cancel, a missing fragment, or a failed reload.
        init(account, request, null, null, null, listener, inSheet, postponed, new RequestScope(cleanup));
    }

    public static <Result extends TLObject> void open(
        int account,
        Utilities.Callback2<TLRPC.InputCheckPasswordSRP, Utilities.Callback<TLMethod<Result>>> writeable,
        Utilities.Callback3<Result, TLRPC.TL_error, TLRPC.InputCheckPasswordSRP> listener,
        boolean inSheet,
        boolean postponed,
        Runnable cleanup)
    {
        init(account, null, writeable, null, null, listener, inSheet, postponed, new RequestScope(cleanup));
    }
}
