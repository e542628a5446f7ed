/*
 * Keeps the context of one option row and passes a view click, with every stored value, to
 * AlertsCreator.handleOptionClick. The fields are final and set once in the constructor. The
 * clicked view is added as the last argument.
 */
package org.telegram.ui.Components;

import android.view.View;

import java.util.ArrayList;

import org.telegram.messenger.MessagesStorage;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

public final class AlertsCreatorClickListener implements View.OnClickListener {
    public final long id;
    public final int firstValue;
    public final boolean flag;
    public final int secondValue;
    public final MessagesStorage.IntCallback callback;
    public final int thirdValue;
    public final BaseFragment fragment;
    /**
     * Both lists are kept by reference, so changes the caller makes before the click show up in
     * handleOptionClick.
     */
    public final ArrayList firstList;
    public final ArrayList secondList;
    public final MessagesStorage.IntCallback secondCallback;
    public final AlertDialog.Builder builder;

    public AlertsCreatorClickListener(long id, int firstValue, boolean flag, int secondValue, MessagesStorage.IntCallback callback, int thirdValue, BaseFragment fragment, ArrayList firstList, ArrayList secondList, MessagesStorage.IntCallback secondCallback, AlertDialog.Builder builder) {
        this.id = id;
        this.firstValue = firstValue;
        this.flag = flag;
        this.secondValue = secondValue;
        this.callback = callback;
        this.thirdValue = thirdValue;
        this.fragment = fragment;
        this.firstList = firstList;
        this.secondList = secondList;
        this.secondCallback = secondCallback;
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        // Order matters here. firstValue, secondValue and thirdValue are all ints, and callback
        // and secondCallback share a type, so a swap would compile but hand the wrong value or
        // callback to handleOptionClick.
        AlertsCreator.handleOptionClick(this.id, this.firstValue, this.flag, this.secondValue, this.callback, this.thirdValue, this.fragment, this.firstList, this.secondList, this.secondCallback, this.builder, view);
    }
}
