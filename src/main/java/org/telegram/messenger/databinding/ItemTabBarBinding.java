package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of item_tab_bar, one chat action of the home action bar; bind throws when a view
 * is missing.
 */
public final class ItemTabBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView tabBarIcon;

  @NonNull
  public final TextView tabBarTitle;

  private ItemTabBarBinding(@NonNull FrameLayout rootView, @NonNull ImageView tabBarIcon,
      @NonNull TextView tabBarTitle) {
    this.rootView = rootView;
    this.tabBarIcon = tabBarIcon;
    this.tabBarTitle = tabBarTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTabBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTabBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_tab_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTabBarBinding bind(@NonNull View rootView) {
    ImageView tabBarIcon = ViewBindings.findChildViewById(rootView, R.id.tab_bar_icon);
    if (tabBarIcon == null) {
      throw missing(rootView, R.id.tab_bar_icon);
    }
    TextView tabBarTitle = ViewBindings.findChildViewById(rootView, R.id.tab_bar_title);
    if (tabBarTitle == null) {
      throw missing(rootView, R.id.tab_bar_title);
    }
    return new ItemTabBarBinding((FrameLayout) rootView, tabBarIcon, tabBarTitle);
  }

  private static NullPointerException missing(View rootView, int id) {
    String missingId = rootView.getResources().getResourceName(id);
    return new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
