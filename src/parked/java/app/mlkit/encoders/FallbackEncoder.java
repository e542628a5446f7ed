/*
 * Encoder that accepts any input and always rejects it with an EncodingException naming the
 * input's class.
 */
package app.mlkit.encoders;

import com.google.firebase.encoders.EncodingException;
import encoding.EncodingContext;
import encoding.RecordEncoder;

public final class FallbackEncoder implements RecordEncoder {
    public static final FallbackEncoder INSTANCE = new FallbackEncoder();

    private FallbackEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        EncodingContext objectEncoderContext = (EncodingContext) obj2;
        int i = EncoderDefaults.DEFAULT_VALUE;
        // getCanonicalName returns null for anonymous classes, which String.valueOf turns into
        // "null"; a null obj instead throws NullPointerException.
        throw new EncodingException("Couldn't find encoder for type ".concat(String.valueOf(obj.getClass().getCanonicalName())));
    }
}
