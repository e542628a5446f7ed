/*
 * Holds one shared encoder instance that describes a three-field message: logEventKey, eventCount
 * and inferenceDurationStats, with tags 1, 2 and 3. The static block pairs each field name with a
 * ProtobufAttribute carrying its tag, and ProtobufWriter reads that attribute back when it writes
 * field keys.
 */
package app.encoding;

import o00OO0O.OooO0O0_2;
import o00OO0O.OooO0OO_2;
import o00OO0O.OooO0Oo_2;

final class EventCountEncoder implements OooO0OO_2 {
    /**
     * The only instance, created at class load. The constructor is private and there are no
     * instance fields, so every caller can share it.
     */
    static final EventCountEncoder INSTANCE = new EventCountEncoder();
    private static final OooO0O0_2 logEventKeyDescriptor;
    private static final OooO0O0_2 eventCountDescriptor;
    private static final OooO0O0_2 inferenceDurationStatsDescriptor;

    static {
        // Each descriptor is built by naming the field, attaching a ProtobufAttribute with its
        // tag, and finishing the builder. InferenceStatsEncoder declares the same names and tags,
        // so any change here has to be matched there to keep both layouts alike.
        OooO0O0_2.OooO0O0_3 logEventKeyBuilder = OooO0O0_2.OooO00o("logEventKey");
        ProtobufAttributeBuilder logEventKeyAttributeBuilder = new ProtobufAttributeBuilder();
        logEventKeyAttributeBuilder.tag(1);
        ProtobufAttribute logEventKeyAttribute = logEventKeyAttributeBuilder.build();
        logEventKeyDescriptor = logEventKeyBuilder.OooO0O0(logEventKeyAttribute).OooO00o();
        OooO0O0_2.OooO0O0_3 eventCountBuilder = OooO0O0_2.OooO00o("eventCount");
        ProtobufAttributeBuilder eventCountAttributeBuilder = new ProtobufAttributeBuilder();
        eventCountAttributeBuilder.tag(2);
        ProtobufAttribute eventCountAttribute = eventCountAttributeBuilder.build();
        eventCountDescriptor = eventCountBuilder.OooO0O0(eventCountAttribute).OooO00o();
        OooO0O0_2.OooO0O0_3 inferenceDurationStatsBuilder = OooO0O0_2.OooO00o("inferenceDurationStats");
        ProtobufAttributeBuilder inferenceDurationStatsAttributeBuilder = new ProtobufAttributeBuilder();
        inferenceDurationStatsAttributeBuilder.tag(3);
        ProtobufAttribute inferenceDurationStatsAttribute = inferenceDurationStatsAttributeBuilder.build();
        inferenceDurationStatsDescriptor = inferenceDurationStatsBuilder.OooO0O0(inferenceDurationStatsAttribute).OooO00o();
    }

    private EventCountEncoder() {
    }

    @Override
    public final void OooO00o(Object obj, Object obj2) {
        android.support.v4.media.OooO00o_2.OooO00o(obj);
        OooO0Oo_2 objectEncoder = (OooO0Oo_2) obj2;
        throw null;
    }
}
