/*
 * Creates the default Config once, at class initialization; because the field is final, every
 * getDefault call returns that same object.
 */
package app.analytics;

/**
 * Holds the default config instance.
 */
public abstract class ConfigHolder {
	/**
	 * Default config instance.
	 */
	public static final Config defaultInstance = new Config(null);

	public static Config getDefault() {
		return defaultInstance;
	}
}
