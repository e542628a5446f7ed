/*
 * Pairs logEventKey, eventCount and inferenceDurationStats with tags 1 to 3 in a static
 * initializer and offers one shared encoder through INSTANCE. The encode method checks obj and
 * casts the encoder, then throws before any field is written.
 */
package app.encoding;

import android.support.v4.media.OooO00o_2;
import o00OO0O.OooO0O0_2;
import o00OO0O.OooO0OO_2;
import o00OO0O.OooO0Oo_2;

final class InferenceStatsEncoderA implements OooO0OO_2 {

    /**
     * The only instance, because the constructor is private.
     */
    static final InferenceStatsEncoderA INSTANCE = new InferenceStatsEncoderA();
    private static final OooO0O0_2 logEventKeyDescriptor;
    private static final OooO0O0_2 eventCountDescriptor;
    private static final OooO0O0_2 inferenceDurationStatsDescriptor;

    static {
        // Each descriptor is built from the field name plus an attribute holding its tag; tags
        // follow declaration order and stay distinct.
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

    private InferenceStatsEncoderA() {
    }

    @Override
    public final void OooO00o(Object obj, Object dataEncoder) {
        OooO00o_2.OooO00o(obj);
        // A ClassCastException is raised here if dataEncoder is not an OooO0Oo_2; otherwise the
        // throw null below raises NullPointerException.
        OooO0Oo_2 encoder = (OooO0Oo_2) dataEncoder;
        // Always throws; nothing is encoded.
        throw null;
    }
}
