/*
 * Bridges a slide chooser to the video settings fragment: a selected option index goes to the
 * fragment's cache-limit handler, and touch end goes to a shared helper.
 */
package app.explore2;

import com.lanmerex.video.VideoSettingFragment;

import org.telegram.ui.Components.SlideCallbackHelper;
import org.telegram.ui.Components.SlideChooseView;

public final class VideoOptionListener implements SlideChooseView.Callback {

  public final VideoSettingFragment fragment;

  public VideoOptionListener(VideoSettingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onOptionSelected(int index) {
    // Passes the chooser's index unchanged, together with the fragment held since construction.
    VideoSettingFragment.selectCacheLimit(this.fragment, index);
  }

  @Override
  public void onTouchEnd() {
    SlideCallbackHelper.handleCallback(this);
  }
}
