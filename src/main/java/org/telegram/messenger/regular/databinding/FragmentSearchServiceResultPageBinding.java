package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import org.telegram.messenger.R;

/**
 * Holds the views of fragment_search_service_result_page (one page of SearchServiceResultFragment).
 * bind throws when a view is missing.
 */
public final class FragmentSearchServiceResultPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SmartRefreshLayout resultRefresh;

  @NonNull
  public final RecyclerView resultRecycler;

  @NonNull
  public final FrameLayout stateContainer;

  private FragmentSearchServiceResultPageBinding(@NonNull FrameLayout rootView, @NonNull SmartRefreshLayout resultRefresh,
      @NonNull RecyclerView resultRecycler, @NonNull FrameLayout stateContainer) {
    this.rootView = rootView;
    this.resultRefresh = resultRefresh;
    this.resultRecycler = resultRecycler;
    this.stateContainer = stateContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchServiceResultPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchServiceResultPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search_service_result_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchServiceResultPageBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.result_refresh, R.id.result_recycler, R.id.state_container};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new FragmentSearchServiceResultPageBinding((FrameLayout) rootView, (SmartRefreshLayout) views[0],
        (RecyclerView) views[1], (FrameLayout) views[2]);
  }
}
