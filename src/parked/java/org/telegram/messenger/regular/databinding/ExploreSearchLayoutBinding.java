/*
 * Binds a search screen layout: a back button, a clear button, a search button, a text field, a
 * tab flow, a view pager and a status bar view under a ConstraintLayout root. Unlike the other
 * children, the root is exposed twice: through the private rootView_, which getRoot returns, and
 * through the public rootView, which bind fills by casting the root it was given. Both therefore
 * refer to one object, so code holding either reference sees the same view.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.cyvazo.tablib.view.flow.TabVpFlowLayout;

import org.telegram.messenger.regular.R;

public final class ExploreSearchLayoutBinding implements ViewBinding {
  /**
   * Backs getRoot; the trailing underscore keeps this field apart from the public rootView field
   * below, which holds the same instance.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final ImageView btnClearSearch;

  @NonNull
  public final TextView btnSearch;

  @NonNull
  public final ImageView ivBack;

  /**
   * Set from the cast root rather than from a child lookup, since findChildViewById searches only
   * descendants and would never return the root itself.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout searchContainer;

  @NonNull
  public final TabVpFlowLayout tabFlow;

  @NonNull
  public final EditText tvSearch;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final View viewStatusbar;

  /**
   * rootView and rootView2 receive the same view from bind, and the constructor stores them in the
   * two separate root fields.
   */
  private ExploreSearchLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnClearSearch, @NonNull TextView btnSearch, @NonNull ImageView ivBack,
      @NonNull ConstraintLayout rootView2, @NonNull FrameLayout searchContainer,
      @NonNull TabVpFlowLayout tabFlow, @NonNull EditText tvSearch, @NonNull ViewPager viewPager,
      @NonNull View viewStatusbar) {
    this.rootView_ = rootView;
    this.btnClearSearch = btnClearSearch;
    this.btnSearch = btnSearch;
    this.ivBack = ivBack;
    this.rootView = rootView2;
    this.searchContainer = searchContainer;
    this.tabFlow = tabFlow;
    this.tvSearch = tvSearch;
    this.viewPager = viewPager;
    this.viewStatusbar = viewStatusbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ExploreSearchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExploreSearchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind sees this layout's root; when attaching is requested,
    // addView below does it and needs a non-null parent.
    View root = inflater.inflate(R.layout.explore_search_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExploreSearchLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.btn_clear_search;
      ImageView btnClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.btn_search;
      TextView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // Checks no id, but a root that is not a ConstraintLayout throws ClassCastException here,
      // before search_container and the remaining children are looked up.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.search_container;
      FrameLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.tab_flow;
      // Like every lookup, a view of another class under tab_flow fails with ClassCastException on
      // assignment rather than with the missing-view message.
      TabVpFlowLayout tabFlow = ViewBindings.findChildViewById(rootView, id);
      if (tabFlow == null) {
        break missingId;
      }

      id = R.id.tv_search;
      EditText tvSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvSearch == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.view_statusbar;
      View viewStatusbar = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusbar == null) {
        break missingId;
      }

      // The first argument repeats the cast already stored in rootView2, so both root fields
      // receive one object.
      return new ExploreSearchLayoutBinding((ConstraintLayout) rootView, btnClearSearch, btnSearch,
          ivBack, rootView2, searchContainer, tabFlow, tvSearch, viewPager, viewStatusbar);
    }
    // id holds the first of the seven child lookups that returned null; the root cast never sets
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
