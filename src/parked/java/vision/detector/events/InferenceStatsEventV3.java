/*
 * Holds three field descriptors, logEventKey, eventCount and inferenceDurationStats, tagged 1, 2
 * and 3 and built once when the class loads. It also keeps one shared encoder in INSTANCE,
 * matching InferenceStatsEvent field for field.
 */
package vision.detector.events;

import encoding.EncoderContext;
import encoding.EventEncoder;
import encoding.FieldSpec;

final class InferenceStatsEventV3 implements EventEncoder {
    /**
     * Assigned before the static block runs, because static initializers follow source order; the
     * constructor is empty, so the still-unset descriptors are never read here.
     */
    static final InferenceStatsEventV3 INSTANCE = new InferenceStatsEventV3();
    private static final FieldSpec logEventKeyDescriptor;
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

    private InferenceStatsEventV3() {
    }

    @Override
    public final void encode(Object event, Object context) {
        // Runs ahead of the cast, so it has already run when a context of the wrong type throws.
        android.support.v4.media.OooO00o_2.OooO00o(event);
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }
}
