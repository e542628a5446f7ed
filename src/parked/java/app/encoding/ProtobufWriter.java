/*
 * Writes objects to an output stream in the protobuf wire format. Encoders call back into the
 * writer's field methods. Each of these reads the tag, and for integers the encoding, from the
 * descriptor's ProtobufAttribute, then writes a key varint followed by the payload.
 * encodeObjectField chooses the wire form from the value's runtime type and falls back to encoders
 * registered per class, then to the fallback encoder. Nested messages need their length before
 * their bytes. So measureSize first runs the encoder against a counting stream by swapping the
 * output field, and encodeNested then runs it again for real.
 */
package app.encoding;

import com.google.firebase.encoders.EncodingException;

import o00OO0O.OooO0O0_2;
import o00OO0O.OooO0OO_2;
import o00OO0O.OooO0Oo_2;
import o00OO0O.OooO0o0_2;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

final class ProtobufWriter implements OooO0Oo_2 {
    /**
     * Strings are written as UTF-8 bytes, so their length prefix counts bytes, not chars.
     */
    private static final Charset utf8 = Charset.forName("UTF-8");
    private static final OooO0O0_2 keyDescriptor;
    private static final OooO0O0_2 valueDescriptor;
    private static final OooO0OO_2 mapEntryEncoder;
    /**
     * One context, created per writer, that encodeEmbedded reuses for every field written through
     * a struct encoder.
     */
    private final ProtobufValueEncoderContext nestedEncoder = new ProtobufValueEncoderContext(this);
    /**
     * Not final, because measureSize briefly swaps in a counting stream and puts the original back
     * afterwards.
     */
    private OutputStream output;
    /**
     * Looked up by exact runtime class; the constructor takes this map second and the struct map
     * third, so watch the argument order.
     */
    private final Map valueEncoders;
    private final Map structEncoders;
    private final OooO0OO_2 fallbackEncoder;

    static {
        OooO0O0_2.OooO0O0_3 keyBuilder = OooO0O0_2.OooO00o("key");
        ProtobufAttributeBuilder attributeBuilder = new ProtobufAttributeBuilder();
        attributeBuilder.tag(1);
        ProtobufAttribute attribute = attributeBuilder.build();
        keyDescriptor = keyBuilder.OooO0O0(attribute).OooO00o();
        OooO0O0_2.OooO0O0_3 valueBuilder = OooO0O0_2.OooO00o("value");
        ProtobufAttributeBuilder valueAttributeBuilder = new ProtobufAttributeBuilder();
        valueAttributeBuilder.tag(2);
        ProtobufAttribute valueAttribute = valueAttributeBuilder.build();
        valueDescriptor = valueBuilder.OooO0O0(valueAttribute).OooO00o();
        // Writes one map entry as a small message: the key under tag 1 and the value under tag 2.
        // Both go through OooO00o, which omits default values, so a zero or empty key or value is
        // left out of the entry.
        mapEntryEncoder = (Object value, Object context) -> {
            Map.Entry entry = (Map.Entry) value;
            OooO0Oo_2 field = (OooO0Oo_2) context;
            field.OooO00o(keyDescriptor, entry.getKey());
            field.OooO00o(valueDescriptor, entry.getValue());
        };
    }

