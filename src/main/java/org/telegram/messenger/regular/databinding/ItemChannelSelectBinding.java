/*
 * Binds the six child views of the item_channel_select layout, which has a ConstraintLayout root,
 * to typed final fields. The inflate overloads inflate the layout without attaching it, optionally
 * add it to the parent, and delegate to bind. bind checks each id in order and throws a
 * NullPointerException naming the first one not found; it returns a binding only when every view
 * is present.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.view.AvatarView;
import com.lanmerex.view.FakeBoldTextView;

import org.telegram.messenger.regular.R;

public final class ItemChannelSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any widget placed under divide_line satisfies the lookup.
   */
  @NonNull
  public final View divideLine;

  /**
   * This is the com.lanmerex.view AvatarView; if the layout uses another class under iv_avatar,
   * the lookup's implicit cast throws ClassCastException.
   */
  @NonNull
  public final AvatarView ivAvatar;

  @NonNull
  public final ImageView ivMute;

  @NonNull
  public final CheckBox selectBox;

  @NonNull
  public final FakeBoldTextView tvTitle;

  @NonNull
  public final TextView tvUsername;

  private ItemChannelSelectBinding(@NonNull ConstraintLayout rootView, @NonNull View divideLine,
      @NonNull AvatarView ivAvatar, @NonNull ImageView ivMute, @NonNull CheckBox selectBox,
      @NonNull FakeBoldTextView tvTitle, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.divideLine = divideLine;
    this.ivAvatar = ivAvatar;
    this.ivMute = ivMute;
    this.selectBox = selectBox;
    this.tvTitle = tvTitle;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's root, which bind casts; any attaching
    // happens on the next lines.
    View root = inflater.inflate(R.layout.item_channel_select, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelSelectBinding bind(@NonNull View rootView) {
    // Lookups stop at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.divide_line;
      View divideLine = ViewBindings.findChildViewById(rootView, id);
      if (divideLine == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      AvatarView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_mute;
      ImageView ivMute = ViewBindings.findChildViewById(rootView, id);
      if (ivMute == null) {
        break missingId;
      }

      // If divide_line, iv_avatar and iv_mute are found but select_box is missing, the exception
      // names select_box, and tv_title and tv_username are never looked up.
      id = R.id.select_box;
      CheckBox selectBox = ViewBindings.findChildViewById(rootView, id);
      if (selectBox == null) {
        break missingId;
      }

      id = R.id.tv_title;
      FakeBoldTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_username;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout, otherwise ClassCastException
      // is thrown here.
      return new ItemChannelSelectBinding((ConstraintLayout) rootView, divideLine, ivAvatar, ivMute,
          selectBox, tvTitle, tvUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
