/*
 * Writes an initialization record into an EncodingContext under five static field keys that are
 * built once at class initialization. encode takes the record as a DetectorOptionsEvent, reads its
 * detector options and error codes through getters, and adds one value per key in tag order 1 to
 * 5. One shared instance is reachable through INSTANCE.
 */
package app.mlkit.encoders;

import encoding.EncodingContext;
import encoding.FieldKey;
import encoding.RecordEncoder;
import java.io.IOException;

final class InitializationEventEncoder implements RecordEncoder {
    static final InitializationEventEncoder INSTANCE = new InitializationEventEncoder();
    private static final FieldKey DETECTOR_OPTIONS_DESCRIPTOR;
    private static final FieldKey ERROR_CODES_DESCRIPTOR;
    private static final FieldKey TOTAL_INITIALIZATION_MS_DESCRIPTOR;
    private static final FieldKey LOGGING_INITIALIZATION_MS_DESCRIPTOR;
    private static final FieldKey OTHER_ERRORS_DESCRIPTOR;

    static {
        // Tags follow declaration order: detectorOptions 1, errorCodes 2, totalInitializationMs 3,
        // loggingInitializationMs 4, otherErrors 5, and each key uses its own FieldTagBuilder.
        FieldKey.Builder builderOf = FieldKey.builder("detectorOptions");
        FieldTagBuilder fieldTagBuilder = new FieldTagBuilder();
        fieldTagBuilder.add(1);
        DETECTOR_OPTIONS_DESCRIPTOR = builderOf.withProperty(fieldTagBuilder.build()).build();
        FieldKey.Builder builderOf2 = FieldKey.builder("errorCodes");
        FieldTagBuilder fieldTagBuilder2 = new FieldTagBuilder();
        fieldTagBuilder2.add(2);
        ERROR_CODES_DESCRIPTOR = builderOf2.withProperty(fieldTagBuilder2.build()).build();
        FieldKey.Builder builderOf3 = FieldKey.builder("totalInitializationMs");
        FieldTagBuilder fieldTagBuilder3 = new FieldTagBuilder();
        fieldTagBuilder3.add(3);
        TOTAL_INITIALIZATION_MS_DESCRIPTOR = builderOf3.withProperty(fieldTagBuilder3.build()).build();
        FieldKey.Builder builderOf4 = FieldKey.builder("loggingInitializationMs");
        FieldTagBuilder fieldTagBuilder4 = new FieldTagBuilder();
        fieldTagBuilder4.add(4);
        LOGGING_INITIALIZATION_MS_DESCRIPTOR = builderOf4.withProperty(fieldTagBuilder4.build()).build();
        FieldKey.Builder builderOf5 = FieldKey.builder("otherErrors");
        FieldTagBuilder fieldTagBuilder5 = new FieldTagBuilder();
        fieldTagBuilder5.add(5);
        OTHER_ERRORS_DESCRIPTOR = builderOf5.withProperty(fieldTagBuilder5.build()).build();
    }

    private InitializationEventEncoder() {
    }

    /**
     * The declared IOException is not caught here, so it reaches the caller.
     */
    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Both casts throw ClassCastException for arguments of the wrong type, before anything is
        // added to the context.
        DetectorOptionsEvent detectorOptionsEvent = (DetectorOptionsEvent) obj;
        EncodingContext objectEncoderContext = (EncodingContext) obj2;
        // Only these first two keys take values from the record.
        objectEncoderContext.add(DETECTOR_OPTIONS_DESCRIPTOR, detectorOptionsEvent.getDetectorOptions());
        objectEncoderContext.add(ERROR_CODES_DESCRIPTOR, detectorOptionsEvent.getErrorCodes());
        // The remaining three keys are added with an explicit null on every call, so their values
        // never depend on the record.
        objectEncoderContext.add(TOTAL_INITIALIZATION_MS_DESCRIPTOR, (Object) null);
        objectEncoderContext.add(LOGGING_INITIALIZATION_MS_DESCRIPTOR, (Object) null);
        objectEncoderContext.add(OTHER_ERRORS_DESCRIPTOR, (Object) null);
    }
}
