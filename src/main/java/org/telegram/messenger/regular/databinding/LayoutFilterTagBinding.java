package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of layout_filter_tag (one tag of the explore detail filter, FilterTagView). bind throws when a view is missing.
 */
public final class LayoutFilterTagBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tagName;

  @NonNull
  public final ImageView ivArrow;

  private LayoutFilterTagBinding(@NonNull LinearLayout rootView, @NonNull TextView tagName, @NonNull ImageView ivArrow) {
    this.rootView = rootView;
    this.tagName = tagName;
    this.ivArrow = ivArrow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFilterTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFilterTagBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_filter_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFilterTagBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.tag_name, R.id.iv_arrow};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutFilterTagBinding((LinearLayout) rootView, (TextView) views[0], (ImageView) views[1]);
  }
}
