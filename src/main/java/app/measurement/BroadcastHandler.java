/*
 * Contract for code that reacts to a received Intent, given the Context it arrives in.
 */
package app.measurement;

import android.content.Context;
import android.content.Intent;

public interface BroadcastHandler {
    void onReceive(Context context, Intent intent);
}
