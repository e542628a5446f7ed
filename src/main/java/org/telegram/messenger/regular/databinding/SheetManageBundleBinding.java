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
import org.telegram.messenger.R;

/**
 * Holds the views of sheet_manage_bundle (the manage labels sheet). bind throws when a view is missing.
 */
public final class SheetManageBundleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sheetTitle;

  @NonNull
  public final TextView sheetContent;

  @NonNull
  public final TextView sheetOpenButton;

  @NonNull
  public final TextView sheetCancel;

  private SheetManageBundleBinding(@NonNull LinearLayout rootView, @NonNull TextView sheetTitle, @NonNull TextView sheetContent, @NonNull TextView sheetOpenButton, @NonNull TextView sheetCancel) {
    this.rootView = rootView;
    this.sheetTitle = sheetTitle;
    this.sheetContent = sheetContent;
    this.sheetOpenButton = sheetOpenButton;
    this.sheetCancel = sheetCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetManageBundleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetManageBundleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_manage_bundle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetManageBundleBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.sheet_title, R.id.sheet_content, R.id.sheet_open_button, R.id.sheet_cancel};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new SheetManageBundleBinding((LinearLayout) rootView, (TextView) views[0], (TextView) views[1], (TextView) views[2], (TextView) views[3]);
  }
}
