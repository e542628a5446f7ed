/*
 * Captures the arguments for ChatNotificationsPopupWrapper.runShowOptions so the call can be
 * deferred as a Runnable; run passes them back in constructor order. The dialog and topic ids are
 * copied primitives, so later changes to the caller's variables do not reach the task. The two
 * ItemOptions are held by reference.
 */
package org.telegram.ui.Components;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public final class NotificationsPopupTask implements Runnable {
    public final ItemOptions parentOptions;
    public final int type;
    public final long dialogId;
    public final long topicId;
    public final ItemOptions options;
    public final BaseFragment fragment;
    public final Theme.ResourcesProvider resourcesProvider;

    public NotificationsPopupTask(ItemOptions parentOptions, int type, long dialogId, long topicId, ItemOptions options, BaseFragment baseFragment, Theme.ResourcesProvider resourcesProvider) {
        this.parentOptions = parentOptions;
        this.type = type;
        this.dialogId = dialogId;
        this.topicId = topicId;
        this.options = options;
        this.fragment = baseFragment;
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public final void run() {
        ChatNotificationsPopupWrapper.runShowOptions(this.parentOptions, this.type, this.dialogId, this.topicId, this.options, this.fragment, this.resourcesProvider);
    }
}
