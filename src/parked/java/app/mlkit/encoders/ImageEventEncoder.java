/*
 * Declares the two field keys of an image event record, inferenceCommonLogEvent and imageInfo, as
 * static constants, and offers one shared encoder through INSTANCE.
 */
package app.mlkit.encoders;

import encoding.EncodingContext;
import encoding.FieldKey;
import encoding.RecordEncoder;

final class ImageEventEncoder implements RecordEncoder {
    static final ImageEventEncoder INSTANCE = new ImageEventEncoder();
    private static final FieldKey INFERENCE_COMMON_LOG_EVENT_DESCRIPTOR;
    private static final FieldKey IMAGE_INFO_DESCRIPTOR;

    static {
        // Each key pairs a name with a tag built by its own FieldTagBuilder:
        // inferenceCommonLogEvent gets 1 and imageInfo gets 2.
        FieldKey.Builder builderOf = FieldKey.builder("inferenceCommonLogEvent");
        FieldTagBuilder fieldTagBuilder = new FieldTagBuilder();
        fieldTagBuilder.add(1);
        INFERENCE_COMMON_LOG_EVENT_DESCRIPTOR = builderOf.withProperty(fieldTagBuilder.build()).build();
        FieldKey.Builder builderOf2 = FieldKey.builder("imageInfo");
        FieldTagBuilder fieldTagBuilder2 = new FieldTagBuilder();
        fieldTagBuilder2.add(2);
        IMAGE_INFO_DESCRIPTOR = builderOf2.withProperty(fieldTagBuilder2.build()).build();
    }

    private ImageEventEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        android.support.v4.media.OooO00o_2.OooO00o(obj);
        // The cast throws ClassCastException unless the second argument is an EncodingContext.
        EncodingContext objectEncoderContext = (EncodingContext) obj2;
        throw null;
    }
}
