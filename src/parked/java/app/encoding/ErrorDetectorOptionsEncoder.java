/*
 * Pairs the field names errorCode, isColdCall, imageInfo and detectorOptions with tags 1 to 4
 * once, in a static initializer, and offers one shared encoder through INSTANCE. Its encode method
 * checks obj, casts the encoder argument and then throws without writing any field.
 */
package app.encoding;

import android.support.v4.media.OooO00o_2;
import o00OO0O.OooO0O0_2;
import o00OO0O.OooO0OO_2;
import o00OO0O.OooO0Oo_2;

final class ErrorDetectorOptionsEncoder implements OooO0OO_2 {

    /**
     * The only instance, because the constructor is private.
     */
    static final ErrorDetectorOptionsEncoder INSTANCE = new ErrorDetectorOptionsEncoder();
    private static final OooO0O0_2 errorCodeDescriptor;
    private static final OooO0O0_2 isColdCallDescriptor;
    private static final OooO0O0_2 imageInfoDescriptor;
    private static final OooO0O0_2 detectorOptionsDescriptor;

    static {
        // Each descriptor starts a builder from the field name, attaches an attribute carrying its
        // tag, then builds; tags follow declaration order and are all distinct.
        OooO0O0_2.OooO0O0_3 errorCodeBuilder = OooO0O0_2.OooO00o("errorCode");
        ProtobufAttributeBuilder errorCodeTag = new ProtobufAttributeBuilder();
        errorCodeTag.setTag(1);
        errorCodeDescriptor = errorCodeBuilder.OooO0O0(errorCodeTag.build()).OooO00o();
        OooO0O0_2.OooO0O0_3 isColdCallBuilder = OooO0O0_2.OooO00o("isColdCall");
        ProtobufAttributeBuilder isColdCallTag = new ProtobufAttributeBuilder();
        isColdCallTag.setTag(2);
        isColdCallDescriptor = isColdCallBuilder.OooO0O0(isColdCallTag.build()).OooO00o();
        OooO0O0_2.OooO0O0_3 imageInfoBuilder = OooO0O0_2.OooO00o("imageInfo");
        ProtobufAttributeBuilder imageInfoTag = new ProtobufAttributeBuilder();
        imageInfoTag.setTag(3);
        imageInfoDescriptor = imageInfoBuilder.OooO0O0(imageInfoTag.build()).OooO00o();
        OooO0O0_2.OooO0O0_3 detectorOptionsBuilder = OooO0O0_2.OooO00o("detectorOptions");
        ProtobufAttributeBuilder detectorOptionsTag = new ProtobufAttributeBuilder();
        detectorOptionsTag.setTag(4);
        detectorOptionsDescriptor = detectorOptionsBuilder.OooO0O0(detectorOptionsTag.build()).OooO00o();
    }

    private ErrorDetectorOptionsEncoder() {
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
