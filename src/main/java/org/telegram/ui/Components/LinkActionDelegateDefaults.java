/*
 * No-op fallbacks for LinkActionView.Delegate's remove, edit and show-users actions; calling them
 * changes nothing.
 */
package org.telegram.ui.Components;

public abstract class LinkActionDelegateDefaults {
    public static void onRemoveLink(LinkActionView.Delegate receiver) {
    }

    public static void onEditLink(LinkActionView.Delegate receiver) {
    }

    public static void onShowUsers(LinkActionView.Delegate receiver) {
    }
}
