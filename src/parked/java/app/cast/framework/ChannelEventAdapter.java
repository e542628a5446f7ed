/*
 * Relays RemoteMediaClient2 message callbacks to the owning CastSessionManager's channel listener,
 * passing all five arguments unchanged. When no listener is set, the message is dropped.
 */
package app.cast.framework;

import cast.media2.RemoteMediaClient2;

public final class ChannelEventAdapter extends RemoteMediaClient2.Listener {
    public final CastSessionManager owner;

    public ChannelEventAdapter(CastSessionManager castSessionManager) {
        this.owner = castSessionManager;
    }

    @Override
    public final void onMessageReceived(String str, long j, int i, long j2, long j3) {
        if (CastSessionManager.getChannelListener(this.owner) != null) {
            CastSessionManager.getChannelListener(this.owner).onChannelEvent(str, j, i, j2, j3);
        }
    }
}
