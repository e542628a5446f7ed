/*
 * Byte source that computes its bytes on demand and holds them only weakly, so after garbage
 * collection the next getBytes recomputes them.
 */
package app.play.services;

import java.lang.ref.WeakReference;

public abstract class CachedBytes extends ByteSource {

    public static final WeakReference EMPTY_REF = new WeakReference(null);
    public WeakReference cachedBytes = EMPTY_REF;

    public CachedBytes(byte[] data) {
        super(data);
    }

    public abstract byte[] computeBytes();

    @Override
    public final byte[] getBytes() {
        byte[] bytes;
        // Holding the lock lets only one thread run computeBytes per cache miss.
        synchronized (this) {
            bytes = (byte[]) this.cachedBytes.get();
            if (bytes == null) {
                bytes = computeBytes();
                this.cachedBytes = new WeakReference(bytes);
            }
        }
        return bytes;
    }
}
