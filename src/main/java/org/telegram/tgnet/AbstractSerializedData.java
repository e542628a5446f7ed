package org.telegram.tgnet;

/**
 * Common base of the buffers that TL objects are written to and read from. The TL encoding of
 * booleans, strings and byte arrays is done here over the primitive reads and writes of the
 * subclasses.
 */
public abstract class AbstractSerializedData implements InputSerializedData, OutputSerializedData {

    public static final int BOOL_TRUE = 0x997275b5;
    public static final int BOOL_FALSE = 0xbc799737;

    @Override
    public void writeBool(boolean value) {
        writeInt32(value ? BOOL_TRUE : BOOL_FALSE);
    }

    @Override
    public boolean readBool(boolean exception) {
        int consructor = readInt32(exception);
        if (consructor == BOOL_TRUE) {
            return true;
        } else if (consructor == BOOL_FALSE) {
            return false;
        }
        if (exception) {
            throw new RuntimeException("Not bool value!");
        }
        return false;
    }

    @Override
    public void writeByte(byte b) {
        writeByte((int) b);
    }

    @Override
    public void writeBytes(byte[] b) {
        writeBytes(b, 0, b.length);
    }

    @Override
    public void writeByteArray(byte[] b) {
        writeByteArray(b, 0, b.length);
    }

    /** Short arrays get a one-byte length, longer ones 0xFE and three length bytes; then padding to 4. */
    @Override
    public void writeByteArray(byte[] b, int offset, int count) {
        if (count <= 253) {
            writeByte(count);
        } else {
            writeByte(254);
            writeByte(count);
            writeByte(count >> 8);
            writeByte(count >> 16);
        }
        writeBytes(b, offset, count);
        int i = count <= 253 ? 1 : 4;
        while ((count + i) % 4 != 0) {
            writeByte(0);
            i++;
        }
    }

    @Override
    public void writeString(String s) {
        writeByteArray(s == null ? new byte[0] : s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public void writeFloat(float f) {
        writeInt32(Float.floatToIntBits(f));
    }

    @Override
    public void writeDouble(double d) {
        writeInt64(Double.doubleToRawLongBits(d));
    }

    @Override
    public byte[] readByteArray(boolean exception) {
        int sl = 1;
        int l = readByte(exception) & 0xff;
        if (l >= 254) {
            l = (readByte(exception) & 0xff) | ((readByte(exception) & 0xff) << 8) | ((readByte(exception) & 0xff) << 16);
            sl = 4;
        }
        if (l < 0 || l > remaining()) {
            if (exception) {
                throw new RuntimeException("read byte array error: length " + l);
            }
            return null;
        }
        byte[] b = new byte[l];
        readBytes(b, exception);
        int i = sl;
        while ((l + i) % 4 != 0) {
            readByte(exception);
            i++;
        }
        return b;
    }

    @Override
    public String readString(boolean exception) {
        byte[] b = readByteArray(exception);
        return b == null ? null : new String(b, java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    public byte[] readData(int count, boolean exception) {
        if (count < 0 || count > remaining()) {
            if (exception) {
                throw new RuntimeException("read data error: " + count + " bytes, " + remaining() + " left");
            }
            return null;
        }
        byte[] b = new byte[count];
        readBytes(b, exception);
        return b;
    }

    @Override
    public float readFloat(boolean exception) {
        return Float.intBitsToFloat(readInt32(exception));
    }

    @Override
    public double readDouble(boolean exception) {
        return Double.longBitsToDouble(readInt64(exception));
    }
}
