/*
 * Method-less interface used only as a type that classes may implement.
 */
package wear.channel;

public interface Tag {}
