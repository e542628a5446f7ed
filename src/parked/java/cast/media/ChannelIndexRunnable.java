/*
 * Runnable that, when run, calls onStatusReceived with its stored index on the listener that
 * ParcelWriter.getListener returns for its channel.
 */
package cast.media;

public final class ChannelIndexRunnable implements Runnable {
  public final ParcelWriter channel;
  public final int index;

  public ChannelIndexRunnable(ChannelOwner owner, ParcelWriter channel, int index) {
    this.channel = channel;
    this.index = index;
  }

  @Override
  public void run() {
    ParcelWriter.getListener(this.channel).onStatusReceived(this.index);
  }
}
