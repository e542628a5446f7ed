/*
 * Forwards metadata item changes from a MetadataHolder to ChatAttachAlert.onMetadataItemChanged
 * for one alert. The animation lifecycle callbacks (prepare, apply with progress, finish) and
 * change checks all go to MetadataHelper with this listener, so only item changes reach the alert
 * itself.
 */
package org.telegram.ui.Components;

import animator.MetadataHelper;
import animator.MetadataHolder;

public final class ChatAttachAlertMetadataDelegate implements MetadataHolder.MetadataListener {
    public final ChatAttachAlert alert;

    public ChatAttachAlertMetadataDelegate(ChatAttachAlert chatAttachAlert) {
        this.alert = chatAttachAlert;
    }

    @Override
    public final void onItemChanged(MetadataHolder metadataHolder) {
        // Only this callback uses the stored alert. The holder is passed on unchanged.
        ChatAttachAlert.onMetadataItemChanged(this.alert, metadataHolder);
    }

    @Override
    public boolean hasChanges(MetadataHolder metadataHolder) {
        return MetadataHelper.hasChanges(this, metadataHolder);
    }

    @Override
    public void onForceApplyChanges(MetadataHolder metadataHolder) {
        MetadataHelper.onForceApplyChanges(this, metadataHolder);
    }

    @Override
    public void onPrepareMetadataAnimation(MetadataHolder metadataHolder) {
        MetadataHelper.onPrepareMetadataAnimation(this, metadataHolder);
    }

    @Override
    public boolean onApplyMetadataAnimation(MetadataHolder metadataHolder, float progress) {
        // The boolean result of MetadataHelper is returned as is to the animation caller.
        return MetadataHelper.onApplyMetadataAnimation(this, metadataHolder, progress);
    }

    @Override
    public void onFinishMetadataAnimation(MetadataHolder metadataHolder, boolean completed) {
        MetadataHelper.onFinishMetadataAnimation(this, metadataHolder, completed);
    }
}
