/*
 * View binding of layout_feed_orienation (the full-screen landscape player, FeedOrientationView):
 * the older copy in org.telegram.messenger.regular.databinding lacks the cloud-drive button and the
 * toast container that FeedOrientationView reads. bind looks every child up and fails on the first
 * missing one.
 */
package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.lanmerex.explore.feed.HorizontalVideoMenu;
import com.lanmerex.view.AvatarView;
import com.lanmerex.view.SeekbarView;
import com.lanmerex.view.roundview.RoundImageView;

import org.telegram.messenger.R;

public final class LayoutFeedOrienationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomMask;

  @NonNull
  public final Group bottomViewGroup;

  @NonNull
  public final RoundImageView btBack;

  @NonNull
  public final ImageView btPlay;

  @NonNull
  public final LottieAnimationView bufferLoading;

  @NonNull
  public final TextView curTime;

  @NonNull
  public final LottieAnimationView download;

  @NonNull
  public final LinearLayout dragTimeGroup;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView evravio;

  @NonNull
  public final ImageView exitFullScreen;

  @NonNull
  public final RoundImageView forward;

  @NonNull
  public final AvatarView ivAvatar;

  @NonNull
  public final LottieAnimationView like;

  @NonNull
  public final LottieAnimationView lockScreen;

  @NonNull
  public final ImageView menuMore;

  @NonNull
  public final HorizontalVideoMenu menuMorePop;

  @NonNull
  public final TextView mobileNetTips;

  @NonNull
  public final SeekbarView seekBar;

  @NonNull
  public final FrameLayout toastContainer;

  @NonNull
  public final View topMask;

  @NonNull
  public final Group topViewGroup;

  @NonNull
  public final TextView totalTime;

  @NonNull
  public final FrameLayout videoContainer;

  @NonNull
  public final TextView videoDesc;

  @NonNull
  public final TextView videoOwner;

  private LayoutFeedOrienationBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomMask, @NonNull Group bottomViewGroup, @NonNull RoundImageView btBack, @NonNull ImageView btPlay, @NonNull LottieAnimationView bufferLoading, @NonNull TextView curTime, @NonNull LottieAnimationView download, @NonNull LinearLayout dragTimeGroup, @NonNull TextView duration, @NonNull ImageView evravio, @NonNull ImageView exitFullScreen, @NonNull RoundImageView forward, @NonNull AvatarView ivAvatar, @NonNull LottieAnimationView like, @NonNull LottieAnimationView lockScreen, @NonNull ImageView menuMore, @NonNull HorizontalVideoMenu menuMorePop, @NonNull TextView mobileNetTips, @NonNull SeekbarView seekBar, @NonNull FrameLayout toastContainer, @NonNull View topMask, @NonNull Group topViewGroup, @NonNull TextView totalTime, @NonNull FrameLayout videoContainer, @NonNull TextView videoDesc, @NonNull TextView videoOwner) {
    this.rootView = rootView;
    this.bottomMask = bottomMask;
    this.bottomViewGroup = bottomViewGroup;
    this.btBack = btBack;
    this.btPlay = btPlay;
    this.bufferLoading = bufferLoading;
    this.curTime = curTime;
    this.download = download;
    this.dragTimeGroup = dragTimeGroup;
    this.duration = duration;
    this.evravio = evravio;
    this.exitFullScreen = exitFullScreen;
    this.forward = forward;
    this.ivAvatar = ivAvatar;
    this.like = like;
    this.lockScreen = lockScreen;
    this.menuMore = menuMore;
    this.menuMorePop = menuMorePop;
    this.mobileNetTips = mobileNetTips;
    this.seekBar = seekBar;
    this.toastContainer = toastContainer;
    this.topMask = topMask;
    this.topViewGroup = topViewGroup;
    this.totalTime = totalTime;
    this.videoContainer = videoContainer;
    this.videoDesc = videoDesc;
    this.videoOwner = videoOwner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFeedOrienationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFeedOrienationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_feed_orienation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFeedOrienationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_mask;
      View bottomMask = ViewBindings.findChildViewById(rootView, id);
      if (bottomMask == null) {
        break missingId;
      }

      id = R.id.bottom_view_group;
      Group bottomViewGroup = ViewBindings.findChildViewById(rootView, id);
      if (bottomViewGroup == null) {
        break missingId;
      }

      id = R.id.bt_back;
      RoundImageView btBack = ViewBindings.findChildViewById(rootView, id);
      if (btBack == null) {
        break missingId;
      }

      id = R.id.bt_play;
      ImageView btPlay = ViewBindings.findChildViewById(rootView, id);
      if (btPlay == null) {
        break missingId;
      }

      id = R.id.buffer_loading;
      LottieAnimationView bufferLoading = ViewBindings.findChildViewById(rootView, id);
      if (bufferLoading == null) {
        break missingId;
      }

      id = R.id.curTime;
      TextView curTime = ViewBindings.findChildViewById(rootView, id);
      if (curTime == null) {
        break missingId;
      }

      id = R.id.download;
      LottieAnimationView download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.drag_time_group;
      LinearLayout dragTimeGroup = ViewBindings.findChildViewById(rootView, id);
      if (dragTimeGroup == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.evravio;
      ImageView evravio = ViewBindings.findChildViewById(rootView, id);
      if (evravio == null) {
        break missingId;
      }

      id = R.id.exit_full_screen;
      ImageView exitFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (exitFullScreen == null) {
        break missingId;
      }

      id = R.id.forward;
      RoundImageView forward = ViewBindings.findChildViewById(rootView, id);
      if (forward == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      AvatarView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.like;
      LottieAnimationView like = ViewBindings.findChildViewById(rootView, id);
      if (like == null) {
        break missingId;
      }

      id = R.id.lock_screen;
      LottieAnimationView lockScreen = ViewBindings.findChildViewById(rootView, id);
      if (lockScreen == null) {
        break missingId;
      }

      id = R.id.menu_more;
      ImageView menuMore = ViewBindings.findChildViewById(rootView, id);
      if (menuMore == null) {
        break missingId;
      }

      id = R.id.menu_more_pop;
      HorizontalVideoMenu menuMorePop = ViewBindings.findChildViewById(rootView, id);
      if (menuMorePop == null) {
        break missingId;
      }

      id = R.id.mobileNet_tips;
      TextView mobileNetTips = ViewBindings.findChildViewById(rootView, id);
      if (mobileNetTips == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekbarView seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.toast_container;
      FrameLayout toastContainer = ViewBindings.findChildViewById(rootView, id);
      if (toastContainer == null) {
        break missingId;
      }

      id = R.id.top_mask;
      View topMask = ViewBindings.findChildViewById(rootView, id);
      if (topMask == null) {
        break missingId;
      }

      id = R.id.top_view_group;
      Group topViewGroup = ViewBindings.findChildViewById(rootView, id);
      if (topViewGroup == null) {
        break missingId;
      }

      id = R.id.totalTime;
      TextView totalTime = ViewBindings.findChildViewById(rootView, id);
      if (totalTime == null) {
        break missingId;
      }

      id = R.id.video_container;
      FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.video_desc;
      TextView videoDesc = ViewBindings.findChildViewById(rootView, id);
      if (videoDesc == null) {
        break missingId;
      }

      id = R.id.video_owner;
      TextView videoOwner = ViewBindings.findChildViewById(rootView, id);
      if (videoOwner == null) {
        break missingId;
      }

      return new LayoutFeedOrienationBinding((ConstraintLayout) rootView, bottomMask, bottomViewGroup, btBack, btPlay, bufferLoading, curTime, download, dragTimeGroup, duration, evravio, exitFullScreen, forward, ivAvatar, like, lockScreen, menuMore, menuMorePop, mobileNetTips, seekBar, toastContainer, topMask, topViewGroup, totalTime, videoContainer, videoDesc, videoOwner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
