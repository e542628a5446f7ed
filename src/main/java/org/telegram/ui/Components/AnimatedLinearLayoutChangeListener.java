/*
 * Connects an AnimatedLinearLayout to metadata change notifications: when a MetadataHolder reports
 * a change, the item goes to the layout's static handleItemsChanged together with the captured
 * layout. The other listener callbacks pass this listener and the item to MetadataHelper
 * unchanged. These cover the change check and the prepare, apply, finish and force-apply stages of
 * a metadata animation.
 */
package org.telegram.ui.Components;

import animator.MetadataHelper;
import animator.MetadataHolder;

// ChangeListener expressed as a lambda.
public final class AnimatedLinearLayoutChangeListener implements MetadataHolder.MetadataListener {
    public final AnimatedLinearLayout layout;

    public AnimatedLinearLayoutChangeListener(AnimatedLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean hasChanges(MetadataHolder item) {
        return MetadataHelper.hasChanges(this, item);
    }

    @Override
    public boolean onApplyMetadataAnimation(MetadataHolder item, float progress) {
        return MetadataHelper.onApplyMetadataAnimation(this, item, progress);
    }

    @Override
    public void onFinishMetadataAnimation(MetadataHolder item, boolean finished) {
        MetadataHelper.onFinishMetadataAnimation(this, item, finished);
    }

    @Override
    public void onForceApplyChanges(MetadataHolder item) {
        MetadataHelper.onForceApplyChanges(this, item);
    }

    @Override
    public final void onItemChanged(MetadataHolder item) {
        AnimatedLinearLayout.handleItemsChanged(layout, item);
    }

    @Override
    public void onPrepareMetadataAnimation(MetadataHolder item) {
        MetadataHelper.onPrepareMetadataAnimation(this, item);
    }
}
