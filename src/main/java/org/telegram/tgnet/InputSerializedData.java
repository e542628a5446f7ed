package org.telegram.tgnet;

/**
 * Reading side of the TL wire format: little-endian numbers, length-prefixed strings and byte
 * arrays padded to four bytes. With exception set, a read past the end throws; otherwise it
 * returns zero or null.
 */
public interface InputSerializedData {
    boolean readBool(boolean exception);
    int readInt32(boolean exception);
    long readInt64(boolean exception);
    byte readByte(boolean exception);
    void readBytes(byte[] b, boolean exception);
    byte[] readData(int count, boolean exception);
    String readString(boolean exception);
    byte[] readByteArray(boolean exception);
    double readDouble(boolean exception);
    float readFloat(boolean exception);
    int length();
    void skip(int count);
    int getPosition();
    int remaining();
}
