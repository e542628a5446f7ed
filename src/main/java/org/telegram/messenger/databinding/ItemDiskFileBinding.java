package org.telegram.messenger.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;
import org.telegram.ui.Components.BackupImageView;

/**
 * Holds the views of item_disk_file (DiskFileHolder): thumbnail, type badge and extension, name,
 * size and tags line, date and the check mark. bind throws when a view is missing.
 */
public final class ItemDiskFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BackupImageView diskFileThumb;

  @NonNull
  public final ImageView diskFilePlaceThumb;

  @NonNull
  public final TextView diskFilePlaceDesc;

  @NonNull
  public final TextView diskFileName;

  @NonNull
  public final TextView diskFileDesc;

  @NonNull
  public final TextView diskFileSpeed;

  @NonNull
  public final ImageView diskFileSelect;

  private ItemDiskFileBinding(@NonNull LinearLayout rootView, @NonNull BackupImageView diskFileThumb,
      @NonNull ImageView diskFilePlaceThumb, @NonNull TextView diskFilePlaceDesc,
      @NonNull TextView diskFileName, @NonNull TextView diskFileDesc, @NonNull TextView diskFileSpeed,
      @NonNull ImageView diskFileSelect) {
    this.rootView = rootView;
    this.diskFileThumb = diskFileThumb;
    this.diskFilePlaceThumb = diskFilePlaceThumb;
    this.diskFilePlaceDesc = diskFilePlaceDesc;
    this.diskFileName = diskFileName;
    this.diskFileDesc = diskFileDesc;
    this.diskFileSpeed = diskFileSpeed;
    this.diskFileSelect = diskFileSelect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiskFileBinding bind(@NonNull View rootView) {
    int id = R.id.disk_file_thumb;
    BackupImageView thumb = ViewBindings.findChildViewById(rootView, id);
    if (thumb != null) {
      id = R.id.disk_file_place_thumb;
      ImageView placeThumb = ViewBindings.findChildViewById(rootView, id);
      if (placeThumb != null) {
        id = R.id.disk_file_place_desc;
        TextView placeDesc = ViewBindings.findChildViewById(rootView, id);
        if (placeDesc != null) {
          id = R.id.disk_file_name;
          TextView name = ViewBindings.findChildViewById(rootView, id);
          if (name != null) {
            id = R.id.disk_file_desc;
            TextView desc = ViewBindings.findChildViewById(rootView, id);
            if (desc != null) {
              id = R.id.disk_file_speed;
              TextView speed = ViewBindings.findChildViewById(rootView, id);
              if (speed != null) {
                id = R.id.disk_file_select;
                ImageView select = ViewBindings.findChildViewById(rootView, id);
                if (select != null) {
                  return new ItemDiskFileBinding((LinearLayout) rootView, thumb, placeThumb, placeDesc,
                      name, desc, speed, select);
                }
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
