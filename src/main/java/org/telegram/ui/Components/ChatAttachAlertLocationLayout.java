/*
 * The attach menu's Location page. Only the member its first-commit theme handler
 * (LocationLayoutThemeDelegate) calls is written yet; the attach menu does not open the page.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;

import org.telegram.ui.ActionBar.Theme;

public class ChatAttachAlertLocationLayout extends FrameLayout {

    private final Theme.ResourcesProvider resourcesProvider;

    public ChatAttachAlertLocationLayout(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
    }

    /** The theme changed: the page takes its background colour. */
    public static void onThemeColorsChanged(ChatAttachAlertLocationLayout layout) {
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite, layout.resourcesProvider));
        layout.invalidate();
    }
}
