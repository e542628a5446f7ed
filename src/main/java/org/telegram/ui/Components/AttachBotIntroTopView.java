/*
 * The top of a bot's attach-menu intro: the bot's icon. Only the member its first-commit image
 * handler (AttachBotIntroImageDelegate) calls is written yet; nothing shows the intro.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.ImageReceiver;

public class AttachBotIntroTopView extends View {

    public AttachBotIntroTopView(Context context) {
        super(context);
    }

    /** The icon's image was set: the view draws again with it. */
    public static void handleImageSet(AttachBotIntroTopView view, ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        view.invalidate();
    }
}
