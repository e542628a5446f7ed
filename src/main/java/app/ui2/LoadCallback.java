/*
 * Combines result delivery with start and end notifications in one callback.
 */
package app.ui2;

public interface LoadCallback extends ResultListener, LifecycleListener {
}
