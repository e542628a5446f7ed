package app.measurement;

import android.os.Bundle;

/**
 * Callback on event logging.
 */
public interface EventLogger2 {
	/**
	 * Called with a logged event.
	 *
	 * @param origin   the origin of the event
	 * @param name     the name of the event
	 * @param params   the params of the event
	 * @param timestamp timestamp of the event
	 */
	void logEvent(String origin, String name, Bundle params, long timestamp);
}
