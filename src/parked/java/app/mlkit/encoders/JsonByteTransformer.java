/*
 * Casts each event payload to a byte array and returns it unchanged; it is the transformer for the
 * JSON transport.
 */
package app.mlkit.encoders;

import com.google.android.datatransport.Transformer;

public final class JsonByteTransformer implements Transformer {
    public static final JsonByteTransformer INSTANCE = new JsonByteTransformer();

    private JsonByteTransformer() {
    }

    @Override
    public final Object apply(Object obj) {
        return (byte[]) obj;
    }
}
