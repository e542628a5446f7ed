/*
 * Declares an empty interface with no members; DefaultOptions implements it.
 */
package vision.config;

public interface Options {
}
