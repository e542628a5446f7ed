/*
 * Mutable builder for ConfigSnapshot: setters store a key, a target and an enabled flag and return
 * the builder for chaining. build() lets the snapshot constructor read these values back through
 * the static getters, so later setter calls never change which objects a built snapshot holds.
 */
package vision.label.internal;

public final class ConfigBuilder {

	public Boolean enabled;
	public ConfigKey key;
	public ConfigTarget target;

	public ConfigBuilder () {}

	public final ConfigBuilder setEnabled (Boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public final ConfigBuilder setKey (ConfigKey key) {
		this.key = key;
		return this;
	}

	public final ConfigBuilder setTarget (ConfigTarget target) {
		this.target = target;
		return this;
	}

	public final ConfigSnapshot build() {
		return new ConfigSnapshot(this, null);
	}

	public static Boolean getEnabled(ConfigBuilder configbuilder) {
		return configbuilder.enabled;
	}

	public static ConfigKey getKey(ConfigBuilder configbuilder) {
		return configbuilder.key;
	}

	public static ConfigTarget getTarget(ConfigBuilder configbuilder) {
		return configbuilder.target;
	}
}
