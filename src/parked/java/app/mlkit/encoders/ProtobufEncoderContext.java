/*
 * Writes objects to an output stream in the protobuf wire format. encodeRoot picks an object
 * encoder by the value's exact class and hands it this context. That encoder calls back into the
 * field methods, which route through encodeValue to typed writers. Each writer emits a tag (the
 * field number shifted left three bits, ORed with the wire type) followed by the payload. A nested
 * message is first encoded into a byte-counting stream to learn its length and then encoded again
 * for real, which is why the output stream gets swapped. Values that match no built-in type go to
 * a registered value encoder through valueContext, or else to the fallback encoder.
 */
package app.mlkit.encoders;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import o00OO0O.OooO0O0_2;
import o00OO0O.OooO0OO_2;
import o00OO0O.OooO0Oo_2;
import o00OO0O.OooO0o0_2;

final class ProtobufEncoderContext implements OooO0Oo_2 {
    private static final OooO0O0_2 KEY_DESCRIPTOR;
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    private static final OooO0O0_2 VALUE_DESCRIPTOR;
    private static final OooO0OO_2 MAP_ENTRY_WRITER;
    /**
     * Handles any value that has no class-specific object or value encoder and is neither a
     * SessionEventSource nor an Enum.
     */
    private final OooO0OO_2 fallbackEncoder;
    private final Map objectEncoders;
    /**
     * This field is not final because encodedLength temporarily points it at a byte counter, so
     * every write must read the stream from this field.
     */
    private OutputStream output;
    private final Map valueEncoders;
    /**
     * One instance is reused for every value-encoder call, and it receives the current field and
     * skip flag before each use.
     */
    private final SearchPage valueContext = new SearchPage(this);

