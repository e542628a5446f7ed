/*
 * Declares three named fields for an EventEncoder, logEventKey, eventCount and
 * inferenceDurationStats, tagged 1, 2 and 3 at class load. It offers one shared encoder as
 * INSTANCE behind a private constructor.
 */
package vision.detector.events;

import encoding.EncoderContext;
import encoding.EventEncoder;
import encoding.FieldSpec;

final class InferenceStatsEvent implements EventEncoder {
    /**
     * Built before the static block sets the descriptors, as static initializers run in textual
     * order; the empty constructor reads none of them.
     */
    static final InferenceStatsEvent INSTANCE = new InferenceStatsEvent();
    private static final FieldSpec logEventKeyDescriptor;
    /**
     * None of these fields is errorCode, unlike the detection encoders, so tag 1 goes to
     * logEventKey.
     */
    private static final FieldSpec eventCountDescriptor;
    private static final FieldSpec inferenceDurationStatsDescriptor;

    // Each descriptor is built with its field number
    static {
        FieldSpec.Builder logEventKeyBuilder = FieldSpec.named("logEventKey");
        FieldValueBuilder logEventKeyTag = new FieldValueBuilder();
        logEventKeyTag.setTag(1);
        logEventKeyDescriptor = logEventKeyBuilder.withProperty(logEventKeyTag.build()).build();
        FieldSpec.Builder eventCountBuilder = FieldSpec.named("eventCount");
        FieldValueBuilder eventCountTag = new FieldValueBuilder();
        eventCountTag.setTag(2);
        eventCountDescriptor = eventCountBuilder.withProperty(eventCountTag.build()).build();
        FieldSpec.Builder inferenceDurationStatsBuilder = FieldSpec.named("inferenceDurationStats");
        FieldValueBuilder inferenceDurationStatsTag = new FieldValueBuilder();
        inferenceDurationStatsTag.setTag(3);
        inferenceDurationStatsDescriptor = inferenceDurationStatsBuilder.withProperty(inferenceDurationStatsTag.build()).build();
    }

    private InferenceStatsEvent() {
    }

    @Override
    public final void encode(Object event, Object context) {
        android.support.v4.media.OooO00o_2.OooO00o(event);
        // The cast accepts null but throws ClassCastException for any other value that is not an
        // EncoderContext.
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }
}
