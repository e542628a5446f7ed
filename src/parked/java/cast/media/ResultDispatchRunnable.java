/*
 * Captures a ParcelWriter and a zza result and passes both to ParcelWriter.dispatchResult when
 * run, on whichever thread executes it.
 */
package cast.media;

import com.google.android.gms.cast.internal.zza;

public final class ResultDispatchRunnable implements Runnable {
  public final ParcelWriter channel;
  public final zza result;

  public ResultDispatchRunnable(ChannelOwner owner, ParcelWriter channel, zza result) {
    this.channel = channel;
    this.result = result;
  }

  @Override
  public void run() {
    ParcelWriter.dispatchResult(this.channel, this.result);
  }
}
