package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import app.ui.SkinTabFlowLayout;
import org.telegram.messenger.R;

/**
 * Holds the views of layout_search (com.lanmerex.search.SearchActivity): the results area, the tab strip, the "verified" filter and the pager. bind throws when a view is missing.
 */
public final class LayoutSearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout searchRealRoot;

  @NonNull
  public final SkinTabFlowLayout searchTab;

  @NonNull
  public final FrameLayout searchVerifiedRoot;

  @NonNull
  public final TextView searchVerified;

  @NonNull
  public final ViewPager2 searchContainer;

  private LayoutSearchBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout searchRealRoot, @NonNull SkinTabFlowLayout searchTab, @NonNull FrameLayout searchVerifiedRoot, @NonNull TextView searchVerified, @NonNull ViewPager2 searchContainer) {
    this.rootView = rootView;
    this.searchRealRoot = searchRealRoot;
    this.searchTab = searchTab;
    this.searchVerifiedRoot = searchVerifiedRoot;
    this.searchVerified = searchVerified;
    this.searchContainer = searchContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSearchBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.search_real_root, R.id.search_tab, R.id.search_verified_root, R.id.search_verified, R.id.search_container};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutSearchBinding((FrameLayout) rootView, (LinearLayout) views[0], (SkinTabFlowLayout) views[1], (FrameLayout) views[2], (TextView) views[3], (ViewPager2) views[4]);
  }
}
