/*
 * Plain mutable holder for time stamps, a retry count and byte counts. No method derives one value
 * from another, so any relation between them, such as a total duration versus the start and resume
 * times, is kept only by the callers that set them. The fields are neither volatile nor guarded,
 * so an instance shared across threads needs outside synchronization.
 */
package app.model.stats;

public final class StatsCounters {
    public final long getStartTime() {
        return startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final long getResumeTime() {
        return resumeTime;
    }

    public final void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public final long getTotalDuration() {
        return totalDuration;
    }

    public final void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final long getBytesRead() {
        return bytesRead;
    }

    public final void setBytesRead(long bytesRead) {
        this.bytesRead = bytesRead;
    }

    public final long getTimeoutMillis() {
        return timeoutMillis;
    }

    public final void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public final long getSentBytes() {
        return sentBytes;
    }

    public final void setSentBytes(long sentBytes) {
        this.sentBytes = sentBytes;
    }

    public final long getQueuedBytes() {
        return queuedBytes;
    }

    public final void setQueuedBytes(long queuedBytes) {
        this.queuedBytes = queuedBytes;
    }

    /**
     * Every field starts at 0 until set; no setter checks its argument, so negative or
     * out-of-order values are stored as given.
     */
    private long startTime;

    private long resumeTime;

    private long totalDuration;

    /**
     * The only int counter, so unlike its long siblings it tops out at Integer.MAX_VALUE.
     */
    private int retryCount;

    private long bytesRead;

    private long timeoutMillis;

    private long sentBytes;

    private long queuedBytes;

    private long pauseTime;

    private long endTime;

    public final void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
