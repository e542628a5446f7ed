/*
 * Declares an empty final class with no members, fields or behaviour.
 */
package auth.identity.client;

public final class EmptyMarker {
}
