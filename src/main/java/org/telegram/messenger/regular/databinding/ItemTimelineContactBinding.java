package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.view.AvatarView;
import org.telegram.messenger.R;

/**
 * Holds the views of item_timeline_contact (ContactTimelineView): avatar, name, phone and the view-contact button. bind throws when a view is missing.
 */
public final class ItemTimelineContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarView ivAvatar;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView phoneNum;

  @NonNull
  public final TextView viewContact;

  private ItemTimelineContactBinding(@NonNull LinearLayout rootView, @NonNull AvatarView ivAvatar, @NonNull TextView title, @NonNull TextView phoneNum, @NonNull TextView viewContact) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.title = title;
    this.phoneNum = phoneNum;
    this.viewContact = viewContact;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimelineContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimelineContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_timeline_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimelineContactBinding bind(@NonNull View rootView) {
    int id = R.id.ivAvatar;
    missingId: {
      AvatarView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) break missingId;
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) break missingId;
      id = R.id.phoneNum;
      TextView phoneNum = ViewBindings.findChildViewById(rootView, id);
      if (phoneNum == null) break missingId;
      id = R.id.viewContact;
      TextView viewContact = ViewBindings.findChildViewById(rootView, id);
      if (viewContact == null) break missingId;
      return new ItemTimelineContactBinding((LinearLayout) rootView, ivAvatar, title, phoneNum, viewContact);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
