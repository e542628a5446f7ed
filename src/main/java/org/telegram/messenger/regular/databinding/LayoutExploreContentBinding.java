package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import org.telegram.messenger.R;

/**
 * Holds the views of layout_explore_content (a merge layout: the explore page ExploreContentView
 * is its parent and root). bind throws when a view is missing.
 */
public final class LayoutExploreContentBinding implements ViewBinding {
  @NonNull
  private final ViewGroup rootView;

  @NonNull
  public final FrameLayout exploreSearchWarp;

  @NonNull
  public final TextView exploreSearch;

  @NonNull
  public final FrameLayout exploreRefreshContainer;

  @NonNull
  public final SmartRefreshLayout exploreRefresh;

  @NonNull
  public final RecyclerView exploreRecycler;

  private LayoutExploreContentBinding(@NonNull ViewGroup rootView, @NonNull FrameLayout exploreSearchWarp, @NonNull TextView exploreSearch, @NonNull FrameLayout exploreRefreshContainer, @NonNull SmartRefreshLayout exploreRefresh, @NonNull RecyclerView exploreRecycler) {
    this.rootView = rootView;
    this.exploreSearchWarp = exploreSearchWarp;
    this.exploreSearch = exploreSearch;
    this.exploreRefreshContainer = exploreRefreshContainer;
    this.exploreRefresh = exploreRefresh;
    this.exploreRecycler = exploreRecycler;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutExploreContentBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.layout_explore_content, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutExploreContentBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.explore_search_warp, R.id.explore_search, R.id.explore_refresh_container, R.id.explore_refresh, R.id.explore_recycler};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutExploreContentBinding((ViewGroup) rootView, (FrameLayout) views[0], (TextView) views[1], (FrameLayout) views[2], (SmartRefreshLayout) views[3], (RecyclerView) views[4]);
  }
}
