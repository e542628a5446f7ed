/*
 * Lets an object supply the int written for it when encoded.
 */
package app.metrics.events;

public interface IntValued {
  int getNumber();
}
