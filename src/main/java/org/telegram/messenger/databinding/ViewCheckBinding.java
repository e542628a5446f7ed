package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import android.widget.TextView;
import org.telegram.ui.Components.RadioButton;
import org.telegram.messenger.R;

/**
 * Holds the views of view_check (a merge layout: its views go straight into the parent, a
 * CheckView): check mark, title and description. bind throws when a view is missing.
 */
public final class ViewCheckBinding implements ViewBinding {
  @NonNull
  private final View rootView;
  @NonNull
  public final RadioButton checkButton;
  @NonNull
  public final TextView checkTitle;
  @NonNull
  public final TextView checkDesc;

  private ViewCheckBinding(@NonNull View rootView, @NonNull RadioButton checkButton, @NonNull TextView checkTitle, @NonNull TextView checkDesc) {
    this.rootView = rootView;
    this.checkButton = checkButton;
    this.checkTitle = checkTitle;
    this.checkDesc = checkDesc;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCheckBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_check, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewCheckBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.check_button, R.id.check_title, R.id.check_desc};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewCheckBinding(rootView, (RadioButton) views[0], (TextView) views[1], (TextView) views[2]);
  }
}
