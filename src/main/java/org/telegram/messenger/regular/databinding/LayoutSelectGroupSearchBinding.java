/*
 * Holds typed references to the views of layout_select_group_search: a root LinearLayout plus
 * seven children, which are a RecyclerView, a FrameLayout, two TextViews, an ImageView and two
 * nested LinearLayouts. Both inflate overloads inflate the layout and hand it to bind. bind finds
 * each child by id in a fixed order and constructs the binding only after all seven are present.
 * The first absent id ends the lookup and is reported by resource name in a NullPointerException,
 * so the fields of a returned object are never null.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.regular.R;

public final class LayoutSelectGroupSearchBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object bind received, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout selectGroupAllRoot;

  @NonNull
  public final RecyclerView selectGroupContent;

  @NonNull
  public final FrameLayout selectGroupContentRoot;

  @NonNull
  public final TextView selectedGroupTitle;

  @NonNull
  public final TextView selectedGroupTitleAll;

  @NonNull
  public final ImageView selectedGroupTitleAllIcon;

  @NonNull
  public final LinearLayout selectedGroupTitleAllRoot;

  private LayoutSelectGroupSearchBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout selectGroupAllRoot, @NonNull RecyclerView selectGroupContent,
      @NonNull FrameLayout selectGroupContentRoot, @NonNull TextView selectedGroupTitle,
      @NonNull TextView selectedGroupTitleAll, @NonNull ImageView selectedGroupTitleAllIcon,
      @NonNull LinearLayout selectedGroupTitleAllRoot) {
    this.rootView = rootView;
    this.selectGroupAllRoot = selectGroupAllRoot;
    this.selectGroupContent = selectGroupContent;
    this.selectGroupContentRoot = selectGroupContentRoot;
    this.selectedGroupTitle = selectedGroupTitle;
    this.selectedGroupTitleAll = selectedGroupTitleAll;
    this.selectedGroupTitleAllIcon = selectedGroupTitleAllIcon;
    this.selectedGroupTitleAllRoot = selectedGroupTitleAllRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSelectGroupSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSelectGroupSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told false here; when the flag is true the root is added with addView
    // after inflating, which requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_select_group_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSelectGroupSearchBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The labelled block lets any failed lookup jump straight to the throw below and skip the
    // constructor call; control cannot fall off the end of the block because its last statement
    // returns.
    missingId: {
      id = R.id.select_group_all_root;
      LinearLayout selectGroupAllRoot = ViewBindings.findChildViewById(rootView, id);
      if (selectGroupAllRoot == null) {
        break missingId;
      }

      id = R.id.select_group_content;
      RecyclerView selectGroupContent = ViewBindings.findChildViewById(rootView, id);
      if (selectGroupContent == null) {
        break missingId;
      }

      id = R.id.select_group_content_root;
      FrameLayout selectGroupContentRoot = ViewBindings.findChildViewById(rootView, id);
      if (selectGroupContentRoot == null) {
        break missingId;
      }

      id = R.id.selected_group_title;
      TextView selectedGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectedGroupTitle == null) {
        break missingId;
      }

      id = R.id.selected_group_title_all;
      TextView selectedGroupTitleAll = ViewBindings.findChildViewById(rootView, id);
      if (selectedGroupTitleAll == null) {
        break missingId;
      }

      id = R.id.selected_group_title_all_icon;
      ImageView selectedGroupTitleAllIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectedGroupTitleAllIcon == null) {
        break missingId;
      }

      id = R.id.selected_group_title_all_root;
      LinearLayout selectedGroupTitleAllRoot = ViewBindings.findChildViewById(rootView, id);
      if (selectedGroupTitleAllRoot == null) {
        break missingId;
      }

      return new LayoutSelectGroupSearchBinding((LinearLayout) rootView, selectGroupAllRoot,
          selectGroupContent, selectGroupContentRoot, selectedGroupTitle, selectedGroupTitleAll,
          selectedGroupTitleAllIcon, selectedGroupTitleAllRoot);
    }
    // Example: if select_group_all_root and select_group_content are found but
    // select_group_content_root is not, id still holds R.id.select_group_content_root, and the
    // message ends with its full name in package:id/entry form. Java keeps labels and local
    // variables in separate namespaces, so this String can reuse the label's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
