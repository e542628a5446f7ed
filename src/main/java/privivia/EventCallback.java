/*
 * Holds one shared instance that SubjectSegmenter passes to aggregated inference logging.
 */
package privivia;

public final class EventCallback {
  public static final EventCallback INSTANCE = new EventCallback();

}
