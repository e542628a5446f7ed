/*
 * Passes an already encoded byte array through unchanged, as the payload transformer for the proto
 * transport.
 */
package app.mlkit.encoders;

import com.google.android.datatransport.Transformer;

public final class ByteArrayTransformer implements Transformer {

  public static final ByteArrayTransformer INSTANCE = new ByteArrayTransformer();

  private ByteArrayTransformer() {}

  @Override
  public final Object apply(Object input) {
    return (byte[]) input;
  }
}
