/*
 * Encoder that declares four named fields, errorCode, isColdCall, imageInfo and detectorOptions,
 * each tagged with an id from 1 to 4, all built once in the static initializer. One shared
 * instance is exposed through INSTANCE.
 */
package mlkit.logging;

import encoding.Context;
import encoding.Encoder;
import encoding.FieldSpec;
import encoding.FieldSpec.Builder;

public final class ErrorEventEncoder implements Encoder {
    public static final FieldSpec DETECTOR_OPTIONS;
    public static final FieldSpec ERROR_CODE;
    public static final FieldSpec IMAGE_INFO;
    public static final FieldSpec IS_COLD_CALL;
    /**
     * Created during class initialization before the static block assigns the field constants, so
     * the constructor must not rely on them.
     */
    public static final ErrorEventEncoder INSTANCE = new ErrorEventEncoder();

    static {
        // Each FieldSpec pairs a name with a tag whose id is set on a fresh TagBuilder; ids run 1
        // to 4 in declaration order and must stay distinct.
        Builder builder = FieldSpec.builder("errorCode");
        TagBuilder builder2 = new TagBuilder();
        builder2.setId(1);
        ERROR_CODE = builder.tag(builder2.build()).build();
        Builder builder3 = FieldSpec.builder("isColdCall");
        TagBuilder builder4 = new TagBuilder();
        builder4.setId(2);
        IS_COLD_CALL = builder3.tag(builder4.build()).build();
        Builder builder5 = FieldSpec.builder("imageInfo");
        TagBuilder builder6 = new TagBuilder();
        builder6.setId(3);
        IMAGE_INFO = builder5.tag(builder6.build()).build();
        Builder builder7 = FieldSpec.builder("detectorOptions");
        TagBuilder builder8 = new TagBuilder();
        builder8.setId(4);
        DETECTOR_OPTIONS = builder7.tag(builder8.build()).build();
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        android.support.v4.media.OooO00o_2.OooO00o(obj);
        Context context = (Context) obj2;
        throw null;
    }
}
