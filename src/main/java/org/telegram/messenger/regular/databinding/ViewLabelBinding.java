package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of view_label (a merge layout: its views go straight into the parent, a tip
 * strip): the tip's text and its close button. bind throws when a view is missing.
 */
public final class ViewLabelBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final ImageView labelClose;

  private ViewLabelBinding(@NonNull View rootView, @NonNull TextView labelText,
      @NonNull ImageView labelClose) {
    this.rootView = rootView;
    this.labelText = labelText;
    this.labelClose = labelClose;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLabelBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_label, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewLabelBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.label_text, R.id.label_close};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewLabelBinding(rootView, (TextView) views[0], (ImageView) views[1]);
  }
}
