/*
 * Receives channel events carrying a string, a long, an int and two more longs, plus a reset
 * signal.
 */
package app.cast.framework;

public interface IChannelListener {
    void onChannelEvent(String str, long j, int i, long j2, long j3);

    void onChannelReset();
}
