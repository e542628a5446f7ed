/*
 * Wraps the platform RemoteAction constructor in a static factory that passes icon, title, content
 * description and pending intent straight through.
 */
package org.telegram.utils.pip;

import android.app.PendingIntent;
import android.app.RemoteAction;
import android.graphics.drawable.Icon;

public abstract class PipRemoteActions {

    public static RemoteAction createRemoteAction(Icon icon, CharSequence title, CharSequence contentDescription, PendingIntent intent) {
        return new RemoteAction(icon, title, contentDescription, intent);
    }
}
