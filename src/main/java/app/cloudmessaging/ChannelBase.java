/*
 * An empty abstract class that declares no fields or methods.
 */
package app.cloudmessaging;

public abstract class ChannelBase {
}
