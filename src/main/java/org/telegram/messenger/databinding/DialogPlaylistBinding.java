package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of dialog_playlist (the add-to-playlist sheet); bind throws when a view is missing.
 */
public final class DialogPlaylistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvTitleDesc;

  @NonNull
  public final TextView tvMultiSelect;

  @NonNull
  public final TextView tvDone;

  @NonNull
  public final RecyclerView rlPlayList;

  private DialogPlaylistBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCancel, @NonNull TextView tvTitleDesc, @NonNull TextView tvMultiSelect, @NonNull TextView tvDone, @NonNull RecyclerView rlPlayList) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvTitleDesc = tvTitleDesc;
    this.tvMultiSelect = tvMultiSelect;
    this.tvDone = tvDone;
    this.rlPlayList = rlPlayList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlaylistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlaylistBinding bind(@NonNull View rootView) {
    TextView tvCancel = ViewBindings.findChildViewById(rootView, R.id.tv_cancel);
    if (tvCancel == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.tv_cancel)));
    }
    TextView tvTitleDesc = ViewBindings.findChildViewById(rootView, R.id.tv_title_desc);
    if (tvTitleDesc == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.tv_title_desc)));
    }
    TextView tvMultiSelect = ViewBindings.findChildViewById(rootView, R.id.tv_multi_select);
    if (tvMultiSelect == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.tv_multi_select)));
    }
    TextView tvDone = ViewBindings.findChildViewById(rootView, R.id.tv_done);
    if (tvDone == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.tv_done)));
    }
    RecyclerView rlPlayList = ViewBindings.findChildViewById(rootView, R.id.rl_play_list);
    if (rlPlayList == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.rl_play_list)));
    }
    return new DialogPlaylistBinding((LinearLayout) rootView, tvCancel, tvTitleDesc, tvMultiSelect, tvDone, rlPlayList);
  }
}
