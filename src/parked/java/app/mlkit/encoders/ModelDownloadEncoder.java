/*
 * Declares the three field keys of a model download record, modelType, isSuccessful and modelName,
 * as static constants, with one shared encoder reached through INSTANCE.
 */
package app.mlkit.encoders;

import encoding.EncodingContext;
import encoding.FieldKey;
import encoding.RecordEncoder;

final class ModelDownloadEncoder implements RecordEncoder {
    /**
     * Built before the static block sets the keys, since static initializers run in textual order.
     */
    static final ModelDownloadEncoder INSTANCE = new ModelDownloadEncoder();
    private static final FieldKey MODEL_TYPE_DESCRIPTOR;
    private static final FieldKey IS_SUCCESSFUL_DESCRIPTOR;
    private static final FieldKey MODEL_NAME_DESCRIPTOR;

    static {
        // Each key gets its own FieldTagBuilder, and tags follow declaration order: modelType 1,
        // isSuccessful 2, modelName 3.
        FieldKey.Builder builderOf = FieldKey.builder("modelType");
        FieldTagBuilder fieldTagBuilder = new FieldTagBuilder();
        fieldTagBuilder.add(1);
        MODEL_TYPE_DESCRIPTOR = builderOf.withProperty(fieldTagBuilder.build()).build();
        FieldKey.Builder builderOf2 = FieldKey.builder("isSuccessful");
        FieldTagBuilder fieldTagBuilder2 = new FieldTagBuilder();
        fieldTagBuilder2.add(2);
        IS_SUCCESSFUL_DESCRIPTOR = builderOf2.withProperty(fieldTagBuilder2.build()).build();
        FieldKey.Builder builderOf3 = FieldKey.builder("modelName");
        FieldTagBuilder fieldTagBuilder3 = new FieldTagBuilder();
        fieldTagBuilder3.add(3);
        MODEL_NAME_DESCRIPTOR = builderOf3.withProperty(fieldTagBuilder3.build()).build();
    }

    private ModelDownloadEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        android.support.v4.media.OooO00o_2.OooO00o(obj);
        // The cast throws ClassCastException unless the second argument is an EncodingContext.
        EncodingContext objectEncoderContext = (EncodingContext) obj2;
        throw null;
    }
}
