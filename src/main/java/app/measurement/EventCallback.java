/*
 * Declares a single-method callback for a logged event, which receives its origin, name, parameter
 * Bundle and timestamp in milliseconds.
 */
package app.measurement;

import android.os.Bundle;

public interface EventCallback {
	/**
	 * Called with a logged event.
	 *
	 * @param origin       the origin of the event
	 * @param name         the name of the event
	 * @param params       the params of the event
	 * @param timestampMillis timestamp in millis of the event
	 */
	void logEvent(String origin, String name, Bundle params, long timestampMillis);
}
