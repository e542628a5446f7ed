/*
 * Describes an inference-count record through three FieldDescriptors, logEventKey, eventCount and
 * inferenceDurationStats, which carry tags 1, 2 and 3 in declaration order. They are built once
 * during class initialisation, and a single INSTANCE serves as the SchemaProvider. The names and
 * tags are shared with InferenceStatsSchema and ModelStatsSchema.
 */
package vision.label.internal;

import encoding.FieldDescriptor;
import encoding.MessageWriter;
import encoding.SchemaProvider;

public final class InferenceCountSchema implements SchemaProvider {

	public static final InferenceCountSchema INSTANCE = new InferenceCountSchema();
	public static final FieldDescriptor LOG_EVENT_KEY;
	public static final FieldDescriptor EVENT_COUNT;
	public static final FieldDescriptor INFERENCE_DURATION_STATS;

	static {
		// Every field follows the same steps: start a descriptor from its name, build a tag with
		// the next number, then attach it and build, which leaves each constant fixed afterwards.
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
