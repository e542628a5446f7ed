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
import org.telegram.messenger.R;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CheckBox2;

/**
 * Holds the views of view_playlist_cell (app.music.select.FolderCellHolder): select box, cover, name and track count. bind throws when a view is missing.
 */
public final class ViewPlaylistCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox2 selectBox;

  @NonNull
  public final BackupImageView ivAvatar;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvMusicNum;

  private ViewPlaylistCellBinding(@NonNull LinearLayout rootView, @NonNull CheckBox2 selectBox, @NonNull BackupImageView ivAvatar, @NonNull TextView tvTitle, @NonNull TextView tvMusicNum) {
    this.rootView = rootView;
    this.selectBox = selectBox;
    this.ivAvatar = ivAvatar;
    this.tvTitle = tvTitle;
    this.tvMusicNum = tvMusicNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPlaylistCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPlaylistCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_playlist_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPlaylistCellBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.select_box, R.id.iv_avatar, R.id.tv_title, R.id.tv_music_num};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewPlaylistCellBinding((LinearLayout) rootView, (CheckBox2) views[0], (BackupImageView) views[1], (TextView) views[2], (TextView) views[3]);
  }
}
