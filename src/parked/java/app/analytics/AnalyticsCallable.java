/*
 * Callable that, when run, reads a value through the analytics instance's chained accessors and
 * returns it unchanged.
 */
package app.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.Callable;

public final class AnalyticsCallable implements Callable {
	
	public final FirebaseAnalytics analytics;

	public AnalyticsCallable(final FirebaseAnalytics analytics) {
		this.analytics = analytics;
	}

	@Override
	public final Object call() {
		return analytics.OooO0o().OooO0o();
	}

}
