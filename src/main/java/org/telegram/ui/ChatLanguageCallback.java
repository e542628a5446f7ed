/*
 * A LanguageDetector.StringCallback that passes a detected language to
 * ChatActivity.onLanguageChecked, together with the values captured at construction: the activity,
 * a string array, two strings, two booleans, a menu sub-item, an AtomicBoolean and an
 * AtomicReference.
 */
package org.telegram.ui;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.telegram.messenger.LanguageDetector;
import org.telegram.ui.ActionBar.ActionBarMenuSubItem;

public final class ChatLanguageCallback implements LanguageDetector.StringCallback {
    public final ChatActivity activity;
    public final String[] strings;
    public final String first;
    public final String second;
    public final boolean flag2;
    public final boolean flag;
    public final ActionBarMenuSubItem item;
    public final AtomicBoolean running;
    public final AtomicReference result;

    /**
     * The constructor takes flag before flag2, and run passes them in that same order, even though
     * the fields declare flag2 first.
     */
    public ChatLanguageCallback(ChatActivity activity, String[] strings, String first, String second, boolean flag, boolean flag2, ActionBarMenuSubItem item, AtomicBoolean running, AtomicReference result) {
        this.activity = activity;
        this.strings = strings;
        this.first = first;
        this.second = second;
        this.flag = flag;
        this.flag2 = flag2;
        this.item = item;
        this.running = running;
        this.result = result;
    }

    @Override
    public final void run(String language) {
        // The atomic objects and the array are shared by reference, so whatever onLanguageChecked
        // sets in them is visible to every other holder of the same instances, across threads for
        // the atomics.
        ChatActivity.onLanguageChecked(this.activity, this.strings, this.first, this.second, this.flag, this.flag2, this.item, this.running, this.result, language);
    }
}
