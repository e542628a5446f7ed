/*
 * Wraps the layout_select_group view tree in an object holding typed references to its root
 * LinearLayout and four child views. Callers either inflate the layout through an inflate overload
 * or pass an existing tree to bind. Both paths end in bind, which looks up every child by id and
 * builds the instance only when all four are found. A missing child aborts with a
 * NullPointerException naming its resource id, so a returned binding never carries a null field.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.lanmerex.view.TabVpFlowLayoutHFix;

import org.telegram.messenger.regular.R;

public final class LayoutSelectGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabVpFlowLayoutHFix selectTabLayout;

  @NonNull
  public final ViewPager2 selectTabPager;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvSelectCount;

  /**
   * Private, so bind is the only way to build a binding, and bind reaches this call only with four
   * non-null views.
   */
  private LayoutSelectGroupBinding(@NonNull LinearLayout rootView,
      @NonNull TabVpFlowLayoutHFix selectTabLayout, @NonNull ViewPager2 selectTabPager,
      @NonNull TextView tvConfirm, @NonNull TextView tvSelectCount) {
    this.rootView = rootView;
    this.selectTabLayout = selectTabLayout;
    this.selectTabPager = selectTabPager;
    this.tvConfirm = tvConfirm;
    this.tvSelectCount = tvSelectCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSelectGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for, so the root's
    // layout_ attributes have no effect until the root is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSelectGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attaching is
    // done by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_select_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSelectGroupBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.select_tab_layout;
      TabVpFlowLayoutHFix selectTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectTabLayout == null) {
        break missingId;
      }

      id = R.id.select_tab_pager;
      ViewPager2 selectTabPager = ViewBindings.findChildViewById(rootView, id);
      if (selectTabPager == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_select_count;
      TextView tvSelectCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectCount == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a LinearLayout.
      return new LayoutSelectGroupBinding((LinearLayout) rootView, selectTabLayout, selectTabPager,
          tvConfirm, tvSelectCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
