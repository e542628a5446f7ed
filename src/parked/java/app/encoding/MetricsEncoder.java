/*
 * Holds one shared encoder instance that describes a seven-field message. The fields are
 * durationMs, handledErrors, partiallyHandledErrors, unhandledErrors, modelNamespace,
 * delegateFilter and httpResponseCode, numbered 1 to 7 in that order. The static block builds each
 * descriptor by pairing the field name with a ProtobufAttribute that holds its tag. ProtobufWriter
 * later pulls that attribute off the descriptor to compute each key, as (tag << 3) combined with
 * the wire type. No attribute sets an encoding here, so the integer form these fields take is
 * whatever ProtobufAttributeBuilder defaults to.
 */
package app.encoding;

import o00OO0O.OooO0O0_2;
import o00OO0O.OooO0OO_2;
import o00OO0O.OooO0Oo_2;

final class MetricsEncoder implements OooO0OO_2 {
    /**
     * The only instance, created when the class loads. The private constructor and the absence of
     * instance fields let every caller share it.
     */
    static final MetricsEncoder INSTANCE = new MetricsEncoder();
    /**
     * One descriptor per message field, assigned once in the static block and never reassigned.
     * The writer needs only the attached ProtobufAttribute, but the name is kept with it.
     */
    private static final OooO0O0_2 durationMsDescriptor;
    private static final OooO0O0_2 handledErrorsDescriptor;
    private static final OooO0O0_2 partiallyHandledErrorsDescriptor;
    private static final OooO0O0_2 unhandledErrorsDescriptor;
    private static final OooO0O0_2 modelNamespaceDescriptor;
    private static final OooO0O0_2 delegateFilterDescriptor;
    private static final OooO0O0_2 httpResponseCodeDescriptor;

    static {
        // Every descriptor below repeats the same steps: a builder from the name, a new
        // ProtobufAttributeBuilder given the tag, then the built attribute attached and the
        // builder finished. Because the attribute builder is new each time, no tag setting leaks
        // from one field to the next.
        OooO0O0_2.OooO0O0_3 durationMsBuilder = OooO0O0_2.OooO00o("durationMs");
        ProtobufAttributeBuilder durationMsAttributeBuilder = new ProtobufAttributeBuilder();
        durationMsAttributeBuilder.tag(1);
        ProtobufAttribute durationMsAttribute = durationMsAttributeBuilder.build();
        durationMsDescriptor = durationMsBuilder.OooO0O0(durationMsAttribute).OooO00o();
        OooO0O0_2.OooO0O0_3 handledErrorsBuilder = OooO0O0_2.OooO00o("handledErrors");
        ProtobufAttributeBuilder handledErrorsAttributeBuilder = new ProtobufAttributeBuilder();
        handledErrorsAttributeBuilder.tag(2);
        ProtobufAttribute handledErrorsAttribute = handledErrorsAttributeBuilder.build();
        handledErrorsDescriptor = handledErrorsBuilder.OooO0O0(handledErrorsAttribute).OooO00o();
        OooO0O0_2.OooO0O0_3 partiallyHandledErrorsBuilder = OooO0O0_2.OooO00o("partiallyHandledErrors");
        ProtobufAttributeBuilder partiallyHandledErrorsAttributeBuilder = new ProtobufAttributeBuilder();
        partiallyHandledErrorsAttributeBuilder.tag(3);
        ProtobufAttribute partiallyHandledErrorsAttribute = partiallyHandledErrorsAttributeBuilder.build();
        partiallyHandledErrorsDescriptor = partiallyHandledErrorsBuilder.OooO0O0(partiallyHandledErrorsAttribute).OooO00o();
        OooO0O0_2.OooO0O0_3 unhandledErrorsBuilder = OooO0O0_2.OooO00o("unhandledErrors");
        ProtobufAttributeBuilder unhandledErrorsAttributeBuilder = new ProtobufAttributeBuilder();
        unhandledErrorsAttributeBuilder.tag(4);
        ProtobufAttribute unhandledErrorsAttribute = unhandledErrorsAttributeBuilder.build();
        unhandledErrorsDescriptor = unhandledErrorsBuilder.OooO0O0(unhandledErrorsAttribute).OooO00o();
        OooO0O0_2.OooO0O0_3 modelNamespaceBuilder = OooO0O0_2.OooO00o("modelNamespace");
        ProtobufAttributeBuilder modelNamespaceAttributeBuilder = new ProtobufAttributeBuilder();
        modelNamespaceAttributeBuilder.tag(5);
        ProtobufAttribute modelNamespaceAttribute = modelNamespaceAttributeBuilder.build();
        modelNamespaceDescriptor = modelNamespaceBuilder.OooO0O0(modelNamespaceAttribute).OooO00o();
        OooO0O0_2.OooO0O0_3 delegateFilterBuilder = OooO0O0_2.OooO00o("delegateFilter");
        ProtobufAttributeBuilder delegateFilterAttributeBuilder = new ProtobufAttributeBuilder();
        delegateFilterAttributeBuilder.tag(6);
        ProtobufAttribute delegateFilterAttribute = delegateFilterAttributeBuilder.build();
        delegateFilterDescriptor = delegateFilterBuilder.OooO0O0(delegateFilterAttribute).OooO00o();
        // Tag 7 keeps the key within one byte. A plain varint field gets the key 7 << 3 = 56, and
        // a length-delimited one gets 58. Tags up to 15 fit in one key byte, while tag 16 and
        // above need two.
        OooO0O0_2.OooO0O0_3 httpResponseCodeBuilder = OooO0O0_2.OooO00o("httpResponseCode");
        ProtobufAttributeBuilder httpResponseCodeAttributeBuilder = new ProtobufAttributeBuilder();
        httpResponseCodeAttributeBuilder.tag(7);
        ProtobufAttribute httpResponseCodeAttribute = httpResponseCodeAttributeBuilder.build();
        httpResponseCodeDescriptor = httpResponseCodeBuilder.OooO0O0(httpResponseCodeAttribute).OooO00o();
    }

    private MetricsEncoder() {
    }

    @Override
    public final void OooO00o(Object obj, Object obj2) {
        android.support.v4.media.OooO00o_2.OooO00o(obj);
        OooO0Oo_2 objectEncoder = (OooO0Oo_2) obj2;
        throw null;
    }
}
