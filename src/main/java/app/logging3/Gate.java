/*
 * Reports a single on or off state through isEnabled.
 */
package app.logging3;

public interface Gate {

   boolean isEnabled();
}
