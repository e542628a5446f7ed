/*
 * Describes a model-load event record with five FieldDescriptors, errorCode, isColdCall,
 * inputsFormats, outputFormats and options, tagged 1 to 5 in declaration order and built once at
 * class initialisation. One shared INSTANCE, which holds no per-instance state, serves as its
 * SchemaProvider.
 */
package vision.label.internal;

import encoding.FieldDescriptor;
import encoding.MessageWriter;
import encoding.SchemaProvider;

public final class ModelLoadEventSchema implements SchemaProvider {

	public static final ModelLoadEventSchema INSTANCE = new ModelLoadEventSchema();
	public static final FieldDescriptor ERROR_CODE;
	public static final FieldDescriptor IS_COLD_CALL;
	public static final FieldDescriptor INPUTS_FORMATS;
	public static final FieldDescriptor OUTPUT_FORMATS;
	public static final FieldDescriptor OPTIONS;

	static {
		// Each descriptor pairs its field name with a tag built from a fresh TagBuilder and
		// attached through withTag, and the same name-then-tag steps repeat for every field.
		FieldDescriptor.Builder errorCodeField = FieldDescriptor.builder("errorCode");
		TagBuilder errorCodeTag = new TagBuilder();
		errorCodeTag.setTag(1);
		ERROR_CODE = errorCodeField.withTag(errorCodeTag.build()).build();
		FieldDescriptor.Builder isColdCallField = FieldDescriptor.builder("isColdCall");
		TagBuilder isColdCallTag = new TagBuilder();
		isColdCallTag.setTag(2);
		IS_COLD_CALL = isColdCallField.withTag(isColdCallTag.build()).build();
		FieldDescriptor.Builder inputsFormatsField = FieldDescriptor.builder("inputsFormats");
		TagBuilder inputsFormatsTag = new TagBuilder();
		inputsFormatsTag.setTag(3);
		INPUTS_FORMATS = inputsFormatsField.withTag(inputsFormatsTag.build()).build();
		FieldDescriptor.Builder outputFormatsField = FieldDescriptor.builder("outputFormats");
		TagBuilder outputFormatsTag = new TagBuilder();
		outputFormatsTag.setTag(4);
		OUTPUT_FORMATS = outputFormatsField.withTag(outputFormatsTag.build()).build();
		// options takes tag 5 here, while ErrorEventSchema gives options tag 4, so the two schemas
		// number their fields differently after isColdCall.
		FieldDescriptor.Builder optionsField = FieldDescriptor.builder("options");
		TagBuilder optionsTag = new TagBuilder();
		optionsTag.setTag(5);
		OPTIONS = optionsField.withTag(optionsTag.build()).build();
	}

	@Override
	public final void write(Object value, Object context) {
		android.support.v4.media.OooO00o_2.OooO00o(value);
		MessageWriter writer = (MessageWriter) context;
		// this encoder always ends with a NullPointerException
		throw null;
	}
}
