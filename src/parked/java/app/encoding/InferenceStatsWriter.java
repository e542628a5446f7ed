/*
 * Writes an InferenceStats value as three tagged fields. A static initializer pairs logEventKey,
 * eventCount and inferenceDurationStats with tags 1 to 3, and the encode method reads the matching
 * getters and hands each value to the encoder together with its descriptor. One shared instance is
 * offered through INSTANCE.
 */
package app.encoding;

import java.io.IOException;
import o00OO0O.OooO0O0_2;
import o00OO0O.OooO0OO_2;
import o00OO0O.OooO0Oo_2;

final class InferenceStatsWriter implements OooO0OO_2 {

    /**
     * The only instance, because the constructor is private.
     */
    static final InferenceStatsWriter INSTANCE = new InferenceStatsWriter();
    private static final OooO0O0_2 logEventKeyDescriptor;
    private static final OooO0O0_2 eventCountDescriptor;
    private static final OooO0O0_2 inferenceDurationStatsDescriptor;

    static {
        // Descriptors are built once at class load from the field name and an attribute holding
        // its tag; tags follow declaration order and stay distinct.
        OooO0O0_2.OooO0O0_3 logEventKeyBuilder = OooO0O0_2.OooO00o("logEventKey");
        ProtobufAttributeBuilder logEventKeyTag = new ProtobufAttributeBuilder();
        logEventKeyTag.setTag(1);
        logEventKeyDescriptor = logEventKeyBuilder.OooO0O0(logEventKeyTag.build()).OooO00o();
        OooO0O0_2.OooO0O0_3 eventCountBuilder = OooO0O0_2.OooO00o("eventCount");
        ProtobufAttributeBuilder eventCountTag = new ProtobufAttributeBuilder();
        eventCountTag.setTag(2);
        eventCountDescriptor = eventCountBuilder.OooO0O0(eventCountTag.build()).OooO00o();
        OooO0O0_2.OooO0O0_3 inferenceDurationStatsBuilder = OooO0O0_2.OooO00o("inferenceDurationStats");
        ProtobufAttributeBuilder inferenceDurationStatsTag = new ProtobufAttributeBuilder();
        inferenceDurationStatsTag.setTag(3);
        inferenceDurationStatsDescriptor = inferenceDurationStatsBuilder.OooO0O0(inferenceDurationStatsTag.build()).OooO00o();
    }

    private InferenceStatsWriter() {
    }

    @Override
    public final void OooO00o(Object obj, Object dataEncoder) throws IOException {
        // A ClassCastException is raised here if obj is not an InferenceStats, before anything is
        // written.
        InferenceStats inferenceStats = (InferenceStats) obj;
        OooO0Oo_2 encoder = (OooO0Oo_2) dataEncoder;
        // Fields go out in tag order 1, 2, 3; an exception from one call leaves the later fields
        // unwritten and propagates to the caller.
        encoder.OooO00o(logEventKeyDescriptor, inferenceStats.getLogEventKey());
        encoder.OooO00o(eventCountDescriptor, inferenceStats.getEventCount());
        encoder.OooO00o(inferenceDurationStatsDescriptor, inferenceStats.getInferenceDurationStats());
    }
}
