/*
 * Sets up six named FieldSpecs for an EventEncoder at class load: errorCode, isColdCall,
 * imageInfo, detectorOptions, contourDetectedFaces and nonContourDetectedFaces. They are tagged 1
 * to 6 in that order. Code outside the class uses the one INSTANCE, because the constructor is
 * private. encode accepts an event and a context typed as Object and casts the context to
 * EncoderContext.
 */
package vision.detector.events;

import encoding.EncoderContext;
import encoding.EventEncoder;
import encoding.FieldSpec;

final class FaceDetectionEvent implements EventEncoder {
    /**
     * Static initializers run top to bottom, so INSTANCE exists before any descriptor below is
     * assigned.
     */
    static final FaceDetectionEvent INSTANCE = new FaceDetectionEvent();
    private static final FieldSpec errorCodeDescriptor;
    private static final FieldSpec isColdCallDescriptor;
    private static final FieldSpec imageInfoDescriptor;
    private static final FieldSpec detectorOptionsDescriptor;
    private static final FieldSpec contourDetectedFacesDescriptor;
    private static final FieldSpec nonContourDetectedFacesDescriptor;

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
        FieldSpec.Builder imageInfoBuilder = FieldSpec.named("imageInfo");
        FieldValueBuilder imageInfoTag = new FieldValueBuilder();
        imageInfoTag.setTag(3);
        imageInfoDescriptor = imageInfoBuilder.withProperty(imageInfoTag.build()).build();
        FieldSpec.Builder detectorOptionsBuilder = FieldSpec.named("detectorOptions");
        FieldValueBuilder detectorOptionsTag = new FieldValueBuilder();
        // This field is named detectorOptions and tagged 4, not named options as in
        // BarcodeDetectionEvent and ErrorEvent.
        detectorOptionsTag.setTag(4);
        detectorOptionsDescriptor = detectorOptionsBuilder.withProperty(detectorOptionsTag.build()).build();
        FieldSpec.Builder contourDetectedFacesBuilder = FieldSpec.named("contourDetectedFaces");
        FieldValueBuilder contourDetectedFacesTag = new FieldValueBuilder();
        contourDetectedFacesTag.setTag(5);
        contourDetectedFacesDescriptor = contourDetectedFacesBuilder.withProperty(contourDetectedFacesTag.build()).build();
        FieldSpec.Builder nonContourDetectedFacesBuilder = FieldSpec.named("nonContourDetectedFaces");
        FieldValueBuilder nonContourDetectedFacesTag = new FieldValueBuilder();
        // nonContourDetectedFaces comes last and so takes the highest tag, 6.
        nonContourDetectedFacesTag.setTag(6);
        nonContourDetectedFacesDescriptor = nonContourDetectedFacesBuilder.withProperty(nonContourDetectedFacesTag.build()).build();
    }

    private FaceDetectionEvent() {
    }

    @Override
    public final void encode(Object event, Object context) {
        android.support.v4.media.OooO00o_2.OooO00o(event);
        // Throws ClassCastException unless context is an EncoderContext or null.
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }
}
