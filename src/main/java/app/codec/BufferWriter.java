/*
 * Accumulates bytes, ints, floats and UTF-8 text into a growable heap ByteBuffer through chained
 * write calls. Each write calls ensureCapacity first so the buffer can grow, and computeHash
 * hashes everything written so far with Hash64Utils.hashBytes64.
 */
package app.codec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class BufferWriter
{
    public ByteBuffer buffer;

    public BufferWriter(int capacity)
    {
        // The floor of 16 keeps the capacity above zero, which the doubling loop in ensureCapacity
        // needs in order to grow at all.
        this.buffer = ByteBuffer.allocate(Math.max(capacity, 16));
    }

    public final void ensureCapacity(int additional)
    {
        int pos = this.buffer.position();
        int cap = this.buffer.capacity();
        int needed = pos + additional;
        if (needed <= cap)
        {
            return;
        }
        int newCap = cap;
        while (needed > newCap)
        {
            newCap <<= 1;
        }
        ByteBuffer bigger = ByteBuffer.allocate(newCap);
        ((Buffer) this.buffer).flip();
        bigger.put(this.buffer);
        this.buffer = bigger;
    }

    public long computeHash()
    {
        return Hash64Utils.hashBytes64(this.buffer.array(), this.buffer.position());
    }

    public BufferWriter writeByte(byte value)
    {
        ensureCapacity(1);
        this.buffer.put(value);
        return this;
    }

    public BufferWriter writeInt(int value)
    {
        ensureCapacity(4);
        this.buffer.putInt(value);
        return this;
    }

    public BufferWriter writeString(String value)
    {
        if (value != null && !value.isEmpty())
        {
            byte[] raw = value.getBytes(StandardCharsets.UTF_8);
            ensureCapacity(raw.length);
            this.buffer.put(raw);
        }
        return this;
    }

    public BufferWriter writeFloat(float value)
    {
        ensureCapacity(4);
        this.buffer.putFloat(value);
        return this;
    }
}
