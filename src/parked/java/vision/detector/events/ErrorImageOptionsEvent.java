/*
 * Defines five named fields for an EventEncoder: errorCode, isColdCall, inputsFormats,
 * outputFormats and options. They are tagged 1 to 5 in that order when the class loads. The
 * encoder is used through the shared INSTANCE, and its constructor is private and empty. encode
 * takes its event and context as Objects and needs the context to be an EncoderContext.
 */
package vision.detector.events;

import encoding.EncoderContext;
import encoding.EventEncoder;
import encoding.FieldSpec;

final class ErrorImageOptionsEvent implements EventEncoder {
    static final ErrorImageOptionsEvent INSTANCE = new ErrorImageOptionsEvent();
    /**
     * These blank finals are each set once in the static block; removing any one assignment breaks
     * compilation.
     */
    private static final FieldSpec errorCodeDescriptor;
    private static final FieldSpec isColdCallDescriptor;
    private static final FieldSpec inputsFormatsDescriptor;
    private static final FieldSpec outputFormatsDescriptor;
    private static final FieldSpec optionsDescriptor;

    // Each descriptor is built with its field number
    static {
        FieldSpec.Builder errorCodeBuilder = FieldSpec.named("errorCode");
        FieldValueBuilder errorCodeTag = new FieldValueBuilder();
        errorCodeTag.setTag(1);
        errorCodeDescriptor = errorCodeBuilder.withProperty(errorCodeTag.build()).build();
        FieldSpec.Builder isColdCallBuilder = FieldSpec.named("isColdCall");
        FieldValueBuilder isColdCallTag = new FieldValueBuilder();
        isColdCallTag.setTag(2);
        isColdCallDescriptor = isColdCallBuilder.withProperty(isColdCallTag.build()).build();
        FieldSpec.Builder inputsFormatsBuilder = FieldSpec.named("inputsFormats");
        FieldValueBuilder inputsFormatsTag = new FieldValueBuilder();
        // inputsFormats takes tag 3, the slot that imageInfo holds in ErrorEvent and
        // FaceDetectionEvent.
        inputsFormatsTag.setTag(3);
        inputsFormatsDescriptor = inputsFormatsBuilder.withProperty(inputsFormatsTag.build()).build();
        FieldSpec.Builder outputFormatsBuilder = FieldSpec.named("outputFormats");
        FieldValueBuilder outputFormatsTag = new FieldValueBuilder();
        outputFormatsTag.setTag(4);
        outputFormatsDescriptor = outputFormatsBuilder.withProperty(outputFormatsTag.build()).build();
        FieldSpec.Builder optionsBuilder = FieldSpec.named("options");
        FieldValueBuilder optionsTag = new FieldValueBuilder();
        optionsTag.setTag(5);
        optionsDescriptor = optionsBuilder.withProperty(optionsTag.build()).build();
    }

    private ErrorImageOptionsEvent() {
    }

    @Override
    public final void encode(Object event, Object context) {
        // Runs before the cast below, so it still runs when the context has the wrong type.
        android.support.v4.media.OooO00o_2.OooO00o(event);
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }
}
