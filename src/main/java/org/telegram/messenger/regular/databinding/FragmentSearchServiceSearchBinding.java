package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import app.ui.SkinTabFlowLayout;
import org.telegram.messenger.R;

/**
 * Holds the views of fragment_search_service_search (com.lanmerex.search.SearchServiceSearchFragment):
 * the service bar with its tabs, cover and buttons, the result pager and the no-tab area. bind
 * throws when a view is missing.
 */
public final class FragmentSearchServiceSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout serviceBarRoot;

  @NonNull
  public final SkinTabFlowLayout serviceTabs;

  @NonNull
  public final View serviceTabsCover;

  @NonNull
  public final ImageView addServiceButton;

  @NonNull
  public final ImageView manageServiceButton;

  @NonNull
  public final ViewPager2 resultPager;

  @NonNull
  public final LinearLayout noTabRoot;

  @NonNull
  public final View noTabDivider;

  @NonNull
  public final FrameLayout noTabContainer;

  private FragmentSearchServiceSearchBinding(@NonNull LinearLayout rootView, View[] views) {
    this.rootView = rootView;
    this.serviceBarRoot = (LinearLayout) views[0];
    this.serviceTabs = (SkinTabFlowLayout) views[1];
    this.serviceTabsCover = views[2];
    this.addServiceButton = (ImageView) views[3];
    this.manageServiceButton = (ImageView) views[4];
    this.resultPager = (ViewPager2) views[5];
    this.noTabRoot = (LinearLayout) views[6];
    this.noTabDivider = views[7];
    this.noTabContainer = (FrameLayout) views[8];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchServiceSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchServiceSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search_service_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchServiceSearchBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.service_bar_root, R.id.service_tabs, R.id.service_tabs_cover, R.id.add_service_button,
        R.id.manage_service_button, R.id.result_pager, R.id.no_tab_root, R.id.no_tab_divider, R.id.no_tab_container};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new FragmentSearchServiceSearchBinding((LinearLayout) rootView, views);
  }
}
