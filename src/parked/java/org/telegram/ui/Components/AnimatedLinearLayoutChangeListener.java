package org.telegram.ui.Components;

import animateditems.AnimatedItems;
import animateditems.ChangeListenerDefaults;

// ChangeListener expressed as a lambda.
public final class AnimatedLinearLayoutChangeListener implements AnimatedItems.ChangeListener {
    public final AnimatedLinearLayout layout;

    public AnimatedLinearLayoutChangeListener(AnimatedLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean hasChanges(AnimatedItems item) {
        // hasChanges is decided by the shared defaults alone, and the layout is never consulted.
        return ChangeListenerDefaults.hasChanges(this, item);
    }

    @Override
    public boolean onApplyMetadataAnimation(AnimatedItems item, float progress) {
        return ChangeListenerDefaults.onApplyMetadataAnimation(this, item, progress);
    }

    @Override
    public void onFinishMetadataAnimation(AnimatedItems item, boolean finished) {
        ChangeListenerDefaults.onFinishMetadataAnimation(this, item, finished);
    }

    @Override
    public void onForceApplyChanges(AnimatedItems item) {
        ChangeListenerDefaults.onForceApplyChanges(this, item);
    }

    /**
     * Only item-list changes reach the layout. Every metadata animation hook in this class keeps
     * the default behaviour, so animation state is not handled by the layout here.
     */
    @Override
    public final void onItemsChanged(AnimatedItems item) {
        AnimatedLinearLayout.handleItemsChanged(layout, item);
    }

    @Override
    public void onPrepareMetadataAnimation(AnimatedItems item) {
        ChangeListenerDefaults.onPrepareMetadataAnimation(this, item);
    }
}
