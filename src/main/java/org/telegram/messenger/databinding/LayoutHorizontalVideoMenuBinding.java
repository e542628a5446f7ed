/*
 * View binding of layout_horizontal_video_menu (HorizontalVideoMenu, the landscape player's side
 * menu): the speed control and the seven option rows.
 */
package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.video.VideoSpeedSettingView;
import com.lanmerex.view.TextIconCell;
import org.telegram.messenger.R;

public final class LayoutHorizontalVideoMenuBinding implements ViewBinding {
  @NonNull
  private final View rootView;
  @NonNull
  public final VideoSpeedSettingView speedView;
  @NonNull
  public final TextIconCell videominiwindow;
  @NonNull
  public final TextIconCell videoOpCollect;
  @NonNull
  public final TextIconCell videoOpOtherApp;
  @NonNull
  public final TextIconCell videoOpJumpToGroup;
  @NonNull
  public final TextIconCell videoOpShareFile;
  @NonNull
  public final TextIconCell videoOpSave;
  @NonNull
  public final TextIconCell videoOpLoadSpeed;

  private LayoutHorizontalVideoMenuBinding(@NonNull View rootView, @NonNull VideoSpeedSettingView speedView,
      @NonNull TextIconCell videominiwindow, @NonNull TextIconCell videoOpCollect,
      @NonNull TextIconCell videoOpOtherApp, @NonNull TextIconCell videoOpJumpToGroup,
      @NonNull TextIconCell videoOpShareFile, @NonNull TextIconCell videoOpSave,
      @NonNull TextIconCell videoOpLoadSpeed) {
    this.rootView = rootView;
    this.speedView = speedView;
    this.videominiwindow = videominiwindow;
    this.videoOpCollect = videoOpCollect;
    this.videoOpOtherApp = videoOpOtherApp;
    this.videoOpJumpToGroup = videoOpJumpToGroup;
    this.videoOpShareFile = videoOpShareFile;
    this.videoOpSave = videoOpSave;
    this.videoOpLoadSpeed = videoOpLoadSpeed;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHorizontalVideoMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_horizontal_video_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHorizontalVideoMenuBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.speed_view, R.id.videominiwindow, R.id.videoOpCollect, R.id.videoOpOtherApp,
        R.id.videoOpJumpToGroup, R.id.videoOpShareFile, R.id.videoOpSave, R.id.videoOpLoadSpeed};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        throw new NullPointerException("Missing required view with ID: "
            .concat(rootView.getResources().getResourceName(ids[i])));
      }
    }
    return new LayoutHorizontalVideoMenuBinding(rootView, (VideoSpeedSettingView) views[0],
        (TextIconCell) views[1], (TextIconCell) views[2], (TextIconCell) views[3],
        (TextIconCell) views[4], (TextIconCell) views[5], (TextIconCell) views[6],
        (TextIconCell) views[7]);
  }
}
