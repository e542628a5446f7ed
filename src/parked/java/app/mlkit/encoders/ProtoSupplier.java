/*
 * Supplies a data transport named FIREBASE_ML_SDK that carries byte-array payloads in proto
 * encoding through ByteArrayTransformer.
 */
package app.mlkit.encoders;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.TransportFactory;
import com.google.firebase.inject.Provider;

public final class ProtoSupplier implements Provider {
  public final TransportFactory transport;

  public ProtoSupplier(TransportFactory transport) {
    this.transport = transport;
  }

  /**
   * LogEventSender reaches this through a Lazy, so the factory is asked only on first use.
   */
  @Override
  public final Object get() {
    return transport.getTransport(
            "FIREBASE_ML_SDK",
            byte[].class,
            Encoding.of("proto"),
            ByteArrayTransformer.INSTANCE);
  }
}
