/*
 * Single-method interface exposing a set of keys as a raw Set.
 */
package collections;

import java.util.Set;

public interface Keys {

    Set keys();
}
