/*
 * Gives typed access to layout_horizontal_video_menu, a ConstraintLayout root with one
 * VideoSpeedSettingView and six TextIconCell children. Both inflate overloads build the tree and
 * delegate to bind. bind looks up the seven children by id in field-declaration order and only
 * then calls the private constructor. The first absent child stops the lookups and is reported
 * through a NullPointerException naming its resource id.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.explore.view.VideoSpeedSettingView;
import com.lanmerex.view.TextIconCell;

import org.telegram.messenger.regular.R;

public final class LayoutHorizontalVideoMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final VideoSpeedSettingView speedView;

  @NonNull
  public final TextIconCell videoOpJumpToGroup;

  @NonNull
  public final TextIconCell videoOpLoadSpeed;

  @NonNull
  public final TextIconCell videoOpOtherApp;

  @NonNull
  public final TextIconCell videoOpSave;

  @NonNull
  public final TextIconCell videoOpShareFile;

  @NonNull
  public final TextIconCell videominiwindow;

  /**
   * Six of the parameters share the TextIconCell type, so the compiler cannot catch a swapped
   * pair; bind passes them in field order.
   */
  private LayoutHorizontalVideoMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull VideoSpeedSettingView speedView, @NonNull TextIconCell videoOpJumpToGroup,
      @NonNull TextIconCell videoOpLoadSpeed, @NonNull TextIconCell videoOpOtherApp,
      @NonNull TextIconCell videoOpSave, @NonNull TextIconCell videoOpShareFile,
      @NonNull TextIconCell videominiwindow) {
    this.rootView = rootView;
    this.speedView = speedView;
    this.videoOpJumpToGroup = videoOpJumpToGroup;
    this.videoOpLoadSpeed = videoOpLoadSpeed;
    this.videoOpOtherApp = videoOpOtherApp;
    this.videoOpSave = videoOpSave;
    this.videoOpShareFile = videoOpShareFile;
    this.videominiwindow = videominiwindow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHorizontalVideoMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent and no attaching, so the caller must place
    // the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHorizontalVideoMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; adding to it happens below and only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_horizontal_video_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHorizontalVideoMenuBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Example: with speed_view and videoOpJumpToGroup present but videoOpLoadSpeed absent, the
    // third check breaks out with id set to R.id.videoOpLoadSpeed, and the remaining four lookups
    // never run.
    missingId: {
      id = R.id.speed_view;
      VideoSpeedSettingView speedView = ViewBindings.findChildViewById(rootView, id);
      if (speedView == null) {
        break missingId;
      }

      id = R.id.videoOpJumpToGroup;
      TextIconCell videoOpJumpToGroup = ViewBindings.findChildViewById(rootView, id);
      if (videoOpJumpToGroup == null) {
        break missingId;
      }

      id = R.id.videoOpLoadSpeed;
      TextIconCell videoOpLoadSpeed = ViewBindings.findChildViewById(rootView, id);
      if (videoOpLoadSpeed == null) {
        break missingId;
      }

      id = R.id.videoOpOtherApp;
      TextIconCell videoOpOtherApp = ViewBindings.findChildViewById(rootView, id);
      if (videoOpOtherApp == null) {
        break missingId;
      }

      id = R.id.videoOpSave;
      TextIconCell videoOpSave = ViewBindings.findChildViewById(rootView, id);
      if (videoOpSave == null) {
        break missingId;
      }

      id = R.id.videoOpShareFile;
      TextIconCell videoOpShareFile = ViewBindings.findChildViewById(rootView, id);
      if (videoOpShareFile == null) {
        break missingId;
      }

      id = R.id.videominiwindow;
      TextIconCell videominiwindow = ViewBindings.findChildViewById(rootView, id);
      if (videominiwindow == null) {
        break missingId;
      }

      // Reached only when all seven children were found; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new LayoutHorizontalVideoMenuBinding((ConstraintLayout) rootView, speedView,
          videoOpJumpToGroup, videoOpLoadSpeed, videoOpOtherApp, videoOpSave, videoOpShareFile,
          videominiwindow);
    }
    // Runs only after a break, turning the saved id into its package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
