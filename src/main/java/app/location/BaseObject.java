/*
 * Empty abstract base with no members; ObjectUtils extends it.
 */
package app.location;

public abstract class BaseObject {
}
