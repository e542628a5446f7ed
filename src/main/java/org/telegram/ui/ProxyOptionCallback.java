/*
 * Relays the chosen slider index unchanged to
 * ProxyListActivity.ListAdapter.onRotationOptionSelected and defers touch-end handling to
 * SlideChooseDefaults; it keeps no state.
 */
package org.telegram.ui;

public final class ProxyOptionCallback implements org.telegram.ui.Components.SlideChooseView.Callback {
    @Override
    public final void onOptionSelected(int index) {
        ProxyListActivity.ListAdapter.onRotationOptionSelected(index);
    }

    @Override
    public void onTouchEnd() {
        org.telegram.ui.Components.SlideChooseDefaults.onTouchEnd(this);
    }
}
