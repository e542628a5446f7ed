package org.telegram.tgnet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The default byte form of a TL object: its constructor number (from its class name), then its
 * public instance fields in name order. Numbers, booleans, strings, byte arrays, nested TL
 * objects, lists of those and string maps are written; a nullable value is preceded by a
 * presence word. Used by TLObject for every object that does not write itself.
 */
final class TLFields {

    private static final Map<Class<?>, Field[]> fieldsByClass = new ConcurrentHashMap<>();
    private static final Map<Integer, Class<?>> classesByConstructor = new ConcurrentHashMap<>();
    private static volatile boolean registered;

    private TLFields() {
    }

    static int constructorOf(Class<?> clazz) {
        String name = clazz.getName();
        int id = name.hashCode();
        classesByConstructor.putIfAbsent(id, clazz);
        return id;
    }

    /** A new instance of the class that has this constructor number, or null. */
    static TLObject newInstance(int constructor) {
        if (!registered) {
            register(TLRPC.class);
            registered = true;
        }
        Class<?> clazz = classesByConstructor.get(constructor);
        if (clazz == null || Modifier.isAbstract(clazz.getModifiers()) || !TLObject.class.isAssignableFrom(clazz)) {
            return null;
        }
        try {
            java.lang.reflect.Constructor<?> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return (TLObject) c.newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static void register(Class<?> clazz) {
        constructorOf(clazz);
        for (Class<?> c : clazz.getDeclaredClasses()) {
            register(c);
        }
    }

    private static Field[] fields(Class<?> clazz) {
        return fieldsByClass.computeIfAbsent(clazz, c -> {
            ArrayList<Field> list = new ArrayList<>();
            for (Class<?> k = c; k != null && k != TLObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !f.isSynthetic()) {
                        list.add(f);
                    }
                }
            }
            list.sort(Comparator.comparing(Field::getName).thenComparing(f -> f.getDeclaringClass().getName()));
            return list.toArray(new Field[0]);
        });
    }

    static void write(TLObject object, OutputSerializedData stream) {
        stream.writeInt32(constructorOf(object.getClass()));
        writeFields(object, stream);
    }

    static void writeFields(TLObject object, OutputSerializedData stream) {
        try {
            for (Field f : fields(object.getClass())) {
                writeValue(f.getGenericType(), f.get(object), stream);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void readFields(TLObject object, InputSerializedData stream, boolean exception) {
        try {
            for (Field f : fields(object.getClass())) {
                if (Modifier.isFinal(f.getModifiers())) {
                    readValue(f.getGenericType(), stream, exception);
                } else {
                    f.set(object, readValue(f.getGenericType(), stream, exception));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static Type argument(Type type, int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }

    private static void writeValue(Type type, Object value, OutputSerializedData stream) {
        Class<?> c = raw(type);
        if (c == int.class) {
            stream.writeInt32((Integer) value);
        } else if (c == long.class) {
            stream.writeInt64((Long) value);
        } else if (c == boolean.class) {
            stream.writeBool((Boolean) value);
        } else if (c == double.class) {
            stream.writeDouble((Double) value);
        } else if (c == float.class) {
            stream.writeFloat((Float) value);
        } else if (c == byte.class) {
            stream.writeInt32((Byte) value);
        } else if (c == short.class) {
            stream.writeInt32((Short) value);
        } else if (!isSupported(c)) {
            // Values of other types (views, callbacks, ...) live in memory only.
        } else if (value == null) {
            stream.writeInt32(0);
        } else {
            stream.writeInt32(1);
            if (c == String.class) {
                stream.writeString((String) value);
            } else if (c == byte[].class) {
                stream.writeByteArray((byte[]) value);
            } else if (c == Integer.class) {
                stream.writeInt32((Integer) value);
            } else if (c == Long.class) {
                stream.writeInt64((Long) value);
            } else if (TLObject.class.isAssignableFrom(c)) {
                ((TLObject) value).serializeToStream(stream);
            } else if (c == ArrayList.class) {
                ArrayList<?> list = (ArrayList<?>) value;
                Type element = argument(type, 0);
                stream.writeInt32(list.size());
                for (Object o : list) {
                    writeValue(element == Object.class ? TLObject.class : element, o, stream);
                }
            } else if (c == HashMap.class) {
                HashMap<?, ?> map = (HashMap<?, ?>) value;
                stream.writeInt32(map.size());
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    writeValue(argument(type, 0), e.getKey(), stream);
                    writeValue(argument(type, 1), e.getValue(), stream);
                }
            }
        }
    }

    private static boolean isSupported(Class<?> c) {
        return c == String.class || c == byte[].class || c == Integer.class || c == Long.class
                || TLObject.class.isAssignableFrom(c) || c == ArrayList.class || c == HashMap.class;
    }

    private static Object readValue(Type type, InputSerializedData stream, boolean exception) {
        Class<?> c = raw(type);
        if (c == int.class) {
            return stream.readInt32(exception);
        } else if (c == long.class) {
            return stream.readInt64(exception);
        } else if (c == boolean.class) {
            return stream.readBool(exception);
        } else if (c == double.class) {
            return stream.readDouble(exception);
        } else if (c == float.class) {
            return stream.readFloat(exception);
        } else if (c == byte.class) {
            return (byte) stream.readInt32(exception);
        } else if (c == short.class) {
            return (short) stream.readInt32(exception);
        } else if (!isSupported(c)) {
            return null;
        }
        if (stream.readInt32(exception) == 0) {
            return null;
        }
        if (c == String.class) {
            return stream.readString(exception);
        } else if (c == byte[].class) {
            return stream.readByteArray(exception);
        } else if (c == Integer.class) {
            return stream.readInt32(exception);
        } else if (c == Long.class) {
            return stream.readInt64(exception);
        } else if (TLObject.class.isAssignableFrom(c)) {
            int constructor = stream.readInt32(exception);
            if (!classesByConstructor.containsKey(constructor)) {
                Class<?> outer = c;
                while (outer.getEnclosingClass() != null) {
                    outer = outer.getEnclosingClass();
                }
                register(outer);
            }
            TLObject object = newInstance(constructor);
            if (object == null || !c.isInstance(object)) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in %s", constructor, c.getSimpleName()));
                }
                return null;
            }
            object.readParams(stream, exception);
            return object;
        } else if (c == ArrayList.class) {
            int count = stream.readInt32(exception);
            Type element = argument(type, 0);
            ArrayList<Object> list = new ArrayList<>(Math.max(0, Math.min(count, 1024)));
            for (int i = 0; i < count; i++) {
                list.add(readValue(element == Object.class ? TLObject.class : element, stream, exception));
            }
            return list;
        } else {
            int count = stream.readInt32(exception);
            HashMap<Object, Object> map = new HashMap<>();
            for (int i = 0; i < count; i++) {
                Object key = readValue(argument(type, 0), stream, exception);
                map.put(key, readValue(argument(type, 1), stream, exception));
            }
            return map;
        }
    }
}
