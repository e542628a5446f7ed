/*
 * Last-resort message encoder that never writes anything: it always throws EncodingException
 * naming the value's canonical class, signalling that no registered encoder matched the type.
 */
package app.metrics.events;

import com.google.firebase.encoders.EncodingException;

import encoders.MessageEncoder;
import encoders.MessageEncoderContext;

public final class NoEncoderFallback implements MessageEncoder {
  public static final NoEncoderFallback INSTANCE = new NoEncoderFallback();

  @Override
  public final void encode(Object value, Object contextObject) {
    MessageEncoderContext context = (MessageEncoderContext) contextObject;
    MessageEncoder fallback = ProtobufEncoderBuilder.DEFAULT_FALLBACK;
    throw new EncodingException(String.format("Couldn't find encoder for type %s", value.getClass().getCanonicalName()));
  }
}
