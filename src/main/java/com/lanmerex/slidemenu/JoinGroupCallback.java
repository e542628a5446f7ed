/*
 * Reacts to the result of loading a chat's messages before that chat is opened from the slide
 * menu. Either way it first runs the caller's runnable. On failure it shows a not-exist alert on
 * the top fragment of the activity's stack. On success it reuses or opens a ChatActivity for
 * dialogId. If a link was given, it then starts or joins that chat's group call a short time later
 * on the UI thread.
 */
package com.lanmerex.slidemenu;

import android.os.Bundle;
import android.view.ViewGroup;

import org.telegram.messenger.AccountInstance;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BotWebViewVibrationEffect;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.voip.VoIPHelper;

public class JoinGroupCallback implements MessagesController.MessagesLoadedCallback {
    public final LaunchActivity activity;
    public final Runnable runnable;
    public final String link;
    public final BaseFragment fragment;
    public final long dialogId;
    /**
     * When this is null, the chat opens at its main view, which allows the shake branch below.
     */
    public final Integer topicId;
    public final Bundle args;

    /**
     * The callback keeps only references to these values. It does no work until the controller
     * calls onError or onMessagesLoaded.
     */
    public JoinGroupCallback(final LaunchActivity activity, final Runnable runnable, final String link, final BaseFragment fragment, final long dialogId, final Integer topicId, final Bundle args) {
        this.activity = activity;
        this.runnable = runnable;
        this.link = link;
        this.fragment = fragment;
        this.dialogId = dialogId;
        this.topicId = topicId;
        this.args = args;
    }

    @Override
    public void onError() {
        // The top fragment is the last entry of the stack, so an empty stack would give index -1.
        // The isEmpty check prevents that.
        if (!this.activity.isFinishing() && !LaunchActivity.getFragmentStack(activity).isEmpty()) {
            AlertsCreator.showSimpleAlert(LaunchActivity.getFragmentStack(activity).get(LaunchActivity.getFragmentStack(activity).size() - 1), LocaleController.getString(org.telegram.messenger.R.string.JoinToGroupErrorNotExist));
        }
        // The runnable still runs after the alert. Any exception from it is only logged, so the
        // callback always finishes.
        try {
            this.runnable.run();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    @Override
    public void onMessagesLoaded(final boolean fromCache) {
        try {
            // The runnable runs before the activity check, so it runs even while the activity is
            // finishing.
            runnable.run();
        } catch (Exception e) {
            FileLog.e(e);
        }
        if (!activity.isFinishing()) {
            final BaseFragment chatFragment;
            // When a link is present and the current fragment already shows this dialog, the
            // fragment is reused. It is not shaken, and no new fragment is pushed.
            if (link != null && fragment instanceof ChatActivity && ((ChatActivity) fragment).getDialogId() == dialogId) {
                chatFragment = fragment;
            } else if (fragment instanceof ChatActivity && ((ChatActivity) fragment).getDialogId() == dialogId && topicId == null) {
                // The chat is already open: shake it to signal that
                chatFragment = fragment;
                AndroidUtilities.shakeViewSpring(((ChatActivity) fragment).getChatListView(), 5);
                BotWebViewVibrationEffect.APP_ERROR.vibrate();
                ViewGroup viewGroup = (ViewGroup) ((ChatActivity) fragment).getChatActivityEnterView();
                for (int a = 0; a < viewGroup.getChildCount(); a++) {
                    AndroidUtilities.shakeViewSpring(viewGroup.getChildAt(a), 5);
                }
                viewGroup = ((ChatActivity) fragment).getActionBar();
                for (int a = 0; a < viewGroup.getChildCount(); a++) {
                    AndroidUtilities.shakeViewSpring(viewGroup.getChildAt(a), 5);
                }
            } else {
                // Every other case pushes a new ChatActivity built from args. That includes a
                // different dialog, a fragment of another type, and a same-dialog request that
                // carries a topicId.
                chatFragment = new ChatActivity(args);
                activity.getActionBarLayout().presentFragment(chatFragment);
            }
            // This runs 150 ms later, after the fragment has been presented. It uses dialogId in
            // two forms: the negated value for chat lookups and the raw value for getInputPeer.
            // For example, a dialogId of -100 looks up chat 100.
            AndroidUtilities.runOnUIThread(() -> {
                if (link != null) {
                    final AccountInstance accountInstance = AccountInstance.getInstance(LaunchActivity.getCurrentAccount(activity));
                    final ChatObject.Call groupCall = accountInstance.getMessagesController().getGroupCall(-dialogId, false);
                    if (groupCall != null) {
                        VoIPHelper.startCall(accountInstance.getMessagesController().getChat(-dialogId), accountInstance.getMessagesController().getInputPeer(dialogId), null, false, !groupCall.call.rtmp_stream, activity, chatFragment, accountInstance);
                    } else {
                        final TLRPC.ChatFull chatFull = accountInstance.getMessagesController().getChatFull(-dialogId);
                        if (chatFull != null) {
                            if (chatFull.call == null) {
                                if (chatFragment.getParentActivity() != null) {
                                    // The InviteExpired bulletin is shown only while the fragment
                                    // is attached to an activity.
                                    BulletinFactory.of(chatFragment).createSimpleBulletin(org.telegram.messenger.R.raw.linkbroken, LocaleController.getString(org.telegram.messenger.R.string.InviteExpired)).show();
                                }
                            } else {
                                // The call is fetched with true, and the join happens once the
                                // fetch completes, back on the UI thread. If the re-read call is
                                // still null, the flag passed to startCall is true.
                                accountInstance.getMessagesController().getGroupCall(-dialogId, true, () -> AndroidUtilities.runOnUIThread(() -> {
                                    final ChatObject.Call groupCall1 = accountInstance.getMessagesController().getGroupCall(-dialogId, false);
                                    VoIPHelper.startCall(accountInstance.getMessagesController().getChat(-dialogId), accountInstance.getMessagesController().getInputPeer(dialogId), null, false, groupCall1 == null || !groupCall1.call.rtmp_stream, activity, chatFragment, accountInstance);
                                }));
                            }
                        }
                    }
                }
            }, 150);
        }
    }
}
