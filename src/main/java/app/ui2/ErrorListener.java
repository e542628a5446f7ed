package app.ui2;

/**
 * Callback that receives the Throwable from a failed operation.
 */
public interface ErrorListener {
    void onError(Throwable throwable);
}
