/*
 * Empty final implementation of Options, holding no state or behaviour.
 */
package vision.config;

public final class DefaultOptions implements Options {
}
