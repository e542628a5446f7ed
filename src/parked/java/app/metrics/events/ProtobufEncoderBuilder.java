/*
 * Collects encoders keyed by class and snapshots them into a FilterAction together with the
 * fallback, which is fixed to NoEncoderFallback.
 */
package app.metrics.events;

import encoderconfig.EncoderRegistry;
import encoders.MessageEncoder;

import java.util.HashMap;
import java.util.Map;

public final class ProtobufEncoderBuilder implements EncoderRegistry {
  public static final MessageEncoder DEFAULT_FALLBACK = NoEncoderFallback.INSTANCE;
  public final Map objectEncoders = new HashMap();
  public final Map instanceEncoders = new HashMap();
  public final MessageEncoder fallbackEncoder = DEFAULT_FALLBACK;

  @Override
  public final EncoderRegistry registerEncoder(Class type, MessageEncoder encoder) {
    this.objectEncoders.put(type, encoder);
    // Removing any inline encoder for the same class keeps each class bound to a single encoder
    // kind.
    this.instanceEncoders.remove(type);
    return this;
  }

  public final FilterAction build() {
    // Copies both maps, so registrations made after build do not alter the built instance.
    return new FilterAction(new HashMap(this.objectEncoders), new HashMap(this.instanceEncoders), this.fallbackEncoder);
  }
}
