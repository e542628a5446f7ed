package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.music.view.MusicAvatarView;

import org.telegram.messenger.R;
import org.telegram.ui.Components.CheckBox2;

/**
 * Holds the views of view_music_cell (a merge layout: the views are children of the given parent,
 * which is the binding's root); bind throws when a view is missing.
 */
public final class ViewMusicCellBinding implements ViewBinding {
  @NonNull
  private final ViewGroup rootView;

  @NonNull
  public final MusicAvatarView musicAvatar;

  @NonNull
  public final TextView musicTitle;

  @NonNull
  public final TextView musicDesc;

  @NonNull
  public final ImageView musicLike;

  @NonNull
  public final ImageView musicAdd;

  @NonNull
  public final CheckBox2 musicCheck;

  private ViewMusicCellBinding(@NonNull ViewGroup rootView, @NonNull MusicAvatarView musicAvatar,
      @NonNull TextView musicTitle, @NonNull TextView musicDesc, @NonNull ImageView musicLike,
      @NonNull ImageView musicAdd, @NonNull CheckBox2 musicCheck) {
    this.rootView = rootView;
    this.musicAvatar = musicAvatar;
    this.musicTitle = musicTitle;
    this.musicDesc = musicDesc;
    this.musicLike = musicLike;
    this.musicAdd = musicAdd;
    this.musicCheck = musicCheck;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMusicCellBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_music_cell, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewMusicCellBinding bind(@NonNull View rootView) {
    int id = R.id.music_avatar;
    MusicAvatarView musicAvatar = ViewBindings.findChildViewById(rootView, id);
    if (musicAvatar != null) {
      id = R.id.music_title;
      TextView musicTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicTitle != null) {
        id = R.id.music_desc;
        TextView musicDesc = ViewBindings.findChildViewById(rootView, id);
        if (musicDesc != null) {
          id = R.id.music_like;
          ImageView musicLike = ViewBindings.findChildViewById(rootView, id);
          if (musicLike != null) {
            id = R.id.music_add;
            ImageView musicAdd = ViewBindings.findChildViewById(rootView, id);
            if (musicAdd != null) {
              id = R.id.music_check;
              CheckBox2 musicCheck = ViewBindings.findChildViewById(rootView, id);
              if (musicCheck != null) {
                return new ViewMusicCellBinding((ViewGroup) rootView, musicAvatar, musicTitle, musicDesc,
                    musicLike, musicAdd, musicCheck);
              }
            }
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
