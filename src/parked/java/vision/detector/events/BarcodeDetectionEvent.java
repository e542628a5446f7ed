/*
 * Lays out seven named fields for an EventEncoder. Each FieldSpec is given tags 1 through 7 in
 * declaration order, and all are built once when the class loads. Outside code reaches the encoder
 * only through INSTANCE, because the constructor is private. encode receives the event and the
 * context as plain Objects and casts the context to EncoderContext.
 */
package vision.detector.events;

import encoding.EncoderContext;
import encoding.EventEncoder;
import encoding.FieldSpec;

final class BarcodeDetectionEvent implements EventEncoder {
    /**
     * Static initializers run in textual order, so INSTANCE is constructed before the static block
     * below assigns the descriptors. The constructor reads none of them, but any constructor code
     * that did would see null.
     */
    static final BarcodeDetectionEvent INSTANCE = new BarcodeDetectionEvent();
    /**
     * Each blank static final descriptor must be assigned exactly once in the static block, or the
     * class does not compile.
     */
    private static final FieldSpec errorCodeDescriptor;
    private static final FieldSpec hasResultDescriptor;
    private static final FieldSpec isColdCallDescriptor;
    private static final FieldSpec imageInfoDescriptor;
    private static final FieldSpec optionsDescriptor;
    private static final FieldSpec detectedBarcodeFormatsDescriptor;
    private static final FieldSpec detectedBarcodeValueTypesDescriptor;

    // Each descriptor is built with its field number
    static {
        FieldSpec.Builder errorCodeBuilder = FieldSpec.named("errorCode");
        FieldValueBuilder errorCodeTag = new FieldValueBuilder();
        // Tags follow declaration order, so errorCode is 1 and detectedBarcodeValueTypes, the
        // seventh field, is 7.
        errorCodeTag.setTag(1);
        errorCodeDescriptor = errorCodeBuilder.withProperty(errorCodeTag.build()).build();
        FieldSpec.Builder hasResultBuilder = FieldSpec.named("hasResult");
        FieldValueBuilder hasResultTag = new FieldValueBuilder();
        hasResultTag.setTag(2);
        hasResultDescriptor = hasResultBuilder.withProperty(hasResultTag.build()).build();
        FieldSpec.Builder isColdCallBuilder = FieldSpec.named("isColdCall");
        FieldValueBuilder isColdCallTag = new FieldValueBuilder();
        // isColdCall gets tag 3 here but tag 2 in ErrorEvent, so a tag number identifies a field
        // only within one encoder.
        isColdCallTag.setTag(3);
        isColdCallDescriptor = isColdCallBuilder.withProperty(isColdCallTag.build()).build();
        FieldSpec.Builder imageInfoBuilder = FieldSpec.named("imageInfo");
        FieldValueBuilder imageInfoTag = new FieldValueBuilder();
        imageInfoTag.setTag(4);
        imageInfoDescriptor = imageInfoBuilder.withProperty(imageInfoTag.build()).build();
        FieldSpec.Builder optionsBuilder = FieldSpec.named("options");
        FieldValueBuilder optionsTag = new FieldValueBuilder();
        optionsTag.setTag(5);
        optionsDescriptor = optionsBuilder.withProperty(optionsTag.build()).build();
        FieldSpec.Builder detectedBarcodeFormatsBuilder = FieldSpec.named("detectedBarcodeFormats");
        FieldValueBuilder detectedBarcodeFormatsTag = new FieldValueBuilder();
        detectedBarcodeFormatsTag.setTag(6);
        detectedBarcodeFormatsDescriptor = detectedBarcodeFormatsBuilder.withProperty(detectedBarcodeFormatsTag.build()).build();
        FieldSpec.Builder detectedBarcodeValueTypesBuilder = FieldSpec.named("detectedBarcodeValueTypes");
        FieldValueBuilder detectedBarcodeValueTypesTag = new FieldValueBuilder();
        detectedBarcodeValueTypesTag.setTag(7);
        detectedBarcodeValueTypesDescriptor = detectedBarcodeValueTypesBuilder.withProperty(detectedBarcodeValueTypesTag.build()).build();
    }

    private BarcodeDetectionEvent() {
    }

    @Override
    public final void encode(Object event, Object context) {
        // Runs before the cast below, so this call has already happened by the time a context of
        // the wrong type throws.
        android.support.v4.media.OooO00o_2.OooO00o(event);
        // The cast throws ClassCastException for any context that is not an EncoderContext; a null
        // context passes it.
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }
}
