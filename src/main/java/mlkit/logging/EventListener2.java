/*
 * Empty abstract class; both EventBuilder.getListener and Event.getListener always return null.
 */
package mlkit.logging;

public abstract class EventListener2 {
}
