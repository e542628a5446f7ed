/*
 * Wraps a layout whose root view is itself a BoldTextView and exposes it both as the root and as
 * exploreTitle. Both inflate overloads inflate view_explore_name unattached, add it to a parent
 * only when asked, and then call bind. bind does no id lookup; it only casts the root.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanmerex.view.BoldTextView;

import org.telegram.messenger.regular.R;

public final class ViewExploreNameBinding implements ViewBinding {
  @NonNull
  private final BoldTextView rootView;

  @NonNull
  public final BoldTextView exploreTitle;

  private ViewExploreNameBinding(@NonNull BoldTextView rootView,
      @NonNull BoldTextView exploreTitle) {
    this.rootView = rootView;
    this.exploreTitle = exploreTitle;
  }

  @Override
  @NonNull
  public BoldTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewExploreNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewExploreNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater use parent to build the root's layout params,
    // while the adding itself is left to the addView call below.
    View root = inflater.inflate(R.layout.view_explore_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewExploreNameBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the only view, so exploreTitle and rootView are the same object; a root of any
    // other class fails here with ClassCastException.
    BoldTextView exploreTitle = (BoldTextView) rootView;

    return new ViewExploreNameBinding((BoldTextView) rootView, exploreTitle);
  }
}
