/*
 * Declares what a video player host must provide: play configuration, its fragment, and playlist
 * navigation with current index, next-message check and per-message playback. It also covers mute,
 * speed, display mode and auto-play state, player readiness, duration and release, and it receives
 * play-state changes through onPlayStateChange.
 */
package app.explore2;

import com.lanmerex.TmExApp.adapter.DomainContext;
import com.lanmerex.player.IPlayConfigProvider;

import java.util.List;

import org.telegram.messenger.MessageObject;
import org.telegram.ui.ActionBar.BaseFragment;

public interface VideoPlayerHost extends DomainContext {
  
  IPlayConfigProvider getPlayConfig();
  
  BaseFragment getBaseFragment();
  
  boolean isFullscreen();
  
  void releasePlayer();
  
  boolean isAutoPlayEnabled();
  
  void setDisplayMode(int displayMode);
  
  void setSpeedIndex(int index);
  
  boolean isMuted();
  
  void setMuted(boolean muted);
  
  int getCurrentIndex();
  
  boolean hasNextMessage();
  
  /**
   * A raw List, so callers must cast its elements themselves.
   */
  List getPlaylist();
  
  void playMessage(MessageObject messageObject);
  
  boolean isPlayerReady();
  
  boolean canPlayMessage(MessageObject messageObject);
  
  void      onPlayStateChange(boolean isPlaying);
  
  int getDuration();
}