    /**
     * Throws EncodingException when the descriptor carries no ProtobufConfig, so every field that
     * gets written needs one.
     */
    private static ProtobufConfig getProtobufConfig(OooO0O0_2 fieldDescriptor) {
        ProtobufConfig protobufConfig = (ProtobufConfig) fieldDescriptor.OooO0OO(ProtobufConfig.class);
        if (protobufConfig != null) {
            return protobufConfig;
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    private static int getFieldNumber(OooO0O0_2 fieldDescriptor) {
        ProtobufConfig protobufConfig = (ProtobufConfig) fieldDescriptor.OooO0OO(ProtobufConfig.class);
        if (protobufConfig != null) {
            return protobufConfig.tag();
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    static {
        // Tags 1 and 2 give each map entry its key/value layout, which MAP_ENTRY_WRITER uses.
        OooO0O0_2.OooO0O0_3 builderAdd = OooO0O0_2.OooO00o("key");
        FieldTagBuilder fieldTagBuilder = new FieldTagBuilder();
        fieldTagBuilder.tag(1);
        KEY_DESCRIPTOR = builderAdd.OooO0O0(fieldTagBuilder.build()).OooO00o();
        OooO0O0_2.OooO0O0_3 builderAdd2 = OooO0O0_2.OooO00o("value");
        FieldTagBuilder fieldTagBuilder2 = new FieldTagBuilder();
        fieldTagBuilder2.tag(2);
        VALUE_DESCRIPTOR = builderAdd2.OooO0O0(fieldTagBuilder2.build()).OooO00o();
    }

    ProtobufEncoderContext(OutputStream outputStream, Map objectEncoders, Map valueEncoders, OooO0OO_2 objectEncoder) {
        this.output = outputStream;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = objectEncoder;
    }

    private final long encodedLength(OooO0OO_2 objectEncoder, Object value) throws IOException {
        // Encodes into a byte-counting stream to measure the message size.
        Clock2 clock2 = new Clock2();
        long size;
        try {
            OutputStream outputStream = this.output;
            // Swapping the stream makes the nested encoder's writes land in the counter. The old
            // stream is restored on both the normal and the failing path, so later fields still
            // reach the real output.
            this.output = clock2;
            try {
                objectEncoder.OooO00o(value, this);
                this.output = outputStream;
            } catch (Throwable error) {
                this.output = outputStream;
                throw error;
            }
            size = clock2.getSize();
        } catch (Throwable failure) {
            try {
                clock2.close();
            } catch (Throwable closeError) {
                try {
                    // Attaches the close failure to the original failure through reflection. If
                    // that call itself fails, the close failure is dropped and the original is
                    // still rethrown.
                    Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(failure, closeError);
                } catch (Exception ignored) {
                }
            }
            throw failure;
        }
        clock2.close();
        return size;
    }

    /**
     * The value is encoded twice, once to size it and once to write it, so its encoder must
     * produce the same bytes both times. When skipDefault is set, a message that encodes to zero
     * bytes is left out entirely.
     */
    private final ProtobufEncoderContext encodeNestedMessage(OooO0OO_2 objectEncoder, OooO0O0_2 fieldDescriptor, Object value, boolean skipDefault) throws IOException {
        long length = encodedLength(objectEncoder, value);
        if (!skipDefault || length != 0) {
            // Wire type 2 is length-delimited. For field 3 the tag is (3 << 3) | 2 = 26, followed
            // by the length as a varint.
            writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 2);
            writeVarint64(length);
            objectEncoder.OooO00o(value, this);
        }
        return this;
    }

    private final ProtobufEncoderContext encodeWithValueEncoder(OooO0o0_2 valueEncoder, OooO0O0_2 fieldDescriptor, Object value, boolean skipDefault) throws IOException {
        this.valueContext.add(fieldDescriptor, skipDefault);
        valueEncoder.OooO00o(value, this.valueContext);
        return this;
    }

    private final void writeVarint32(int value) throws IOException {
        // Emits seven bits per byte, low bits first, with the high bit set on every byte but the
        // last. For 300, 300 & 127 = 44 is written as 44 | 128 = 172, then 300 >>> 7 = 2 is
        // written as 2. A negative int always takes five bytes.
        while ((value & -128) != 0) {
            this.output.write(value & 127 | 128);
            value >>>= 7;
        }
        this.output.write(value & 127);
    }

    private static ByteBuffer allocateLittleEndian(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private final void writeVarint64(long value) throws IOException {
        // Uses the same scheme as writeVarint32 over 64 bits, so a negative long takes ten bytes.
        while (((-128) & value) != 0) {
            this.output.write((((int) value) & 127) | 128);
            value >>>= 7;
        }
        this.output.write(((int) value) & 127);
    }

    final ProtobufEncoderContext encodeLong(OooO0O0_2 fieldDescriptor, long value, boolean skipDefault) throws IOException {
        // Zero is dropped only when skipDefault is set, and collection elements pass false.
        if (skipDefault && value == 0) {
            return this;
        }
        ProtobufConfig protobufConfig = getProtobufConfig(fieldDescriptor);
        // 0: plain varint, 1: zigzag varint, 2: fixed 64-bit
        int ordinal = protobufConfig.encoding().ordinal();
        if (ordinal == 0) {
            writeVarint32(protobufConfig.tag() << 3);
            writeVarint64(value);
        } else if (ordinal == 1) {
            writeVarint32(protobufConfig.tag() << 3);
            // Zigzag maps small magnitudes to small codes: 0 gives 0, -1 gives (-2) ^ (-1) = 1, 1
            // gives 2, and -2 gives 3.
            writeVarint64((value + value) ^ (value >> 63));
        } else if (ordinal == 2) {
            writeVarint32((protobufConfig.tag() << 3) | 1);
            // Wire type 1 carries eight little-endian bytes, so 1 becomes 01 00 00 00 00 00 00 00.
            // An encoding ordinal other than 0, 1 or 2 writes nothing, not even the tag.
            this.output.write(allocateLittleEndian(8).putLong(value).array());
        }
        return this;
    }

    final ProtobufEncoderContext encodeRoot(Object value) throws IOException {
        if (value == null) {
            return this;
        }
        // The lookup uses the exact runtime class, so a subclass of a registered type fails here.
        // The root is written with no tag or length prefix.
        OooO0OO_2 objectEncoder = (OooO0OO_2) this.objectEncoders.get(value.getClass());
        if (objectEncoder != null) {
            objectEncoder.OooO00o(value, this);
            return this;
        }
        throw new EncodingException("No encoder for " + String.valueOf(value.getClass()));
    }

    @Override
    public final OooO0Oo_2 OooO00o(OooO0O0_2 fieldDescriptor, Object value) throws IOException {
        // This public entry point always skips defaults, so null, empty and zero values produce no
        // bytes.
        encodeValue(fieldDescriptor, value, true);
        return this;
    }

    final OooO0Oo_2 encodeDouble(OooO0O0_2 fieldDescriptor, double value, boolean skipDefault) throws IOException {
        // Negative zero compares equal to 0, so it is skipped as well.
        if (skipDefault && value == 0) {
            return this;
        }
        writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 1);
        this.output.write(allocateLittleEndian(8).putDouble(value).array());
        return this;
    }

    @Override
    public final OooO0Oo_2 OooO0OO(OooO0O0_2 fieldDescriptor, boolean value) throws IOException {
        // Booleans become 1 or 0 through the int path, so false writes nothing here.
        encodeInt32(fieldDescriptor, value ? 1 : 0, true);
        return this;
    }

    @Override
    public final OooO0Oo_2 OooO0Oo(OooO0O0_2 fieldDescriptor, long value) throws IOException {
        encodeLong(fieldDescriptor, value, true);
        return this;
    }

    final OooO0Oo_2 encodeFloat(OooO0O0_2 fieldDescriptor, float value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return this;
        }
        // Wire type 5 carries four little-endian bytes for the float.
        writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 5);
        this.output.write(allocateLittleEndian(4).putFloat(value).array());
        return this;
    }

    @Override
    public final OooO0Oo_2 OooO0o0(OooO0O0_2 fieldDescriptor, int value) throws IOException {
        encodeInt32(fieldDescriptor, value, true);
        return this;
    }

    final OooO0Oo_2 encodeValue(OooO0O0_2 field, Object object, boolean skipDefault) throws IOException {
        if (object == null) {
            return this;
        }
        if (object instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) object;
            // The length prefix counts UTF-8 bytes, not chars, so non-ASCII text takes more bytes
            // than chars.
            if (skipDefault && charSequence.length() == 0) {
                return this;
            }
            writeVarint32((getFieldNumber(field) << 3) | 2);
            byte[] bytes = charSequence.toString().getBytes(UTF8_CHARSET);
            writeVarint32(bytes.length);
            this.output.write(bytes);
            return this;
        } else if (object instanceof Collection) {
            for (Object element : (Collection) object) {
                // Each element becomes a separate occurrence of the same field with skipping off,
                // so an empty string or a zero element still appears.
                encodeValue(field, element, false);
            }
            return this;
        } else if (object instanceof Map) {
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) object).entrySet()) {
                // Each entry is written as a nested message under the map's own field number.
                // Skipping is off, so an entry whose parts all encode to nothing still appears as
                // a zero-length message.
                encodeNestedMessage(MAP_ENTRY_WRITER, field, entry, false);
            }
            return this;
        } else if (object instanceof Double) {
            encodeDouble(field, ((Double) object).doubleValue(), skipDefault);
            return this;
        } else if (object instanceof Float) {
            encodeFloat(field, ((Float) object).floatValue(), skipDefault);
            return this;
        } else if (object instanceof Number) {
            encodeLong(field, ((Number) object).longValue(), skipDefault);
            return this;
        } else if (object instanceof Boolean) {
            encodeInt32(field, ((Boolean) object).booleanValue() ? 1 : 0, skipDefault);
            return this;
        } else if (object instanceof byte[]) {
            byte[] byteArray = (byte[]) object;
            if (skipDefault && byteArray.length == 0) {
                return this;
            }
            writeVarint32((getFieldNumber(field) << 3) | 2);
            writeVarint32(byteArray.length);
            this.output.write(byteArray);
            return this;
        } else {
            // Class-specific object encoders take priority over value encoders, and both lookups
            // use the exact class.
            OooO0OO_2 objectEncoder = (OooO0OO_2) this.objectEncoders.get(object.getClass());
            if (objectEncoder != null) {
                encodeNestedMessage(objectEncoder, field, object, skipDefault);
                return this;
            }
            OooO0o0_2 valueEncoder = (OooO0o0_2) this.valueEncoders.get(object.getClass());
            if (valueEncoder != null) {
                encodeWithValueEncoder(valueEncoder, field, object, skipDefault);
                return this;
            } else if (object instanceof SessionEventSource) {
                encodeInt32(field, ((SessionEventSource) object).getValue(), true);
                return this;
            } else if (object instanceof Enum) {
                encodeInt32(field, ((Enum) object).ordinal(), true);
                return this;
            } else {
                encodeNestedMessage(this.fallbackEncoder, field, object, skipDefault);
                return this;
            }
        }
    }

    final ProtobufEncoderContext encodeInt32(OooO0O0_2 field, int value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return this;
        }
        ProtobufConfig protobufConfig = getProtobufConfig(field);
        // 0: plain varint, 1: zigzag varint, 2: fixed 32-bit
        int ordinal = protobufConfig.encoding().ordinal();
        if (ordinal == 0) {
            writeVarint32(protobufConfig.tag() << 3);
            writeVarint32(value);
        } else if (ordinal == 1) {
            writeVarint32(protobufConfig.tag() << 3);
            // This is the same zigzag mapping in 32 bits: -3 becomes (-6) ^ (-1) = 5.
            writeVarint32((value + value) ^ (value >> 31));
        } else if (ordinal == 2) {
            writeVarint32((protobufConfig.tag() << 3) | 5);
            this.output.write(allocateLittleEndian(4).putInt(value).array());
        }
        return this;
    }

    static {
        // Writes a map entry as a nested message with key as field 1 and value as field 2.
        MAP_ENTRY_WRITER = (entry, context) -> {
            // Both parts go through the skipping entry point, so a null, empty or zero key or
            // value is left out of the entry.
            Map.Entry mapEntry = (Map.Entry) entry;
            ((OooO0Oo_2) context).OooO00o(KEY_DESCRIPTOR, mapEntry.getKey());
            ((OooO0Oo_2) context).OooO00o(VALUE_DESCRIPTOR, mapEntry.getValue());
        };
    }
}
