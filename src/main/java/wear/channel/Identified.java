/*
 * Contract for objects that expose both a name and an id as strings.
 */
package wear.channel;

public interface Identified {
    String getName();

    String getId();
}
