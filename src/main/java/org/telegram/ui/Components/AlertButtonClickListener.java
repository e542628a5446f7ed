/*
 * Holds the context of one alert dialog's buttons and forwards a later button press, with every
 * stored value, to AlertsCreator.handleAlertButtonClick. The constructor copies each argument into
 * a final public field. onClick adds the dialog that was pressed and the button index, then makes
 * the call. Nothing else reads or changes the fields here.
 */
package org.telegram.ui.Components;

import android.content.Context;

import org.telegram.messenger.MessagesStorage;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public final class AlertButtonClickListener implements AlertDialog.OnButtonClickListener {
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final boolean thirdFlag;
    public final TLRPC.User user;
    public final BaseFragment fragment;
    public final boolean fourthFlag;
    public final TLRPC.Chat chat;
    public final boolean fifthFlag;
    /**
     * Only the array reference is stored, not a copy, so any change the caller makes to its
     * elements before the click is what handleAlertButtonClick sees.
     */
    public final boolean[] checks;
    public final boolean sixthFlag;
    public final MessagesStorage.BooleanCallback callback;
    public final Theme.ResourcesProvider resourcesProvider;
    public final AlertDialog.Builder builder;
    public final int value;
    public final Context context;

    public AlertButtonClickListener(boolean firstFlag, boolean secondFlag, boolean thirdFlag, TLRPC.User user, BaseFragment fragment, boolean fourthFlag, TLRPC.Chat chat, boolean fifthFlag, boolean[] checks, boolean sixthFlag, MessagesStorage.BooleanCallback callback, Theme.ResourcesProvider resourcesProvider, AlertDialog.Builder builder, int value, Context context) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
        this.user = user;
        this.fragment = fragment;
        this.fourthFlag = fourthFlag;
        this.chat = chat;
        this.fifthFlag = fifthFlag;
        this.checks = checks;
        this.sixthFlag = sixthFlag;
        this.callback = callback;
        this.resourcesProvider = resourcesProvider;
        this.builder = builder;
        this.value = value;
        this.context = context;
    }

    @Override
    public final void onClick(AlertDialog alertDialog, int which) {
        // The argument order must match handleAlertButtonClick exactly. Several neighbouring
        // parameters share the boolean type, so swapping two of them would still compile and
        // quietly change the behaviour.
        AlertsCreator.handleAlertButtonClick(this.firstFlag, this.secondFlag, this.thirdFlag, this.user, this.fragment, this.fourthFlag, this.chat, this.fifthFlag, this.checks, this.sixthFlag, this.callback, this.resourcesProvider, this.builder, this.value, this.context, alertDialog, which);
    }
}
