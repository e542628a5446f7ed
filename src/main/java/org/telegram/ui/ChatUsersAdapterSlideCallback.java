/*
 * Forwards slide-chooser selections to ChatUsersActivity.ListAdapter.onSlideOptionSelected with
 * the held adapter and index. Touch-end events go to SlideChooseDefaults; only the target method
 * differs from ChatUsersAdapterOptionCallback.
 */
package org.telegram.ui;

import org.telegram.ui.Components.SlideChooseView;
import org.telegram.ui.Components.SlideChooseDefaults;

public final class ChatUsersAdapterSlideCallback implements SlideChooseView.Callback {
    public final ChatUsersActivity.ListAdapter adapter;

    public ChatUsersAdapterSlideCallback(ChatUsersActivity.ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onOptionSelected(int index) {
        ChatUsersActivity.ListAdapter.onSlideOptionSelected(this.adapter, index);
    }

    @Override
    public void onTouchEnd() {
        SlideChooseDefaults.onTouchEnd(this);
    }
}
