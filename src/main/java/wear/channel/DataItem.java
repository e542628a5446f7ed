/*
 * Read-only view of a data item: its raw bytes, its path and its node id.
 */
package wear.channel;

public interface DataItem {
    byte[] getData();

    String getPath();

    String getNodeId();
}
