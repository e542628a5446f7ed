/*
 * Writes a SubjectSegmenterEvent as four tagged fields. A static initializer pairs errorCode,
 * isColdCall, imageInfo and subjectSegmenterOptions with tags 1 to 4, and the encode method reads
 * the event and passes each value to the encoder along with its descriptor. One shared instance is
 * offered through INSTANCE.
 */
package app.encoding;

import java.io.IOException;
import o00OO0O.OooO0O0_2;
import o00OO0O.OooO0OO_2;
import o00OO0O.OooO0Oo_2;

final class SubjectSegmenterEncoder implements OooO0OO_2 {

    /**
     * The only instance, because the constructor is private.
     */
    static final SubjectSegmenterEncoder INSTANCE = new SubjectSegmenterEncoder();
    private static final OooO0O0_2 errorCodeDescriptor;
    private static final OooO0O0_2 isColdCallDescriptor;
    private static final OooO0O0_2 imageInfoDescriptor;
    private static final OooO0O0_2 subjectSegmenterOptionsDescriptor;

    static {
        // Each descriptor starts a builder from the field name, attaches an attribute carrying its
        // tag, then builds; tags follow declaration order and stay distinct.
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
        OooO0O0_2.OooO0O0_3 subjectSegmenterOptionsBuilder = OooO0O0_2.OooO00o("subjectSegmenterOptions");
        ProtobufAttributeBuilder subjectSegmenterOptionsTag = new ProtobufAttributeBuilder();
        subjectSegmenterOptionsTag.setTag(4);
        subjectSegmenterOptionsDescriptor = subjectSegmenterOptionsBuilder.OooO0O0(subjectSegmenterOptionsTag.build()).OooO00o();
    }

    private SubjectSegmenterEncoder() {
    }

    @Override
    public final void OooO00o(Object obj, Object dataEncoder) throws IOException {
        // A ClassCastException is raised here if obj is not a SubjectSegmenterEvent, before any
        // field is written.
        SubjectSegmenterEvent event = (SubjectSegmenterEvent) obj;
        OooO0Oo_2 encoder = (OooO0Oo_2) dataEncoder;
        // Written in tag order; an exception from one call leaves the later fields unwritten and
        // propagates to the caller.
        encoder.OooO00o(errorCodeDescriptor, event.getErrorCode());
        encoder.OooO00o(isColdCallDescriptor, event.isColdCall());
        // The imageInfo field always receives null, not a value taken from the event.
        encoder.OooO00o(imageInfoDescriptor, null);
        encoder.OooO00o(subjectSegmenterOptionsDescriptor, event.getSubjectSegmenterOptions());
    }
}
