/*
 * Reader over a byte array that keeps a position limit. popLimit resets that limit and moves any
 * positive pending count into bytesAfterLimit.
 */
package codec;

public final class ByteArrayReader extends AbstractReader
{
    public int bytesAfterLimit;
    /**
     * Starts at Integer.MAX_VALUE, meaning no effective limit until it is changed.
     */
    public int position = Integer.MAX_VALUE;
    public final byte[] buffer;
    public int pos;

    public ByteArrayReader(byte[] buffer, int offset, int length, boolean flag, DecodeOptions options)
    {
        super(null);
        this.buffer = buffer;
        this.pos = 0;
    }

    /**
     * Returns the limit that was in effect before the call, after folding bytesAfterLimit into pos
     * and moving a positive total back into bytesAfterLimit.
     */
    public final int popLimit(int limit)
    {
        int i = this.position;
        this.position = limit;
        this.pos += this.bytesAfterLimit;
        if (this.pos > 0) {
            this.bytesAfterLimit = this.pos;
            this.pos = 0;
            return i;
        }
        this.bytesAfterLimit = 0;
        return i;
    }
}
