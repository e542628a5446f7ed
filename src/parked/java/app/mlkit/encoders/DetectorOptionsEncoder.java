/*
 * Holds the six field keys of a detector options record as static constants, from detectorMode
 * through customLocalModelOptions, and exposes a single encoder through INSTANCE. The keys are
 * built once when the class initializes, and encode receives the record and an EncodingContext as
 * plain Objects.
 */
package app.mlkit.encoders;

import encoding.EncodingContext;
import encoding.FieldKey;
import encoding.RecordEncoder;

final class DetectorOptionsEncoder implements RecordEncoder {
    /**
     * Created before the static block runs, because static initializers execute in textual order;
     * the empty constructor reads no keys, so none are needed yet.
     */
    static final DetectorOptionsEncoder INSTANCE = new DetectorOptionsEncoder();
    private static final FieldKey DETECTOR_MODE_DESCRIPTOR;
    private static final FieldKey MULTIPLE_OBJECTS_ENABLED_DESCRIPTOR;
    private static final FieldKey CLASSIFICATION_ENABLED_DESCRIPTOR;
    private static final FieldKey MAX_PER_OBJECT_LABEL_COUNT_DESCRIPTOR;
    private static final FieldKey CLASSIFICATION_CONFIDENCE_THRESHOLD_DESCRIPTOR;
    private static final FieldKey CUSTOM_LOCAL_MODEL_OPTIONS_DESCRIPTOR;

    static {
        // Every key follows one pattern: name the field, give a new FieldTagBuilder its tag
        // number, and attach the built tag as a property. Tags follow declaration order, so
        // detectorMode is 1 and classificationConfidenceThreshold is 5, and each builder is used
        // for one key only.
        FieldKey.Builder builderOf = FieldKey.builder("detectorMode");
        FieldTagBuilder fieldTagBuilder = new FieldTagBuilder();
        fieldTagBuilder.add(1);
        DETECTOR_MODE_DESCRIPTOR = builderOf.withProperty(fieldTagBuilder.build()).build();
        FieldKey.Builder builderOf2 = FieldKey.builder("multipleObjectsEnabled");
        FieldTagBuilder fieldTagBuilder2 = new FieldTagBuilder();
        fieldTagBuilder2.add(2);
        MULTIPLE_OBJECTS_ENABLED_DESCRIPTOR = builderOf2.withProperty(fieldTagBuilder2.build()).build();
        FieldKey.Builder builderOf3 = FieldKey.builder("classificationEnabled");
        FieldTagBuilder fieldTagBuilder3 = new FieldTagBuilder();
        fieldTagBuilder3.add(3);
        CLASSIFICATION_ENABLED_DESCRIPTOR = builderOf3.withProperty(fieldTagBuilder3.build()).build();
        FieldKey.Builder builderOf4 = FieldKey.builder("maxPerObjectLabelCount");
        FieldTagBuilder fieldTagBuilder4 = new FieldTagBuilder();
        fieldTagBuilder4.add(4);
        MAX_PER_OBJECT_LABEL_COUNT_DESCRIPTOR = builderOf4.withProperty(fieldTagBuilder4.build()).build();
        FieldKey.Builder builderOf5 = FieldKey.builder("classificationConfidenceThreshold");
        FieldTagBuilder fieldTagBuilder5 = new FieldTagBuilder();
        fieldTagBuilder5.add(5);
        CLASSIFICATION_CONFIDENCE_THRESHOLD_DESCRIPTOR = builderOf5.withProperty(fieldTagBuilder5.build()).build();
        FieldKey.Builder builderOf6 = FieldKey.builder("customLocalModelOptions");
        FieldTagBuilder fieldTagBuilder6 = new FieldTagBuilder();
        fieldTagBuilder6.add(6);
        CUSTOM_LOCAL_MODEL_OPTIONS_DESCRIPTOR = builderOf6.withProperty(fieldTagBuilder6.build()).build();
    }

    private DetectorOptionsEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        android.support.v4.media.OooO00o_2.OooO00o(obj);
        // A second argument that is not an EncodingContext fails this cast with
        // ClassCastException.
        EncodingContext objectEncoderContext = (EncodingContext) obj2;
        throw null;
    }
}
