/*
 * Binds the views of the fragment_tg_group layout to typed final fields so callers can reach them
 * without repeated lookups. Either inflate overload inflates the layout and hands the new root to
 * bind. bind looks up fourteen child views by id in a fixed order and builds the binding only when
 * every one is found. The first id with no matching view is turned into its resource name and
 * thrown as a NullPointerException, so a layout edit that drops one of these ids fails at binding
 * time. The fields never change once built, and getRoot returns the inflated LinearLayout.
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
import org.telegram.ui.Components.EditTextBoldCursor;

public final class FragmentTgGroupBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind fills it by casting the view it was given,
   * so the layout's top element must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout selectGroupAllRoot;

  @NonNull
  public final TextView selectGroupCancel;

  /**
   * The field type is a contract with the XML: if select_group_content holds a view that is not a
   * RecyclerView, the typed lookup in bind fails with ClassCastException instead of being reported
   * as missing.
   */
  @NonNull
  public final RecyclerView selectGroupContent;

  @NonNull
  public final FrameLayout selectGroupContentRoot;

  @NonNull
  public final EditTextBoldCursor selectGroupInput;

  @NonNull
  public final ImageView selectGroupInputClear;

  @NonNull
  public final LinearLayout selectGroupInputRoot;

  @NonNull
  public final TextView selectGroupSearch;

  @NonNull
  public final LinearLayout selectGroupSearchRoot;

  @NonNull
  public final FrameLayout selectGroupSearchTouchRoot;

  @NonNull
  public final TextView selectedGroupTitle;

  @NonNull
  public final TextView selectedGroupTitleAll;

  @NonNull
  public final ImageView selectedGroupTitleAllIcon;

  @NonNull
  public final LinearLayout selectedGroupTitleAllRoot;

  /**
   * Private, so instances come only from bind, which passes each argument only after its lookup
   * returned non-null.
   */
  private FragmentTgGroupBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout selectGroupAllRoot, @NonNull TextView selectGroupCancel,
      @NonNull RecyclerView selectGroupContent, @NonNull FrameLayout selectGroupContentRoot,
      @NonNull EditTextBoldCursor selectGroupInput, @NonNull ImageView selectGroupInputClear,
      @NonNull LinearLayout selectGroupInputRoot, @NonNull TextView selectGroupSearch,
      @NonNull LinearLayout selectGroupSearchRoot, @NonNull FrameLayout selectGroupSearchTouchRoot,
      @NonNull TextView selectedGroupTitle, @NonNull TextView selectedGroupTitleAll,
      @NonNull ImageView selectedGroupTitleAllIcon,
      @NonNull LinearLayout selectedGroupTitleAllRoot) {
    this.rootView = rootView;
    this.selectGroupAllRoot = selectGroupAllRoot;
    this.selectGroupCancel = selectGroupCancel;
    this.selectGroupContent = selectGroupContent;
    this.selectGroupContentRoot = selectGroupContentRoot;
    this.selectGroupInput = selectGroupInput;
    this.selectGroupInputClear = selectGroupInputClear;
    this.selectGroupInputRoot = selectGroupInputRoot;
    this.selectGroupSearch = selectGroupSearch;
    this.selectGroupSearchRoot = selectGroupSearchRoot;
    this.selectGroupSearchTouchRoot = selectGroupSearchTouchRoot;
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

  /**
   * Delegates with no parent, so the root's XML layout params are not resolved against any
   * container.
   */
  @NonNull
  public static FragmentTgGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTgGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is the layout's own root, which bind
    // needs; inflating with attachToRoot true would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_tg_group, parent, false);
    // parent is marked nullable but is dereferenced here, so attachToParent true requires a
    // non-null parent or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTgGroupBinding bind(@NonNull View rootView) {
    // Lookups stop at the first missing view; its id is reported below.
    int id;
    // Each break jumps past the return to the throw below, with id still holding the resource id
    // of the lookup that failed.
    missingId: {
      // The order of these assignments decides which view is reported: if both select_group_cancel
      // and selected_group_title are absent, only select_group_cancel is named, because the search
      // stops there.
      id = R.id.select_group_all_root;
      // findChildViewById searches the root's descendants, not the root view itself.
      LinearLayout selectGroupAllRoot = ViewBindings.findChildViewById(rootView, id);
      if (selectGroupAllRoot == null) {
        break missingId;
      }

      id = R.id.select_group_cancel;
      TextView selectGroupCancel = ViewBindings.findChildViewById(rootView, id);
      if (selectGroupCancel == null) {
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

      id = R.id.select_group_input;
      EditTextBoldCursor selectGroupInput = ViewBindings.findChildViewById(rootView, id);
      if (selectGroupInput == null) {
        break missingId;
      }

      id = R.id.select_group_input_clear;
      ImageView selectGroupInputClear = ViewBindings.findChildViewById(rootView, id);
      if (selectGroupInputClear == null) {
        break missingId;
      }

      id = R.id.select_group_input_root;
      LinearLayout selectGroupInputRoot = ViewBindings.findChildViewById(rootView, id);
      if (selectGroupInputRoot == null) {
        break missingId;
      }

      id = R.id.select_group_search;
      TextView selectGroupSearch = ViewBindings.findChildViewById(rootView, id);
      if (selectGroupSearch == null) {
        break missingId;
      }

      id = R.id.select_group_search_root;
      LinearLayout selectGroupSearchRoot = ViewBindings.findChildViewById(rootView, id);
      if (selectGroupSearchRoot == null) {
        break missingId;
      }

      id = R.id.select_group_search_touch_root;
      FrameLayout selectGroupSearchTouchRoot = ViewBindings.findChildViewById(rootView, id);
      if (selectGroupSearchTouchRoot == null) {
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

      // This cast runs only after all fourteen lookups succeed; a root of any other type throws
      // ClassCastException here.
      return new FragmentTgGroupBinding((LinearLayout) rootView, selectGroupAllRoot,
          selectGroupCancel, selectGroupContent, selectGroupContentRoot, selectGroupInput,
          selectGroupInputClear, selectGroupInputRoot, selectGroupSearch, selectGroupSearchRoot,
          selectGroupSearchTouchRoot, selectedGroupTitle, selectedGroupTitleAll,
          selectedGroupTitleAllIcon, selectedGroupTitleAllRoot);
    }
    // getResourceName returns the package:type/entry form, so the message carries the full id name
    // rather than the bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
