package app.cache.item;

/**
 * One entry of an account's item cache (ItemCache): the item's kind, its id and the width it was
 * made for, fixed at creation. The cache releases an entry when it drops it (clear, remove after
 * retire, or a lost creation race); a released entry stays released.
 */
public final class CachedItem {
    public final int type;
    public final long itemId;
    public final int targetWidth;
    private volatile boolean released;

    public CachedItem(int type, long itemId, int targetWidth) {
        this.type = type;
        this.itemId = itemId;
        this.targetWidth = targetWidth;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
