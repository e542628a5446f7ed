/*
 * Describes an inference-event record with three FieldDescriptors, logEventKey, eventCount and
 * inferenceDurationStats, tagged 1, 2 and 3 in declaration order and built once at class
 * initialisation. One shared INSTANCE is exposed as the SchemaProvider. InferenceStatsSchema,
 * ModelStatsSchema and InferenceCountSchema declare the same three names with the same tags.
 */
package vision.label.internal;

import encoding.FieldDescriptor;
import encoding.MessageWriter;
import encoding.SchemaProvider;

public final class InferenceEventSchema implements SchemaProvider {

	public static final InferenceEventSchema INSTANCE = new InferenceEventSchema();
	public static final FieldDescriptor LOG_EVENT_KEY;
	public static final FieldDescriptor EVENT_COUNT;
	public static final FieldDescriptor INFERENCE_DURATION_STATS;

	static {
		// Each descriptor starts from its field name, gets a tag built with the matching number,
		// and is finished with build().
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
