/*
 * A plain view that draws nothing of its own and only carries a MessageObject, which callers store
 * and later read back.
 */
package app.chatutil;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.MessageObject;

public class MessageView extends View {

    private MessageObject messageObject;

    public MessageView(Context context) {
        super(context);
        // The view keeps a height of at least one pixel even with no content.
        setMinimumHeight(1);
    }

    public MessageObject getMessageObject() {
        return messageObject;
    }

    public void setMessageObject(MessageObject messageObject) {
        this.messageObject = messageObject;
    }
}
