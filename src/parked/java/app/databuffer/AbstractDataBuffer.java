/*
 * DataBuffer base backed by one DataHolder. close() simply calls release(), which closes the
 * holder, and iteration walks this buffer through a BufferIterator.
 */
package app.databuffer;

import com.google.android.gms.common.data.DataHolder;

import java.util.Iterator;

public abstract class AbstractDataBuffer implements DataBuffer {
    protected final DataHolder dataHolder;

    protected AbstractDataBuffer(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    @Override
    public final void close() {
        release();
    }

    @Override
    public Iterator iterator() {
        return new BufferIterator(this);
    }

    @Override
    public void release() {
        DataHolder dataHolder = this.dataHolder;
        // The constructor does not reject null, so release() must tolerate a buffer built without
        // a holder.
        if (dataHolder != null) {
            dataHolder.close();
        }
    }
}
