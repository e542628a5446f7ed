/*
 * Something holding a list whose items and metadata (such as the list's total size) change, with
 * animations: only its listener contract is written, as the hosts that follow such a list
 * (FragmentContextView, ChatAttachAlert) name it.
 */
package animator;

public interface MetadataHolder {

    interface MetadataListener {
        /** An item of the holder's list changed. */
        void onItemChanged(MetadataHolder holder);

        /** Whether the holder's metadata has changes still to be animated. */
        boolean hasChanges(MetadataHolder holder);

        /** The pending changes are applied at once, without animation. */
        void onForceApplyChanges(MetadataHolder holder);

        void onPrepareMetadataAnimation(MetadataHolder holder);

        /** A step of the metadata animation at progress (0..1); true when the listener redraws for it. */
        boolean onApplyMetadataAnimation(MetadataHolder holder, float progress);

        void onFinishMetadataAnimation(MetadataHolder holder, boolean completed);
    }
}
