/*
 * Encoder that declares three named fields, logEventKey, eventCount and inferenceDurationStats,
 * each tagged with a numeric id from 1 to 3, all built once in the static initializer. One shared
 * instance is exposed through INSTANCE.
 */
package mlkit.logging;

import encoding.Context;
import encoding.Encoder;
import encoding.FieldSpec;
import encoding.FieldSpec.Builder;

public final class InferenceEventEncoder implements Encoder {
    public static final FieldSpec EVENT_COUNT;
    public static final FieldSpec INFERENCE_DURATION_STATS;
    public static final FieldSpec LOG_EVENT_KEY;
    /**
     * Created during class initialization before the static block assigns the field constants, so
     * the constructor must not read them.
     */
    public static final InferenceEventEncoder INSTANCE = new InferenceEventEncoder();

    static {
        // Each FieldSpec pairs a name with a tag whose id is set on a fresh TagBuilder; ids run 1,
        // 2, 3 in declaration order and must stay distinct.
        Builder builder = FieldSpec.builder("logEventKey");
        TagBuilder builder2 = new TagBuilder();
        builder2.setId(1);
        LOG_EVENT_KEY = builder.tag(builder2.build()).build();
        Builder builder3 = FieldSpec.builder("eventCount");
        TagBuilder builder4 = new TagBuilder();
        builder4.setId(2);
        EVENT_COUNT = builder3.tag(builder4.build()).build();
        Builder builder5 = FieldSpec.builder("inferenceDurationStats");
        TagBuilder builder6 = new TagBuilder();
        builder6.setId(3);
        INFERENCE_DURATION_STATS = builder5.tag(builder6.build()).build();
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        android.support.v4.media.OooO00o_2.OooO00o(obj);
        Context context = (Context) obj2;
        throw null;
    }
}
