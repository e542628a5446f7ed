package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LineProgressView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of item_download_file, a row of the downloads list; bind throws when a view is missing.
 */
public final class ItemDownloadFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView downloadFilePlaceThumb;

  @NonNull
  public final TextView downloadFilePlaceDesc;

  @NonNull
  public final BackupImageView downloadFileThumb;

  @NonNull
  public final ImageView downloadFileSelect;

  @NonNull
  public final TextView downloadFileName;

  @NonNull
  public final TextView downloadFileDesc;

  @NonNull
  public final LineProgressView downloadFileProgress;

  @NonNull
  public final TextView downloadFileSpeed;

  @NonNull
  public final ImageView downloadFileIcon;

  private ItemDownloadFileBinding(@NonNull LinearLayout rootView, @NonNull ImageView downloadFilePlaceThumb, @NonNull TextView downloadFilePlaceDesc, @NonNull BackupImageView downloadFileThumb, @NonNull ImageView downloadFileSelect, @NonNull TextView downloadFileName, @NonNull TextView downloadFileDesc, @NonNull LineProgressView downloadFileProgress, @NonNull TextView downloadFileSpeed, @NonNull ImageView downloadFileIcon) {
    this.rootView = rootView;
    this.downloadFilePlaceThumb = downloadFilePlaceThumb;
    this.downloadFilePlaceDesc = downloadFilePlaceDesc;
    this.downloadFileThumb = downloadFileThumb;
    this.downloadFileSelect = downloadFileSelect;
    this.downloadFileName = downloadFileName;
    this.downloadFileDesc = downloadFileDesc;
    this.downloadFileProgress = downloadFileProgress;
    this.downloadFileSpeed = downloadFileSpeed;
    this.downloadFileIcon = downloadFileIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_download_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadFileBinding bind(@NonNull View rootView) {
    ImageView downloadFilePlaceThumb = find(rootView, R.id.download_file_place_thumb);
    TextView downloadFilePlaceDesc = find(rootView, R.id.download_file_place_desc);
    BackupImageView downloadFileThumb = find(rootView, R.id.download_file_thumb);
    ImageView downloadFileSelect = find(rootView, R.id.download_file_select);
    TextView downloadFileName = find(rootView, R.id.download_file_name);
    TextView downloadFileDesc = find(rootView, R.id.download_file_desc);
    LineProgressView downloadFileProgress = find(rootView, R.id.download_file_progress);
    TextView downloadFileSpeed = find(rootView, R.id.download_file_speed);
    ImageView downloadFileIcon = find(rootView, R.id.download_file_icon);
    return new ItemDownloadFileBinding((LinearLayout) rootView, downloadFilePlaceThumb, downloadFilePlaceDesc, downloadFileThumb, downloadFileSelect, downloadFileName, downloadFileDesc, downloadFileProgress, downloadFileSpeed, downloadFileIcon);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
