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

/**
 * Holds the views of view_create_playlist (the sheet's create-playlist row, whose root is create_cell).
 */
public final class ViewCreatePlaylistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout createCell;

  @NonNull
  public final TextView tvCreatePlaylist;

  private ViewCreatePlaylistBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout createCell, @NonNull TextView tvCreatePlaylist) {
    this.rootView = rootView;
    this.createCell = createCell;
    this.tvCreatePlaylist = tvCreatePlaylist;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCreatePlaylistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_create_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCreatePlaylistBinding bind(@NonNull View rootView) {
    TextView tvCreatePlaylist = ViewBindings.findChildViewById(rootView, R.id.tv_create_playlist);
    if (tvCreatePlaylist == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.tv_create_playlist)));
    }
    return new ViewCreatePlaylistBinding((LinearLayout) rootView, (LinearLayout) rootView, tvCreatePlaylist);
  }
}
