/*
 * Forwards slide-chooser selections to ChatUsersActivity.ListAdapter.onAdapterOptionSelected with
 * the held adapter and the chosen index. Touch-end events go to SlideChooseDefaults along with
 * this callback.
 */
package org.telegram.ui;

import org.telegram.ui.Components.SlideChooseView;
import org.telegram.ui.Components.SlideChooseDefaults;

public final class ChatUsersAdapterOptionCallback implements SlideChooseView.Callback {
    public final ChatUsersActivity.ListAdapter adapter;

    public ChatUsersAdapterOptionCallback(ChatUsersActivity.ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onOptionSelected(int index) {
        ChatUsersActivity.ListAdapter.onAdapterOptionSelected(this.adapter, index);
    }

    @Override
    public void onTouchEnd() {
        SlideChooseDefaults.onTouchEnd(this);
    }
}
