/*
 * Pairs the field names errorCode, imageInfo, isColdCall and params with tags 1 to 4 once, in a
 * static initializer, and offers one shared encoder through INSTANCE. Its encode method checks
 * obj, casts the encoder argument and then throws, so none of the four descriptors is written.
 */
package app.encoding;

import android.support.v4.media.OooO00o_2;
import o00OO0O.OooO0O0_2;
import o00OO0O.OooO0OO_2;
import o00OO0O.OooO0Oo_2;

final class ErrorParamsEncoderB implements OooO0OO_2 {

    /**
     * The only instance, because the constructor is private.
     */
    static final ErrorParamsEncoderB INSTANCE = new ErrorParamsEncoderB();
    private static final OooO0O0_2 errorCodeDescriptor;
    private static final OooO0O0_2 imageInfoDescriptor;
    private static final OooO0O0_2 isColdCallDescriptor;
    private static final OooO0O0_2 paramsDescriptor;

    static {
        // Each descriptor starts a builder from the field name, attaches an attribute with its
        // tag, then builds; here imageInfo takes tag 2 and isColdCall tag 3.
        OooO0O0_2.OooO0O0_3 errorCodeBuilder = OooO0O0_2.OooO00o("errorCode");
        ProtobufAttributeBuilder errorCodeTag = new ProtobufAttributeBuilder();
        errorCodeTag.setTag(1);
        errorCodeDescriptor = errorCodeBuilder.OooO0O0(errorCodeTag.build()).OooO00o();
        OooO0O0_2.OooO0O0_3 imageInfoBuilder = OooO0O0_2.OooO00o("imageInfo");
        ProtobufAttributeBuilder imageInfoTag = new ProtobufAttributeBuilder();
        imageInfoTag.setTag(2);
        imageInfoDescriptor = imageInfoBuilder.OooO0O0(imageInfoTag.build()).OooO00o();
        OooO0O0_2.OooO0O0_3 isColdCallBuilder = OooO0O0_2.OooO00o("isColdCall");
        ProtobufAttributeBuilder isColdCallTag = new ProtobufAttributeBuilder();
        isColdCallTag.setTag(3);
        isColdCallDescriptor = isColdCallBuilder.OooO0O0(isColdCallTag.build()).OooO00o();
        OooO0O0_2.OooO0O0_3 paramsBuilder = OooO0O0_2.OooO00o("params");
        ProtobufAttributeBuilder paramsTag = new ProtobufAttributeBuilder();
        paramsTag.setTag(4);
        paramsDescriptor = paramsBuilder.OooO0O0(paramsTag.build()).OooO00o();
    }

    private ErrorParamsEncoderB() {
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
