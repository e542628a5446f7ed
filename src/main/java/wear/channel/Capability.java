/*
 * Empty interface that declares no methods and serves only as a type tag.
 */
package wear.channel;

public interface Capability {}
