package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of item_label (a row of the label manage list). bind throws when a view is missing.
 */
public final class ItemLabelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView labelDelete;

  @NonNull
  public final TextView labelName;

  @NonNull
  public final ImageView btConfirmLabel;

  @NonNull
  public final ImageView labelEdit;

  @NonNull
  public final ImageView labelOrder;

  @NonNull
  public final View mask;

  private ItemLabelBinding(@NonNull FrameLayout rootView, @NonNull ImageView labelDelete, @NonNull TextView labelName, @NonNull ImageView btConfirmLabel, @NonNull ImageView labelEdit, @NonNull ImageView labelOrder, @NonNull View mask) {
    this.rootView = rootView;
    this.labelDelete = labelDelete;
    this.labelName = labelName;
    this.btConfirmLabel = btConfirmLabel;
    this.labelEdit = labelEdit;
    this.labelOrder = labelOrder;
    this.mask = mask;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLabelBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.label_delete, R.id.label_name, R.id.bt_confirm_label, R.id.label_edit, R.id.label_order, R.id.mask};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ItemLabelBinding((FrameLayout) rootView, (ImageView) views[0], (TextView) views[1], (ImageView) views[2], (ImageView) views[3], (ImageView) views[4], views[5]);
  }
}
