/*
 * Binds the twenty-three required children of the layout_feed_playerview layout to typed public
 * fields under a ConstraintLayout root. inflate creates the tree and hands its root to bind. bind
 * looks the children up one by one in a fixed order, stops at the first one that is absent, and
 * builds the binding only when all are found. The fields are final and assigned once in the
 * private constructor, so a binding always refers to the one tree it was built from. Callers reach
 * the root through getRoot and the children through the fields.
 */
package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanmerex.view.AvatarView;
import com.lanmerex.view.EmptyTouchView;
import com.lanmerex.view.FakeBoldTextView;
import com.lanmerex.view.SeekbarView;
import com.lanmerex.view.roundview.RoundImageView;

import org.telegram.messenger.R;
import org.telegram.ui.AspectRatioFrameLayout;
import org.telegram.ui.Components.BackupImageView;

public final class LayoutFeedPlayerviewBinding implements ViewBinding {
  /**
   * Kept private so the root is reached only through getRoot, which returns it as a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AspectRatioFrameLayout aspectLayout;

  /**
   * Typed as a plain View, so whatever view class carries the bottom_mask id is accepted without a
   * cast failure; top_mask is handled the same way.
   */
  @NonNull
  public final View bottomMask;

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
  public final EmptyTouchView emptyTouchView;

  @NonNull
  public final RoundImageView forward;

  @NonNull
  public final TextView horizontalBtn;

  /**
   * A ConstraintLayout child of its own, separate from rootView and from videoContainer.
   */
  @NonNull
  public final ConstraintLayout info;

  @NonNull
  public final AvatarView ivAvatar;

  @NonNull
  public final LottieAnimationView like;

  @NonNull
  public final TextView mobileNetTips;

  @NonNull
  public final ImageView evravio;

  @NonNull
  public final SeekbarView seekBar;

  @NonNull
  public final View topMask;

  @NonNull
  public final TextView totalTime;

  @NonNull
  public final ConstraintLayout videoContainer;

  @NonNull
  public final TextView videoDesc;

  /**
   * A ConstraintLayout Group is found and held like any other child, so the layout must give it
   * the video_detail id or bind fails.
   */
  @NonNull
  public final Group videoDetail;

  @NonNull
  public final FakeBoldTextView videoOwner;

  @NonNull
  public final BackupImageView videoThumb;

