/*
 * Holds a per-instance monitor for subclasses to synchronize on; syncBarrier takes it and releases
 * it at once.
 */
package vision;

public abstract class SyncLock {
    public final Object lock;
    
    public SyncLock() {
        this.lock = new Object();
    }
    
    public void syncBarrier() {
        final Object lock = this.lock;
        // Waits until no other thread holds the lock.
        synchronized (lock) {
        }
    }
}
