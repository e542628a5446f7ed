package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.lanmerex.explore.view.FilterTagView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of layout_filter_view (the explore detail filter, FilterView). bind throws when a view is missing.
 */
public final class LayoutFilterViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FilterTagView tag1;

  @NonNull
  public final FilterTagView tag2;

  @NonNull
  public final FilterTagView tag3;

  @NonNull
  public final FilterTagView tag4;

  @NonNull
  public final View mask;

  @NonNull
  public final RecyclerView rvFilterTag;

  private LayoutFilterViewBinding(@NonNull LinearLayout rootView, @NonNull FilterTagView tag1, @NonNull FilterTagView tag2, @NonNull FilterTagView tag3, @NonNull FilterTagView tag4, @NonNull View mask, @NonNull RecyclerView rvFilterTag) {
    this.rootView = rootView;
    this.tag1 = tag1;
    this.tag2 = tag2;
    this.tag3 = tag3;
    this.tag4 = tag4;
    this.mask = mask;
    this.rvFilterTag = rvFilterTag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFilterViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFilterViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_filter_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFilterViewBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.tag1, R.id.tag2, R.id.tag3, R.id.tag4, R.id.mask, R.id.rv_filter_tag};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutFilterViewBinding((LinearLayout) rootView, (FilterTagView) views[0], (FilterTagView) views[1], (FilterTagView) views[2], (FilterTagView) views[3], views[4], (RecyclerView) views[5]);
  }
}
