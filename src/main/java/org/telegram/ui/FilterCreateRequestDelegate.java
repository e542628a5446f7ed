/*
 * Holds the state of a dialog-filter save request until the server answers. The constructor stores
 * sixteen values, and run hands them back in the same order to
 * FilterCreateActivity.onSaveFilterResponse, together with the response and error. No
 * FilterCreateActivity instance is captured; a BaseFragment and a Runnable travel with the request
 * instead.
 */
package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

// Request callback that forwards the response and captured filter state to FilterCreateActivity.
public final class FilterCreateRequestDelegate implements RequestDelegate {

    public final boolean enabled;
    public final AlertDialog progressDialog;
    public final MessagesController.DialogFilter filter;
    public final int position;
    public final String name;
    /**
     * Raw ArrayList, so element types are not checked here and the handler must cast whatever it
     * reads. The list is stored by reference, not copied.
     */
    public final ArrayList includeList;
    public final boolean flagTwo;
    public final int intValue;
    public final ArrayList list1;
    public final ArrayList list2;
    public final boolean flagThree;
    public final boolean flagFour;
    public final boolean flagFive;
    public final boolean flagSix;
    /**
     * Stored as the base fragment type, so this delegate gives the handler no
     * FilterCreateActivity-specific reference.
     */
    public final BaseFragment fragment;
    public final Runnable onComplete;

    /**
     * Each parameter is assigned to the field of the same name. Several share a type (six
     * booleans, two ints, three lists), so swapping arguments at a call site still compiles.
     */
    public FilterCreateRequestDelegate(boolean enabled, AlertDialog progressDialog, MessagesController.DialogFilter filter, int position, String name, ArrayList includeList, boolean flagTwo, int intValue, ArrayList list1, ArrayList list2, boolean flagThree, boolean flagFour, boolean flagFive, boolean flagSix, BaseFragment fragment, Runnable onComplete) {
        this.enabled = enabled;
        this.progressDialog = progressDialog;
        this.filter = filter;
        this.position = position;
        this.name = name;
        this.includeList = includeList;
        this.flagTwo = flagTwo;
        this.intValue = intValue;
        this.list1 = list1;
        this.list2 = list2;
        this.flagThree = flagThree;
        this.flagFour = flagFour;
        this.flagFive = flagFive;
        this.flagSix = flagSix;
        this.fragment = fragment;
        this.onComplete = onComplete;
    }

    @Override
    public void run(TLObject response, TLRPC.TL_error error) {
        // The response and error are passed through untouched, and the handler decides which one
        // applies. This argument order must match the handler's signature, because a misplaced
        // boolean or int would not be caught by type checks.
        FilterCreateActivity.onSaveFilterResponse(enabled, progressDialog, filter, position, name, includeList, flagTwo, intValue, list1, list2, flagThree, flagFour, flagFive, flagSix, fragment, onComplete, response, error);
    }
}
