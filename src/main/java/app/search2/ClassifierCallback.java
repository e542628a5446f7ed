/*
 * Callback told when classification starts, completes or fails, with no payload passed.
 */
package app.search2;

public interface ClassifierCallback {
    void onStarted();

    void onCompleted();

    void onFailed();
}
