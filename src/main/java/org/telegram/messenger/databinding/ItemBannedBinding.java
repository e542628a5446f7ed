package org.telegram.messenger.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.view.AvatarView;

import org.telegram.messenger.R;

/**
 * Holds the views of item_banned (BannedUnitViewHolder): avatar, name, unban button and divider.
 * bind throws when a view is missing.
 */
public final class ItemBannedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AvatarView bannedAvatar;

  @NonNull
  public final TextView bannedName;

  @NonNull
  public final TextView bannedButton;

  @NonNull
  public final View bannedDivider;

  private ItemBannedBinding(@NonNull RelativeLayout rootView, @NonNull AvatarView bannedAvatar,
      @NonNull TextView bannedName, @NonNull TextView bannedButton, @NonNull View bannedDivider) {
    this.rootView = rootView;
    this.bannedAvatar = bannedAvatar;
    this.bannedName = bannedName;
    this.bannedButton = bannedButton;
    this.bannedDivider = bannedDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBannedBinding bind(@NonNull View rootView) {
    int id = R.id.banned_avatar;
    AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
    if (avatar != null) {
      id = R.id.banned_name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name != null) {
        id = R.id.banned_button;
        TextView button = ViewBindings.findChildViewById(rootView, id);
        if (button != null) {
          id = R.id.banned_divider;
          View divider = ViewBindings.findChildViewById(rootView, id);
          if (divider != null) {
            return new ItemBannedBinding((RelativeLayout) rootView, avatar, name, button, divider);
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
