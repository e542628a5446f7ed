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
 * Holds the views of item_explore_tips (the explore page's closing row, ExploreTipsHolder). bind throws when a view is missing.
 */
public final class ItemExploreTipsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView exploreTipsTitle;

  @NonNull
  public final TextView exploreTipsButton;

  private ItemExploreTipsBinding(@NonNull LinearLayout rootView, @NonNull TextView exploreTipsTitle, @NonNull TextView exploreTipsButton) {
    this.rootView = rootView;
    this.exploreTipsTitle = exploreTipsTitle;
    this.exploreTipsButton = exploreTipsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExploreTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExploreTipsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_explore_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExploreTipsBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.explore_tips_title, R.id.explore_tips_button};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ItemExploreTipsBinding((LinearLayout) rootView, (TextView) views[0], (TextView) views[1]);
  }
}
