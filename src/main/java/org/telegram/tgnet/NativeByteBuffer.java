package org.telegram.tgnet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A fixed-size TL buffer over a java.nio.ByteBuffer, the form in which serialized objects are
 * stored in the local database. position/limit work as on ByteBuffer; reuse releases it.
 */
public class NativeByteBuffer extends AbstractSerializedData {

    public ByteBuffer buffer;
    private boolean justCalc;
    private int len;

    public NativeByteBuffer(int size) {
        buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public NativeByteBuffer(boolean calculate) {
        justCalc = calculate;
    }

    public NativeByteBuffer(byte[] bytes) {
        buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public int position() {
        return buffer.position();
    }

    public void position(int position) {
        buffer.position(position);
    }

    public int limit() {
        return buffer.limit();
    }

    public void limit(int limit) {
        buffer.limit(limit);
    }

    public int capacity() {
        return buffer.capacity();
    }

    public void rewind() {
        if (justCalc) {
            len = 0;
        } else {
            buffer.rewind();
        }
    }

    public void compact() {
        buffer.compact();
    }

    public boolean hasRemaining() {
        return buffer.hasRemaining();
    }

    /** Releases the buffer; it must not be used afterwards. */
    public void reuse() {
        buffer = null;
    }

    @Override
    public void writeInt32(int x) {
        if (justCalc) {
            len += 4;
        } else {
            buffer.putInt(x);
        }
    }

    @Override
    public void writeInt64(long x) {
        if (justCalc) {
            len += 8;
        } else {
            buffer.putLong(x);
        }
    }

    @Override
    public void writeByte(int i) {
        if (justCalc) {
            len += 1;
        } else {
            buffer.put((byte) i);
        }
    }

    @Override
    public void writeBytes(byte[] b, int offset, int count) {
        if (justCalc) {
            len += count;
        } else {
            buffer.put(b, offset, count);
        }
    }

    private boolean check(int count, boolean exception) {
        if (buffer.remaining() < count) {
            if (exception) {
                throw new RuntimeException("read past the end: " + count + " bytes, " + buffer.remaining() + " left");
            }
            return false;
        }
        return true;
    }

    @Override
    public int readInt32(boolean exception) {
        return check(4, exception) ? buffer.getInt() : 0;
    }

    @Override
    public long readInt64(boolean exception) {
        return check(8, exception) ? buffer.getLong() : 0;
    }

    @Override
    public byte readByte(boolean exception) {
        return check(1, exception) ? buffer.get() : 0;
    }

    @Override
    public void readBytes(byte[] b, boolean exception) {
        if (check(b.length, exception)) {
            buffer.get(b);
        }
    }

    @Override
    public int length() {
        return justCalc ? len : buffer.position();
    }

    @Override
    public void skip(int count) {
        if (justCalc) {
            len += count;
        } else {
            buffer.position(buffer.position() + count);
        }
    }

    @Override
    public int getPosition() {
        return buffer.position();
    }

    @Override
    public int remaining() {
        return buffer.remaining();
    }
}
