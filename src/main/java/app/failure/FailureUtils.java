/*
 * Static helper that returns whatever a FailureSource's fast-path hook yields, null included, with
 * no fallback or wrapping.
 */
package app.failure;

public abstract class FailureUtils {

	/**
	 * Returns the failure reported by the given source.
	 * 
	 * @param source
	 *            The source to get the failure from.
	 * @return The failure reported by the source.
	 */
	public static Throwable getFailure(final FailureSource source) {
		return source.tryInternalFastPathGetFailure();
	}

}
