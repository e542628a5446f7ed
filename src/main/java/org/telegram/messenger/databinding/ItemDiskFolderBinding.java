package org.telegram.messenger.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of item_disk_folder (DiskFolderHolder): the first-letter square, the name and the
 * check mark. bind throws when a view is missing.
 */
public final class ItemDiskFolderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView folderNameFirst;

  @NonNull
  public final TextView folderName;

  @NonNull
  public final ImageView folderCheck;

  private ItemDiskFolderBinding(@NonNull FrameLayout rootView, @NonNull TextView folderNameFirst,
      @NonNull TextView folderName, @NonNull ImageView folderCheck) {
    this.rootView = rootView;
    this.folderNameFirst = folderNameFirst;
    this.folderName = folderName;
    this.folderCheck = folderCheck;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiskFolderBinding bind(@NonNull View rootView) {
    int id = R.id.folder_name_first;
    TextView first = ViewBindings.findChildViewById(rootView, id);
    if (first != null) {
      id = R.id.folder_name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name != null) {
        id = R.id.folder_check;
        ImageView check = ViewBindings.findChildViewById(rootView, id);
        if (check != null) {
          return new ItemDiskFolderBinding((FrameLayout) rootView, first, name, check);
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
