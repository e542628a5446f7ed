/*
 * ThreadPoolExecutor that is also AutoCloseable, so it can sit in a try-with-resources block;
 * closing passes the executor to an external routine.
 */
package app.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Single-thread executor; the given pool sizes and keep-alive time are ignored.
 */
public final class AnalyticsExecutor extends ThreadPoolExecutor implements AutoCloseable {

	public AnalyticsExecutor(final FirebaseAnalytics analytics,
			final int corePoolSize, final int maximumPoolSize,
			final long keepAliveTime, final TimeUnit unit,
			final BlockingQueue<Runnable> workQueue) {
		// A core size of 0 lets the single worker end after 30 idle units of the caller's time
		// unit; only the unit and queue come from the caller.
		super(0, 1, 30L, unit, workQueue);
	}

	@Override
	public void close() {
		androidx.core.provider.OooO0Oo_2.OooO00o(this);
	}

}
