package org.telegram.tgnet;

/**
 * Base of every TL object: a constructor number written first, then the object's fields.
 * Subclasses may write themselves by overriding serializeToStream and readParams; the defaults
 * write the public fields (see TLFields), which is the form in which the local caches keep
 * messages, chats and the other TL objects.
 */
public class TLObject {

    public int networkType;
    public boolean disableFree = false;

    public TLObject() {
    }

    /** Reads the fields that follow the constructor number. */
    public void readParams(InputSerializedData stream, boolean exception) {
        TLFields.readFields(this, stream, exception);
    }

    /** Writes the constructor number and the fields. */
    public void serializeToStream(OutputSerializedData stream) {
        TLFields.write(this, stream);
    }

    /**
     * The object whose constructor number was just read from a stream, its fields read, when it
     * is of type clazz; else null, or an error when exception is set.
     */
    protected static <T extends TLObject> T TLdeserializeByConstructor(Class<T> clazz, InputSerializedData stream, int constructor, boolean exception) {
        TLObject object = TLFields.newInstance(constructor);
        return TLdeserialize(clazz, clazz.isInstance(object) ? clazz.cast(object) : null, stream, constructor, exception);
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

    /** Writes this object as JSON: its type, by class name; subclasses add their fields. */
    public void serializeToJson(org.telegram.tgnet.json.TLJsonBuilder builder) {
        builder.put("_", getClass().getSimpleName());
    }

    /** Reads this object's fields from JSON; a plain TLObject has none. */
    public void deserializeFromJson(org.telegram.tgnet.json.TLJsonParser parser) {
    }

    /** Reads an object of one TL type whose constructor number was just read from a stream. */
    public interface Deserializer<T extends TLObject> {
        T deserialize(InputSerializedData stream, int constructor, boolean exception);
    }

    /**
     * A copy of object that shares nothing with it: the object written to bytes and read back with
     * deserializer; null for a null object or when the bytes can't be read back.
     */
    public static <T extends TLObject> T deepCopy(T object, Deserializer<T> deserializer) {
        if (object == null) {
            return null;
        }
        SerializedData data = new SerializedData(object.getObjectSize());
        object.serializeToStream(data);
        SerializedData in = new SerializedData(data.toByteArray());
        try {
            return deserializer.deserialize(in, in.readInt32(false), false);
        } finally {
            data.cleanup();
            in.cleanup();
        }
    }

    /** Whether every bit of flag is set in flags. */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
