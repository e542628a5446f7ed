package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.animator.AnimatorFrameLayout;

import org.telegram.messenger.R;

import com.lanmerex.main.CustomTabLayout;

/**
 * Holds the views of layout_fragment_home (the home screen): the pages' container, the bottom bar
 * container, its tab layout and the chat action bar. bind throws when a view is missing.
 */
public final class LayoutFragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final AnimatorFrameLayout tabBarContainer;

  @NonNull
  public final CustomTabLayout tablayout;

  @NonNull
  public final RecyclerView tabBar;

  private LayoutFragmentHomeBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull AnimatorFrameLayout tabBarContainer,
      @NonNull CustomTabLayout tablayout, @NonNull RecyclerView tabBar) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.tabBarContainer = tabBarContainer;
    this.tablayout = tablayout;
    this.tabBar = tabBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFragmentHomeBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.fragment_container, R.id.tab_bar_container, R.id.tablayout, R.id.tab_bar};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutFragmentHomeBinding((LinearLayout) rootView, (FrameLayout) views[0],
        (AnimatorFrameLayout) views[1], (CustomTabLayout) views[2], (RecyclerView) views[3]);
  }
}
