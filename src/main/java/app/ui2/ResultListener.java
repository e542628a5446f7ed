package app.ui2;

/**
 * Callback that receives an operation's result object and its Throwable together.
 */
public interface ResultListener {
    void onResult(Object result, Throwable error);

}
