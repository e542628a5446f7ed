/*
 * Records which page stage failed, whether a retry is allowed, and whether it timed out.
 */
package app.watchvideo

data class WatchVideoPageError(
  val stage: SyncMode,
  val retryable: Boolean,
  val timedOut: Boolean = false
)
