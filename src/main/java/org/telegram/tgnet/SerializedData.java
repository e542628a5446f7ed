package org.telegram.tgnet;

import java.util.Arrays;

/**
 * A growable byte buffer in the TL wire format, used to turn TL objects into bytes (for caches
 * and preferences) and back. new SerializedData(true) only counts the bytes written, which is how
 * TLObject.getObjectSize measures an object.
 */
public class SerializedData extends AbstractSerializedData {

    private byte[] data;
    private int position;
    private int limit;
    private final boolean justCalc;
    private final boolean reading;

    public SerializedData() {
        this(64);
    }

    public SerializedData(int size) {
        data = new byte[Math.max(size, 16)];
        justCalc = false;
        reading = false;
    }

    public SerializedData(boolean calculate) {
        data = calculate ? null : new byte[16];
        justCalc = calculate;
        reading = false;
    }

    public SerializedData(byte[] bytes) {
        data = bytes;
        limit = bytes.length;
        justCalc = false;
        reading = true;
    }

    private void ensure(int count) {
        if (justCalc) {
            return;
        }
        if (position + count > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, position + count));
        }
    }

    private void advanceWrite(int count) {
        position += count;
        if (position > limit) {
            limit = position;
        }
    }

    @Override
    public void writeInt32(int x) {
        ensure(4);
        if (!justCalc) {
            for (int i = 0; i < 4; i++) {
                data[position + i] = (byte) (x >> (i * 8));
            }
        }
        advanceWrite(4);
    }

    @Override
    public void writeInt64(long x) {
        ensure(8);
        if (!justCalc) {
            for (int i = 0; i < 8; i++) {
                data[position + i] = (byte) (x >> (i * 8));
            }
        }
        advanceWrite(8);
    }

    @Override
    public void writeByte(int i) {
        ensure(1);
        if (!justCalc) {
            data[position] = (byte) i;
        }
        advanceWrite(1);
    }

    @Override
    public void writeBytes(byte[] b, int offset, int count) {
        ensure(count);
        if (!justCalc) {
            System.arraycopy(b, offset, data, position, count);
        }
        advanceWrite(count);
    }

    private boolean check(int count, boolean exception) {
        if (position + count > limit) {
            if (exception) {
                throw new RuntimeException("read past the end: " + count + " bytes at " + position + " of " + limit);
            }
            return false;
        }
        return true;
    }

    @Override
    public int readInt32(boolean exception) {
        if (!check(4, exception)) {
            return 0;
        }
        int r = 0;
        for (int i = 0; i < 4; i++) {
            r |= (data[position++] & 0xff) << (i * 8);
        }
        return r;
    }

    @Override
    public long readInt64(boolean exception) {
        if (!check(8, exception)) {
            return 0;
        }
        long r = 0;
        for (int i = 0; i < 8; i++) {
            r |= ((long) (data[position++] & 0xff)) << (i * 8);
        }
        return r;
    }

    @Override
    public byte readByte(boolean exception) {
        if (!check(1, exception)) {
            return 0;
        }
        return data[position++];
    }

    @Override
    public void readBytes(byte[] b, boolean exception) {
        if (!check(b.length, exception)) {
            return;
        }
        System.arraycopy(data, position, b, 0, b.length);
        position += b.length;
    }

    @Override
    public int length() {
        return justCalc ? position : limit;
    }

    @Override
    public void skip(int count) {
        position += count;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public int remaining() {
        return limit - position;
    }

    /** The bytes written so far (or the whole input when reading). */
    public byte[] toByteArray() {
        if (justCalc) {
            return new byte[0];
        }
        return Arrays.copyOf(data, reading ? data.length : limit);
    }

    public void cleanup() {
        data = justCalc ? null : new byte[16];
        position = 0;
        limit = 0;
    }
}
