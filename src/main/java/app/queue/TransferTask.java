/*
 * Contract for a sized, versioned transfer that can be started, prioritized and observed by
 * TrackQueue listeners.
 */
package app.queue;

public interface TransferTask {
    long getTotalBytes();
    int getVersion();
    boolean isRunning();
    void start();
    void addListener(TrackQueue listener);
    void removeListener(TrackQueue listener);
    void setPriority(int priority);
}
