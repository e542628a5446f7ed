package org.telegram.messenger.databinding;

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
 * Holds the views of layout_dialog_type_select (DialogTypeSelectView): title, subtitle and the
 * selected check. bind throws when a view is missing.
 */
public final class LayoutDialogTypeSelectBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final ImageView icTypeSelect;

  private LayoutDialogTypeSelectBinding(@NonNull FrameLayout rootView, @NonNull TextView title,
      @NonNull TextView subTitle, @NonNull ImageView icTypeSelect) {
    this.rootView = rootView;
    this.title = title;
    this.subTitle = subTitle;
    this.icTypeSelect = icTypeSelect;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogTypeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_dialog_type_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogTypeSelectBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.title, R.id.sub_title, R.id.ic_type_select};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutDialogTypeSelectBinding((FrameLayout) rootView, (TextView) views[0],
        (TextView) views[1], (ImageView) views[2]);
  }
}
