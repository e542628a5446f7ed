/*
 * Immutable copy of a ConfigBuilder's key, target and enabled flag, taken when the constructor
 * runs; the ConfigMarker argument is ignored. equals and hashCode use the same four fields, so
 * equal snapshots share a hash code.
 */
package vision.label.internal;

import api.client.ObjectUtils;

public final class ConfigSnapshot {

	public final Metadata metadata;
	public final ConfigKey key;
	public final ConfigTarget target;
	public final Boolean enabled;

	public ConfigSnapshot (ConfigBuilder configbuilder, ConfigMarker configmarker) {
		// Nothing ever gives metadata another value, so in practice equality depends only on key,
		// enabled and target.
		metadata = null;
		key = ConfigBuilder.getKey(configbuilder);
		target = ConfigBuilder.getTarget(configbuilder);
		enabled = ConfigBuilder.getEnabled(configbuilder);
	}

	public final ConfigKey getKey() {
		return key;
	}

	public final ConfigTarget getTarget() {
		return target;
	}

	public final Boolean getEnabled() {
		return enabled;
	}

	@Override
	public final boolean equals (Object that) {
		if (that == this) {
			return true;
		} else if ((that instanceof ConfigSnapshot) == false) {
			return false;
		} else {
			ConfigSnapshot configsnapshot = (ConfigSnapshot) that;
			return ObjectUtils.objectsEqual(key, configsnapshot.key) &&
				   ObjectUtils.objectsEqual(enabled, configsnapshot.enabled) &&
				   ObjectUtils.objectsEqual(metadata, configsnapshot.metadata) &&
				   ObjectUtils.objectsEqual(target, configsnapshot.target);
		}
	}

	@Override
	public final int hashCode() {
		return ObjectUtils.hashObjects(new Object[] { key, enabled, metadata, target });
	}
}
