/*
 * Captures the arguments for launching a bot app and, when run, passes them unchanged to the
 * static LaunchActivity.runBotAppLaunch. It lets that launch be scheduled as a plain Runnable,
 * with every value fixed at construction.
 */
package org.telegram.ui;

import java.util.concurrent.atomic.AtomicBoolean;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

public final class LaunchRunnable implements Runnable {
    public final LaunchActivity launchActivity;
    public final BaseFragment fragment;
    public final int startMode;
    public final TLRPC.User user;
    public final TLRPC.TL_messages_botApp botApp;
    /**
     * The AtomicBoolean instance itself is stored, so any holder of the same instance sees changes
     * to the flag made during or after the launch.
     */
    public final AtomicBoolean handledFlag;
    public final String startParam;
    public final boolean forceOpen;
    public final boolean silent;
    public final boolean replaceTop;
    public final boolean fromNotification;

    public LaunchRunnable(LaunchActivity activity, BaseFragment fragment, int i, TLRPC.User user, TLRPC.TL_messages_botApp botApp, AtomicBoolean handledFlag,
                          String startParam, boolean forceOpen, boolean silent, boolean replaceTop, boolean fromNotification) {

        this.launchActivity = activity;
        this.fragment = fragment;
        this.startMode = i;
        this.user = user;

        this.botApp = botApp;
        this.handledFlag = handledFlag;
        this.startParam = startParam;
        this.forceOpen = forceOpen;
        this.silent = silent;
        this.replaceTop = replaceTop;
        this.fromNotification = fromNotification;
    }


    /**
     * Each run call repeats the launch call with the same captured values.
     */
    @Override
    public final void run() {
        LaunchActivity.runBotAppLaunch(this.launchActivity, this.fragment, this.startMode, this.user, this.botApp, this.handledFlag, this.startParam, this.forceOpen, this.silent, this.replaceTop, this.fromNotification);
    }
}
