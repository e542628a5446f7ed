package org.telegram.messenger.regular.databinding;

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
import org.telegram.messenger.R;
import org.telegram.ui.Components.BackupImageView;

/**
 * Holds the views of item_wait_download (WaitDownloadHolder): picture, type tile and label, name, size line, remove and drag handle. bind throws when a view is missing.
 */
public final class ItemWaitDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView downloadFilePlaceThumb;

  @NonNull
  public final TextView downloadFilePlaceDesc;

  @NonNull
  public final BackupImageView downloadFileThumb;

  @NonNull
  public final TextView downloadFileName;

  @NonNull
  public final TextView downloadFileDesc;

  @NonNull
  public final ImageView labelDelete;

  @NonNull
  public final ImageView labelOrder;

  private ItemWaitDownloadBinding(@NonNull LinearLayout rootView, @NonNull ImageView downloadFilePlaceThumb, @NonNull TextView downloadFilePlaceDesc, @NonNull BackupImageView downloadFileThumb, @NonNull TextView downloadFileName, @NonNull TextView downloadFileDesc, @NonNull ImageView labelDelete, @NonNull ImageView labelOrder) {
    this.rootView = rootView;
    this.downloadFilePlaceThumb = downloadFilePlaceThumb;
    this.downloadFilePlaceDesc = downloadFilePlaceDesc;
    this.downloadFileThumb = downloadFileThumb;
    this.downloadFileName = downloadFileName;
    this.downloadFileDesc = downloadFileDesc;
    this.labelDelete = labelDelete;
    this.labelOrder = labelOrder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWaitDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWaitDownloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_wait_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWaitDownloadBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.download_file_place_thumb, R.id.download_file_place_desc, R.id.download_file_thumb, R.id.download_file_name, R.id.download_file_desc, R.id.label_delete, R.id.label_order};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ItemWaitDownloadBinding((LinearLayout) rootView, (ImageView) views[0], (TextView) views[1], (BackupImageView) views[2], (TextView) views[3], (TextView) views[4], (ImageView) views[5], (ImageView) views[6]);
  }
}
