/*
 * Captures a service, a sink, an origin, an event name and an include-params flag, and when run
 * passes the last four to the logEvent method of the service's test helper; only the service is
 * null-checked.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import java.util.Objects;

/**
 * Executes a logEvent task.
 */
public final class EventLogTask implements Runnable {

	private final com.google.android.gms.internal.measurement.o00o0O0_2 sink;
	private final String origin;
	private final String name;
	private final boolean includeParams;
	private final AppMeasurementDynamiteService service;

	public EventLogTask(
			final AppMeasurementDynamiteService service,
			final com.google.android.gms.internal.measurement.o00o0O0_2 sink,
			final String origin,
			final String name,
			final boolean includeParams) {
		this.service = Objects.requireNonNull(service);
		this.sink = sink;
		this.origin = origin;
		this.name = name;
		this.includeParams = includeParams;
	}

	@Override public final void run() {
		// The helper is fetched each time the task runs, not when it is built.
		final AppTestHelper tester = service.OooO0OO.getTestHelper();
		tester.logEvent(sink, origin, name, includeParams);
	}
}
