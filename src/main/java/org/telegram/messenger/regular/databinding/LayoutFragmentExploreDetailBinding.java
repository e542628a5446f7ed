package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.lanmerex.explore.view.FilterView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of layout_fragment_explore_detail (the explore detail screen, ExploreDetailFragment). bind throws when a view is missing.
 */
public final class LayoutFragmentExploreDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /** The root itself (id container): the loading overlay is added to it. */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final SmartRefreshLayout exploreRefresh;

  @NonNull
  public final RecyclerView rvData;

  @NonNull
  public final FilterView filterView;

  private LayoutFragmentExploreDetailBinding(@NonNull FrameLayout rootView, @NonNull SmartRefreshLayout exploreRefresh, @NonNull RecyclerView rvData, @NonNull FilterView filterView) {
    this.rootView = rootView;
    this.container = rootView;
    this.exploreRefresh = exploreRefresh;
    this.rvData = rvData;
    this.filterView = filterView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentExploreDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFragmentExploreDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_fragment_explore_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFragmentExploreDetailBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.explore_refresh, R.id.rv_data, R.id.filter_view};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutFragmentExploreDetailBinding((FrameLayout) rootView, (SmartRefreshLayout) views[0], (RecyclerView) views[1], (FilterView) views[2]);
  }
}
