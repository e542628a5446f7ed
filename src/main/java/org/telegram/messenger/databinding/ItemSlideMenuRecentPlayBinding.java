package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.view.RecentPlayRoundView;

import org.telegram.messenger.R;

/**
 * Holds the views of item_slide_menu_recent_play (one of the drawer's last plays); bind throws
 * when a view is missing.
 */
public final class ItemSlideMenuRecentPlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecentPlayRoundView recentPlayRoundView;

  @NonNull
  public final TextView videoName;

  private ItemSlideMenuRecentPlayBinding(@NonNull LinearLayout rootView,
      @NonNull RecentPlayRoundView recentPlayRoundView, @NonNull TextView videoName) {
    this.rootView = rootView;
    this.recentPlayRoundView = recentPlayRoundView;
    this.videoName = videoName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSlideMenuRecentPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_slide_menu_recent_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSlideMenuRecentPlayBinding bind(@NonNull View rootView) {
    RecentPlayRoundView recentPlayRoundView = ViewBindings.findChildViewById(rootView, R.id.recent_play_round_view);
    TextView videoName = ViewBindings.findChildViewById(rootView, R.id.video_name);
    if (recentPlayRoundView == null || videoName == null) {
      throw new NullPointerException("Missing required view in item_slide_menu_recent_play");
    }
    return new ItemSlideMenuRecentPlayBinding((LinearLayout) rootView, recentPlayRoundView, videoName);
  }
}
