package org.telegram.messenger.databinding;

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
 * Holds the views of view_plan_word_tag (a mask word's chip): the word and its delete button.
 * bind throws when a view is missing.
 */
public final class ViewPlanWordTagBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView wordName;

  @NonNull
  public final ImageView wordDelete;

  private ViewPlanWordTagBinding(@NonNull LinearLayout rootView, @NonNull TextView wordName,
      @NonNull ImageView wordDelete) {
    this.rootView = rootView;
    this.wordName = wordName;
    this.wordDelete = wordDelete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /** Inflates the chip into parent (added as its child). */
  @NonNull
  public static ViewPlanWordTagBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    return inflate(inflater, parent, true);
  }

  @NonNull
  public static ViewPlanWordTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_plan_word_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPlanWordTagBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.word_name, R.id.word_delete};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewPlanWordTagBinding((LinearLayout) rootView, (TextView) views[0],
        (ImageView) views[1]);
  }
}
