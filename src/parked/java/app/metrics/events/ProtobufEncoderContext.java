/*
 * Writes objects as protobuf wire-format bytes to the current output stream. Each field is emitted
 * as a key varint (tag shifted left three bits, OR'd with the wire type) followed by its payload,
 * and the add overloads and encodeObject route each value by type to the int, long, float, double,
 * string, bytes, collection, map or nested path. Nested messages are length-prefixed, so
 * encodeNested first runs the encoder through measureLength, which briefly swaps the shared out
 * field to a CountingOutputStream, then writes the length and encodes again for real. Encoder
 * lookups use the two maps given at construction, with the fallback encoder as the last resort.
 */
package app.metrics.events;

import com.google.firebase.encoders.EncodingException;

import encoders.FieldSpec;
import encoders.InlineEncoder;
import encoders.MessageEncoder;
import encoders.MessageEncoderContext;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class ProtobufEncoderContext implements MessageEncoderContext {
  /**
   * Single reused context for inline encoders; encodeInline resets it with the field and flag
   * before each use.
   */
  public final ValueEncoderContext valueContext;
  /**
   * Both encoder maps are looked up by exact runtime class, so a subclass never matches its
   * superclass's entry.
   */
  public final Map instanceEncoders;
  public final Map objectEncoders;
  public final MessageEncoder fallbackEncoder;
  /**
   * Not final because measureLength redirects it to a counting stream and then restores it.
   */
  public OutputStream out;
  public static final Charset UTF_8 = Charset.forName("UTF-8");
  public static final FieldSpec KEY_DESCRIPTOR;
  public static final FieldSpec VALUE_DESCRIPTOR;
  public static final MessageEncoder MAP_ENTRY_ENCODER;

  static {
    // Map entries are written as nested messages with the key as field 1 and the value as field 2.
    FieldSpec.Builder keyBuilder = FieldSpec.builder("key");
    FieldDescriptorBuilder keyProtobuf = new FieldDescriptorBuilder();
    keyProtobuf.setTag(1);
    KEY_DESCRIPTOR = keyBuilder.withProperty(keyProtobuf.build()).build();
    FieldSpec.Builder valueBuilder = FieldSpec.builder("value");
    FieldDescriptorBuilder valueProtobuf = new FieldDescriptorBuilder();
    valueProtobuf.setTag(2);
    VALUE_DESCRIPTOR = valueBuilder.withProperty(valueProtobuf.build()).build();
    // Key and value go through add(FieldSpec, Object), so a zero, empty or null key or value is
    // left out of the entry.
    MAP_ENTRY_ENCODER = (entryObject, contextObject) -> {
      Map.Entry entry = (Map.Entry) entryObject;
      MessageEncoderContext context = (MessageEncoderContext) contextObject;
      context.add(KEY_DESCRIPTOR, entry.getKey());
      context.add(VALUE_DESCRIPTOR, entry.getValue());
    };
  }

  /**
   * The first map becomes objectEncoders and the second instanceEncoders; swapping the arguments
   * changes which encoder kind is tried first.
   */
  public ProtobufEncoderContext(OutputStream outputStream, Map map, Map map2, MessageEncoder fallbackEncoder) {
    this.valueContext = new ValueEncoderContext(this);
    this.out = outputStream;
    this.objectEncoders = map;
    this.instanceEncoders = map2;
    this.fallbackEncoder = fallbackEncoder;
  }

  /**
   * Returns the byte count the encoder writes for value by running it once against a
   * CountingOutputStream; out is restored on success and on failure, so the caller keeps writing
   * to the real stream.
   */
  private long measureLength(MessageEncoder encoder, Object value) throws IOException {
    CountingOutputStream countingOutputStream = new CountingOutputStream();
    try {
      OutputStream oldOut = this.out;
      this.out = countingOutputStream;
      try {
        encoder.encode(value, this);
        this.out = oldOut;
        long length = countingOutputStream.getCount();
        countingOutputStream.close();
        return length;

      } catch (Throwable th) {
        this.out = oldOut;
        throw th;
      }
    } catch (Throwable th) {
      try {
        countingOutputStream.close();
      } catch (Throwable th2) {
        try {
          // Attaches the close failure to the original exception when addSuppressed exists; any
          // error in doing so is ignored so the original is still thrown.
          Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(th, th2);
        } catch (Exception unused) {
        }
      }
      throw th;
    }
  }

  private static int getTagNumber(FieldSpec descriptor) {
    Protobuf protobuf = (Protobuf) descriptor.getProperty(Protobuf.class);
    // Every tagged field needs a Protobuf property; without one, encoding stops with
    // EncodingException.
    if (protobuf == null) {
      throw new EncodingException("Field has no @Protobuf config");
    }
    return protobuf.tag();
  }

  public static Protobuf getProtobufConfig(FieldSpec descriptor) {
    Protobuf protobuf = (Protobuf) descriptor.getProperty(Protobuf.class);
    if (protobuf == null) {
      throw new EncodingException("Field has no @Protobuf config");
    }
    return protobuf;
  }

  private static ByteBuffer littleEndianBuffer(int size) {
    // Protobuf fixed-width fields are little-endian, so the byte order is set before the value is
    // put.
    return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
  }

  /**
   * Example: 300 is written as 0xAC then 0x02. Because of the unsigned shift, a negative int ends
   * after five bytes.
   */
  private void writeVarint32(int value) throws IOException {
    int tmpValue = value;
    while (true) {
      // Emit 7 bits at a time; the high bit marks that more bytes follow.
      if ((tmpValue & ~0x7F) == 0) {
        out.write(tmpValue);
        return;
      }
      out.write((tmpValue & 0x7F) | 0x80);
      tmpValue >>>= 7;
    }
  }

  /**
   * Same scheme for 64 bits; a negative long takes ten bytes because its sign bit sits in the top
   * group.
   */
  private void writeVarint64(long value) throws IOException {
    long tmpValue = value;
    while (true) {
      // Emit 7 bits at a time; the high bit marks that more bytes follow.
      if ((tmpValue & ~0x7FL) == 0) {
        out.write((int) tmpValue);
        return;
      }
      out.write(((int) tmpValue & 0x7F) | 0x80);
      tmpValue >>>= 7;
    }
  }

  /**
   * When force is true a zero value writes nothing at all; when it is false, the key and value are
   * always written.
   */
  public final ProtobufEncoderContext encodeInt(FieldSpec fieldDescriptor, int value, boolean force) throws IOException {
    if (!force || value != 0) {
      Protobuf protobuf = getProtobufConfig(fieldDescriptor);
      IntEncoding defaultEncoding = IntEncoding.DEFAULT;
      // Ordinals follow IntEncoding's declaration order (0 DEFAULT, 1 SIGNED, 2 FIXED), so
      // reordering the enum changes the wire format.
      int ordinal = protobuf.intEncoding().ordinal();
      if (ordinal == 0) {
        // Wire type 0 (varint) leaves the low three bits zero; tag 3 gives key byte 24.
        writeVarint32(protobuf.tag() << 3);
        writeVarint32(value);
      } else if (ordinal == 1) {
        writeVarint32(protobuf.tag() << 3);
        // Zigzag keeps small magnitudes short: 0 becomes 0, -1 becomes 1, 1 becomes 2, -2 becomes
        // 3.
        writeVarint32((value + value) ^ (value >> 31));
      } else if (ordinal == 2) {
        // Wire type 5 marks a fixed 32-bit payload of exactly four bytes.
        writeVarint32((protobuf.tag() << 3) | 5);
        out.write(littleEndianBuffer(4).putInt(value).array());
      }
    }
    return this;
  }

  public final MessageEncoderContext encodeDouble(FieldSpec descriptor, double value, boolean ignoreDefaults) throws IOException {
    // Negative zero compares equal to 0, so it is skipped too when ignoreDefaults is true.
    if (!ignoreDefaults || value != 0) {
      // Wire type 1 marks a fixed 64-bit payload of eight bytes.
      writeVarint32((getTagNumber(descriptor) << 3) | 1);
      out.write(littleEndianBuffer(8).putDouble(value).array());
    }
    return this;
  }

  @Override
  public final MessageEncoderContext add(FieldSpec descriptor, double value) throws IOException {
    return encodeDouble(descriptor, value, true);
  }

  @Override
  public final MessageEncoderContext add(FieldSpec descriptor, boolean value) throws IOException {
    // Booleans travel as varint 1 or 0, so false is omitted by this overload.
    return encodeInt(descriptor, value ? 1 : 0, true);
  }

  @Override
  public final MessageEncoderContext add(FieldSpec descriptor, long value) throws IOException {
    return encodeLong(descriptor, value, true);
  }

  @Override
  public final MessageEncoderContext add(FieldSpec descriptor, Object value) throws IOException {
    return encodeObject(descriptor, value, true);
  }

  @Override
  public final MessageEncoderContext add(FieldSpec descriptor, int value) throws IOException {
    return encodeInt(descriptor, value, true);
  }

  public final MessageEncoderContext encodeFloat(FieldSpec descriptor, float value, boolean ignoreDefaults) throws IOException {
    if (!ignoreDefaults || value != 0) {
      writeVarint32((getTagNumber(descriptor) << 3) | 5);
      out.write(littleEndianBuffer(4).putFloat(value).array());
    }
    return this;
  }

  /**
   * Checks run in order: Double and Float must come before Number, or longValue would drop their
   * fractions; byte arrays are handled apart from the encoder maps.
   */
  public final MessageEncoderContext encodeObject(FieldSpec descriptor, Object value, boolean ignoreDefaults) throws IOException {
    // Null writes nothing, and this includes null elements inside collections.
    if (value == null) {
      return this;
    }

    if (value instanceof CharSequence) {
      CharSequence charSequence = (CharSequence) value;
      if (ignoreDefaults && charSequence.length() == 0) {
        return this;
      }
      // The length prefix counts UTF-8 bytes, not chars: "é" is one char but two bytes.
      writeVarint32((getTagNumber(descriptor) << 3) | 2);
      byte[] bytes = charSequence.toString().getBytes(UTF_8);
      writeVarint32(bytes.length);
      out.write(bytes);
      return this;
    } else if (value instanceof Collection) {
      // Each element is written as its own field with the same tag, with ignoreDefaults false so
      // zero or empty elements are kept.
      for (Object element : (Collection) value) {
        encodeObject(descriptor, element, false);
      }
      return this;
    } else if (value instanceof Map) {
      for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
        MessageEncoder entryEncoder = MAP_ENTRY_ENCODER;
        // Every entry becomes a nested entry message, written even when its measured length is
        // zero.
        encodeNested(entryEncoder, descriptor, entry, false);
      }
      return this;
    } else if (value instanceof Double) {
      encodeDouble(descriptor, (Double) value, ignoreDefaults);
      return this;
    } else if (value instanceof Float) {
      encodeFloat(descriptor, ((Float) value).floatValue(), ignoreDefaults);
      return this;
    } else if (value instanceof Number) {
      encodeLong(descriptor, ((Number) value).longValue(), ignoreDefaults);
      return this;
    } else if (value instanceof Boolean) {
      encodeInt(descriptor, ((Boolean) value).booleanValue() ? 1 : 0, ignoreDefaults);
      return this;
    } else if (!(value instanceof byte[])) {
      // A registered message encoder takes priority over an inline encoder for the same class.
      MessageEncoder encoder = (MessageEncoder) this.objectEncoders.get(value.getClass());
      if (encoder != null) {
        return encodeNested(encoder, descriptor, value, ignoreDefaults);
      }
      InlineEncoder inlineEncoder = (InlineEncoder) this.instanceEncoders.get(value.getClass());
      if (inlineEncoder != null) {
        return encodeInline(inlineEncoder, descriptor, value, ignoreDefaults);
      }
      // Both paths pass true, so a number of 0 or an enum's first constant is omitted; Enum uses
      // ordinal, so reordering constants changes the encoded values.
      if (value instanceof IntValued) {
        encodeInt(descriptor, ((IntValued) value).getNumber(), true);
        return this;
      }
      if (value instanceof Enum) {
        encodeInt(descriptor, ((Enum) value).ordinal(), true);
        return this;
      }

      // Measuring runs the fallback first, so a throwing fallback such as NoEncoderFallback fails
      // before any bytes reach out.
      return encodeNested(this.fallbackEncoder, descriptor, value, ignoreDefaults);
    } else {
      byte[] byteArray = (byte[]) value;
      // An empty byte array is skipped only when ignoreDefaults is true.
      if (ignoreDefaults && byteArray.length == 0) {
        return this;
      }
      writeVarint32((getTagNumber(descriptor) << 3) | 2);
      writeVarint32(byteArray.length);
      out.write(byteArray);
      return this;
    }
  }

  /**
   * Mirrors encodeInt for 64 bits, but FIXED uses wire type 1 with eight little-endian bytes.
   */
  public final ProtobufEncoderContext encodeLong(FieldSpec descriptor, long value, boolean ignoreDefaults) throws IOException {
    if (!ignoreDefaults || value != 0) {
      Protobuf protobuf = getProtobufConfig(descriptor);
      IntEncoding defaultEncoding = IntEncoding.DEFAULT;
      int ordinal = protobuf.intEncoding().ordinal();
      if (ordinal == 0) {
        writeVarint32(protobuf.tag() << 3);
        writeVarint64(value);
      } else if (ordinal == 1) {
        writeVarint32(protobuf.tag() << 3);
        // 64-bit zigzag: -3 becomes 5 and 3 becomes 6.
        writeVarint64((value + value) ^ (value >> 63));
      } else if (ordinal == 2) {
        writeVarint32((protobuf.tag() << 3) | 1);
        out.write(littleEndianBuffer(8).putLong(value).array());
      }
    }
    return this;
  }

  /**
   * Top-level entry point: writes the message body with no key or length prefix and consults only
   * objectEncoders; null writes nothing and a missing encoder throws.
   */
  public final ProtobufEncoderContext encodeValue(Object value) throws IOException {
    if (value == null) {
      return this;
    }
    MessageEncoder encoder = (MessageEncoder) this.objectEncoders.get(value.getClass());
    if (encoder != null) {
      encoder.encode(value, this);
      return this;
    }
    throw new EncodingException("No encoder for " + value.getClass());
  }

  /**
   * The encoder runs twice, once to measure and once to write, so it must produce identical bytes
   * both times; each nesting level doubles the work, so at depth 3 the innermost encoder runs
   * eight times.
   */
  public final ProtobufEncoderContext encodeNested(MessageEncoder encoder, FieldSpec descriptor, Object value, boolean ignoreDefaults) throws IOException {
    long length = this.measureLength(encoder, value);
    // With ignoreDefaults, a message that measures zero bytes is left out entirely.
    if (!ignoreDefaults || length != 0) {
      writeVarint32((getTagNumber(descriptor) << 3) | 2);
      writeVarint64(length);
      encoder.encode(value, this);
    }
    return this;
  }

  /**
   * No key is written here; the inline encoder receives valueContext after it is reset with this
   * field and flag.
   */
  public final ProtobufEncoderContext encodeInline(InlineEncoder inlineEncoder, FieldSpec fieldDescriptor, Object value, boolean discardDefaults) throws IOException {
    this.valueContext.reset(fieldDescriptor, discardDefaults);
    inlineEncoder.encode(value, this.valueContext);
    return this;
  }
}
