/*
 * Class with no fields or methods; it adds nothing to Object.
 */
package search.theme.delegates;

public class EmptyMarker {
}
