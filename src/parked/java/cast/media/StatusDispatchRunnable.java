/*
 * Captures a ParcelWriter and a zzab status and passes both to ParcelWriter.dispatchStatus when
 * run, on whichever thread executes it.
 */
package cast.media;

import com.google.android.gms.cast.internal.zzab;

public final class StatusDispatchRunnable implements Runnable {
  public final ParcelWriter channel;
  public final zzab result;

  public StatusDispatchRunnable(ChannelOwner owner, ParcelWriter channel, zzab result) {
    this.channel = channel;
    this.result = result;
  }

  @Override
  public void run() {
    ParcelWriter.dispatchStatus(this.channel, this.result);
  }
}