    ProtobufWriter(OutputStream output, Map valueEncoders, Map structEncoders, OooO0OO_2 fallbackEncoder) {
        this.output = output;
        this.valueEncoders = valueEncoders;
        this.structEncoders = structEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Fails with EncodingException when a descriptor was built without a ProtobufAttribute. Every
     * tagged write depends on that attribute being present.
     */
    private static int getTag(OooO0O0_2 field) {
        ProtobufAttribute config = field.OooO0OO(ProtobufAttribute.class);
        if (config == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        return config.tag();
    }

    private static ProtobufAttribute getProtobufAttribute(OooO0O0_2 field) {
        ProtobufAttribute config = field.OooO0OO(ProtobufAttribute.class);
        if (config == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        return config;
    }

    // Encodes into a counting stream to learn the length of the nested message
    private final long measureSize(OooO0OO_2 objectEncoder, Object obj) throws IOException {
        long size;
        // The encoder's bytes go only to this counting stream; the real output is restored on both
        // the normal path and the failing path, so later writes never land in the counter.
        ByteCountingOutputStream byteCountingOutputStream = new ByteCountingOutputStream();
        try {
            OutputStream realOutputStream = this.output;
            this.output = byteCountingOutputStream;
            try {
                objectEncoder.OooO00o(obj, this);
                this.output = realOutputStream;
                size = byteCountingOutputStream.getCount();
            } catch (Throwable th) {
                this.output = realOutputStream;
                throw th;
            }
        } catch (Throwable th2) {
            try {
                byteCountingOutputStream.close();
            } catch (Throwable th3) {
                try {
                    // A failure while closing is attached to the first error through reflection;
                    // if that call fails too, it is ignored so the original error is still thrown.
                    Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(th2, th3);
                } catch (Exception exception) {
                }
            }
            throw th2;
        }
        byteCountingOutputStream.close();
        return size;
    }

    private final ProtobufWriter encodeNested(OooO0OO_2 objectEncoder, OooO0O0_2 fieldDescriptor, Object obj, boolean zOmitDefault) throws IOException {
        // The encoder runs twice, once to measure and once to write, so it must produce the same
        // bytes both times. Example: tag 3 with a 5-byte body writes key (3 << 3) | 2 = 26, then
        // length 5, then the 5 bytes. An empty body with omission on writes nothing at all.
        long nestedSize = measureSize(objectEncoder, obj);
        if (zOmitDefault && nestedSize == 0) {
            return this;
        }
        int tag = getTag(fieldDescriptor);
        writeVarInt32((tag << 3) | 2);
        writeVarInt64(nestedSize);
        objectEncoder.OooO00o(obj, this);
        return this;
    }

    private final ProtobufWriter encodeEmbedded(OooO0o0_2 valueEncoder, OooO0O0_2 fieldDescriptor, Object obj, boolean zOmitDefault) throws IOException {
        // Passes the descriptor and the omission flag to the shared context through add, then
        // hands that same context to the value encoder.
        ProtobufValueEncoderContext encoder = this.nestedEncoder;
        encoder.add(fieldDescriptor, zOmitDefault);
        valueEncoder.OooO00o(obj, encoder);
        return this;
    }

    // Base-128 varint: seven bits per byte, high bit set while more bytes follow
    private final void writeVarInt32(int i) throws IOException {
        // Uses >>> so that a negative int ends after five bytes instead of looping forever.
        // Example: 300 is written as 0xAC then 0x02.
        while (true) {
            long view = (i & (-128));
            if (view != 0) {
                output.write((i & 127) | 128);
                i >>>= 7;
            } else {
                output.write(i & 127);
                return;
            }
        }
    }

    /**
     * Every fixed-width field in this writer is little-endian, as the protobuf wire format
     * requires.
     */
    private static ByteBuffer allocateLittleEndian(int i) {
        return ByteBuffer.allocate(i).order(ByteOrder.LITTLE_ENDIAN);
    }

    private final void writeVarInt64(long j) throws IOException {
        // A negative long always takes ten bytes; for example, -1 becomes nine 0xFF bytes followed
        // by 0x01.
        while (true) {
            int i = (int) j;
            long view = -128;
            if ((view & j) != 0) {
                output.write((i & 127) | 128);
                j >>>= 7;
            } else {
                output.write(i & 127);
                return;
            }
        }
    }

    /**
     * Wire type 0 for both varint forms and wire type 1 for the 8-byte fixed form.
     */
    final ProtobufWriter encodeLongField(OooO0O0_2 fieldDescriptor, long j, boolean zOmitDefault) throws IOException {
        if (zOmitDefault && j == 0) {
            return this;
        }
        ProtobufAttribute protobufAttribute = getProtobufAttribute(fieldDescriptor);
        // Integer encoding by ordinal: 0 plain varint, 1 zigzag varint, 2 fixed width
        switch (protobufAttribute.encoding().ordinal()) {
            case 0:
                writeVarInt32(protobufAttribute.tag() << 3);
                writeVarInt64(j);
                break;
            case 1:
                writeVarInt32(protobufAttribute.tag() << 3);
                // Zigzag maps signed to unsigned so small magnitudes stay short: 0→0, -1→1, 1→2,
                // -2→3.
                writeVarInt64((j >> 63) ^ (j + j));
                break;
            case 2:
                writeVarInt32((protobufAttribute.tag() << 3) | 1);
                output.write(allocateLittleEndian(8).putLong(j).array());
                break;
        }
        return this;
    }

    @Override
    public final OooO0Oo_2 OooO00o(OooO0O0_2 fieldDescriptor, Object obj) throws IOException {
        encodeObjectField(fieldDescriptor, obj, true);
        return this;
    }

    final OooO0Oo_2 encodeDoubleField(OooO0O0_2 fieldDescriptor, double d, boolean zOmitDefault) throws IOException {
        // -0.0 compares equal to 0, so it is omitted as well; 8-byte payload under wire type 1.
        if (zOmitDefault && d == 0) {
            return this;
        }
        writeVarInt32((getTag(fieldDescriptor) << 3) | 1);
        output.write(allocateLittleEndian(8).putDouble(d).array());
        return this;
    }

    @Override
    public final OooO0Oo_2 OooO0OO(OooO0O0_2 fieldDescriptor, boolean z) throws IOException {
        encodeIntField(fieldDescriptor, z ? 1 : 0, true);
        return this;
    }

    @Override
    public final OooO0Oo_2 OooO0Oo(OooO0O0_2 fieldDescriptor, long j) throws IOException {
        encodeLongField(fieldDescriptor, j, true);
        return this;
    }

    final OooO0Oo_2 encodeFloatField(OooO0O0_2 fieldDescriptor, float f, boolean zOmitDefault) throws IOException {
        // 4-byte little-endian payload under wire type 5; -0.0f is omitted like 0.
        if (zOmitDefault && f == 0) {
            return this;
        }
        writeVarInt32((getTag(fieldDescriptor) << 3) | 5);
        output.write(allocateLittleEndian(4).putFloat(f).array());
        return this;
    }

    @Override
    public final OooO0Oo_2 OooO0o0(OooO0O0_2 fieldDescriptor, int i) throws IOException {
        encodeIntField(fieldDescriptor, i, true);
        return this;
    }

    /**
     * The order of the checks matters: Double and Float are tested before Number so they keep
     * their fraction, and every other Number, such as Integer or Short, goes through longValue and
     * encodeLongField.
     */
    final OooO0Oo_2 encodeObjectField(OooO0O0_2 fieldDescriptor, Object obj, boolean zOmitDefault) throws IOException {
        // Null writes nothing, whatever the omission flag says.
        if (obj == null) {
            return this;
        }
        if (obj instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) obj;
            if (zOmitDefault && charSequence.length() == 0) {
                return this;
            }
            // Wire type 2. Example: "é" is one char but two UTF-8 bytes, so the length written is
            // 2.
            writeVarInt32((getTag(fieldDescriptor) << 3) | 2);
            byte[] bytes = charSequence.toString().getBytes(utf8);
            writeVarInt32(bytes.length);
            output.write(bytes);
            return this;
        }
        if (obj instanceof Collection) {
            for (Object value : (Collection) obj) {
                // Elements are written with omission off, so zero and empty elements keep their
                // place; null elements are still skipped.
                encodeObjectField(fieldDescriptor, value, false);
            }
            return this;
        }
        if (obj instanceof Map) {
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                // Each entry becomes its own nested message with omission off, so even an entry
                // whose key and value are both defaults writes a key followed by length 0.
                encodeNested(mapEntryEncoder, fieldDescriptor, entry, false);
            }
            return this;
        }
        if (obj instanceof Double) {
            encodeDoubleField(fieldDescriptor, ((Double) obj).doubleValue(), zOmitDefault);
            return this;
        }
        if (obj instanceof Float) {
            encodeFloatField(fieldDescriptor, ((Float) obj).floatValue(), zOmitDefault);
            return this;
        }
        if (obj instanceof Number) {
            encodeLongField(fieldDescriptor, ((Number) obj).longValue(), zOmitDefault);
            return this;
        }
        if (obj instanceof Boolean) {
            encodeIntField(fieldDescriptor, ((Boolean) obj).booleanValue() ? 1 : 0, zOmitDefault);
            return this;
        }
        if (obj instanceof byte[]) {
            byte[] bytes = (byte[]) obj;
            if (zOmitDefault && bytes.length == 0) {
                return this;
            }
            writeVarInt32((getTag(fieldDescriptor) << 3) | 2);
            writeVarInt32(bytes.length);
            this.output.write(bytes);
            return this;
        }
        // Matched by exact class only, so a subclass of a registered class falls through to the
        // checks below.
        OooO0OO_2 objectEncoder = (OooO0OO_2) this.valueEncoders.get(obj.getClass());
        if (objectEncoder != null) {
            encodeNested(objectEncoder, fieldDescriptor, obj, zOmitDefault);
            return this;
        }
        OooO0o0_2 valueEncoder = (OooO0o0_2) this.structEncoders.get(obj.getClass());
        if (valueEncoder != null) {
            encodeEmbedded(valueEncoder, fieldDescriptor, obj, zOmitDefault);
            return this;
        }
        // Passes true for omission, so a number of 0 is dropped even when the caller asked to keep
        // defaults.
        if (obj instanceof ProtoEnum) {
            encodeIntField(fieldDescriptor, ((ProtoEnum) obj).getNumber(), true);
            return this;
        }
        if (!(obj instanceof Enum)) {
            // Any other non-enum object becomes a nested message built by the fallback encoder.
            encodeNested(this.fallbackEncoder, fieldDescriptor, obj, zOmitDefault);
            return this;
        }
        // Plain enums are written by ordinal, so reordering their constants changes the value on
        // the wire.
        encodeIntField(fieldDescriptor, ((Enum) obj).ordinal(), true);
        return this;
    }

    /**
     * In plain mode a negative int takes five bytes here. The zigzag form maps -3 to (-6) ^ (-1) =
     * 5. The fixed form uses wire type 5 and four bytes.
     */
    final ProtobufWriter encodeIntField(OooO0O0_2 fieldDescriptor, int i, boolean zOmitDefault) throws IOException {
        if (zOmitDefault && i == 0) {
            return this;
        }
        ProtobufAttribute protobufAttribute = getProtobufAttribute(fieldDescriptor);
        // Integer encoding by ordinal: 0 plain varint, 1 zigzag varint, 2 fixed width
        switch (protobufAttribute.encoding().ordinal()) {
            case 0:
                writeVarInt32(protobufAttribute.tag() << 3);
                writeVarInt32(i);
                break;
            case 1:
                writeVarInt32(protobufAttribute.tag() << 3);
                writeVarInt32((i + i) ^ (i >> 31));
                break;
            case 2:
                writeVarInt32((protobufAttribute.tag() << 3) | 5);
                output.write(allocateLittleEndian(4).putInt(i).array());
                break;
        }
        return this;
    }

    /**
     * Writes a top-level object with no tag or length, using only valueEncoders. Null writes
     * nothing, and a class with no encoder throws EncodingException.
     */
    final ProtobufWriter encodeValue(Object obj) throws IOException {
        if (obj == null) {
            return this;
        }
        OooO0OO_2 objectEncoder = (OooO0OO_2) this.valueEncoders.get(obj.getClass());
        if (objectEncoder != null) {
            objectEncoder.OooO00o(obj, this);
            return this;
        }
        throw new EncodingException("No encoder for " + obj.getClass());
    }
}