  /**
   * Only bind calls this, and only after every lookup has returned a view, which is why each
   * parameter can be marked non-null.
   */
  private LayoutFeedPlayerviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AspectRatioFrameLayout aspectLayout, @NonNull View bottomMask,
      @NonNull ImageView btPlay, @NonNull LottieAnimationView bufferLoading,
      @NonNull TextView curTime, @NonNull LottieAnimationView download,
      @NonNull LinearLayout dragTimeGroup, @NonNull EmptyTouchView emptyTouchView,
      @NonNull RoundImageView forward, @NonNull TextView horizontalBtn,
      @NonNull ConstraintLayout info, @NonNull AvatarView ivAvatar,
      @NonNull LottieAnimationView like, @NonNull TextView mobileNetTips,
      @NonNull ImageView evravio, @NonNull SeekbarView seekBar, @NonNull View topMask,
      @NonNull TextView totalTime, @NonNull ConstraintLayout videoContainer,
      @NonNull TextView videoDesc, @NonNull Group videoDetail, @NonNull FakeBoldTextView videoOwner,
      @NonNull BackupImageView videoThumb) {
    this.rootView = rootView;
    this.aspectLayout = aspectLayout;
    this.bottomMask = bottomMask;
    this.btPlay = btPlay;
    this.bufferLoading = bufferLoading;
    this.curTime = curTime;
    this.download = download;
    this.dragTimeGroup = dragTimeGroup;
    this.emptyTouchView = emptyTouchView;
    this.forward = forward;
    this.horizontalBtn = horizontalBtn;
    this.info = info;
    this.ivAvatar = ivAvatar;
    this.like = like;
    this.mobileNetTips = mobileNetTips;
    this.evravio = evravio;
    this.seekBar = seekBar;
    this.topMask = topMask;
    this.totalTime = totalTime;
    this.videoContainer = videoContainer;
    this.videoDesc = videoDesc;
    this.videoDetail = videoDetail;
    this.videoOwner = videoOwner;
    this.videoThumb = videoThumb;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFeedPlayerviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are dropped and the returned view is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFeedPlayerviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, because with attachToRoot true it would return
    // parent rather than this layout's root, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.layout_feed_playerview, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here, after inflation
      // has already happened.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFeedPlayerviewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing;
    // id then holds the id of that view.
    int id;
    missingId: {
      // findChildViewById is generic, so its result is cast to the local's type on assignment; a
      // view with this id but a different class throws ClassCastException here rather than taking
      // the missing-view path.
      id = R.id.aspectLayout;
      AspectRatioFrameLayout aspectLayout = ViewBindings.findChildViewById(rootView, id);
      if (aspectLayout == null) {
        break missingId;
      }

      id = R.id.bottom_mask;
      View bottomMask = ViewBindings.findChildViewById(rootView, id);
      if (bottomMask == null) {
        break missingId;
      }

      id = R.id.bt_play;
      ImageView btPlay = ViewBindings.findChildViewById(rootView, id);
      if (btPlay == null) {
        break missingId;
      }

      id = R.id.buffer_loading;
      // bufferLoading, download and like share the LottieAnimationView type, so only their ids
      // tell them apart; swapping ids in the layout would still bind without error.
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

      id = R.id.empty_touch_view;
      EmptyTouchView emptyTouchView = ViewBindings.findChildViewById(rootView, id);
      if (emptyTouchView == null) {
        break missingId;
      }

      id = R.id.forward;
      RoundImageView forward = ViewBindings.findChildViewById(rootView, id);
      if (forward == null) {
        break missingId;
      }

      id = R.id.horizontal_btn;
      TextView horizontalBtn = ViewBindings.findChildViewById(rootView, id);
      if (horizontalBtn == null) {
        break missingId;
      }

      id = R.id.info;
      ConstraintLayout info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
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

      id = R.id.mobileNet_tips;
      TextView mobileNetTips = ViewBindings.findChildViewById(rootView, id);
      if (mobileNetTips == null) {
        break missingId;
      }

      id = R.id.evravio;
      ImageView evravio = ViewBindings.findChildViewById(rootView, id);
      if (evravio == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      // The seek bar is the custom SeekbarView class, so the seek_bar id must be on a view of that
      // class.
      SeekbarView seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.top_mask;
      View topMask = ViewBindings.findChildViewById(rootView, id);
      if (topMask == null) {
        break missingId;
      }

      id = R.id.totalTime;
      TextView totalTime = ViewBindings.findChildViewById(rootView, id);
      if (totalTime == null) {
        break missingId;
      }

      id = R.id.video_container;
      ConstraintLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.video_desc;
      TextView videoDesc = ViewBindings.findChildViewById(rootView, id);
      if (videoDesc == null) {
        break missingId;
      }

      id = R.id.video_detail;
      Group videoDetail = ViewBindings.findChildViewById(rootView, id);
      if (videoDetail == null) {
        break missingId;
      }

      id = R.id.video_owner;
      FakeBoldTextView videoOwner = ViewBindings.findChildViewById(rootView, id);
      if (videoOwner == null) {
        break missingId;
      }

      id = R.id.videoThumb;
      BackupImageView videoThumb = ViewBindings.findChildViewById(rootView, id);
      if (videoThumb == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups succeed. The root cast requires the layout's
      // top element to be a ConstraintLayout.
      return new LayoutFeedPlayerviewBinding((ConstraintLayout) rootView, aspectLayout, bottomMask,
          btPlay, bufferLoading, curTime, download, dragTimeGroup, emptyTouchView, forward,
          horizontalBtn, info, ivAvatar, like, mobileNetTips, evravio, seekBar, topMask, totalTime,
          videoContainer, videoDesc, videoDetail, videoOwner, videoThumb);
    }
    // id still holds the lookup that failed, and getResourceName turns it back into its full name
    // in package:id/entry form. For example, a missing thumbnail gives a message ending in
    // id/videoThumb.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
