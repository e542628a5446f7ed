/*
 * Holds one shared encoder instance that describes four message fields, errorCode, isColdCall,
 * imageInfo and options, with protobuf tags 1 to 4. The static block builds each field descriptor
 * from the field name plus an attached ProtobufAttribute that carries the tag.
 * ProtobufWriter.getTag later reads that attribute back by class to form each field key.
 */
package app.encoding;

import o00OO0O.OooO0O0_2;
import o00OO0O.OooO0OO_2;
import o00OO0O.OooO0Oo_2;

final class ErrorEventEncoder implements OooO0OO_2 {
    /**
     * The only instance, made when the class loads. The constructor is private and the class keeps
     * no instance fields, so this one object can be shared freely.
     */
    static final ErrorEventEncoder INSTANCE = new ErrorEventEncoder();
    private static final OooO0O0_2 errorCodeDescriptor;
    private static final OooO0O0_2 isColdCallDescriptor;
    private static final OooO0O0_2 imageInfoDescriptor;
    private static final OooO0O0_2 optionsDescriptor;

    static {
        // Each descriptor is built in three steps: start a builder from the field name, set the
        // tag on a fresh ProtobufAttributeBuilder, then attach the built attribute and finish.
        // Tags must stay unique within the message, because the writer emits them as the field
        // number in every key; for example, tag 4 as a length-delimited field gives the key (4 <<
        // 3) | 2 = 34.
        OooO0O0_2.OooO0O0_3 errorCodeBuilder = OooO0O0_2.OooO00o("errorCode");
        ProtobufAttributeBuilder errorCodeAttributeBuilder = new ProtobufAttributeBuilder();
        errorCodeAttributeBuilder.tag(1);
        ProtobufAttribute errorCodeAttribute = errorCodeAttributeBuilder.build();
        errorCodeDescriptor = errorCodeBuilder.OooO0O0(errorCodeAttribute).OooO00o();
        OooO0O0_2.OooO0O0_3 isColdCallBuilder = OooO0O0_2.OooO00o("isColdCall");
        ProtobufAttributeBuilder isColdCallAttributeBuilder = new ProtobufAttributeBuilder();
        isColdCallAttributeBuilder.tag(2);
        ProtobufAttribute isColdCallAttribute = isColdCallAttributeBuilder.build();
        isColdCallDescriptor = isColdCallBuilder.OooO0O0(isColdCallAttribute).OooO00o();
        OooO0O0_2.OooO0O0_3 imageInfoBuilder = OooO0O0_2.OooO00o("imageInfo");
        ProtobufAttributeBuilder imageInfoAttributeBuilder = new ProtobufAttributeBuilder();
        imageInfoAttributeBuilder.tag(3);
        ProtobufAttribute imageInfoAttribute = imageInfoAttributeBuilder.build();
        imageInfoDescriptor = imageInfoBuilder.OooO0O0(imageInfoAttribute).OooO00o();
        OooO0O0_2.OooO0O0_3 optionsBuilder = OooO0O0_2.OooO00o("options");
        ProtobufAttributeBuilder optionsAttributeBuilder = new ProtobufAttributeBuilder();
        optionsAttributeBuilder.tag(4);
        ProtobufAttribute optionsAttribute = optionsAttributeBuilder.build();
        optionsDescriptor = optionsBuilder.OooO0O0(optionsAttribute).OooO00o();
    }

    private ErrorEventEncoder() {
    }

    @Override
    public final void OooO00o(Object obj, Object obj2) {
        android.support.v4.media.OooO00o_2.OooO00o(obj);
        OooO0Oo_2 objectEncoder = (OooO0Oo_2) obj2;
        throw null;
    }
}
