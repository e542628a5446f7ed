package org.telegram.tgnet;

import java.util.ArrayList;

/**
 * A bare TL vector: the answer of requests that return a list (users.getUsers, langpack.getStrings,
 * ...), and the helpers that read and write a list of TL objects.
 */
public class Vector extends TLObject {
    public static final int constructor = 0x1cb5c415;

    public ArrayList<Object> objects = new ArrayList<>();

    public Vector() {
    }

    public Vector(ArrayList<?> list) {
        objects.addAll(list);
    }

    public interface TLDeserializer<T> {
        T deserialize(InputSerializedData stream, int constructor, boolean exception);
    }

    @Override
    public void serializeToStream(OutputSerializedData stream) {
        stream.writeInt32(constructor);
        stream.writeInt32(objects.size());
        for (Object o : objects) {
            ((TLObject) o).serializeToStream(stream);
        }
    }

    /** Writes the vector constructor, the count and each object. */
    public static void serialize(OutputSerializedData stream, ArrayList<? extends TLObject> list) {
        stream.writeInt32(constructor);
        stream.writeInt32(list.size());
        for (int i = 0; i < list.size(); i++) {
            list.get(i).serializeToStream(stream);
        }
    }



    /** Reads a vector written by serialize; objects that fail to read are left out. */
    public static <T> ArrayList<T> deserialize(InputSerializedData stream, TLDeserializer<T> deserializer, boolean exception) {
        ArrayList<T> result = new ArrayList<>();
        int magic = stream.readInt32(exception);
        if (magic != constructor) {
            if (exception) {
                throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
            }
            return result;
        }
        int count = stream.readInt32(exception);
        for (int i = 0; i < count; i++) {
            T object = deserializer.deserialize(stream, stream.readInt32(exception), exception);
            if (object == null) {
                return result;
            }
            result.add(object);
        }
        return result;
    }


}
