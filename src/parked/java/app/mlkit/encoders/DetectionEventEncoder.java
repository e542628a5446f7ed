/*
 * Declares the three field keys of a detection record, inferenceCommonLogEvent, imageInfo and
 * detectorOptions, as static constants, and offers one shared encoder through INSTANCE because the
 * constructor is private.
 */
package app.mlkit.encoders;

import encoding.EncodingContext;
import encoding.FieldKey;
import encoding.RecordEncoder;

final class DetectionEventEncoder implements RecordEncoder {
    /**
     * Static fields initialize in textual order, so this instance is built before the static block
     * assigns the keys, and constructor code would see them as null.
     */
    static final DetectionEventEncoder INSTANCE = new DetectionEventEncoder();
    private static final FieldKey INFERENCE_COMMON_LOG_EVENT_DESCRIPTOR;
    private static final FieldKey IMAGE_INFO_DESCRIPTOR;
    private static final FieldKey DETECTOR_OPTIONS_DESCRIPTOR;

    static {
        // Each key pairs a field name with a property from a fresh FieldTagBuilder holding its tag
        // number: 1, 2 and 3 here, in declaration order.
        FieldKey.Builder builderOf = FieldKey.builder("inferenceCommonLogEvent");
        FieldTagBuilder fieldTagBuilder = new FieldTagBuilder();
        fieldTagBuilder.add(1);
        INFERENCE_COMMON_LOG_EVENT_DESCRIPTOR = builderOf.withProperty(fieldTagBuilder.build()).build();
        FieldKey.Builder builderOf2 = FieldKey.builder("imageInfo");
        FieldTagBuilder fieldTagBuilder2 = new FieldTagBuilder();
        fieldTagBuilder2.add(2);
        IMAGE_INFO_DESCRIPTOR = builderOf2.withProperty(fieldTagBuilder2.build()).build();
        FieldKey.Builder builderOf3 = FieldKey.builder("detectorOptions");
        FieldTagBuilder fieldTagBuilder3 = new FieldTagBuilder();
        fieldTagBuilder3.add(3);
        DETECTOR_OPTIONS_DESCRIPTOR = builderOf3.withProperty(fieldTagBuilder3.build()).build();
    }

    private DetectionEventEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        android.support.v4.media.OooO00o_2.OooO00o(obj);
        // The cast throws ClassCastException unless the second argument is an EncodingContext.
        EncodingContext objectEncoderContext = (EncodingContext) obj2;
        throw null;
    }
}
