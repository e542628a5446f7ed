/*
 * Abstract class with no members; it exists only as a type to extend or pass around.
 */
package wear.channel;

public abstract class ListenerBase {}
