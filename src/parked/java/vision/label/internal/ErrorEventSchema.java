/*
 * Describes an error-event record with four FieldDescriptors, errorCode, isColdCall, imageInfo and
 * options, tagged 1 to 4 in declaration order and built once when the class initialises. A single
 * shared INSTANCE serves as the SchemaProvider, and the class holds no per-instance state.
 */
package vision.label.internal;

import encoding.FieldDescriptor;
import encoding.MessageWriter;
import encoding.SchemaProvider;

public final class ErrorEventSchema implements SchemaProvider {

	public static final ErrorEventSchema INSTANCE = new ErrorEventSchema();
	public static final FieldDescriptor ERROR_CODE;
	public static final FieldDescriptor IS_COLD_CALL;
	public static final FieldDescriptor IMAGE_INFO;
	public static final FieldDescriptor OPTIONS;

	static {
		// Every descriptor is made the same way: begin with the field name, build a TagBuilder set
		// to its number, then attach that tag and build. errorCode and isColdCall use the same
		// names and tags, 1 and 2, as in ModelLoadEventSchema.
		FieldDescriptor.Builder errorCodeField = FieldDescriptor.builder("errorCode");
		TagBuilder errorCodeTag = new TagBuilder();
		errorCodeTag.setTag(1);
		ERROR_CODE = errorCodeField.withTag(errorCodeTag.build()).build();
		FieldDescriptor.Builder isColdCallField = FieldDescriptor.builder("isColdCall");
		TagBuilder isColdCallTag = new TagBuilder();
		isColdCallTag.setTag(2);
		IS_COLD_CALL = isColdCallField.withTag(isColdCallTag.build()).build();
		FieldDescriptor.Builder imageInfoField = FieldDescriptor.builder("imageInfo");
		TagBuilder imageInfoTag = new TagBuilder();
		imageInfoTag.setTag(3);
		IMAGE_INFO = imageInfoField.withTag(imageInfoTag.build()).build();
		FieldDescriptor.Builder optionsField = FieldDescriptor.builder("options");
		TagBuilder optionsTag = new TagBuilder();
		optionsTag.setTag(4);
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
