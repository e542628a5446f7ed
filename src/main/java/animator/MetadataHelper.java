/*
 * The default bodies of MetadataHolder.MetadataListener's metadata hooks, which listeners that
 * only follow item changes forward to: no changes of their own, nothing drawn for a step.
 */
package animator;

public final class MetadataHelper {

    private MetadataHelper() {
    }

    public static boolean hasChanges(MetadataHolder.MetadataListener listener, MetadataHolder holder) {
        return false;
    }

    public static void onForceApplyChanges(MetadataHolder.MetadataListener listener, MetadataHolder holder) {
    }

    public static void onPrepareMetadataAnimation(MetadataHolder.MetadataListener listener, MetadataHolder holder) {
    }

    public static boolean onApplyMetadataAnimation(MetadataHolder.MetadataListener listener, MetadataHolder holder, float progress) {
        return false;
    }

    public static void onFinishMetadataAnimation(MetadataHolder.MetadataListener listener, MetadataHolder holder, boolean completed) {
    }
}
