package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

import app.refresh.SkinRefreshLayout;

/**
 * Holds the views of layout_recent_play_fragment (RecentPlayFragment: filter tag, refresh layout
 * with the history list, loading container); bind throws when a view is missing.
 */
public final class LayoutRecentPlayFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnFilterNoFinished;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final SkinRefreshLayout recentPlayRefresh;

  @NonNull
  public final RecyclerView rvData;

  private LayoutRecentPlayFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView btnFilterNoFinished,
      @NonNull FrameLayout loadingContainer, @NonNull SkinRefreshLayout recentPlayRefresh, @NonNull RecyclerView rvData) {
    this.rootView = rootView;
    this.btnFilterNoFinished = btnFilterNoFinished;
    this.loadingContainer = loadingContainer;
    this.recentPlayRefresh = recentPlayRefresh;
    this.rvData = rvData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRecentPlayFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_recent_play_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRecentPlayFragmentBinding bind(@NonNull View rootView) {
    TextView btnFilterNoFinished = ViewBindings.findChildViewById(rootView, R.id.btn_filter_no_finished);
    FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, R.id.loading_container);
    SkinRefreshLayout recentPlayRefresh = ViewBindings.findChildViewById(rootView, R.id.recent_play_refresh);
    RecyclerView rvData = ViewBindings.findChildViewById(rootView, R.id.rv_data);
    if (btnFilterNoFinished == null || loadingContainer == null || recentPlayRefresh == null || rvData == null) {
      throw new NullPointerException("Missing required view in layout_recent_play_fragment");
    }
    return new LayoutRecentPlayFragmentBinding((LinearLayout) rootView, btnFilterNoFinished, loadingContainer,
        recentPlayRefresh, rvData);
  }
}
