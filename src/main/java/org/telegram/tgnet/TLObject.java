package org.telegram.tgnet;

/**
 * Base of every TL object: a constructor number written first, then the object's fields.
 * Subclasses that travel as bytes override serializeToStream and readParams; objects that only
 * travel in-process keep the defaults.
 */
public class TLObject {

    public int networkType;
    public boolean disableFree = false;

    public TLObject() {
    }

    public void readParams(InputSerializedData stream, boolean exception) {
    }

    public void serializeToStream(OutputSerializedData stream) {
    }

    /** Reads the answer of this request from a stream; requests override it. */
    public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean exception) {
        return null;
    }

    public void freeResources() {
    }

    /** Number of bytes serializeToStream writes. */
    public int getObjectSize() {
        SerializedData byteBuffer = new SerializedData(true);
        serializeToStream(byteBuffer);
        return byteBuffer.length();
    }

    /** The object serialized to bytes. */
    public byte[] toByteArray() {
        SerializedData data = new SerializedData(getObjectSize());
        serializeToStream(data);
        return data.toByteArray();
    }

    /**
     * Finishes reading an object whose constructor was already read: object is the instance that
     * matched the constructor, or null when none did (an error when exception is set).
     */
    public static <T extends TLObject> T TLdeserialize(Class<T> clazz, T object, InputSerializedData stream, int constructor, boolean exception) {
        if (object == null) {
            if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in %s", constructor, clazz == null ? "TLObject" : clazz.getSimpleName()));
            }
            return null;
        }
        object.readParams(stream, exception);
        return object;
    }
}
