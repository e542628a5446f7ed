/*
 * Reference to one row of a DataHolder that reads typed column values at that row. setPosition
 * checks the row index and caches the row's window index, and every getter passes both to the
 * holder. Two references are equal when they share position, window and the same holder instance.
 */
package app.databuffer;

import com.google.android.gms.common.data.DataHolder;

import app.common.Preconditions;
import app.common.ObjectUtils;

public abstract class BufferRef {
    protected final DataHolder dataHolder;
    protected int position;
    /**
     * Window index of the current position; only setPosition writes it, so it stays in step with
     * position.
     */
    private int windowOffset;

    public BufferRef(DataHolder dataHolder, int position) {
        this.dataHolder = (DataHolder) Preconditions.checkNotNull(dataHolder);
        setPosition(position);
    }

    protected byte[] getBlob(String column) {
        return this.dataHolder.getByteArray(column, this.position, this.windowOffset);
    }

    protected int getInteger(String column) {
        return this.dataHolder.getInteger(column, this.position, this.windowOffset);
    }

    protected String getString(String column) {
        return this.dataHolder.getString(column, this.position, this.windowOffset);
    }

    protected final void setPosition(int index) {
        // Valid rows are 0 to count-1; with an empty holder no position is valid, so construction
        // fails.
        boolean z = index >= 0 && index < this.dataHolder.getCount();
        Preconditions.checkArgument(z);
        this.position = index;
        this.windowOffset = this.dataHolder.getWindowIndex(index);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BufferRef)) {
            return false;
        }
        BufferRef bufferRef = (BufferRef) other;
        // The holder is compared by reference, so two references into equal but distinct holders
        // are not equal.
        return ObjectUtils.equal(Integer.valueOf(bufferRef.position), Integer.valueOf(this.position)) && ObjectUtils.equal(Integer.valueOf(bufferRef.windowOffset), Integer.valueOf(this.windowOffset)) && bufferRef.dataHolder == this.dataHolder;
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, keeping the two consistent.
        return ObjectUtils.hash(Integer.valueOf(this.position), Integer.valueOf(this.windowOffset), this.dataHolder);
    }
}
