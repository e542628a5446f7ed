/*
 * Keeps a LaunchActivity request's context until the reply arrives. The constructor stores the
 * activity and eleven values, and run passes all twelve, plus the response and error, to
 * LaunchActivity.onRequestComplete in constructor order.
 */
package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

// Request callback that forwards the response and captured state to LaunchActivity.
public final class LaunchRequestDelegate3 implements RequestDelegate {

    public final LaunchActivity activity;
    public final int index;
    public final TLRPC.Chat targetChat;
    public final int firstValue;
    public final int secondValue;
    public final Runnable onDone;
    public final String text;
    /**
     * A boxed Integer, so unlike the int fields it can hold null; the handler receives it as is.
     */
    public final Integer boxedValue;
    /**
     * The array is stored by reference, not copied, so changes the caller makes after construction
     * show up in what the handler sees.
     */
    public final byte[] data;
    public final int count;
    public final ArrayList items;
    public final int mode;

    public LaunchRequestDelegate3(LaunchActivity activity, int index, TLRPC.Chat targetChat, int firstValue, int secondValue, Runnable onDone, String text, Integer boxedValue, byte[] data, int count, ArrayList items, int mode) {
        this.activity = activity;
        this.index = index;
        this.targetChat = targetChat;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.onDone = onDone;
        this.text = text;
        this.boxedValue = boxedValue;
        this.data = data;
        this.count = count;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public void run(TLObject response, TLRPC.TL_error error) {
        // Fields are sent in constructor order. With five int fields, a reordering on either side
        // would still compile, so keep this call in step with the handler's signature.
        LaunchActivity.onRequestComplete(activity, index, targetChat, firstValue, secondValue, onDone, text, boxedValue, data, count, items, mode, response, error);
    }
}
