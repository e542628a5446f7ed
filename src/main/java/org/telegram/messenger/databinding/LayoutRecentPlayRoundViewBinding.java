package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.view.roundview.RoundConstraintLayout;

import org.telegram.messenger.R;
import org.telegram.ui.Components.BackupImageView;

/**
 * Holds the views of layout_recent_play_round_view, a merge layout inflated into
 * RecentPlayRoundView (the root is that parent); bind throws when a view is missing.
 */
public final class LayoutRecentPlayRoundViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RoundConstraintLayout roundContainer;

  @NonNull
  public final TextView tagDownloaded;

  @NonNull
  public final TextView videoDuration;

  @NonNull
  public final ProgressBar videoProgress;

  @NonNull
  public final View videoProgressBg;

  @NonNull
  public final BackupImageView videoThumb;

  private LayoutRecentPlayRoundViewBinding(@NonNull View rootView, @NonNull RoundConstraintLayout roundContainer,
      @NonNull TextView tagDownloaded, @NonNull TextView videoDuration, @NonNull ProgressBar videoProgress,
      @NonNull View videoProgressBg, @NonNull BackupImageView videoThumb) {
    this.rootView = rootView;
    this.roundContainer = roundContainer;
    this.tagDownloaded = tagDownloaded;
    this.videoDuration = videoDuration;
    this.videoProgress = videoProgress;
    this.videoProgressBg = videoProgressBg;
    this.videoThumb = videoThumb;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRecentPlayRoundViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.layout_recent_play_round_view, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutRecentPlayRoundViewBinding bind(@NonNull View rootView) {
    RoundConstraintLayout roundContainer = ViewBindings.findChildViewById(rootView, R.id.round_container);
    TextView tagDownloaded = ViewBindings.findChildViewById(rootView, R.id.tag_downloaded);
    TextView videoDuration = ViewBindings.findChildViewById(rootView, R.id.video_duration);
    ProgressBar videoProgress = ViewBindings.findChildViewById(rootView, R.id.video_progress);
    View videoProgressBg = ViewBindings.findChildViewById(rootView, R.id.video_progress_bg);
    BackupImageView videoThumb = ViewBindings.findChildViewById(rootView, R.id.video_thumb);
    if (roundContainer == null || tagDownloaded == null || videoDuration == null || videoProgress == null
        || videoProgressBg == null || videoThumb == null) {
      throw new NullPointerException("Missing required view in layout_recent_play_round_view");
    }
    return new LayoutRecentPlayRoundViewBinding(rootView, roundContainer, tagDownloaded, videoDuration, videoProgress,
        videoProgressBg, videoThumb);
  }
}
