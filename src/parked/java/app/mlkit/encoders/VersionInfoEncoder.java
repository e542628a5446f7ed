/*
 * Declares the four field keys of a version info record, name, type, version and featureLevel, as
 * static constants built once at class initialization, with one shared encoder reached through
 * INSTANCE.
 */
package app.mlkit.encoders;

import encoding.EncodingContext;
import encoding.FieldKey;
import encoding.RecordEncoder;

final class VersionInfoEncoder implements RecordEncoder {
    /**
     * Built before the static block sets the keys, since static initializers run in textual order,
     * so constructor code would see them as null.
     */
    static final VersionInfoEncoder INSTANCE = new VersionInfoEncoder();
    private static final FieldKey NAME_DESCRIPTOR;
    private static final FieldKey TYPE_DESCRIPTOR;
    private static final FieldKey VERSION_DESCRIPTOR;
    private static final FieldKey FEATURE_LEVEL_DESCRIPTOR;

    static {
        // Each key pairs a field name with a tag from its own FieldTagBuilder, and tags follow
        // declaration order: name 1, type 2, version 3, featureLevel 4.
        FieldKey.Builder builderOf = FieldKey.builder("name");
        FieldTagBuilder fieldTagBuilder = new FieldTagBuilder();
        fieldTagBuilder.add(1);
        NAME_DESCRIPTOR = builderOf.withProperty(fieldTagBuilder.build()).build();
        FieldKey.Builder builderOf2 = FieldKey.builder("type");
        FieldTagBuilder fieldTagBuilder2 = new FieldTagBuilder();
        fieldTagBuilder2.add(2);
        TYPE_DESCRIPTOR = builderOf2.withProperty(fieldTagBuilder2.build()).build();
        FieldKey.Builder builderOf3 = FieldKey.builder("version");
        FieldTagBuilder fieldTagBuilder3 = new FieldTagBuilder();
        fieldTagBuilder3.add(3);
        VERSION_DESCRIPTOR = builderOf3.withProperty(fieldTagBuilder3.build()).build();
        FieldKey.Builder builderOf4 = FieldKey.builder("featureLevel");
        FieldTagBuilder fieldTagBuilder4 = new FieldTagBuilder();
        fieldTagBuilder4.add(4);
        FEATURE_LEVEL_DESCRIPTOR = builderOf4.withProperty(fieldTagBuilder4.build()).build();
    }

    private VersionInfoEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        android.support.v4.media.OooO00o_2.OooO00o(obj);
        // The cast throws ClassCastException unless the second argument is an EncodingContext.
        EncodingContext objectEncoderContext = (EncodingContext) obj2;
        throw null;
    }
}
