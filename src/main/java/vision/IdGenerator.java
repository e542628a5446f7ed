/*
 * Assigns each integer key a stable id on first request and records the mapping in both
 * directions. The counter and lock are static, so ids stay unique across every generator instance.
 */
package vision;

import android.util.SparseIntArray;

public final class IdGenerator {
    public static final Object lock;
    public static int nextId;
    public final SparseIntArray keyToId = new SparseIntArray();
    public final SparseIntArray idToKey = new SparseIntArray();
    
    static {
        lock = new Object();
    }
    
    public final int getId(final int key) {
        synchronized (IdGenerator.lock) {
            final int value;
            // -1 marks a key with no id yet.
            final int value2 = value = this.keyToId.get(key, -1);
            if (value != -1) {
                return value2;
            }
            final int id = IdGenerator.nextId;
            IdGenerator.nextId = id + 1;
            this.keyToId.append(key, id);
            this.idToKey.append(id, key);
            return id;
        }
    }
}
