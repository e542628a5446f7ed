/*
 * Builds three named FieldSpecs for an EventEncoder when the class loads, tagging errorCode 1,
 * imageInfo 2 and isColdCall 3, and exposes one shared encoder as INSTANCE.
 */
package vision.detector.events;

import encoding.EncoderContext;
import encoding.EventEncoder;
import encoding.FieldSpec;

final class ImageErrorEvent implements EventEncoder {
    static final ImageErrorEvent INSTANCE = new ImageErrorEvent();
    private static final FieldSpec errorCodeDescriptor;
    private static final FieldSpec imageInfoDescriptor;
    private static final FieldSpec isColdCallDescriptor;

    // Each descriptor is built with its field number
    static {
        FieldSpec.Builder errorCodeBuilder = FieldSpec.named("errorCode");
        FieldValueBuilder errorCodeTag = new FieldValueBuilder();
        errorCodeTag.setTag(1);
        errorCodeDescriptor = errorCodeBuilder.withProperty(errorCodeTag.build()).build();
        FieldSpec.Builder imageInfoBuilder = FieldSpec.named("imageInfo");
        FieldValueBuilder imageInfoTag = new FieldValueBuilder();
        // imageInfo comes before isColdCall here, the reverse of ErrorEvent, so imageInfo gets tag
        // 2 where ErrorEvent gives it 3.
        imageInfoTag.setTag(2);
        imageInfoDescriptor = imageInfoBuilder.withProperty(imageInfoTag.build()).build();
        FieldSpec.Builder isColdCallBuilder = FieldSpec.named("isColdCall");
        FieldValueBuilder isColdCallTag = new FieldValueBuilder();
        isColdCallTag.setTag(3);
        isColdCallDescriptor = isColdCallBuilder.withProperty(isColdCallTag.build()).build();
    }

    private ImageErrorEvent() {
    }

    @Override
    public final void encode(Object event, Object context) {
        // Called before the context cast, so it runs even when the cast then throws.
        android.support.v4.media.OooO00o_2.OooO00o(event);
        // Any context that is not an EncoderContext fails here with ClassCastException.
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }
}
