/*
 * Provides one shared encoder instance plus three field specifications, named modelType,
 * isSuccessful and modelName. They carry descriptor tags 1, 2 and 3 in that order. The static
 * initializer creates INSTANCE before building any spec. Each spec comes from a named FieldSpec
 * builder combined with a newly built descriptor and is stored in a public static field.
 */
package app.metrics.events;

public final class ModelOptions implements encoding.ValueEncoder {
    public static final ModelOptions INSTANCE;

    static {
        ModelOptions modelOptions = new ModelOptions();
        INSTANCE = modelOptions;

        encoding.FieldSpec.Builder builder;
        FieldDescriptorBuilder descriptorBuilder;

        builder = encoding.FieldSpec.builder("modelType");
        // A fresh descriptor builder per field keeps each tag tied to its own spec only.
        descriptorBuilder = new FieldDescriptorBuilder();
        descriptorBuilder.tag(1);
        modelTypeOption = builder.withProperty(descriptorBuilder.build()).build();

        builder = encoding.FieldSpec.builder("isSuccessful");
        descriptorBuilder = new FieldDescriptorBuilder();
        descriptorBuilder.tag(2);
        isSuccessfulOption = builder.withProperty(descriptorBuilder.build()).build();

        builder = encoding.FieldSpec.builder("modelName");
        descriptorBuilder = new FieldDescriptorBuilder();
        descriptorBuilder.tag(3);
        modelNameOption = builder.withProperty(descriptorBuilder.build()).build();
    }

    public static final encoding.FieldSpec modelTypeOption;
    public static final encoding.FieldSpec isSuccessfulOption;
    public static final encoding.FieldSpec modelNameOption;


    @Override
    public final void apply(Object value, Object target) {
        android.support.v4.media.OooO00o_2.OooO00o(value);
        encoding.EncoderContext encoder = (encoding.EncoderContext) target;
        throw null;
    }
}
