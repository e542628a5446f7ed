/*
 * Abstract hook through which a subclass reports its failure as a Throwable.
 */
package app.failure;

public abstract class FailureSource {
	public abstract Throwable tryInternalFastPathGetFailure();
}
