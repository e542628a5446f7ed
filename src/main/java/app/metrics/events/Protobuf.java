/*
 * Carries a field's tag number and integer encoding, DEFAULT unless set.
 */
package app.metrics.events;

public @interface Protobuf {
  int tag();
  IntEncoding intEncoding() default IntEncoding.DEFAULT;
}
