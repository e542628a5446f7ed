/*
 * Describes a model-statistics record with the same three FieldDescriptors as
 * InferenceStatsSchema: logEventKey, eventCount and inferenceDurationStats on tags 1, 2 and 3.
 * They are built once at class initialisation, and one shared INSTANCE acts as the SchemaProvider.
 */
package vision.label.internal;

import encoding.FieldDescriptor;
import encoding.MessageWriter;
import encoding.SchemaProvider;

public final class ModelStatsSchema implements SchemaProvider {

	public static final ModelStatsSchema INSTANCE = new ModelStatsSchema();
	public static final FieldDescriptor LOG_EVENT_KEY;
	public static final FieldDescriptor EVENT_COUNT;
	public static final FieldDescriptor INFERENCE_DURATION_STATS;

	static {
		// Descriptors are built in tag order: field name first, then a TagBuilder set to the
		// number, then withTag and build. The final constants cannot be reassigned after this
		// block.
		FieldDescriptor.Builder logEventKeyField = FieldDescriptor.builder("logEventKey");
		TagBuilder logEventKeyTag = new TagBuilder();
		logEventKeyTag.setTag(1);
		LOG_EVENT_KEY = logEventKeyField.withTag(logEventKeyTag.build()).build();
		FieldDescriptor.Builder eventCountField = FieldDescriptor.builder("eventCount");
		TagBuilder eventCountTag = new TagBuilder();
		eventCountTag.setTag(2);
		EVENT_COUNT = eventCountField.withTag(eventCountTag.build()).build();
		FieldDescriptor.Builder inferenceDurationStatsField = FieldDescriptor.builder("inferenceDurationStats");
		TagBuilder inferenceDurationStatsTag = new TagBuilder();
		inferenceDurationStatsTag.setTag(3);
		INFERENCE_DURATION_STATS = inferenceDurationStatsField.withTag(inferenceDurationStatsTag.build()).build();
	}

	@Override
	public final void write(Object value, Object context) {
		android.support.v4.media.OooO00o_2.OooO00o(value);
		MessageWriter writer = (MessageWriter) context;
		// this encoder always ends with a NullPointerException
		throw null;
	}
}
