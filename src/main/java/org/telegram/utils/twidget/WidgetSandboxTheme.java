/*
 * The colour scheme a widget is drawn in, as the JSON the sandbox takes: "dark" or "light" and,
 * built from the chat's theme, the text, link and background colours of the bubble (incoming or
 * outgoing). The signature tells when those colours changed, so the scheme is built again.
 */
package org.telegram.utils.twidget;

import java.util.Arrays;
import java.util.Locale;

import org.telegram.ui.ActionBar.Theme;

public final class WidgetSandboxTheme {

    private WidgetSandboxTheme() {}

    public static String scheme(boolean dark) {
        return "{\"scheme\":\"" + (dark ? "dark" : "light") + "\"}";
    }

    private static int[] colors(Theme.ResourcesProvider provider, boolean out) {
        return new int[]{
                Theme.getColor(Theme.key_chat_messageTextIn, provider),
                Theme.getColor(out ? Theme.key_chat_messageLinkOut : Theme.key_chat_messageLinkIn, provider),
                Theme.getColor(Theme.key_windowBackgroundWhite, provider)
        };
    }

    public static int signature(Theme.ResourcesProvider provider, boolean out) {
        return 31 * Arrays.hashCode(colors(provider, out)) + (Theme.isCurrentThemeDark() ? 1 : 0);
    }

    public static String build(Theme.ResourcesProvider provider, boolean out) {
        int[] colors = colors(provider, out);
        return String.format(Locale.US, "{\"scheme\":\"%s\",\"colors\":{\"text\":\"#%06x\",\"link\":\"#%06x\",\"background\":\"#%06x\"}}",
                Theme.isCurrentThemeDark() ? "dark" : "light", colors[0] & 0xffffff, colors[1] & 0xffffff, colors[2] & 0xffffff);
    }
}
