/*
 * Binds the layout_feed_playerview tree, a ConstraintLayout root holding twenty required children.
 * These are an ExoPlayer AspectRatioFrameLayout, three Lottie animation views, a nested
 * ConstraintLayout, a ConstraintLayout Group, a seek bar, text and image views, and two plain View
 * masks. The inflate overloads create the tree and pass it to bind, which is the only caller of
 * the private constructor. bind resolves the children one by one in field-declaration order and
 * stops at the first missing id by throwing a NullPointerException that names it, so a returned
 * binding has all twenty references set.
 */
package org.telegram.messenger.regular.databinding;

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
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.lanmerex.explore.view.SeekbarView;
import com.lanmerex.explore.view.timeline.AvatarView;
import com.lanmerex.view.FakeBoldTextView;
import com.lanmerex.view.roundview.RoundImageView;

import org.telegram.messenger.regular.R;
import org.telegram.ui.Components.BackupImageView;

public final class LayoutFeedPlayerviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AspectRatioFrameLayout aspectLayout;

  /**
   * Declared as a plain View, so bind accepts any view class under bottom_mask; the same holds for
   * topMask.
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
  public final RoundImageView forward;

  @NonNull
  public final TextView horizontalBtn;

  @NonNull
  public final AvatarView ivAvatar;

  @NonNull
  public final LottieAnimationView like;

  @NonNull
  public final TextView mobileNetTips;

  @NonNull
  public final SeekbarView seekBar;

  @NonNull
  public final View topMask;

  @NonNull
  public final TextView totalTime;

  /**
   * A nested ConstraintLayout; findChildViewById searches the whole subtree below the root, so
   * views inside this container are also found by bind.
   */
  @NonNull
  public final ConstraintLayout videoContainer;

  @NonNull
  public final TextView videoDesc;

  /**
   * A ConstraintLayout Group has its own id in the hierarchy, so bind looks it up like any other
   * child.
   */
  @NonNull
  public final Group videoDetail;

  @NonNull
  public final FakeBoldTextView videoOwner;

  @NonNull
  public final BackupImageView videoThumb;

  /**
   * Takes twenty-one arguments in field order, the root first and then the twenty children. bind
   * supplies them in the same order. Reordering this list would silently swap views of the same
   * type, such as the three LottieAnimationView arguments.
   */
  private LayoutFeedPlayerviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AspectRatioFrameLayout aspectLayout, @NonNull View bottomMask,
      @NonNull ImageView btPlay, @NonNull LottieAnimationView bufferLoading,
      @NonNull TextView curTime, @NonNull LottieAnimationView download,
      @NonNull LinearLayout dragTimeGroup, @NonNull RoundImageView forward,
      @NonNull TextView horizontalBtn, @NonNull AvatarView ivAvatar,
      @NonNull LottieAnimationView like, @NonNull TextView mobileNetTips,
      @NonNull SeekbarView seekBar, @NonNull View topMask, @NonNull TextView totalTime,
      @NonNull ConstraintLayout videoContainer, @NonNull TextView videoDesc,
      @NonNull Group videoDetail, @NonNull FakeBoldTextView videoOwner,
      @NonNull BackupImageView videoThumb) {
    this.rootView = rootView;
    this.aspectLayout = aspectLayout;
    this.bottomMask = bottomMask;
    this.btPlay = btPlay;
    this.bufferLoading = bufferLoading;
    this.curTime = curTime;
    this.download = download;
    this.dragTimeGroup = dragTimeGroup;
    this.forward = forward;
    this.horizontalBtn = horizontalBtn;
    this.ivAvatar = ivAvatar;
    this.like = like;
    this.mobileNetTips = mobileNetTips;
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
    // Equivalent to inflating with a null parent, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFeedPlayerviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToParent false lets the inflater build layout params for
    // that parent. The root is attached by hand only when asked, and a true flag with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.layout_feed_playerview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFeedPlayerviewBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Example: if the first twelve lookups succeed and seek_bar is absent, id equals R.id.seek_bar
    // when control leaves the block, and none of the later ids are tried.
    missingId: {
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

      id = R.id.seek_bar;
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

      // Reached only after every lookup returned non-null; the ConstraintLayout cast throws
      // ClassCastException for a root of any other class.
      return new LayoutFeedPlayerviewBinding((ConstraintLayout) rootView, aspectLayout, bottomMask,
          btPlay, bufferLoading, curTime, download, dragTimeGroup, forward, horizontalBtn, ivAvatar,
          like, mobileNetTips, seekBar, topMask, totalTime, videoContainer, videoDesc, videoDetail,
          videoOwner, videoThumb);
    }
    // getResourceName turns the numeric id into package:type/entry text for the message, and no
    // partially built binding escapes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
