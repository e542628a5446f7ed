/*
 * Packs every argument that CreateBotAlert.submitBotCreation needs so that the submission can be
 * handed off as a Runnable and run later. Scalar fields are fixed at construction. The arrays
 * counts, state and done are kept by reference, so their contents are read when run executes, not
 * when the task is built.
 */
package org.telegram.ui.Components;

import android.content.Context;

import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.EditTextCell;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

public final class BotCreateTask implements Runnable {
    public final String[] texts;
    public final Runnable runnable;
    public final EditTextCell editTextCell;
    public final int[] counts;
    public final ButtonWithCounterView button;
    public final boolean enabled;
    public final int type;
    public final TLRPC.User user;
    public final int[] state;
    public final boolean[] done;
    public final Utilities.Callback callback;
    public final BottomSheet sheet;
    public final Theme.ResourcesProvider resourcesProvider;
    public final Context context;

    public BotCreateTask(String[] texts, Runnable runnable, EditTextCell editTextCell, int[] counts, ButtonWithCounterView buttonWithCounterView, boolean enabled, int type, TLRPC.User user, int[] state, boolean[] done, Utilities.Callback callback, BottomSheet bottomSheet, Theme.ResourcesProvider resourcesProvider, Context context) {
        this.texts = texts;
        this.runnable = runnable;
        this.editTextCell = editTextCell;
        this.counts = counts;
        this.button = buttonWithCounterView;
        this.enabled = enabled;
        this.type = type;
        this.user = user;
        this.state = state;
        this.done = done;
        this.callback = callback;
        this.sheet = bottomSheet;
        this.resourcesProvider = resourcesProvider;
        this.context = context;
    }

    @Override
    public final void run() {
        // Arguments go out in constructor order, and submitBotCreation's parameter order must
        // match it. Several parameters share a type, such as the two int arrays counts and state,
        // so swapping them would still compile while passing the wrong data.
        CreateBotAlert.submitBotCreation(this.texts, this.runnable, this.editTextCell, this.counts, this.button, this.enabled, this.type, this.user, this.state, this.done, this.callback, this.sheet, this.resourcesProvider, this.context);
    }
}
