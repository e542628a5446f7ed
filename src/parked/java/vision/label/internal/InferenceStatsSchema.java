/*
 * Describes an inference-statistics record with three FieldDescriptors, logEventKey, eventCount
 * and inferenceDurationStats, numbered 1 to 3 in declaration order and built once when the class
 * initialises. One shared INSTANCE serves as the SchemaProvider. The names and tags match
 * InferenceEventSchema, ModelStatsSchema and InferenceCountSchema exactly.
 */
package vision.label.internal;

import encoding.FieldDescriptor;
import encoding.MessageWriter;
import encoding.SchemaProvider;

public final class InferenceStatsSchema implements SchemaProvider {

	/**
	 * Created before the static block runs; the implicit constructor reads no descriptor, so this
	 * order of initialisation leaves nothing unset that it needs.
	 */
	public static final InferenceStatsSchema INSTANCE = new InferenceStatsSchema();
	public static final FieldDescriptor LOG_EVENT_KEY;
	public static final FieldDescriptor EVENT_COUNT;
	public static final FieldDescriptor INFERENCE_DURATION_STATS;

	static {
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
