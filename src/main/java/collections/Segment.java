/*
 * Empty abstract class with no members; subclasses supply all behavior.
 */
package collections;

public abstract class Segment {
}
