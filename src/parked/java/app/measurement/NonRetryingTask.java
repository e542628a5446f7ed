/*
 * An InitializableComponent built on ServiceInternals whose isRetryable always returns false.
 */
package app.measurement;

public final class NonRetryingTask extends InitializableComponent {
    public NonRetryingTask(ServiceInternals serviceInternals) {
        super(serviceInternals);
    }

    @Override
    public final boolean isRetryable() {
        return false;
    }
}
