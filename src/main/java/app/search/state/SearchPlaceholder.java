/*
 * Declares an empty class in the search state package, with no fields, methods or constructor
 * logic.
 */
package app.search.state;

public class SearchPlaceholder {
}
