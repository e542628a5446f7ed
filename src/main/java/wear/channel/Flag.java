/*
 * Empty interface with no methods; implementing it only marks a type.
 */
package wear.channel;

public interface Flag {}
