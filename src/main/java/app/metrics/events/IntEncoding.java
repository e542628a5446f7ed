/*
 * Picks plain varint, zigzag varint or fixed width; encoders switch on ordinal.
 */
package app.metrics.events;

public enum IntEncoding {
  DEFAULT,
  SIGNED,
  FIXED;

  IntEncoding() {
  }
}
