/*
 * Implements the player control calls by forwarding each one to the object that getMediaPlayer
 * returns. The player is fetched again on every call and never cached here.
 */
package app.explore2;

import com.lanmerex.player.IPlayerManager;

public abstract class BasePlayerManager implements IPlayerManager {

  @Override
  public void setSpeed(float v) {
   getMediaPlayer().setSpeed(v);
  }

  @Override
  public void setVolume(float v) {
    getMediaPlayer().setVolume(v);
  }

  @Override
  public void start() {
    getMediaPlayer().start();
  }

  @Override
  public void pause() {
    getMediaPlayer().pause();
  }

  @Override
  public void setAutoPlay(boolean b) {
    getMediaPlayer().setPlayWhenReady(b);
  }

  @Override
  public void setNeedMute(boolean b) {
    if (b) {
      // Muting and unmuting overwrite the volume with 0 or 1. A volume set earlier through
      // setVolume is not restored on unmute.
      getMediaPlayer().setVolume(0);
    } else {
      getMediaPlayer().setVolume(1);
    }
  }

  @Override
  public void seekTo(long l) {
    getMediaPlayer().seekTo(l);
  }

  @Override
  public void seekTo(float percent) {
    long duration = getMediaPlayer().getDuration();
    // Scales the duration by the fraction and truncates. For example, a duration of 60000 and a
    // percent of 0.25 seek to 15000.
    long position = (long) (duration * percent);
    seekTo(position);
  }

}
