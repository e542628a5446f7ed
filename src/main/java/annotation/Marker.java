/*
 * Empty marker interface with no members; it only tags implementing types.
 */
package annotation;

public interface Marker {
}
