/*
 * Describes an error-statistics record for the encoding library as seven FieldDescriptors. Each
 * descriptor pairs a field name with a tag number from 1 to 7, and all of them are built once when
 * the class initialises. A single shared INSTANCE serves as the SchemaProvider, and the class
 * keeps no per-instance state, so callers use the descriptors as constants.
 */
package vision.label.internal;

import encoding.FieldDescriptor;
import encoding.MessageWriter;
import encoding.SchemaProvider;

public final class ErrorStatsSchema implements SchemaProvider {

	/**
	 * Created before the static block assigns the descriptors; the implicit constructor reads none
	 * of them, so creating it first leaves nothing unset that it needs.
	 */
	public static final ErrorStatsSchema INSTANCE = new ErrorStatsSchema();
	/**
	 * The descriptor constants are final and assigned only in the static block below, so they stay
	 * fixed for the life of the class.
	 */
	public static final FieldDescriptor DURATION_MS;
	public static final FieldDescriptor HANDLED_ERRORS;
	public static final FieldDescriptor PARTIALLY_HANDLED_ERRORS;
	public static final FieldDescriptor UNHANDLED_ERRORS;
	public static final FieldDescriptor MODEL_NAMESPACE;
	public static final FieldDescriptor DELEGATE_FILTER;
	public static final FieldDescriptor HTTP_RESPONSE_CODE;

	static {
		// Each field is built in three steps: start a descriptor from the field name, build a
		// TagBuilder carrying its number, then attach the tag with withTag and build. Tags follow
		// declaration order, 1 through 7, and no number repeats.
		FieldDescriptor.Builder durationMsField = FieldDescriptor.builder("durationMs");
		TagBuilder durationMsTag = new TagBuilder();
		durationMsTag.setTag(1);
		DURATION_MS = durationMsField.withTag(durationMsTag.build()).build();
		FieldDescriptor.Builder handledErrorsField = FieldDescriptor.builder("handledErrors");
		TagBuilder handledErrorsTag = new TagBuilder();
		handledErrorsTag.setTag(2);
		HANDLED_ERRORS = handledErrorsField.withTag(handledErrorsTag.build()).build();
		FieldDescriptor.Builder partiallyHandledErrorsField = FieldDescriptor.builder("partiallyHandledErrors");
		TagBuilder partiallyHandledErrorsTag = new TagBuilder();
		partiallyHandledErrorsTag.setTag(3);
		PARTIALLY_HANDLED_ERRORS = partiallyHandledErrorsField.withTag(partiallyHandledErrorsTag.build()).build();
		FieldDescriptor.Builder unhandledErrorsField = FieldDescriptor.builder("unhandledErrors");
		TagBuilder unhandledErrorsTag = new TagBuilder();
		unhandledErrorsTag.setTag(4);
		UNHANDLED_ERRORS = unhandledErrorsField.withTag(unhandledErrorsTag.build()).build();
		FieldDescriptor.Builder modelNamespaceField = FieldDescriptor.builder("modelNamespace");
		TagBuilder modelNamespaceTag = new TagBuilder();
		modelNamespaceTag.setTag(5);
		MODEL_NAMESPACE = modelNamespaceField.withTag(modelNamespaceTag.build()).build();
		FieldDescriptor.Builder delegateFilterField = FieldDescriptor.builder("delegateFilter");
		TagBuilder delegateFilterTag = new TagBuilder();
		delegateFilterTag.setTag(6);
		DELEGATE_FILTER = delegateFilterField.withTag(delegateFilterTag.build()).build();
		FieldDescriptor.Builder httpResponseCodeField = FieldDescriptor.builder("httpResponseCode");
		TagBuilder httpResponseCodeTag = new TagBuilder();
		httpResponseCodeTag.setTag(7);
		HTTP_RESPONSE_CODE = httpResponseCodeField.withTag(httpResponseCodeTag.build()).build();
	}

	@Override
	public final void write(Object value, Object context) {
		android.support.v4.media.OooO00o_2.OooO00o(value);
		MessageWriter writer = (MessageWriter) context;
		// this encoder always ends with a NullPointerException
		throw null;
	}
}
