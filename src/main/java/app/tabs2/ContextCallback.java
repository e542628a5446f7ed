/*
 * Hook that attaches a TabIconItem using the given Android Context.
 */
package app.tabs2;

import android.content.Context;

import app.tabs.TabIconItem;

public interface ContextCallback {
    void attach(Context context, TabIconItem item);
}
