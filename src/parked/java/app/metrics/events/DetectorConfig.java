/*
 * Provides one shared encoder instance plus three field specifications, named detectorMode,
 * streamModeSmoothingRatio and rawSizeMaskEnabled. They carry descriptor tags 1, 2 and 3 in that
 * order. The static initializer creates INSTANCE first. It then builds each spec by pairing a
 * named FieldSpec builder with a newly built descriptor, and stores the result in the matching
 * public static field.
 */
package app.metrics.events;

public final class DetectorConfig implements encoding.ValueEncoder {
    public static final DetectorConfig INSTANCE;

    static {
        DetectorConfig detectorConfig = new DetectorConfig();
        INSTANCE = detectorConfig;

        encoding.FieldSpec.Builder builder;
        FieldDescriptorBuilder descriptorBuilder;

        builder = encoding.FieldSpec.builder("detectorMode");
        // Each field gets its own new descriptor builder, so the tag set here belongs to this spec
        // alone.
        descriptorBuilder = new FieldDescriptorBuilder();
        descriptorBuilder.tag(1);
        detectorMode = builder.withProperty(descriptorBuilder.build()).build();

        builder = encoding.FieldSpec.builder("streamModeSmoothingRatio");
        descriptorBuilder = new FieldDescriptorBuilder();
        descriptorBuilder.tag(2);
        streamModeSmoothingRatio = builder.withProperty(descriptorBuilder.build()).build();

        builder = encoding.FieldSpec.builder("rawSizeMaskEnabled");
        descriptorBuilder = new FieldDescriptorBuilder();
        descriptorBuilder.tag(3);
        rawSizeMaskEnabled = builder.withProperty(descriptorBuilder.build()).build();
    }

    public static final encoding.FieldSpec detectorMode;

    public static final encoding.FieldSpec streamModeSmoothingRatio;

    public static final encoding.FieldSpec rawSizeMaskEnabled;


    @Override
    public final void apply(Object value, Object target) {
        android.support.v4.media.OooO00o_2.OooO00o(value);
        encoding.EncoderContext encoder = (encoding.EncoderContext) target;
        throw null;
    }
}
