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
 * Holds the views of view_mark_bundle (a merge layout: its views go straight into the parent, a
 * label's header row): the expand arrow and the name. bind throws when a view is missing.
 */
public final class ViewMarkBundleBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView bundleArrow;

  @NonNull
  public final TextView bundleName;

  private ViewMarkBundleBinding(@NonNull View rootView, @NonNull ImageView bundleArrow,
      @NonNull TextView bundleName) {
    this.rootView = rootView;
    this.bundleArrow = bundleArrow;
    this.bundleName = bundleName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMarkBundleBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_mark_bundle, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewMarkBundleBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.bundle_arrow, R.id.bundle_name};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewMarkBundleBinding(rootView, (ImageView) views[0], (TextView) views[1]);
  }
}
