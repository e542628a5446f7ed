/*
 * Binds a dialog layout whose FrameLayout root holds a close button, a content container and two
 * included item layouts. bind looks up each child by id. For the two includes, it wraps the view
 * it found in a nested DialogItemVideoGuideBinding, so callers reach the included views through
 * dialogItemPagerSetting and dialogItemVideoSetting. Inflation leads into bind in the same way as
 * for the plain layouts.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.regular.R;

public final class DialogVideoGuideBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView dialogClose;

  @NonNull
  public final LinearLayout dialogContentRoot;

  /**
   * Holds a nested binding built from the view with id dialog_item_pager_setting, not that view
   * itself.
   */
  @NonNull
  public final DialogItemVideoGuideBinding dialogItemPagerSetting;

  @NonNull
  public final DialogItemVideoGuideBinding dialogItemVideoSetting;

  private DialogVideoGuideBinding(@NonNull FrameLayout rootView, @NonNull ImageView dialogClose,
      @NonNull LinearLayout dialogContentRoot,
      @NonNull DialogItemVideoGuideBinding dialogItemPagerSetting,
      @NonNull DialogItemVideoGuideBinding dialogItemVideoSetting) {
    this.rootView = rootView;
    this.dialogClose = dialogClose;
    this.dialogContentRoot = dialogContentRoot;
    this.dialogItemPagerSetting = dialogItemPagerSetting;
    this.dialogItemVideoSetting = dialogItemVideoSetting;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVideoGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVideoGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so that bind receives the dialog root; when asked, the addView
    // below attaches it, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_video_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVideoGuideBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.dialog_close;
      ImageView dialogClose = ViewBindings.findChildViewById(rootView, id);
      if (dialogClose == null) {
        break missingId;
      }

      id = R.id.dialog_content_root;
      LinearLayout dialogContentRoot = ViewBindings.findChildViewById(rootView, id);
      if (dialogContentRoot == null) {
        break missingId;
      }

      id = R.id.dialog_item_pager_setting;
      // Found only as a plain View, because its inner views are resolved by the nested binding;
      // the null check here covers the include itself and nothing inside it.
      View dialogItemPagerSetting = ViewBindings.findChildViewById(rootView, id);
      if (dialogItemPagerSetting == null) {
        break missingId;
      }
      // The missingId block does not catch a failure inside the nested bind, so such a failure
      // propagates from this call rather than from the throw at the end of this method.
      DialogItemVideoGuideBinding binddialogItemPagerSetting = DialogItemVideoGuideBinding.bind(dialogItemPagerSetting);

      id = R.id.dialog_item_video_setting;
      View dialogItemVideoSetting = ViewBindings.findChildViewById(rootView, id);
      if (dialogItemVideoSetting == null) {
        break missingId;
      }
      // Each nested bind gets its own view, so the two nested bindings are built from different
      // views even though they share one type.
      DialogItemVideoGuideBinding binddialogItemVideoSetting = DialogItemVideoGuideBinding.bind(dialogItemVideoSetting);

      return new DialogVideoGuideBinding((FrameLayout) rootView, dialogClose, dialogContentRoot,
          binddialogItemPagerSetting, binddialogItemVideoSetting);
    }
    // Reached only through a break; id still holds whichever of the four lookups returned null
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
