package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of layout_brive_bex (the label and search-service manage screens). bind throws when a view is missing.
 */
public final class LayoutBriveBexBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout editLabelGroup;

  @NonNull
  public final TextView editLabelTitle;

  @NonNull
  public final RecyclerView rvLabelData;

  @NonNull
  public final FrameLayout loadingContainer;

  private LayoutBriveBexBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout editLabelGroup, @NonNull TextView editLabelTitle, @NonNull RecyclerView rvLabelData, @NonNull FrameLayout loadingContainer) {
    this.rootView = rootView;
    this.editLabelGroup = editLabelGroup;
    this.editLabelTitle = editLabelTitle;
    this.rvLabelData = rvLabelData;
    this.loadingContainer = loadingContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBriveBexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBriveBexBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_brive_bex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBriveBexBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.edit_label_group, R.id.edit_label_title, R.id.rv_label_data, R.id.loading_container};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutBriveBexBinding((LinearLayout) rootView, (LinearLayout) views[0], (TextView) views[1], (RecyclerView) views[2], (FrameLayout) views[3]);
  }
}
