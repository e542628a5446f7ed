/*
 * Keeps the context of one pending document send and passes it, with the callback result, to
 * ChatAttachAlertDocumentLayout.handleCallbackResult. The lists are kept by reference, so they
 * must not be cleared before the callback runs.
 */
package org.telegram.ui.Components;

import java.util.ArrayList;

import org.telegram.messenger.Utilities;

public final class DocumentLayoutCallback implements Utilities.Callback {
    public final ChatAttachAlertDocumentLayout layout;
    public final ArrayList firstList;
    public final String text;
    public final ArrayList secondList;
    public final ArrayList thirdList;
    public final boolean flag;
    public final int value;
    public final long id;
    public final boolean secondFlag;

    public DocumentLayoutCallback(ChatAttachAlertDocumentLayout chatAttachAlertDocumentLayout, ArrayList firstList, String text, ArrayList secondList, ArrayList thirdList, boolean flag, int value, long id, boolean secondFlag) {
        this.layout = chatAttachAlertDocumentLayout;
        this.firstList = firstList;
        this.text = text;
        this.secondList = secondList;
        this.thirdList = thirdList;
        this.flag = flag;
        this.value = value;
        this.id = id;
        this.secondFlag = secondFlag;
    }

    @Override
    public final void run(Object price) {
        // The result is cast to Long. Any other type throws ClassCastException here, while null
        // passes the cast.
        ChatAttachAlertDocumentLayout.handleCallbackResult(this.layout, this.firstList, this.text, this.secondList, this.thirdList, this.flag, this.value, this.id, this.secondFlag, (Long) price);
    }
}
