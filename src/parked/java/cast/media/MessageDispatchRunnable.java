/*
 * Delivers a text message to the CastApi.CastDeviceListener registered for its namespace on a
 * ParcelWriter, or logs and drops it when no listener is registered.
 */
package cast.media;

import cast.CastApi;

public final class MessageDispatchRunnable implements Runnable {
  public final ParcelWriter channel;
  public final String namespace;
  public final String message;

  public MessageDispatchRunnable(
      ChannelOwner owner, ParcelWriter channel, String namespace, String message) {
    this.channel = channel;
    this.namespace = namespace;
    this.message = message;
  }

  @Override
  public void run() {
    CastApi.CastDeviceListener listener;
    // The lookup holds the map's monitor, but the listener is called after that monitor is
    // released, so listener code never runs while it is held.
    synchronized (ParcelWriter.getNamespaceListeners(this.channel)) {
      listener =
          (CastApi.CastDeviceListener)
              ParcelWriter.getNamespaceListeners(this.channel).get(this.namespace);
    }
    if (listener != null) {
      listener.onCastDeviceEvent(ParcelWriter.getSender(this.channel), this.namespace, this.message);
      return;
    }
    ParcelWriter.getLogger().debug("Discarded message for unknown namespace '%s'", this.namespace);
  }
}
