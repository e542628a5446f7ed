package org.telegram.messenger.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of my_disk_bottom_sheet (MyDiskBottomSheet): the title, the group of link actions
 * (copy link, share to chat) and the save action. bind throws when a view is missing.
 */
public final class MyDiskBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout shareLinkGroup;

  @NonNull
  public final TextView copyLink;

  @NonNull
  public final TextView shareToChat;

  @NonNull
  public final TextView saveToMyDisk;

  private MyDiskBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
      @NonNull LinearLayout shareLinkGroup, @NonNull TextView copyLink, @NonNull TextView shareToChat,
      @NonNull TextView saveToMyDisk) {
    this.rootView = rootView;
    this.title = title;
    this.shareLinkGroup = shareLinkGroup;
    this.copyLink = copyLink;
    this.shareToChat = shareToChat;
    this.saveToMyDisk = saveToMyDisk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyDiskBottomSheetBinding bind(@NonNull View rootView) {
    int id = R.id.title;
    TextView title = ViewBindings.findChildViewById(rootView, id);
    if (title != null) {
      id = R.id.share_link_group;
      LinearLayout group = ViewBindings.findChildViewById(rootView, id);
      if (group != null) {
        id = R.id.copy_link;
        TextView copyLink = ViewBindings.findChildViewById(rootView, id);
        if (copyLink != null) {
          id = R.id.share_to_chat;
          TextView shareToChat = ViewBindings.findChildViewById(rootView, id);
          if (shareToChat != null) {
            id = R.id.save_to_my_disk;
            TextView save = ViewBindings.findChildViewById(rootView, id);
            if (save != null) {
              return new MyDiskBottomSheetBinding((LinearLayout) rootView, title, group, copyLink, shareToChat, save);
            }
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
