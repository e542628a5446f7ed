/*
 * Binds the fragment_remote_tg_group layout's views to typed final fields. The inflate overloads
 * inflate the layout and hand its root to bind. bind looks up six required children in a fixed
 * order and stops at the first one missing. The private constructor then stores them unchanged.
 * Callers get the top view through getRoot and the children through the public fields, which never
 * change after construction.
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

public final class FragmentRemoteTgGroupBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot; its type is fixed by the LinearLayout cast in
   * bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout selectGroupAllRoot;

  /**
   * A RecyclerView field only references the list; no adapter or layout manager is set here, so
   * the caller must attach both before it shows rows.
   */
  @NonNull
  public final RecyclerView selectGroupContent;

  @NonNull
  public final FrameLayout selectGroupContentRoot;

  @NonNull
  public final TextView selectedGroupTitleAll;

  @NonNull
  public final ImageView selectedGroupTitleAllIcon;

  @NonNull
  public final LinearLayout selectedGroupTitleAllRoot;

  private FragmentRemoteTgGroupBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout selectGroupAllRoot, @NonNull RecyclerView selectGroupContent,
      @NonNull FrameLayout selectGroupContentRoot, @NonNull TextView selectedGroupTitleAll,
      @NonNull ImageView selectedGroupTitleAllIcon,
      @NonNull LinearLayout selectedGroupTitleAllRoot) {
    this.rootView = rootView;
    this.selectGroupAllRoot = selectGroupAllRoot;
    this.selectGroupContent = selectGroupContent;
    this.selectGroupContentRoot = selectGroupContentRoot;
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
  public static FragmentRemoteTgGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRemoteTgGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while still letting parent supply layout
    // params when it is non-null; attaching happens only through the explicit addView.
    View root = inflater.inflate(R.layout.fragment_remote_tg_group, parent, false);
    // attachToParent true with a null parent ends in NullPointerException from addView, so that
    // combination requires a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemoteTgGroupBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so when a break leaves the labeled block it names the view that
    // was not found.
    int id;
    missingId: {
      // Order matters only for the error: if both select_group_all_root and
      // selected_group_title_all are absent, the message names select_group_all_root, because its
      // check runs first and breaks.
      id = R.id.select_group_all_root;
      FrameLayout selectGroupAllRoot = ViewBindings.findChildViewById(rootView, id);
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

      // Reached only when all six lookups returned non-null views; the cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new FragmentRemoteTgGroupBinding((LinearLayout) rootView, selectGroupAllRoot,
          selectGroupContent, selectGroupContentRoot, selectedGroupTitleAll,
          selectedGroupTitleAllIcon, selectedGroupTitleAllRoot);
    }
    // The resource name turns the numeric id into readable text, giving a message such as the
    // prefix followed by package:id/select_group_content.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
