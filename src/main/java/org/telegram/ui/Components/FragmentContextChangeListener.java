/*
 * Listens to a MetadataHolder on behalf of a FragmentContextView. Only item changes reach the
 * view, through FragmentContextView.onMetadataItemChanged. Change detection and the prepare,
 * apply, finish and force-apply animation steps all go to MetadataHelper, with this listener as
 * the receiver.
 */
package org.telegram.ui.Components;

import animator.MetadataHelper;
import animator.MetadataHolder;

public final class FragmentContextChangeListener implements MetadataHolder.MetadataListener {
    public final FragmentContextView view;

    public FragmentContextChangeListener(FragmentContextView fragmentContextView) {
        this.view = fragmentContextView;
    }

    @Override
    public boolean hasChanges(MetadataHolder metadataHolder) {
        return MetadataHelper.hasChanges(this, metadataHolder);
    }

    @Override
    public boolean onApplyMetadataAnimation(MetadataHolder metadataHolder, float progress) {
        // Both the boolean result and the handling of progress come from MetadataHelper unchanged.
        return MetadataHelper.onApplyMetadataAnimation(this, metadataHolder, progress);
    }

    @Override
    public void onFinishMetadataAnimation(MetadataHolder metadataHolder, boolean completed) {
        MetadataHelper.onFinishMetadataAnimation(this, metadataHolder, completed);
    }

    @Override
    public void onForceApplyChanges(MetadataHolder metadataHolder) {
        MetadataHelper.onForceApplyChanges(this, metadataHolder);
    }

    @Override
    public final void onItemChanged(MetadataHolder metadataHolder) {
        // This is the one callback that reaches the view; the holder is passed on as is.
        FragmentContextView.onMetadataItemChanged(this.view, metadataHolder);
    }

    @Override
    public void onPrepareMetadataAnimation(MetadataHolder metadataHolder) {
        MetadataHelper.onPrepareMetadataAnimation(this, metadataHolder);
    }
}
