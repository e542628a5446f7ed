/*
 * Declares the three field keys of a log event record, inferenceCommonLogEvent, options and
 * imageInfo, as static constants, with one shared encoder available through INSTANCE.
 */
package app.mlkit.encoders;

import encoding.EncodingContext;
import encoding.FieldKey;
import encoding.RecordEncoder;

final class LogEventEncoder implements RecordEncoder {
    /**
     * Constructed before the static block assigns the keys, because static initializers run in
     * textual order.
     */
    static final LogEventEncoder INSTANCE = new LogEventEncoder();
    private static final FieldKey INFERENCE_COMMON_LOG_EVENT_DESCRIPTOR;
    private static final FieldKey OPTIONS_DESCRIPTOR;
    private static final FieldKey IMAGE_INFO_DESCRIPTOR;

    static {
        // Tags follow declaration order, so imageInfo gets 3 here, while the detection and image
        // event encoders give that same name tag 2.
        FieldKey.Builder builderOf = FieldKey.builder("inferenceCommonLogEvent");
        FieldTagBuilder fieldTagBuilder = new FieldTagBuilder();
        fieldTagBuilder.add(1);
        INFERENCE_COMMON_LOG_EVENT_DESCRIPTOR = builderOf.withProperty(fieldTagBuilder.build()).build();
        FieldKey.Builder builderOf2 = FieldKey.builder("options");
        FieldTagBuilder fieldTagBuilder2 = new FieldTagBuilder();
        fieldTagBuilder2.add(2);
        OPTIONS_DESCRIPTOR = builderOf2.withProperty(fieldTagBuilder2.build()).build();
        FieldKey.Builder builderOf3 = FieldKey.builder("imageInfo");
        FieldTagBuilder fieldTagBuilder3 = new FieldTagBuilder();
        fieldTagBuilder3.add(3);
        IMAGE_INFO_DESCRIPTOR = builderOf3.withProperty(fieldTagBuilder3.build()).build();
    }

    private LogEventEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        android.support.v4.media.OooO00o_2.OooO00o(obj);
        // A second argument that is not an EncodingContext makes this cast throw
        // ClassCastException.
        EncodingContext objectEncoderContext = (EncodingContext) obj2;
        throw null;
    }
}
