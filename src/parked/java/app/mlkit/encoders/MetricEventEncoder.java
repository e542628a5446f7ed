/*
 * Declares the three field keys of a metric record, numSamples, errorCode and metricResults, as
 * static constants, with one shared encoder reached through INSTANCE.
 */
package app.mlkit.encoders;

import encoding.EncodingContext;
import encoding.FieldKey;
import encoding.RecordEncoder;

final class MetricEventEncoder implements RecordEncoder {
    /**
     * Built before the static block sets the keys, since static initializers run in textual order.
     */
    static final MetricEventEncoder INSTANCE = new MetricEventEncoder();
    private static final FieldKey NUM_SAMPLES_DESCRIPTOR;
    private static final FieldKey ERROR_CODE_DESCRIPTOR;
    private static final FieldKey METRIC_RESULTS_DESCRIPTOR;

    static {
        // Each key gets its own FieldTagBuilder, and tags follow declaration order: numSamples 1,
        // errorCode 2, metricResults 3.
        FieldKey.Builder builderOf = FieldKey.builder("numSamples");
        FieldTagBuilder fieldTagBuilder = new FieldTagBuilder();
        fieldTagBuilder.add(1);
        NUM_SAMPLES_DESCRIPTOR = builderOf.withProperty(fieldTagBuilder.build()).build();
        FieldKey.Builder builderOf2 = FieldKey.builder("errorCode");
        FieldTagBuilder fieldTagBuilder2 = new FieldTagBuilder();
        fieldTagBuilder2.add(2);
        ERROR_CODE_DESCRIPTOR = builderOf2.withProperty(fieldTagBuilder2.build()).build();
        FieldKey.Builder builderOf3 = FieldKey.builder("metricResults");
        FieldTagBuilder fieldTagBuilder3 = new FieldTagBuilder();
        fieldTagBuilder3.add(3);
        METRIC_RESULTS_DESCRIPTOR = builderOf3.withProperty(fieldTagBuilder3.build()).build();
    }

    private MetricEventEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        android.support.v4.media.OooO00o_2.OooO00o(obj);
        // The cast throws ClassCastException unless the second argument is an EncodingContext.
        EncodingContext objectEncoderContext = (EncodingContext) obj2;
        throw null;
    }
}
