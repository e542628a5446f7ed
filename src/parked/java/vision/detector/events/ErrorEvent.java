/*
 * Builds four named FieldSpecs for an EventEncoder once, when the class loads. They are tagged 1
 * to 4 in the order errorCode, isColdCall, imageInfo, options. The single shared encoder is
 * INSTANCE, and encode takes the event and an EncoderContext, both passed as Object.
 */
package vision.detector.events;

import encoding.EncoderContext;
import encoding.EventEncoder;
import encoding.FieldSpec;

final class ErrorEvent implements EventEncoder {
    /**
     * Created before the static block runs, because static initializers run in textual order; the
     * empty constructor does not touch the still-null descriptors.
     */
    static final ErrorEvent INSTANCE = new ErrorEvent();
    private static final FieldSpec errorCodeDescriptor;
    private static final FieldSpec isColdCallDescriptor;
    private static final FieldSpec imageInfoDescriptor;
    private static final FieldSpec optionsDescriptor;

    // Each descriptor is built with its field number
    static {
        FieldSpec.Builder errorCodeBuilder = FieldSpec.named("errorCode");
        FieldValueBuilder errorCodeTag = new FieldValueBuilder();
        errorCodeTag.setTag(1);
        errorCodeDescriptor = errorCodeBuilder.withProperty(errorCodeTag.build()).build();
        FieldSpec.Builder isColdCallBuilder = FieldSpec.named("isColdCall");
        FieldValueBuilder isColdCallTag = new FieldValueBuilder();
        // isColdCall is tag 2 here, one lower than in BarcodeDetectionEvent, where hasResult sits
        // between it and errorCode.
        isColdCallTag.setTag(2);
        isColdCallDescriptor = isColdCallBuilder.withProperty(isColdCallTag.build()).build();
        FieldSpec.Builder imageInfoBuilder = FieldSpec.named("imageInfo");
        FieldValueBuilder imageInfoTag = new FieldValueBuilder();
        imageInfoTag.setTag(3);
        imageInfoDescriptor = imageInfoBuilder.withProperty(imageInfoTag.build()).build();
        FieldSpec.Builder optionsBuilder = FieldSpec.named("options");
        FieldValueBuilder optionsTag = new FieldValueBuilder();
        optionsTag.setTag(4);
        optionsDescriptor = optionsBuilder.withProperty(optionsTag.build()).build();
    }

    private ErrorEvent() {
    }

    @Override
    public final void encode(Object event, Object context) {
        android.support.v4.media.OooO00o_2.OooO00o(event);
        // A context of any other type makes this cast throw ClassCastException.
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }
}
