package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.view.RecentPlayRoundView;

import org.telegram.messenger.R;

/**
 * Holds the views of item_recent_play (one row of RecentPlayAdapter); bind throws when a view is
 * missing.
 */
public final class ItemRecentPlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView fileSelect;

  @NonNull
  public final RecentPlayRoundView recentPlayRoundView;

  @NonNull
  public final TextView videoDesc;

  @NonNull
  public final TextView videoName;

  @NonNull
  public final TextView videoProgressDesc;

  @NonNull
  public final TextView videoWatchTime;

  private ItemRecentPlayBinding(@NonNull LinearLayout rootView, @NonNull ImageView fileSelect,
      @NonNull RecentPlayRoundView recentPlayRoundView, @NonNull TextView videoDesc, @NonNull TextView videoName,
      @NonNull TextView videoProgressDesc, @NonNull TextView videoWatchTime) {
    this.rootView = rootView;
    this.fileSelect = fileSelect;
    this.recentPlayRoundView = recentPlayRoundView;
    this.videoDesc = videoDesc;
    this.videoName = videoName;
    this.videoProgressDesc = videoProgressDesc;
    this.videoWatchTime = videoWatchTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecentPlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recent_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecentPlayBinding bind(@NonNull View rootView) {
    ImageView fileSelect = ViewBindings.findChildViewById(rootView, R.id.file_select);
    RecentPlayRoundView recentPlayRoundView = ViewBindings.findChildViewById(rootView, R.id.recent_play_round_view);
    TextView videoDesc = ViewBindings.findChildViewById(rootView, R.id.video_desc);
    TextView videoName = ViewBindings.findChildViewById(rootView, R.id.video_name);
    TextView videoProgressDesc = ViewBindings.findChildViewById(rootView, R.id.video_progress_desc);
    TextView videoWatchTime = ViewBindings.findChildViewById(rootView, R.id.video_watch_time);
    if (fileSelect == null || recentPlayRoundView == null || videoDesc == null || videoName == null
        || videoProgressDesc == null || videoWatchTime == null) {
      throw new NullPointerException("Missing required view in item_recent_play");
    }
    return new ItemRecentPlayBinding((LinearLayout) rootView, fileSelect, recentPlayRoundView, videoDesc, videoName,
        videoProgressDesc, videoWatchTime);
  }
}
