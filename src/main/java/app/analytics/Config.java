/*
 * Config value whose shared default comes from ConfigHolder, so getDefault always yields one
 * instance.
 */
package app.analytics;

public final class Config{
	public Config(final byte[] raw){
	}

	public final Placeholder getMetadata(){
		return null;
	}

	public static Config getDefault(){
		return ConfigHolder.getDefault();
	}
}
